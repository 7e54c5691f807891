/*
 * Holds the shared string keys and process-wide flags of the app. These include statistic event
 * names for taps and screen shows, ad placement and ad scene names, preference keys and
 * user-property names. The mutable fields are plain statics with no persistence or
 * synchronization, so they start at false or 0 on every process start. Code that records or looks
 * up a key relies on these exact string values, so changing a value changes the key that is
 * written.
 */
package com.syrenor.calendar.clean;

public class GlobalData {

    /**
     * The value is a bare word, unlike the prefixed event names that follow.
     */
    public static final String FRAGMENT_RATING  = "rating";
    /**
     * Main-screen tap events; each value is the lowercase form of its constant name.
     */
    public static final String MAIN_CLICK_JUNK  = "main_click_junk";
    public static final String MAIN_CLICK_BATTERY  = "main_click_battery";
    public static final String MAIN_CLICK_WHATSAPP  = "main_click_whatsapp";
    public static final String MAIN_CLICK_APPS  = "main_click_apps";
    public static final String MAIN_CLICK_BOOST  = "main_click_boost";
    public static final String MAIN_CLICK_COOLER  = "main_click_cooler";
    public static final String MAIN_CLICK_CLEAN  = "main_click_clean";
    public static final String MAIN_CLICK_MENU  = "main_click_menu";

    public static final String MAIN_SHOW  = "main_show";

    /**
     * Side-menu tap events.
     */
    public static final String MENU_CLICK_PROMO  = "menu_click_promo";
    public static final String MENU_CLICK_RATE  = "menu_click_rate";
    public static final String MENU_CLICK_ABOUT  = "menu_click_about";
    public static final String MENU_CLICK_FEEDBACK  = "menu_click_feedback";

    /**
     * App-management screen events, including the delete step and its confirmation.
     */
    public static final String APPS_MANAGE_CLICK  = "apps_manage_click";
    public static final String APPS_MANAGE_SHOW  = "apps_manage_show";
    public static final String APPS_MANAGE_DELETE  = "apps_manage_delete";
    public static final String APPS_MANAGE_DELETE_CONFIRM  = "apps_manage_delete_confirm";

    /**
     * Banner placement names: one for the main screen and one for each finish screen, each value
     * being "banner_" followed by the screen name.
     */
    public static final String BANNER_AD_PLACEMENT_MAIN  = "banner_main";
    public static final String BANNER_AD_PLACEMENT_CLEAN_FINISH  = "banner_clean_finish";
    public static final String BANNER_AD_PLACEMENT_CLEAN_SCAN_FINISH  = "banner_clean_scan_finish";
    public static final String BANNER_AD_PLACEMENT_BOOST_FINISH  = "banner_boost_finish";
    public static final String BANNER_AD_PLACEMENT_COOLER_FINISH  = "banner_cooler_finish";
    public static final String BANNER_AD_PLACEMENT_BATTERY_FINISH  = "banner_battery_finish";

    /**
     * Storage permission prompt outcomes: shown, allowed or denied.
     */
    public static final String STORAGE_AUTH_SHOW  = "storage_auth_show";
    public static final String STORAGE_AUTH_ALLOW  = "storage_auth_allow";
    public static final String STORAGE_AUTH_DENY  = "storage_auth_deny";
    /**
     * Cleaning flow events, from the checking phase through the file list taps to the result.
     */
    public static final String CLEAN_CHECKING_SHOW  = "clean_checking_show";
    public static final String CLEAN_CLEANING_SHOW  = "clean_cleaning_show";
    public static final String CLEAN_FILELIST_SHOW  = "clean_filelist_show";
    public static final String CLEAN_FILELIST_CLICK_FILES  = "clean_filelist_click_files";
    public static final String CLEAN_FILELIST_CLICK_CLEAN  = "clean_filelist_click_clean";
    public static final String CLEAN_FILELIST_CLICK_EXPAND  = "clean_filelist_click_expand";
    public static final String CLEAN_FILELIST_CLICK_RADIO  = "clean_filelist_click_radio";
    public static final String CLEAN_RESULT_SHOW  = "clean_result_show";

    /**
     * First-run variants that carry a "first_" prefix; FIRST_ENTER_SCAN and
     * FIRST_CLEAN_CALCULATE_SHOW have no counterpart in the group above.
     */
    public static final String FIRST_ENTER_SCAN  = "first_enter_scan";
    public static final String FIRST_CLEAN_CHECKING_SHOW  = "first_clean_checking_show";
    public static final String FIRST_CLEAN_CLEANING_SHOW  = "first_clean_cleaning_show";
    public static final String FIRST_CLEAN_FILELIST_SHOW  = "first_clean_filelist_show";
    public static final String FIRST_CLEAN_FILELIST_CLICK_FILES  = "first_clean_filelist_click_files";
    public static final String FIRST_CLEAN_FILELIST_CLICK_CLEAN  = "first_clean_filelist_click_clean";
    public static final String FIRST_CLEAN_FILELIST_CLICK_EXPAND  = "first_clean_filelist_click_expand";
    public static final String FIRST_CLEAN_FILELIST_CLICK_RADIO  = "first_clean_filelist_click_radio";
    public static final String FIRST_CLEAN_CALCULATE_SHOW  = "first_clean_calculate_show";
    public static final String FIRST_CLEAN_RESULT_SHOW  = "first_clean_result_show";

    /**
     * The finish value reads "cooling_finished_show", so it does not match the COOLING_FINISH_SHOW
     * name word for word.
     */
    public static final String COOLING_PAGE_SHOW  = "cooling_page_show";
    public static final String COOLING_PAGE_CLEAN_CLICK  = "cooling_page_clean_click";
    public static final String COOLING_FINISH_SHOW  = "cooling_finished_show";

    /**
     * The values are spelled "temperature", so any match against stored events must use the value
     * rather than the constant name.
     */
    public static final String COOLER_TEMPREATURE_SHOW  = "cooler_temperature_show";
    public static final String COOLER_TEMPREATURE_CLICK  = "cooler_temperature_click";

    /**
     * Rating-prompt events on the main screen.
     */
    public static final String STAT_RATE_CLICK_RATE_MAIN  = "rate_click_rate_main";
    public static final String STAT_RATE_SHOW_MAIN  = "rate_show_main";

    /**
     * Keys for stored preferences and for launch state.
     */
    public static final String PREF_KEY_FIRST_LAUNCH_TIME  = "first_launch_time";
    public static final String SDCARD_FIRST_PERMISSION  = "sdcard_first_permission";
    public static final String KEY_LAUNCHING = "launching";

    // 各个tab是否被清理
    public static boolean sWhatsAppCleaned = false;
    /**
     * Together with sWhatsAppCleaned, these flags reset to false whenever the process restarts,
     * because nothing in this class saves them.
     */
    public static boolean sAppsCleaned = false;
    public static boolean sBoosted = false;
    public static boolean sBatterySaved = false;

    /**
     * These flags also default to false and are held only in memory.
     */
    public static boolean isFirstLaunch = false;

    public static boolean isFirstCleanDot = false;

    public static final String WID = "wid";

    // ad operation scene
    /**
     *  清理页面
     */
    public static final String AD_SHOW_SCENE_CLEANFINISH = "clean_finish";
    /**
     * Ad show scene names; AD_SHOW_SCENE_CLEANFINISH has the same value as the "action_from"
     * string that ClearFinishActivity puts into its ad request JSON.
     */
    public static final String AD_SHOW_SCENE_BOOSTFINISH = "boost_finish";
    public static final String AD_SHOW_SCENE_BATTERYFINISH = "battery_finish";
    public static final String AD_SHOW_SCENE_COOLERFINISH = "cooler_finish";

    /**
     * Ad load scene names for app launch, going to the background and returning to the foreground.
     */
    public static final String AD_LOAD_SCENE_APPLAUNCH = "app_launch";
    public static final String AD_LOAD_SCENE_BACKGROUND = "go_to_background";
    public static final String AD_LOAD_SCENE_BACK_TO_FOREGROUND  = "back_to_foreground";
    /**
     * The stored key is "first_enter"; the negation appears only in the constant name.
     */
    public static final String IS_NOT_FIRST_ENTER = "first_enter";
    /**
     * Stays 0 until some code assigns it, and it is held in memory only.
     */
    public static long firstLaunchTime;

    /**
     * Names of the user properties: version code, ad user, device id and OS SDK level.
     */
    public static final String USER_PROPERTY_VERSION_CODE = "version_code";
    public static final String USER_PROPERTY_AD_USER = "ad_user";
    public static final String USER_PROPERTY_DEVICE_ID = "device_id";
    public static final String USER_PROPERTY_OS_SDK_INT = "os_sdk_int";

}
