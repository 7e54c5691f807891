package com.com.myclean.mobileclean.opti.jni;

import android.content.Context;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.opti.jni.dex.TrashClearDatabaseNative;
import com.dratetor.cleansdk.JniFileInfo;

import java.util.List;

/**
 * UI access to the native library libclear: loading and folder listing (null when the library is
 * not loaded or the folder cannot be listed).
 */
public class NativeUtils {

    public static boolean tryLoadNativeLib(Context context) {
        return TrashClearDatabaseNative.tryLoadNativeLib(context);
    }

    public static List<JniFileInfo> listFiles(String path) {
        return JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
    }

    public static List<String> list(String path) {
        return JniFile.list(path);
    }
}
