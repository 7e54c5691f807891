package com.dratetor.cleansdk.sdk.utils;

import com.dratetor.cleancore.cacheclear.utils.Utils;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Writes one entry of a zip file to dest, replacing it. Returns false when the entry is
     * missing or anything fails.
     */
    public static boolean extract(String zipPath, String entryName, File dest) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            ZipEntry entry = zip.getEntry(entryName);
            return entry != null && Utils.writeStreamToFile(zip.getInputStream(entry), dest);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (Exception e) {
            }
        }
    }
}
