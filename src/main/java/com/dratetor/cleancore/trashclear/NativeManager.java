/*
 * Returns whether TrashClearDatabaseNative managed to load the engine's native library.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;

import com.dratetor.cleancore.opti.jni.dex.TrashClearDatabaseNative;

/**
 * 加载引擎使用的native库
 */
public class NativeManager {
    public static boolean loadLibrary(Context context) {
        return TrashClearDatabaseNative.tryLoadNativeLib(context);
    }
}
