/*
 * Resolves a product folder on external storage when the class loads, creates it if it is missing,
 * and derives paths such as the crash file from it.
 */
package com.velredor.utils;

import android.os.Environment;

import java.io.File;

public class DirUtils {

    public static final String PRODUCT_NAME = "lightsky";

    private static File sDiskBaseDir;

    static {
        // Runs before any getter is called, so sDiskBaseDir is already set on first use.
        init();
    }

    public static String getCrashFilePath() {
        return new File(sDiskBaseDir.getPath(), "lastcrash").getAbsolutePath();
    }

    public static String getDiskBaseDir () {
        return sDiskBaseDir.getAbsolutePath();
    }

    private static void init() {
        // The null check means repeat calls keep the first directory.
        if (sDiskBaseDir == null) {
            sDiskBaseDir = new File(
                    Environment.getExternalStorageDirectory(), PRODUCT_NAME);

            enforceDirExists(sDiskBaseDir);
        }
    }

    private static void enforceDirExists(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
