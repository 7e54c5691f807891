/*
 * Collects the key strings used to store settings and counters in preferences files. Only the
 * string values matter on disk: changing a value orphans whatever was saved under the old key,
 * while renaming a constant is safe. Some values differ from their constant names, so look up keys
 * by the value.
 */
package com.syrenor.calendar.clean.pref;

/**
 * 常量类
 */
public class MainPrefEnv {

    /**
     * Stored as "sysclear_shortcut_created"; keep the value unchanged so existing flags are still
     * found.
     */
    public final static String SYSCLEAR_SHORTCUT_CREATED
            = "sysclear_shortcut_created";
    /**
     * 用户体验改进计划开关
     */
    public static final String SP_KEY_USER_EXPERIENCE = "user_experience";

    public static final String SP_FEEDBACK_SHOW_LAST_TIME = "sp_feedback_show_last_time";

    public static final String SP_FEEDBACK_HAVE_RATE_US = "sp_feedback_have_rate_us";

    /**
     * The _OP keys are separate entries from SP_KEY_SETTING_NOTIFY_AUTORUN and
     * SP_KEY_SETTING_NOTIFY_BOOT below; each pair stores two independent values.
     */
    public static final String SP_KEY_SETTING_NOTIFY_AUTORUN_OP = "sp_key_setting_notify_autorun_op";
    public static final String SP_KEY_SETTING_NOTIFY_BOOT_OP = "sp_key_setting_notify_boot_op";

    public static final String SP_KEY_SETTING_NOTIFY_UNINSTALL_APK = "sp_key_setting_notify_uninstall_apk";
    public static final String SP_KEY_SETTING_NOTIFY_UNINSTALL_TRASH = "sp_key_setting_notify_uninstall_trash";

    public static final String SP_KEY_HAVE_SYSTEM_APP_CAN_STOP = "sp_key_have_system_app_can_stop";
    public static final String SP_KEY_HAVE_SYSTEM_APP_CAN_STOP_FIRST = "sp_key_have_system_app_can_stop_first";

    public static final String SP_KEY_LAST_SHORTCUT_CLEAR_TIME = "last_shortcut_clear_time";

    /**
     * wifi静默升级
     */
    public final static String SP_KEY_WIFI_AUTO_UPDATE = "wifi_auto_update";
    /**
     * 首次打开时间戳
     */
    public static final String SP_KEY_FIRST_OPEN_TIME = "sp_key_first_open_time";
    /**
     * 勾选自动删除APK文件
     */
    public static final String SP_KEY_AUTO_CLEAR_APK_CHECKED = "sp_key_auto_clear_apk_checked";
    /**
     * 最后一次安装应用时间戳*
     */
    public static final String SP_KEY_LAST_APP_INSTALLED_TIME = "sp_key_setting_last_install_time";
    public static final String SP_KEY_SETTING_NOTIFY_BOOT = "sp_key_setting_notify_boot";
    public static final String SP_KEY_SETTING_NOTIFY_AUTORUN = "sp_key_setting_notify_autorun";

    /**
     * Three independent keys, one per position setting; they share no prefix with the sp_key_
     * entries.
     */
    public static final String SP_KEY_LOWMEMORY_POSITION = "lowmemory_position";

    public static final String SP_KEY_SCREENOFF_POSITION = "screenoff_position";

    public static final String SP_KEY_TIMEOUT_POSITION = "timeout_position";

    public static final String SP_KEY_STORED_PKGNAME = "sp_key_stored_pkgname";

    /**
     * Abbreviated keys in triplets of average size, maximum size and count, one triplet each for
     * float, main and shortcut. Every key in a triplet must stay unique, or two counters would
     * overwrite each other.
     */
    public static final String SP_MEMORY_FLOAT_AVG_SIZE = "m_f_a_sz";
    public static final String SP_MEMORY_FLOAT_MAX_SIZE = "m_f_m_sz";
    public static final String SP_MEMORY_FLOAT_COUNT = "m_f_cnt";

    public static final String SP_MEMORY_MAIN_AVG_SIZE = "m_m_a_sz";
    public static final String SP_MEMORY_MAIN_MAX_SIZE = "m_m_m_sz";
    public static final String SP_MEMORY_MAIN_COUNT = "m_m_cnt";

    public static final String SP_MEMORY_SHORTCUT_AVG_SIZE = "m_s_a_sz";
    public static final String SP_MEMORY_SHORTCUT_MAX_SIZE = "m_s_m_sz";
    public static final String SP_MEMORY_SHORTCUT_COUNT = "m_s_cnt";

}
