package com.velredor.utils;

public class BatteryUtils {

    /**
     * Battery level in percent from the level/scale pair of ACTION_BATTERY_CHANGED.
     */
    public static int getCurCharge(int level, int scale) {
        return scale > 0 ? level * 100 / scale : level;
    }
}
