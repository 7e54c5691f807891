/*
 * Collects folder paths seen during scans into two in-memory synchronized lists and writes the
 * ones not recorded before to upload files in the app's files directory. Paths arrive through
 * addToTrashLog, addOneToTrashLog, checkRootPath and addToTrashTimeLog; saveTrashUpload and
 * saveTrashTimeUpload pass each list to checkScanAndHistory, which appends new entries to both an
 * upload file and a history file, and then clear the list. getUpdateData reads an upload file as
 * one semicolon-joined string, and delUploadFile removes it. checkShouldScan gates this on a
 * weekly interval kept in shared preferences, which checkScanAndHistory refreshes.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.opti.utils.AppConfig;
import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.plugins.MobilesafeSharePref;
import com.dratetor.cleansdk.JniFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ScanUploadFolder {
    private static final String CONFIG_TRASHTIME_ISUPLOADLOG = "isuploadtime";
    private static final String CONFIG_TRASHTIME_SECTION = "trashtime";
    public static final String SDCARD_CLOUD_TIME_HISTORY = "o_c_y_t_h";
    public static final String SDCARD_CLOUD_TIME_UPLOAD = "o_c_y_t_u";
    public static final String SDCARD_CLOUD_HISTORY = "o_c_y_h";
    public static final String SDCARD_CLOUD_UPLOAD = "o_c_y_u";
    private final static String TAG = "ScanUploadFolder";
    /**
     * Global switch read by checkRootPath; when false, no root folders are logged.
     */
    public static boolean mShoudScan = true;
    /**
     * Iterating a synchronized list still needs a lock on the list itself, as checkScanAndHistory
     * takes.
     */
    private static List<String> mTrashLogList = Collections.synchronizedList(new ArrayList<String>());
    private static List<String> mTrashTimeLogList = Collections.synchronizedList(new ArrayList<String>());

    public static boolean checkShouldScan(Context context) {
        long last_scan_time = MobilesafeSharePref.getInstance().getLong(context, "key_clear_cloud_log_last_scan", 0);
        long current_time = System.currentTimeMillis();
        // The first call only stores the marker 1 and returns false; the next call sees 1 and
        // returns true, after which checkScanAndHistory stores a real time.
        if (last_scan_time == 0) {
            MobilesafeSharePref.getInstance().setLong(context, "key_clear_cloud_log_last_scan", 1);
            return false;
        } else if (Math.abs(current_time - last_scan_time) >= 7 * 24 * 60 * 60 * 1000 || last_scan_time == 1) {
            return true;
        }
        return false;
    }

    public static void saveTrashUpload(Context context) {
        checkScanAndHistory(context, mTrashLogList, SDCARD_CLOUD_HISTORY, SDCARD_CLOUD_UPLOAD);
        resetTrashLog();
    }

    public static void saveTrashTimeUpload(Context context) {
        // Time entries are written only when the config value is exactly "true"; the list is
        // cleared either way.
        if (isUploadLog(context, CONFIG_TRASHTIME_SECTION, CONFIG_TRASHTIME_ISUPLOADLOG)) {
            checkScanAndHistory(context, mTrashTimeLogList, SDCARD_CLOUD_TIME_HISTORY, SDCARD_CLOUD_TIME_UPLOAD);
        }
        resetTrashTimeLog();
    }

    /**
     * 是否需要上传垃圾清理日志
     */
    private static boolean isUploadLog(Context context, String section, String key) {
        AppConfig appConfig = new AppConfig(context);
        String value = appConfig.get(section, key);
        if (value == null) {
            return false;
        } else if (value.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public static void checkScanAndHistory(Context context, List<String> logList, String history, String upload) {
        //更新扫描时间
        long current_time = System.currentTimeMillis();
        // The scan time is stored even when the list is empty and nothing is written.
        MobilesafeSharePref.getInstance().setLong(context, "key_clear_cloud_log_last_scan", current_time);

        String filePath = context.getFilesDir().getAbsolutePath();
        if (logList == null || logList.size() == 0) {
            return;
        }

        List<String> lastFileList = FileUtils.parseFile(filePath + File.separator + history);
        List<String> uploadList = new ArrayList<String>();
        synchronized (logList) {
            for (String path : logList) {
                // Only paths absent from the history file are uploaded; duplicates within logList
                // itself are not removed here.
                if (!lastFileList.contains(path)) {
                    uploadList.add(path);
                }
            }
        }
        if (uploadList.size() > 0) {
            FileUtils.writeFileByAppend(context, uploadList, upload);
            FileUtils.writeFileByAppend(context, uploadList, history);// 同时记入历史文件，下次据此过滤
        }
    }

    /**
     * 读取指定文件中的记录，以分号拼接
     */
    public static String getUpdateData(Context context, String filesName) {
        String data = "";
        String filePath = context.getFilesDir().getAbsolutePath();
        List<String> lastFileList = FileUtils.parseFile(filePath + File.separator + filesName);
        for (String info : lastFileList) {
            if (!TextUtils.isEmpty(info)) {
                // Each non-empty line is followed by a semicolon, e.g. lines a, empty, b give
                // a;b;.
                data = data + info + ";";
            }
        }
        return data;
    }

    public static void delUploadFile(Context context, String filesName) {
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + filesName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void resetTrashLog() {
        mTrashLogList.clear();
    }

    public static void resetTrashTimeLog() {
        mTrashTimeLogList.clear();
    }

    public static void addToTrashLog(Context context, List<String> folder) {
        if (folder != null && folder.size() > 0) {
            mTrashLogList.addAll(folder);
        }
    }

    /**
     * @param entryName 加入日志记录
     */
    public static void addOneToTrashLog(String entryName) {
        if (!TextUtils.isEmpty(entryName) && !mTrashLogList.contains(entryName)) {
            mTrashLogList.add(entryName);
        }
    }

    public static void addToTrashTimeLog(Context context, String entryName) {
        if (!TextUtils.isEmpty(entryName) && !mTrashTimeLogList.contains(entryName)) {
            mTrashTimeLogList.add(entryName);
        }
    }

    public static void checkRootPath(ArrayList<String> sdcardRoots, String path) {
        if (!mShoudScan) {
            return;
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // 将各存储根下该目录的子目录加入日志
        for (Iterator<String> it = sdcardRoots.iterator(); it.hasNext(); ) {
            String root = it.next();
            File file = new File(root + File.separator + path);
            List<JniFileInfo> fileInfos = JniFile.listFiles(file.getAbsolutePath(), JniFile.FILE_MAX_ONE);
            if (fileInfos != null) {
                for (JniFileInfo fileInfo : fileInfos) {
                    if (fileInfo.isDirectory()) {
                        // The logged name is relative to the root, so the same folder on several
                        // roots is logged once by the duplicate check.
                        addOneToTrashLog(path + File.separator + fileInfo.mName);
                    }
                }
            }
        }
    }
}
