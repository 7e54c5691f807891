/*
 * Copies a video into the public DCIM folder under a name made from the MD5 of its source path,
 * inserts a MediaStore video row through RePlugin's plugin provider client and requests a media
 * scan. saveToMediaAlbum returns the new path, or an empty string on bad input or failure.
 * getDCIMPath picks a Video or Camera subfolder according to isMZ.
 */
package com.velredor.media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velredor.utils.ContextUtils;
import com.velredor.utils.FileUtils;
import com.velredor.utils.Md5Utils;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Description: 多媒体文件保存的工具类
 */
public class MediaUtils {
    private static final String VIDEO_SUFFIX = ".mp4";
    private static final String VIDEO_MIME_TYPE = "video/mp4";

    /**
     * fileSize is written to the SIZE column exactly as passed; the copied file is not measured.
     * Because the name hashes the source path, saving the same path twice targets the same
     * destination file.
     */
    public static String saveToMediaAlbum(Context context, String filePath, long fileSize) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return "";
        }
        String mediaPath = getDCIMPath();
        // When the DCIM directory is unavailable the prefix is cleared, leaving only the hashed
        // file name as the destination.
        if (android.os.Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DCIM) == null) {
            mediaPath = "";
        }
        try {
            // Example: source /a/b.mp4 on a non-Flyme device becomes the DCIM path plus /Camera/,
            // then the MD5 of that source path, then .mp4.
            mediaPath = mediaPath + Md5Utils.md5(filePath) + VIDEO_SUFFIX;
            FileUtils.copyFile(filePath, mediaPath);
            File file = new File(mediaPath);
            ContentValues values = buildContentValues(file, System.currentTimeMillis(), fileSize);
            context.getContentResolver();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            PluginProviderClient.insert(RePlugin.getPluginContext(), uri, values);
            MediaScannerConnection.scanFile(ContextUtils.getApplicationContext(),
                    new String[]{mediaPath}, null, null);
            return mediaPath;
        } catch (Exception e) {
            // An exception from hashing, copying, inserting or scanning lands here and the method
            // returns an empty string.
            e.printStackTrace();
            mediaPath = "";
        }
        return mediaPath;
    }

    /**
     * 构造ContentValues
     *
     * @param file      要保存的文件
     * @param savedTime 保存的时间
     * @param fileSize  文件大小
     */
    private static ContentValues buildContentValues(File file, long savedTime, long fileSize) {
        ContentValues values = new ContentValues();
        if (file == null) {
            return values;
        }
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, VIDEO_MIME_TYPE);
        // The same save time fills the taken, modified and added columns.
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, savedTime);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, savedTime);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, savedTime);
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, fileSize);
        return values;
    }

    /**
     * Returns an empty string unless external storage is mounted and DCIM resolves; the trailing
     * slash lets callers append a file name directly.
     */
    private static String getDCIMPath() {
        String mediaPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (isMZ()) {
                File sdCardDir = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (sdCardDir != null) {
                    mediaPath = sdCardDir.getAbsolutePath() + "/Video/";
                }
            } else {
                File sdCardDir = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (sdCardDir != null) {
                    mediaPath = sdCardDir.getAbsolutePath() + "/Camera/";
                }
            }
        }
        return mediaPath;
    }

    /**
     * Reads a system property by reflectively invoking Build's declared static getString; a
     * reflection failure leaves the result null, so it reports false. Only a non-empty string
     * other than "unknown" counts as true.
     */
    private static boolean isVIVO() {
        String key = "ro.vivo.os.version";
        Object romInfo = null;
        try {
            Method getString = Build.class.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            romInfo = getString.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (romInfo instanceof String && !TextUtils.isEmpty((String) romInfo) && !"unknown".equals(romInfo)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True if Build.USER equals "flyme" ignoring case or the lower-cased Build.DISPLAY contains
     * it; an empty DISPLAY ends the check with false.
     */
    private static boolean isMZ() {
        if ("flyme".equalsIgnoreCase(Build.USER)) {
            return true;
        }
        if (TextUtils.isEmpty(Build.DISPLAY)) {
            return false;
        }
        return Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * Returns the external storage root, falling back to /sdcard/ when the lookup throws or yields
     * null.
     */
    private static File getVivoDCIMPath() {
        File sdCard = null;
        try {
            sdCard = android.os.Environment.getExternalStorageDirectory();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (sdCard == null) {
            return new File("/sdcard/");
        }
        return sdCard;
    }
}
