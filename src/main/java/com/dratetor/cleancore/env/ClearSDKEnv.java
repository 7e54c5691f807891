/*
 * Holds SDK-wide flags and constants and builds device details for upload. getCID parses and
 * caches the caller id, and getImei picks a device identifier. getSwitchUploadParams combines
 * both: the cid decides whether disk space and CPU speed are measured, and ClearModule.sUniqueId
 * decides whether the serial number and IMEI are filled in. getSerialNumber reads only the serial
 * from a params object built without the space check.
 */
package com.dratetor.cleancore.env;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.update.V5FileUtils;
import com.dratetor.plugin.clear.ClearModule;
import com.dratetor.verification.CallerVerify;

public class ClearSDKEnv {

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_COMM = true;
    public static final boolean DEBUG_APP_CLEAR = false;
    public static final boolean DEBUG_PROFESSIONAL_CLEAR = false;
    public static final boolean DEBUG_PROCESS_CLEAR = false;
    public static final boolean DEBUG_TRASH_CLEAR = false;
    public static final boolean DEBUG_VIDEO_CLEAR = false;
    public static final boolean DEBUG_RT_CLEAR = false;
    public static final boolean DEBUG_APP_SYSTEM_CACHE = false;
    public static final boolean DEBUG_PROCESS_CLEAR2 = false;
    public static final boolean DEBUG_CACHE_DB = false;
    public static final boolean DEBUG_STATISTICS = false;
    public static final boolean DEBUG_UPDATE = false;
    public static final boolean DEBUG_V5UPDATE = false;

    /**
     * Not final, unlike the other debug flags, so it can be switched at runtime.
     */
    public static boolean DEBUG_PERFORMANCE_ANALYSIS = false;

    public static final String LOG_FILE_DEFAULT = "clear_sdk_main";
    public static final String LOG_FILE_TRASH_CLEAR = "clear_sdk_trash_clear";
    public static final String LOG_FILE_PROCESS_CLEAR = "clear_sdk_process_clear";
    public static final String LOG_FILE_AI = "clear_sdk_ai";

    public static final String SDK_VERSION_NAME = "6.2.0";
    public static final int SDK_VERSION_CODE = 17;
    public static final String PKGNAME_MOBILESAFE = getDecodedName("");
    public static final String PKGNAME_CLEANDROID = getDecodedName("");
    public static final String PACKAGE_NAME_APPSTORE = getDecodedName("");
    public static final String PACKAGE_NAME_MOBILESAFE = getDecodedName("");
    public final static String PACKAGE_NAME_CLEANDROID_CN = getDecodedName("");
    public static final String WALLET_MALL_FILE_PATH = getDecodedName("");

    public static final String LOCALE_CHINESE = "zh_CN";

    /**
     * True when either ClearModule flag is set: the module runs as a system app, or the
     * system-cache scan option is on.
     */
    public static boolean isClearAppSystemCacheByCloud() {
        return com.dratetor.plugin.clear.ClearModule.isSystemApp || com.dratetor.plugin.clear.ClearModule.sAppSystemCacheScanOPti;
    }

    /**
     * -1 marks "not read yet"; after the first getCID call it holds the parsed cid or 0.
     */
    private static int sCid = -1;
    /**
     * The context is unused; the value comes from CallerVerify.getCid(). A null or non-numeric id
     * such as "abc" makes Integer.valueOf throw, so 0 is cached and the id is never read again.
     */
    public static int getCID(Context context) {
        if (sCid == -1) {
            String pid = CallerVerify.getCid();
            try {
                sCid = Integer.valueOf(pid);
            } catch (Exception e) {
                sCid = 0;
            }
        }
        return sCid;
    }

    private static final String DEFAULT_IMEI = "360_DEFAULT_IMEI";

    /**
     * A non-null ClearModule.sUniqueId wins over the device lookup. If the chosen value is null or
     * empty, including an empty sUniqueId, DEFAULT_IMEI is returned.
     */
    public static String getImei(Context context){
        String imei;
        if(com.dratetor.plugin.clear.ClearModule.sUniqueId == null){
            imei = Utils.getImei(context);
        } else  {
            imei = com.dratetor.plugin.clear.ClearModule.sUniqueId;
        }
        if(TextUtils.isEmpty(imei)){
            imei = DEFAULT_IMEI;
        }
        return imei;
    }

    /**
     * Builds the params without the space check, so only the identifier part runs. When
     * ClearModule.sUniqueId is set, the serial is never looked up and this returns "unknown".
     */
    public static synchronized String getSerialNumber(Context mContext) {
        return getSwitchUploadParams(mContext, false).serialNumber;
    }

    public static SwitchUploadParams getSwitchUploadParams(Context context, boolean needCheckSpace) {
        SwitchUploadParams suParams = new SwitchUploadParams();
        int cid = getCID(context);

        // The free sizes of /data and external storage and the CPU max speed are gathered only
        // when asked for and when the cid is neither 107415 nor 107416; otherwise they stay 0.
        if(cid != 107415 && cid != 107416 && needCheckSpace){
            suParams.data_space = V5FileUtils.checkDiskFreeSize("/data");
            suParams.sd_space = V5FileUtils.checkDiskFreeSize(Environment.getExternalStorageDirectory().getAbsolutePath());
            suParams.cpu_freq = V5FileUtils.readCPUMaxSpeed();
        }
        // With a unique id already set, serialNumber keeps "unknown" and imei keeps "", so no
        // device identifiers are collected.
        if (com.dratetor.plugin.clear.ClearModule.sUniqueId == null) {
            suParams.serialNumber = Utils.getSerialNumber();
            suParams.imei = getImei(context);
        }
        return suParams;
    }

    /**
     * Decodes with the Base64.DEFAULT flags and the platform charset. Null or empty input skips
     * decoding and yields an empty string.
     */
    public static String getDecodedName(String base64Name) {
        String name = "";
        if (!TextUtils.isEmpty(base64Name)) {
            name = new String(Base64.decode(base64Name, Base64.DEFAULT));
        }
        return name;
    }


    /**
     * The Build fields are captured at construction. The numeric fields stay 0 and the identifier
     * fields keep their defaults unless getSwitchUploadParams fills them.
     */
    public static class SwitchUploadParams {
        public String manufacturer = Build.MANUFACTURER;
        public String model = Build.MODEL;
        public String brand = Build.BRAND;
        public long data_space = 0;
        public long sd_space = 0;
        public long cpu_freq = 0;
        public String serialNumber = "unknown";
        public String imei = "";
    }
}
