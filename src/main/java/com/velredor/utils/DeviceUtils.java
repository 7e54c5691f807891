package com.velredor.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    private static String sIMEI2;

    /**
     * "manufacturer+model", e.g. "HUAWEI+G750-T00".
     */
    public static String getModel() {
        return Build.MANUFACTURER + "+" + Build.MODEL;
    }

    /**
     * The device's own vid list: none is known for this build, so it is empty.
     */
    public static String getVid(Context context) {
        return "";
    }

    public static void setIMEI2(String imei2) {
        sIMEI2 = imei2;
    }
}
