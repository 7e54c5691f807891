/*
 * Keeps the most recent timestamped debug lines in a process-wide synchronized list capped at
 * MAX_CACHE_LOG_COUNT, dropping the oldest first. In debug mode it also shows each message as a
 * long toast. getAllDebugString hands out a copy, so callers can read it without holding the
 * shared list.
 */
package com.velredor.Log;

import android.text.TextUtils;
import android.widget.Toast;

import com.velredor.utils.ContextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MemoryDebugLog {
    protected static final int MAX_CACHE_LOG_COUNT = 15;
    protected static boolean isDebugModel = false;

    static List<String> playerInfo = Collections.synchronizedList(new ArrayList<String>());
    public static void AddDebugString(String tag, String msg){
        // A call is skipped only when both tag and msg are empty; if just one side is empty the
        // entry is still recorded.
        if(TextUtils.isEmpty(tag) && TextUtils.isEmpty(msg)){
            return;  //如果它本身就是空的，那就不用后续操作了
        }
        try {
            // Trims the list down to 14 entries, so that this add brings it to 15.
            makesureCanAdd();

            playerInfo.add(buildDebugString(tag, msg));

            if(isDebugModel){
                // Toast.makeText fails on a thread without a Looper. The catch below absorbs that
                // after the entry has already been stored.
                Toast.makeText(ContextUtils.getApplicationContext(),msg,Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 开启debug日志
     * @param isDebugModel
     */
    public static void setDebug(boolean isDebugModel){
        MemoryDebugLog.isDebugModel = isDebugModel;
    }

    /**
     * 是否为debug模式
     */
    public static boolean isIsDebugModel() {
        return isDebugModel;
    }

    public static List<String> getAllDebugString(){
        List<String> result = new ArrayList<String>();
        result.addAll(playerInfo);
        return result;
    }

    protected static synchronized void makesureCanAdd(){
        if(playerInfo.size() >= MAX_CACHE_LOG_COUNT){
            while(playerInfo.size() >= MAX_CACHE_LOG_COUNT){
                playerInfo.remove(0);
            }
        }
    }

    protected static String buildDebugString(String tag, String msg){
        return String.format("%s [%s]: %s", getSystemTime(), tag, msg);
    }

    private static String getSystemTime() {
        String strTime = null;
        try {
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.CHINA);
            Date date = new Date(currentTime);
            strTime = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if formatting failed, and String.format then writes the word null into the
        // entry.
        return strTime;
    }

}
