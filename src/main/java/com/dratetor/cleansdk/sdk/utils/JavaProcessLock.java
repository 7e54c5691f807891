package com.dratetor.cleansdk.sdk.utils;

import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.opti.utils.JavaProcessLockDex;

/**
 * Cross-process lock of the SDK side; the same lock as the engine's JavaProcessLockDex.
 */
public class JavaProcessLock extends JavaProcessLockDex {

    public JavaProcessLock(String name) {
        super(name);
    }

    public static void setPermissions(String path, int mode, int uid, int gid) {
        FileUtils.setPermissions(path, mode, uid, gid);
    }
}
