/*
 * Uses MediaFile to test whether a storage root can be written through the media provider, and to
 * delete files and folders there. Exceptions from MediaFile are caught and turned into false.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;

import java.io.File;

/**
 * 通过媒体库删除SD卡上的文件和目录
 */
public class MediaProviderFile {

    // 在SD卡根目录用媒体库创建并删除一个测试文件，成功则可通过媒体库操作该卡
    public static boolean checkSdcardPath(Context context, String sdcardPath) {
        // The name is the current time in milliseconds plus .jpg, matching the images table that
        // createNewJPGFile inserts into.
        File file = new File(sdcardPath, System.currentTimeMillis() + ".jpg");
        try {
            // Because of &&, the delete runs only when creation succeeded, so a failed create
            // leaves nothing to clean up.
            return new MediaFile(context.getContentResolver()).createNewJPGFile(file) && deleteFile(context, file.getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteFile(Context context, String path) {
        try {
            return new MediaFile(context.getContentResolver()).delete(new File(path));
        } catch (Exception e) {
            return false;
        }
    }

    // onlyEmpty为true时只删除空目录
    public static boolean deleteFolder(Context context, String path, boolean onlyEmpty) {
        String[] children = new File(path).list();
        // list() gives null for a missing or unreadable path, which is not treated as non-empty,
        // so the delete is still attempted.
        if (onlyEmpty && children != null && children.length > 0) {
            return false;
        }
        return deleteFile(context, path);
    }
}
