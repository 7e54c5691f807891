package com.dratetor.cleancore.opti.utils;

import android.content.Context;

import com.dratetor.cleancore.trashclear.DocumentProviderFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the clean engine.
 */
public class FileUtils {

    /**
     * Moves src to dst, replacing dst. Paths under documentSdPath go through the document provider.
     * Throws when the file was not moved; then src stays and no copy is left at dst.
     */
    public static void moveFile(Context context, File src, File dst, String documentSdPath) throws IOException {
        if (!src.exists()) {
            throw new IOException("no such file: " + src);
        }
        if (dst.exists()) {
            delete(dst);
        }
        File dir = dst.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        if (src.renameTo(dst)) {
            return;
        }
        boolean docSrc = documentSdPath != null && src.getAbsolutePath().startsWith(documentSdPath);
        boolean docDst = documentSdPath != null && dst.getAbsolutePath().startsWith(documentSdPath);
        boolean copied = docDst ? DocumentProviderFile.copyFileByDocument(context, src, dst)
                : Utils.copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
        if (copied && (src.delete() || (docSrc && DocumentProviderFile.deleteFile(context, src.getAbsolutePath())))) {
            return;
        }
        if (!dst.delete() && docDst) {
            DocumentProviderFile.deleteFile(context, dst.getAbsolutePath());
        }
        throw new IOException("move failed: " + src + " -> " + dst);
    }

    /** Deletes a file, or a folder with its content. */
    public static boolean delete(File file) {
        return TrashClearUtils.deleteDir(file);
    }

    public static void deleteDir(File dir) {
        TrashClearUtils.deleteDir(dir);
    }

    /** android.os.FileUtils.setPermissions, a hidden API reached by reflection. */
    public static void setPermissions(String path, int mode, int uid, int gid) {
        ReflectUtils.invokeStaticMethod("android.os.FileUtils", "setPermissions",
                new Class[]{String.class, int.class, int.class, int.class}, path, mode, uid, gid);
    }

    public static List<String> getFileLines(String path) {
        return TrashClearUtils.getFileLines(path);
    }

    public static boolean isNestedPath(List<String> blackList, String path) {
        return TrashClearUtils.isNestedPath(blackList, path);
    }

    /** Replaces the file with the lines, one per line. */
    public static void writeFile(String path, List<String> lines) {
        writeLines(new File(path), lines, false);
    }

    /** Like getFileLines, but an empty list for a missing file. */
    public static List<String> parseFile(String path) {
        List<String> lines = getFileLines(path);
        return lines != null ? lines : new ArrayList<String>();
    }

    /** Appends the lines to files/fileName. */
    public static void writeFileByAppend(Context context, List<String> lines, String fileName) {
        writeLines(new File(context.getFilesDir(), fileName), lines, true);
    }

    public static void closeQuietly(Closeable c) {
        Utils.closeSilent(c);
    }

    private static void writeLines(File file, List<String> lines, boolean append) {
        Writer w = null;
        try {
            w = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            for (String line : lines) {
                w.write(line);
                w.write('\n');
            }
        } catch (Exception e) {
        } finally {
            Utils.closeSilent(w);
        }
    }
}
