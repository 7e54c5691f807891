/*
 * Wraps two native calls used to compress and uncompress byte ranges, returning null instead of
 * calling them when TrashClearDatabaseNative reports its native library is not loaded.
 */
package com.dratetor.cleancore.cacheclear.utils;

import com.dratetor.cleancore.opti.jni.dex.TrashClearDatabaseNative;

public class JZlib {

    private JZlib() {
    }

    /**
     * @return null : native library not loaded or zip failed
     */
    public static byte[] compress(byte[] data, int off, int len, boolean removeTailZero) {
        if (!TrashClearDatabaseNative.nativeLibLoaded()) {
            return null;
        }

        // A null from here makes EncryptFile write a header-only file.
        return TrashClearDatabaseNative.f10000(data, off, len, removeTailZero);
    }

    public static byte[] uncompress(byte[] data, int off, int len, int limit, boolean enc_pos) {
        if (!TrashClearDatabaseNative.nativeLibLoaded()) {
            return null;
        }

        return TrashClearDatabaseNative.f10001(data, off, len, limit, enc_pos);
    }
}
