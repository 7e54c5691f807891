package com.velredor.utils;

import com.dratetor.cleancore.cacheclear.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Throws IOException when the copy fails.
     */
    public static void copyFile(String src, String dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            if (!Utils.writeStreamToFile(in, new File(dst))) {
                throw new IOException("copy failed: " + src + " -> " + dst);
            }
        } finally {
            in.close();
        }
    }
}
