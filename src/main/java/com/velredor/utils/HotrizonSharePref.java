/*
 * Gives static, typed access to a single named preference file, "hotrizon_sharepref", and lists
 * the key strings the app stores in it. Every accessor takes the application context from
 * ContextUtils and the same file name. Setters go through putInner to SPUtils.put, and getters go
 * through getInner to SPUtils.get. Each getter then casts the returned Object to the requested
 * type, so every key lives in one shared namespace and must be read back with the same type it was
 * written with.
 */
package com.velredor.utils;

import android.content.Context;

public class HotrizonSharePref {
    /**
     * Every method passes this file name, so changing it points all reads and writes at a
     * different store, and values saved under the old name are no longer read.
     */
    private static final String BAOHE_ONLY_PREF = "hotrizon_sharepref";

    /**
     * The string value, not the constant's name, is what gets stored. Renaming a constant is
     * harmless, but editing its value leaves entries saved under the old string unreachable
     * through these accessors.
     */
    public static final String KEY_FIRST_INSTALL = "first_install";
    public static final String KEY_OPEN_APP_COUNT = "open_count";
    public static final String SETTING_PUSH_FILE = "setting_push_file";
    public static final String KEY_SETTING_POP_SWITCH = "key_setting_pop_switch";
    /**
     * 推送开关
     */
    public static final String KEY_SETTING_PUSH_SWITCH = "key_setting_push_switch";
    public static final String KEY_SETTING_LOCK_SCREEN_SWITCH = "key_setting_lock_screen_switch";
    public static final String KEY_LAST_REQUEST_HOT_WORD_TIME_FROM_BACK = "request_hot_word_time_from_back";
    public static final String KEY_LAST_REQUEST_HOT_WORD_STR = "request_hot_word_str";
    public static final String KEY_TAB_CORNER_MARK_ = "tab_corner_mark_";
    public static final String KEY_FIRST_OPEN_APP = "key_first_open_app";
    public static final String KEY_FIRST_OPEN_APP_HOME = "key_first_open_app_home";
    /**
     * 邀请码
     */
    public static final String KEY_INVITATION_CODE = "invitation_code";
    public static final String KEY_INVITATION_RED_DOT_SHOW = "invitation_red_dot_show";
    public static final String KEY_RECOMMEND_BIND = "recommend_bind";
    public static final String KEY_LAST_REFRESH_TAB_ = "last_refresh_tab_";
    public static final String KEY_FOCUS_TAB_MIN_OFFSET = "focus_tab_minOffset_";
    public static final String KEY_FOCUS_TAB_MAX_OFFSET = "focus_tab_maxOffset_";
    public static final String KEY_FOCUS_TAB_LOGIN_USER_FOCUS = "focus_tab_login_user_focus";
    public static final String KEY_SHOW_AUTO_CACHE = "show_auto_cache";
    public static final String KEY_SHOW_WATCH_LATER_NOTIFICATION = "show_watch_later_notification";
    public static final String KEY_SHOW_USER_GUIDE = "show_user_guide";
    public static final String KEY_LAST_INTEREST_KW = "interest_kw";
    public static final String KEY_HAS_SHOW_WATCH_LATER_GUIDE = "has_show_watch_later_guide";
    public static final String KEY_HAS_SHOW_WATCH_LATER_TOAST = "has_show_watch_later_toast";
    public static final String KEY_WIFI_DISCONNECT_TIP_SHOWED = "wifi_disconnect_tip_showed";
    public static final String KEY_SHOW_DOWNLOAD_TIP = "show_download_tip";
    public static final String KEY_4G_ON = "4g_on";
    public static final String KEY_IS_SHOW_DIALOG = "is_show_dialog";
    public static final String KEY_TASK_COMMON_REQUEST_DATE = "task_common_request_date";
    public static final String KEY_TASK_SHARE_REQUEST_DATE = "task_share_request_date";
    public static final String KEY_TASK_BULLETSCREEN_REQUEST_DATE = "task_bulletscreen_request_date";
    public static final String KEY_TASK_COMMON_FINISHED = "task_common_finished";
    public static final String KEY_TASK_SHARE_FINISHED = "task_share_finished";
    public static final String KEY_TASK_BULLETSCREEN_FINISHED = "task_bulletscreen_finished";
    public static final String KEY_USER_SETTING_STAT_TIME = "user_setting_stat_time";
    /**
     * 边下边播更新标识
     */
    public static final String KEY_DOWNLOADPLAY_AUTO = "KEY_DOWNLOADPLAY_AUTO221130";
    public static final String KEY_DESKTOP_FIRST_SHOW_IN_DAY = "desktop_first_show_in_day";
    public static final String KEY_FOCUS_TAB_RECOMMEND_VIDEO_NO_CLICK_SHOW_TIME = "focus_tab_recommend_video_no_click_show_time_";
    public static final String KEY_FOCUS_TAB_HAS_SHOW_RECOMMEND_MEDIA = "focus_tab_has_show_recommend_media_";
    public static final String KEY_REQUEST_HOME_LIST_FROM_BACK = "request_home_list_from_back";
    public static final String KEY_VIDEO_TAB_PAGE_NO = "key_video_tab_page_no";
    public static final String KEY_HOME_LIST_FIRST_TIME = "home_list_first_time";
    public static final String KEY_DESKTOP_TYPE_LAST_TIME = "desktop_type_last_time";
    public static final String KEY_DESKTOP_TYPE = "desktop_type";
    /**
     * The constant's name and its value differ. The value is the string used for storage, so
     * lookups go by "has_location_permission_on_main".
     */
    public static final String KEY_HAS_ASK_PERMISSION_ON_MAIN = "has_location_permission_on_main";
    public static final String KEY_VIDEO_DETAIL_AUTO_PLAY = "video_detail_auto_play";
    public static final String KEY_FOCUS_FIRST_ADD = "focus_first_add";
    public static final String KEY_DESKTOP_TEST_TOAST = "desktop_test_toast";
    public static final String KEY_DESKTOP_TEST_FLOAT = "desktop_test_float";
    public static final String KEY_ALLOW_NOTIFICATION_PERMISSION_SHOWED = "allow_notification_showed";
    public static final String KEY_HOME_FRESH_SCROLL_TIME = "home_fresh_scroll_time";
    public static final String KEY_HOME_FRESH_PULL_TIME = "home_fresh_pull_time";
    public static final String KEY_REQUEST_ANSWER_LAST_TIME = "request_answer_last_time";
    public static final String KEY_REQUEST_ANSWER_INTERVAL_TIME = "request_answer_interval_time";
    public static final String VIDEO_REFRESH = "video_refresh";
    public static final String KEY_HAS_SHOW_PREVIEW_PERMISSION = "has_show_preview_permission";
    public static final String KEY_SHOW_PERSONAL_VIEW_RED_POINT = "show_personal_view_red_point";
    public static final String KEY_SYNC_LOCAL_FOCUS = "sync_local_focus";
    public static final String KEY_SYNC_LOCAL_COLLECT = "sync_local_collect";
    public static final String KEY_SYNC_RED_PACKET_NOVICE = "sync_red_packet_novice";
    public static final String KEY_SYNC_RED_PACKET_APPRENTICE = "sync_red_packet_apprentice";
    public static final String KEY_COPY_ASSETS_TO_SDCARD = "copy_assets_to_sdcard";
    public static final String KEY_LAST_QUERY_WORD = "last_query_word";
    /**
     * 开屏引导文案视频是否播放过
     */
    public static final String KEY_HAS_PLAY_SPLASH_VIDEO = "has_play_splash_guide_video";
    /**
     * 是否上传过app列表
     */
    public static final String KEY_HAS_UPLOAD_PKG_SUCCESS="has_upload_pk_success";
    public static final String KEY_SCREAM_PLAY_REPORT = "SCREAM_PLAY_REPORT";
    /**
     * 上次统计时间
     */
    public static final String KEY_SCREAM_PLAY_REPORT_TIME = "SCREAM_PLAY_REPORT_TIME";
    public static final String KEY_SCREAM_PLAY_TYPE_VERSION = "SCREAM_PLAY_VERSION";


    public static final String KEY_PULL_PUSH_SHOW_COUNT = "KEY_PULL_PUSH_SHOW_COUNT";
    public static final String KEY_REQUEST_ANSWER_MIN_INTERVAL_TIME="request_answer_min_interval_time";
    public static final String KEY_REQUEST_RECOMMEND_LIST_WITH_VID = "request_recommend_list_with_vid";

    /**
     * The argument order differs from clearKey: this call takes the file name first and the
     * context second.
     */
    public static void removeKey(String key) {
        SPUtils.remove(BAOHE_ONLY_PREF, ContextUtils.getApplicationContext(), key);
    }

    /**
     * SPUtils.clearKey takes the context before the file name, the reverse of SPUtils.remove
     * above.
     */
    public static void clearKey(String key){
        SPUtils.clearKey(ContextUtils.getApplicationContext(), BAOHE_ONLY_PREF, key);
    }

    public static void setBooleanSetting(String key,
                                         boolean val) {
        // The primitive is autoboxed to Boolean here, and SPUtils.put receives it as an Object.
        putInner(BAOHE_ONLY_PREF, ContextUtils.getApplicationContext(), key, val);
    }

    /**
     * The default is boxed as Boolean, and the cast unboxes the result. It needs SPUtils.get to
     * return a Boolean: another boxed type throws ClassCastException, and null throws
     * NullPointerException.
     */
    public static boolean getBooleanSetting(String key, boolean defaultVal) {
        return (boolean) HotrizonSharePref.getInner(BAOHE_ONLY_PREF,
                ContextUtils.getApplicationContext(), key, defaultVal);
    }


    public static void setStringSetting(String key,
                                        String val) {
        putInner(BAOHE_ONLY_PREF, ContextUtils.getApplicationContext(), key, val);
    }

    public static String getStringSetting(String key, String defaultVal) {
        // Casting null to String is allowed, so a null default can be returned without error.
        return (String) HotrizonSharePref.getInner(BAOHE_ONLY_PREF,
                ContextUtils.getApplicationContext(), key, defaultVal);
    }


    public static void setIntSetting(String key,
                                        int val) {
        putInner(BAOHE_ONLY_PREF, ContextUtils.getApplicationContext(), key, val);
    }

    /**
     * The cast from Object to int needs an Integer. A key written with setIntSetting and then read
     * with getLongSetting would cast an Integer to long and throw ClassCastException.
     */
    public static int getIntSetting(String key, int defaultVal) {
        return (int) HotrizonSharePref.getInner(BAOHE_ONLY_PREF,
                ContextUtils.getApplicationContext(), key, defaultVal);
    }

    /**
     * The default boxes as Long. A call like getLongSetting(key, 0) widens 0 to 0L before boxing,
     * so the default already matches this cast.
     */
    public static long getLongSetting(String key, long defaultVal) {
        return (long) HotrizonSharePref.getInner(BAOHE_ONLY_PREF,
                ContextUtils.getApplicationContext(), key, defaultVal);
    }

    public static void setLongSetting(String key, long val) {
        // The primitive boxes to Long, matching what getLongSetting casts back from.
        putInner(BAOHE_ONLY_PREF, ContextUtils.getApplicationContext(), key, val);
    }


    /**
     * Every setter funnels through this single point, so a change here affects all typed writes
     * together.
     */
    private static void putInner(String fileName, Context context, String key,
                                 Object val) {
        SPUtils.put(fileName, context, key, val);
    }

    /**
     * The returned Object's type depends on SPUtils.get and the default passed in; the callers'
     * casts rely on the two agreeing.
     */
    private static Object getInner(String fileName,
                                   Context context, String key, Object defVal) {
        return SPUtils.get(fileName, context, key, defVal);
    }
}
