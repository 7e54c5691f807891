package com.dratetor.cleansdk.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Writes one entry of a zip file to dest, replacing it. Returns false when the entry is
     * missing or anything fails.
     */
    public static boolean extract(String zipPath, String entryName, File dest) {
        ZipFile zip = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            zip = new ZipFile(zipPath);
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return false;
            }
            in = zip.getInputStream(entry);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (zip != null) zip.close();
            } catch (Exception e) {
            }
        }
    }
}
