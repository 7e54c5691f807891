/*
 * Application subclass that works out, from its process name, which of the app's processes it is
 * running in, then sets up shared static state for that process: the application context, package
 * name, install time, native libraries and the clearing SDK environment. The process flags decide
 * what onCreate does next. Only the UI process records a start time and watches activity resumes,
 * and only the resident process records a process start time and keeps a resident context. The
 * static getters cache device and package data on first use and read sContext, so they need
 * onCreate to have run first.
 */
package com.syrenor.calendar.clean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syrenor.calendar.clean.pref.MainPref;
import com.dratetor.cleancore.opti.utils.BinderUtils;
import com.dratetor.cleancore.opti.utils.PmCallbackImpl;
import com.dratetor.cleancore.trashclear.NativeManager;
import com.dratetor.cleansdk.IFunctionManager;
import com.dratetor.cleansdk.plugins.ApkScanProcessImpl;
import com.dratetor.cleansdk.plugins.IApkScanProcess;
import com.dratetor.cleansdk.plugins.ISharedPreferences;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.plugin.clear.Entry;
import com.com.myclean.mobileclean.opti.jni.NativeUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MainApplication extends BaseApplication {
    public static final String ACTION_FLOAT_DATA_REFRESH_NEED_SHOW = "a_f_d_r_n_S";
    public static final String ACTION_FLOAT_DATA_REFRESH_NOTIFY = "a_f_d_r_n";
    public static final String EXTRA_FLOAT_DATA_REFRESH = "e_f_d_r";
    public static final String EXTRA_FLOAT_DATA_REFRESH_NEED_SHOW = "e_f_d_r_NS";

    private static final String TAG = "SysOptApplication";
    /**
     * Set at the start of runInMainThread to the application context; the getters below
     * dereference it, so calling them before onCreate fails.
     */
    public static Context sContext = null;

    /**
     * 应用开始时间和进程开始时间
     */
    protected static long sAppStartTime = 0;
    /**
     * 进程开始时间
     */
    public static long sProcessStartTime = 0;

    public static boolean isFirstColdRate = true;

    public static String sPackageName = null;

    /**
     * setProcessFlag sets at most one of these process flags, chosen from the process name.
     */
    public static boolean sIsUIProcess = false;
    public static boolean sIsResidentProcess = false;
    public static boolean sIsFloatProcess = false;
    public static boolean sIsRootServiceProcess = false;
    public static boolean sIsUpdateProcess = false;
    public static boolean sIsCrashHandlerProcess = false;
    public static boolean sIsApkScanProcess = false;
    public static boolean sIsStatistician = false;
    public static boolean sIsPictureViewProcess = false;
    public static boolean sIsSSOProcess = false;
    public static boolean sIsFirstUse = false;
    public static boolean sIsPhotoCompressProcess = false;
    public static boolean sISChannelProcess = false;
    public static boolean sIsFloatEnable = false;

    public static Context getAppContext() {
        return sContext;
    }

    public static Context getResidentContext() {
        return sResidentContext;
    }

    private static DisplayMetrics sDisplayMetrics;

    private static String sAndroidId;

    private static String OAID;

    private static String sMacAddress;

    private static PackageInfo sPackageInfo;

    private static TelephonyManager sTelephoneManager;

    /**
     * Assigned only in the resident process, so it stays null in every other process.
     */
    private static Context sResidentContext = null;

    private String mProcessName;

    /**
     * Guards the one-time update, so only the first resumed activity turns sAppStartTime into an
     * elapsed time.
     */
    public boolean isFirstResumedActivity = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void onCreate() {
        super.onCreate();

        // Must come first, because it sets the process flags tested just below; before it runs
        // they are all still false.
        runInMainThread();

        if (sIsUIProcess) {
            // Start timestamp for the UI process; updateAppStartTime later replaces it with the
            // time taken until the first activity resume.
            sAppStartTime = System.currentTimeMillis();
            initActivityLifecycleCallbacks();
        }
        if (sIsResidentProcess) {
            sProcessStartTime = System.currentTimeMillis();
        }
    }

    private void initActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Example: created at 1000 ms and first resumed at 1800 ms leaves sAppStartTime at
                // 800; later resumes skip this because the flag stays true.
                if (!isFirstResumedActivity) {
                    isFirstResumedActivity = true;
                    updateAppStartTime();
                }

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    public static long sInstallTime = 0;
    /**
     * 86400 seconds times 1000 gives 86,400,000 milliseconds in a day.
     */
    private static final long ONE_DAY = 86400 * 1000;

    private void runInMainThread() {
        // Order matters: sPackageName must be set before setProcessFlag compares the process name
        // with it, and sContext before the preference reads below.
        sContext = this.getApplicationContext();
        sPackageName = this.getPackageName();
        mProcessName = getCurrentProcessName();
        setProcessFlag(mProcessName);
        if (sIsResidentProcess) {
            sResidentContext = getApplicationContext();
        }
        // Defaults to true when the user_experience preference has never been written.
        sIsStatistician = MainPref.getBoolean(sContext, "user_experience", true);
        // The install time is resolved once per process. A stored value is used if present, while
        // -1 marks a first run: the current time is then stored, so later runs and the other
        // processes read the same value.
        if (sInstallTime == 0) {
            sInstallTime = MainPref.getLong(getAppContext(), "installTime", -1);
            if (sInstallTime == -1) {
                sInstallTime = System.currentTimeMillis();
                MainPref.setLong(getAppContext(), "installTime", sInstallTime);
            }
        }
        // NativeManager loads its library only when NativeUtils reports that its own native
        // library loaded.
        if (NativeUtils.tryLoadNativeLib(sContext)) {
            NativeManager.loadLibrary(sContext);
        }
        BinderUtils.sPmCallback = new PmCallbackImpl(sContext);
        initAdSdk();
        try {
            // Registers a function manager that answers queries by class name. An
            // ISharedPreferences request gets private preferences from sContext, with
            // pref_clean_main as the default file, and an IApkScanProcess request gets an
            // ApkScanProcessImpl. Any other class gets null.
            ClearSDKUtils.setClearSDKEnv(null, new IFunctionManager() {
                @Override
                public Object query(Class<?> clazz) {
                    String clazzName = clazz.getName();
                    if (clazzName.equals(ISharedPreferences.class.getName())) {
                        return new ISharedPreferences() {
                            @Override
                            public SharedPreferences getSharedPreferences(String name) {
                                return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
                            }

                            @Override
                            public SharedPreferences getDefaultSharedPreferences() {
                                return sContext.getSharedPreferences("pref_clean_main", Context.MODE_PRIVATE);
                            }
                        };
                    } else if (clazzName.equals(IApkScanProcess.class.getName())) {
                        return new ApkScanProcessImpl(sContext);
                    }

                    return null;
                }
            });
            // Runs after setClearSDKEnv in the same try block, so if either call throws, the clear
            // module is not set and the exception is dropped without a log.
            ClearSDKUtils.setClearModule(sContext, Entry.getModule(sContext, ClearSDKUtils.sFunctionManager, ClearSDKUtils.sSDKAuthorizationCode));
        } catch (Exception e) {

        }
    }

    public static void initAdSdk() {
    }

    /**
     * Reads /proc/self/cmdline one byte at a time. It stops at the first zero byte, at end of file
     * (read returns -1) or after 256 bytes, and decodes what it read as UTF-8. It returns null if
     * nothing was read or the file could not be opened or read.
     */
    public static String getCurrentProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(buffer, 0, len, "UTF-8");
            }
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * A null name leaves every flag false. The main process is named exactly like the package, and
     * other processes are matched by suffix; for example, com.syrenor.calendar.clean:resident sets
     * sIsResidentProcess. A name with none of the listed suffixes sets no flag.
     */
    private void setProcessFlag(String processName) {
        if (processName == null) {
            return;
        }
        if (sPackageName.equals(processName)) {
            sIsUIProcess = true;
        } else if (processName.endsWith(":resident")) {
            sIsResidentProcess = true;
        } else if (processName.endsWith(":float")) {
            sIsFloatProcess = true;
        } else if (processName.endsWith(":update")) {
            sIsUpdateProcess = true;
        }  else if (processName.endsWith(":permmgr")) {
            sIsRootServiceProcess = true;
        } else if (processName.endsWith(":clear_apk_scan")) {
            sIsApkScanProcess = true;
        } else if (processName.endsWith(":pictureview")) {
            sIsPictureViewProcess = true;
        } else if (processName.endsWith(":photo_compress")) {
            sIsPhotoCompressProcess = true;
        } else if (processName.endsWith(":channel")) {
            sISChannelProcess = true;
        }
    }

    /**
     * 屏幕是否亮着
     */
    private boolean isScreenOn(PowerManager pm) {
        // Returns false both when no PowerManager is given and when the call throws.
        if (pm != null) {
            try {
                return pm.isScreenOn();
            } catch (Throwable e) {

            }
        }
        return false;
    }

    /**
     * Cached after the first successful lookup. If the lookup fails, the stack trace is printed,
     * null is returned and the next call tries again.
     */
    public static PackageInfo getPackageInfo() {
        if (sPackageInfo == null) {
            try {
                sPackageInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sPackageInfo;
    }

    public static TelephonyManager getTelephoneManager() {
        // Fetched from sContext on the first call and reused afterwards.
        if (sTelephoneManager == null) {
            sTelephoneManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return sTelephoneManager;
    }

    public static DisplayMetrics getDisplayMetrics() {
        // Fetched from sContext's resources on the first call and reused afterwards.
        if (sDisplayMetrics == null) {
            sDisplayMetrics = sContext.getResources().getDisplayMetrics();
        }
        return sDisplayMetrics;
    }

    public static String getAndroidId() {
        // Read through Settings.System on the first call and then cached; a null result is fetched
        // again on the next call.
        if (sAndroidId == null) {
            sAndroidId = Settings.System.getString(sContext.getContentResolver(), Settings.System.ANDROID_ID);
        }
        return sAndroidId;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String getOAID() {
        return OAID;
    }

    /**
     * Gets the MAC address.
     *
     * @return the MAC address
     */
    public static String getMacAddress() throws SocketException {
        // Walks every network interface that has a hardware address and formats each byte as two
        // uppercase hex digits joined by colons; for example, bytes 0x0A and 0x1B give 0A:1B. It
        // keeps the result only for the interface named wlan0. If no wlan0 has an address, the
        // field stays null and the next call scans again.
        if (sMacAddress == null) {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface networkInterface = nis.nextElement();
                byte[] macs = networkInterface.getHardwareAddress();
                if (macs == null || macs.length == 0) {
                    continue;
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (byte b : macs) {
                    stringBuilder.append(String.format("%02X:", b));
                }
                // Removes the trailing colon left by the loop.
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }

                String mac = stringBuilder.toString();
                String interfaceName = networkInterface.getName();
                if (interfaceName.equals("wlan0")) {
                    sMacAddress = mac;
                }
            }
        }

        return sMacAddress;
    }

    /*
     * 获取系统总内存
     */
    public static String getTotalMemory() {
        // Parses the first line of /proc/meminfo, which looks like MemTotal: 3891234 kB. Splitting
        // on whitespace makes fields[1] the total in kB, which is returned as a string. An
        // IOException leaves the result at 0.
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(
                    "/proc/meminfo");
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            String firstLine = reader.readLine();// meminfo
            String[] fields = firstLine.split("\\s+");

            // Logs each field, using the whole first line as the log tag.
            for (int i = fields.length, j = 0; j < i; j++) {
                Log.i(firstLine, fields[j] + "\t");
            }

            initial_memory = Integer.valueOf(fields[1]).intValue();// 获得系统总内存，单位KB

            reader.close();

        } catch (IOException e) {
        }
        return initial_memory + "";
    }

    /**
     * Returns the UI process start timestamp until the first activity resume, and afterwards the
     * elapsed milliseconds from start to that resume.
     */
    public static long getAppStartTime() {
        return sAppStartTime;
    }

    /**
     * Turns the stored start timestamp into elapsed milliseconds, so it is meant to run once; the
     * guard in onActivityResumed ensures that for the UI process's own callback.
     */
    public static void updateAppStartTime() {
        sAppStartTime = System.currentTimeMillis() - sAppStartTime;
    }

}
