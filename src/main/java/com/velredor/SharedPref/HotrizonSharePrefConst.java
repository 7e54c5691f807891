package com.velredor.SharedPref;

/**
 * SharedPreference 常量统一管理
 */
public class HotrizonSharePrefConst {
    //上次的版本号
    public static final String KEY_LAST_APP_VERSION = "last_app_version";

    //是否播放过loading 视频引导页
    public static final String KEY_HAS_PLAY_SPLASH_VIDEO = "has_play_splash_guide_video_new";

    /**
     * 是否加载过MainPlugin
     */
    public static final String KEY_MAIN_PLUGIN_PRELOADED = "key_main_plugin_preloaded";
}
