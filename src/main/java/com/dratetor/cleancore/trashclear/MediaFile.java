/*
 * Creates and deletes files through the MediaStore ContentResolver, addressing them by absolute
 * path. Each method then checks the file system to report whether the change took effect.
 */
package com.dratetor.cleancore.trashclear;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 通过MediaStore创建和删除文件
 */
public class MediaFile {
    private final ContentResolver mResolver;

    public MediaFile(ContentResolver resolver) {
        mResolver = resolver;
    }

    public boolean delete(File file) throws IOException {
        // The row count returned by delete is ignored. Success is judged only by the file being
        // gone, so a path that never existed also gives true.
        mResolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()});
        return !file.exists();
    }

    public boolean createNewJPGFile(File file) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        Uri uri = mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        // A stream is opened on the new row and closed at once, writing nothing. The result is
        // then decided by whether the file now exists on disk.
        OutputStream out = mResolver.openOutputStream(uri);
        if (out != null) {
            out.close();
        }
        return file.exists();
    }
}
