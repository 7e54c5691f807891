/*
 * Static get and put helpers for int, long, boolean and String preferences, each taking a file
 * name and a key, plus the file and key name constants used with them. Every call fetches the
 * preferences for that file from MultiprocessSharedPreferences, using the application context from
 * ContextUtils and MODE_PRIVATE. Reads go straight to that object, and writes go through an editor
 * handed to SPUtils.applyEditor. Nothing is cached here, so each call repeats the lookup.
 */
package com.velredor.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import com.velredor.storager.MultiprocessSharedPreferences;
import com.velredor.utils.ContextUtils;
import com.velredor.utils.SPUtils;

/**
 * 多进程存取的SharedPreference 管理类
 */
public class MultiprocessSharedPref {

    //该类下静态成员变量请声音的时候写上注释
    public static final String FILE_UI_PS_FIRST_TIME = "ui_ps_first_time_file";
    //PS首次启动的时间（就是首次进入清理主场景的时候）
    public static final String KEY_UI_PS_FIRST_START_TIME = "ui_ps_first_start_time";

    /**
     * A file name, not a key: the same key string stored under two different files holds two
     * separate values.
     */
    public static final String FILE_CONFIG_FILE = "app_globel_config_file";
    //已入口页入后台的时间
    public static final String KEY_APP_BACKGROUND_TIME = "app_background_time";
    //入口页activity经过onResume的个数
    public static final String KEY_ENTRY_ACTIVITY_COUNT  = "entry_activity_count";
    //上一次入口页Activity 完全不可见的时间
    public static final String KEY_ENTRY_ACTIVITY_TIME   = "entry_activity_time";
    //入口页 activity 调用onResume状态的个数
    public static final String KEY_RESUME_ACTIVITY_COUNT = "resume_activity_count";

    //记录用户是否点击过toast不消失
    public static final String KEY_HAS_CLICK_NO_DISMISS_TOAST = "has_click_no_dismiss_toast";
    //是否有可以显示的Toast窗口
    public static final String KEY_CAN_SHOW_TOAST = "can_show_toast";
    //是否有显示过实现不消失的Toast
    public static final String KEY_HAS_SHOW_NO_DISMISS_TOAST = "has_show_no_dismiss_toast";
    //浮窗同上
    public static final String KEY_HAS_CLICK_NO_DISMISS_FLOAT = "has_click_no_dismiss_float";
    //是否有可以显示的浮窗窗口
    public static final String KEY_CAN_SHOW_FLOAT = "can_show_float";
    //是否有显示过实现不消失的浮窗
    public static final String KEY_HAS_SHOW_NO_DISMISS_FLOAT = "has_show_no_dismiss_float";
    //记录用户不能显示Toast的状态是否已上报
    public static final String KEY_NO_SHOW_TOAST_HAS_STAT = "no_show_float_has_toast";
    //记录用户不能显示浮窗的状态是否已上报
    public static final String KEY_NO_SHOW_FLOAT_HAS_STAT = "no_show_float_has_stat";
    /**********************************************************
     *                    int 类型
     **********************************************************/
    public static int getInt(String file,String key,int defValue){
        // Returns defValue when the key is absent. SharedPreferences getters throw
        // ClassCastException if the key holds another type, so keep one type per key across all
        // callers.
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file, Context.MODE_PRIVATE);
        return sp.getInt(key,defValue);
    }

    public static void putInt(String file,String key,int value){
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key,value);
        // The put takes effect only through SPUtils.applyEditor, and nothing here checks whether
        // it succeeded.
        SPUtils.applyEditor(editor);
    }

    /**********************************************************
     *                    long 类型
     **********************************************************/
    public static long getLong(String file,String key,long defValue) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file,Context.MODE_PRIVATE);
        return sp.getLong(key,defValue);
    }

    /**
     * Reading with getLong a key written by putInt hits the same type rule as getInt, so long
     * values need putLong.
     */
    public static void putLong(String file,String key,long value) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file,Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(key,value);
        SPUtils.applyEditor(e);
    }
    /**********************************************************
     *                    boolean 类型
     **********************************************************/
    public static boolean getBoolean(String file, String key, boolean defValue) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file,Context.MODE_PRIVATE);
        return sp.getBoolean(key,defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file,Context.MODE_PRIVATE);
        // Each put writes one key per editor, so setting several keys means several separate
        // applyEditor calls.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        SPUtils.applyEditor(editor);
    }

    /**********************************************************
     *                    String 类型
     **********************************************************/

    public static String getString(String file,String key,String defValue) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file,Context.MODE_PRIVATE);

        // May return null when defValue is null and the key is absent.
        return sp.getString(key, defValue);
    }

    public static void putString(String file,String key, String value) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file,Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // A null value is passed on unchanged; with the platform editor, putting null removes the
        // key.
        e.putString(key, value);
        SPUtils.applyEditor(e);
    }
    /**********************************************************
     *                    contains
     **********************************************************/
    public static boolean contains(String file,String key) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),file,Context.MODE_PRIVATE);

        // True for a key of any stored type, so it does not guarantee that a particular typed
        // getter will succeed.
        return sp.contains(key);
    }

}
