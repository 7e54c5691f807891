package com.syrenor.calendar.clean.impl.filemanager;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import com.syrenor.calendar.clean.utils.SysOptUtils;

import java.io.File;
import java.util.Date;

/**
 * File helpers of the file browser.
 */
public class FilemanagerUtil {

    /** Whether hidden (dot) files are listed. */
    public static boolean mShowDotAndHiddenFiles = false;

    public static boolean shouldShowFile(File file) {
        return mShowDotAndHiddenFiles || !file.isHidden();
    }

    /**
     * Returns null for a hidden file when hidden files are not shown.
     */
    public static FileInfo getFileInfo(File file, boolean showHidden) {
        if (!showHidden && file.isHidden()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.fileName = file.getName();
        info.filePath = file.getPath();
        info.ModifiedDate = file.lastModified();
        info.IsDir = file.isDirectory();
        info.fileSize = info.IsDir ? 0 : file.length();
        info.canRead = file.canRead();
        info.canWrite = file.canWrite();
        info.isHidden = file.isHidden();
        return info;
    }

    /**
     * Adds the size of the file, or of everything under the directory, to size.
     */
    public static long getFileSize(String path, long size) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return size + file.length();
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size = getFileSize(child.getPath(), size);
            }
        }
        return size;
    }

    public static String formatDateString(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    public static String convertStorage(long size) {
        return SysOptUtils.getFormatSize(size);
    }

    /**
     * A card is ready when its volume is mounted; a null path means the primary storage.
     */
    public static boolean isSDCardReady(Context context, String sdPath) {
        String state = sdPath == null ? Environment.getExternalStorageState()
                : Environment.getExternalStorageState(new File(sdPath));
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
