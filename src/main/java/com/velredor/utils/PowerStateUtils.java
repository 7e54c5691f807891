/*
 * Reads battery state for callers that gate work on power conditions. Most methods query the
 * sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver. The deprecated pair
 * instead use getrealPath to locate a file under /sys/class/power_supply and read it through a cat
 * process. isPowerStateOK and isTemperatureStatusOk turn these readings into yes/no checks. Every
 * reader catches its own failures and returns a fixed fallback (-1, 0 or false) instead of
 * throwing.
 */
package com.velredor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 更安全的获取手机状态
 *
 */
public class PowerStateUtils {

    public static final String TAG = "PowerStateUtils";

    /**
     * 获取当前电池电量百分比(已废弃)
     *
     * @return int 电量百分比, 失败时为-1
     */
    @Deprecated
    public static int getCurrentCapacity() {
        // -1 is returned when no capacity file is found or the read cannot be parsed.
        int ret = -1;
        try {
            // Three bytes fit at most "100". A read of "85\n" trims to "85". If fewer bytes
            // arrive, the untouched zero bytes become NUL chars, which trim also strips.
            byte[] buffer = new byte[3];

            String path = getrealPath("capacity");
            if (path != null) { // 如果能找到/sys/class/power_supply/*/capacity文件
                readFromProcess(path, buffer);
                ret = Integer.valueOf(new String(buffer).trim());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取电池信息文件的实际路径，如果不存在则为null
     *
     * @param name 文件名
     * @return 文件的绝对路径或null
     */
    private static String getrealPath(String name) {
        // The usual battery directory is checked first. Otherwise each entry under
        // /sys/class/power_supply is scanned one level deep, and the first file with a matching
        // name wins, in listFiles order.
        String path = "/sys/class/power_supply/battery/" + name;
        File powerdir = new File("/sys/class/power_supply");

        if (new File(path).exists()) {
            return path;
        } else if (powerdir.exists()) {
            File[] supplyDirs = powerdir.listFiles();
            // listFiles returns null for a non-directory or on an I/O error, so both levels are
            // guarded.
            if (supplyDirs != null) {
                for (File file : supplyDirs) {
                    File[] list = file.listFiles();
                    if (list != null) {
                        for (File file2 : list) {
                            if (name.equals(file2.getName())) {
                                return file2.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    private static void readFromProcess(String path, byte[] buffer) throws IOException {
        Process process = Runtime.getRuntime().exec("cat " + path);
        InputStream in = process.getInputStream();
        try {
            in.read(buffer);
        } finally {
            try {
                in.close();
            } finally {
                process.destroy();
            }
        }
    }


    /**
     * 返回设备是否在充电(已废弃)
     *
     * @return 1:正在充电, 0:未充电
     */
    @Deprecated
    public static int isCharging() {
        int ret = 0; // 0 表示未充电

        try {
            // Sixteen bytes hold words such as "Charging" or "Discharging". Trim removes the
            // newline and leftover zero bytes before the case-insensitive match.
            byte[] buffer = new byte[16];

            String path = getrealPath("status");
            if (path != null) { // 如果能找到/sys/class/power_supply/*/status文件
                readFromProcess(path, buffer);
                ret = "Charging".equalsIgnoreCase(new String(buffer).trim()) ? 1 : 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 电量高于30%, 或高于20%且正在充电
     */
    public static boolean isPowerStateOK(Context context) {
        int level = getPowerLevel(context);
        // Example: at level 25 this passes only while charging, level 31 always passes, and level
        // 30 fails unless charging. getPowerLevel returns 0 on failure, so a failed read always
        // fails this check.
        return level > 30 || (level > 20 && isCharging2(context));
    }

    /**
     * 电池温度不高于35度
     *
     * @param context
     * @return
     */
    public static boolean isTemperatureStatusOk(Context context) {
        // The value comes from the battery broadcast, not a CPU sensor. A failed read returns 0,
        // which passes this check.
        return getCpuTemperature(context) <= 35;
    }

    public static boolean isCharging2(Context context) {
        boolean isCharging = false;
        try {
            // A null receiver returns the current sticky battery intent without registering a
            // listener, so nothing needs unregistering.
            final Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            if (batteryInfoIntent != null) {
                int chargePlug = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // Only BATTERY_STATUS_CHARGING counts, so a full battery on the charger gives
                // false here, unlike isChargingOrFull.
                isCharging = (chargePlug == BatteryManager.BATTERY_STATUS_CHARGING);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCharging;
    }


    /**
     * 是否正在充电或已充满
     *
     * @param context
     * @return
     */
    public static boolean isChargingOrFull(Context context) {
        boolean isCharging = false;
        try {
            final Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            if (batteryInfoIntent != null) {
                int chargePlug = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                isCharging = chargePlug == BatteryManager.BATTERY_STATUS_CHARGING
                        || chargePlug == BatteryManager.BATTERY_STATUS_FULL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCharging;
    }

    /**
     * 获取电池电量百分比
     *
     * @param context
     * @return
     */
    private static int getPowerLevel(Context context) {
        try {
            Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            if (batteryInfoIntent != null) {
                // Missing extras default to level 0 and scale 100. The raw pair goes to
                // BatteryUtils.getCurCharge for the percentage.
                int current = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int max = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                return BatteryUtils.getCurCharge(current, max);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is returned on failure or when there is no sticky intent.
        return 0;
    }

    /**
     * get battery manager's temperature Method <br>
     * return float. in Celsius degree.
     */
    public static float getCpuTemperature(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

            Intent intent = context.registerReceiver(null, intentFilter);
            if (intent != null) {
                // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
                return (((float) intent.getIntExtra("temperature", 0)) / 10f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
