/*
 * Lists storage paths for cleaning and keeps a per-day running total of cleared size. The path
 * methods all start from Utils.getInternalAndExternalSDPath and differ in filtering: all paths,
 * only writable ones, or writable ones plus paths that have a granted document URI permission. The
 * history methods share two MainPref keys, a yyyyMMdd date and a size. As a result, the total
 * restarts on the first record of a new day and reads as zero once the stored date is not today.
 */
package com.syrenor.calendar.clean.utils;

import android.content.Context;

import com.syrenor.calendar.clean.pref.MainPref;
import com.dratetor.cleancore.trashclear.DocumentProviderFile;
import com.dratetor.cleansdk.sdk.utils.StorageDeviceUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClearUtils {

    private final static boolean DEBUG = false;
    private static final String TAG = "ClearUtils";

    public static final String PREF_MAIN_SCAN_DATE = "pref_main_scan_date";
    public static final String PREF_MAIN_CLEAR_SIZE = "pref_main_clear_size";
    public static final String SHARE_CLEAR_FINISH_RECOMMEND_SHOW = "share_clear_finish_recommend_show";

    /**
     * 获取可写的SDCard路径。
     */
    public static ArrayList<String> getCanWriteStoragePathList(Context context) {

        ArrayList<String> array = Utils.getInternalAndExternalSDPath(context);
        StorageDeviceUtils.removeUnWriteSdcardPath(array);
        return array;
    }

    /**
     * 获取有效路径：可写路径，加上已授予URI权限的路径。
     */
    public static ArrayList<String> getCanWriteStoragePathListEx(Context context) {
        ArrayList<String> array = Utils.getInternalAndExternalSDPath(context);
        // arrayCopy holds every path taken before filtering. Each path that array lacks afterwards
        // is checked for a granted URI permission and appended, so re-added paths land at the end,
        // after the writable ones.
        ArrayList<String> arrayCopy = new ArrayList<>();
        arrayCopy.addAll(array);
        StorageDeviceUtils.removeUnWriteSdcardPath(array);
        for (String item : arrayCopy) {
            if (!array.contains(item)) {
                if (DocumentProviderFile.isSdcardPathUriPermissionGranted(context, item)) {
                    array.add(item);
                }
            }
        }
        return array;
    }

    public static ArrayList<String> getAllStoragePathList(Context context) {
        return getAllStoragePathList(context, null);
    }

    public static ArrayList<String> getAllStoragePathList(Context context, TrashInfo trashInfo) {
        ArrayList<String> array = Utils.getInternalAndExternalSDPath(context);
        // A null result from the path lookup becomes an empty list, so callers can iterate without
        // a null check.
        if(array == null){
            return new ArrayList<>();
        }
        return array;
    }

    /**
     * 记录今天清理过的空间。
     */
    public static void setTodayClearHistory(Context context, long size) {
        String date = formateDate(System.currentTimeMillis());
        String screenDate = MainPref.getString(context, PREF_MAIN_SCAN_DATE);
        // The same day adds to the stored total; any other stored date, or none, starts over. For
        // example, records of 100 and 50 today give 150, and a record of 30 tomorrow gives 30.
        if (date.equals(screenDate)) {
            long sz = MainPref.getLong(context, PREF_MAIN_CLEAR_SIZE, 0) + size;
            MainPref.setLong(context, PREF_MAIN_CLEAR_SIZE, sz);
        } else {
            MainPref.setString(context, PREF_MAIN_SCAN_DATE, date);
            MainPref.setLong(context, PREF_MAIN_CLEAR_SIZE, size);
        }

    }

    /**
     * 返回当天清理的空间大小。
     */
    public static long getTodayClearHistory(Context context) {
        long clear = 0;
        String date = formateDate(System.currentTimeMillis());
        String screenDate = MainPref.getString(context, PREF_MAIN_SCAN_DATE);
        // A total stored on an earlier day is not cleared here, only reported as 0.
        if (date.equals(screenDate)) {
            clear = MainPref.getLong(context, PREF_MAIN_CLEAR_SIZE, 0);
        }
        return clear;

    }

    private static String formateDate(long timemillions) {
        // The date is formatted in the default time zone, so the day boundary follows the device's
        // clock settings.
        String sDate = new SimpleDateFormat("yyyyMMdd").format(new Date(timemillions));
        if (sDate == null) {
            sDate = "";
        }
        return sDate;
    }
}
