/*
 * Stops app packages and processes through ActivityManager and android.os.Process. The constructor
 * checks by reflection whether IActivityManager has forceStopPackage and stores the result. kill
 * reads the shared ProcessClear.sProcessOption and the package's killflag, then passes the package
 * name to killByNativeCmd. killProc takes a string whose first ";"-separated field is the pid.
 */
package com.dratetor.cleancore.processclear;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleansdk.processclear.AppPackageInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ProcessKiller {
    private final Context mContext;
    private final boolean mForceStopMethodAvailble;

    private final ActivityManager mActivityManager;

    private static final String TAG = ProcessClearExe.class.getSimpleName();

    private final static String SH = "sh";
    private final static String PM = "pm";

    private static final boolean DEBUG = false;
    private static final long WAIT_PM = 5000;

    public ProcessKiller(Context context) {
        this.mContext = context;
        this.mActivityManager = (ActivityManager) Utils.getSystemService(
                mContext, Context.ACTIVITY_SERVICE);

        boolean forceStopMethodAvailable = false;

        Method forceStopMethod = null;

        // From API 17 forceStopPackage takes a package name and an int; below that it takes only
        // the name. Any lookup failure is swallowed and leaves the flag false.
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                Class<?> activityManagerNative = Class
                        .forName("android.app.IActivityManager");
                forceStopMethod = activityManagerNative.getMethod(
                        "forceStopPackage", String.class, int.class);
            } else {
                Class<?> activityManagerNative = Class
                        .forName("android.app.IActivityManager");
                forceStopMethod = activityManagerNative.getMethod(
                        "forceStopPackage", String.class);
            }
        } catch (Exception e) {
        }

        if (forceStopMethod != null) {
            forceStopMethodAvailable = true;
        }

        this.mForceStopMethodAvailble = forceStopMethodAvailable;
    }

    final void kill(AppPackageInfo appPackageInfo) {
        // killflag is only queried when an option object exists and flag-based killing is on; a
        // killflag of 1 returns right after the call.
        if(ProcessClear.sProcessOption != null && ProcessClear.sProcessOption.isKillProcessByFlag() ) {
            int killflag = ProcessClearConfig.getInstance(mContext).querySystemFilter("killflag", appPackageInfo.packageName);
            if (killflag == 1) {
                killByNativeCmd(appPackageInfo.packageName);
                return;
            }
        }
        killByNativeCmd(appPackageInfo.packageName);

    }

    void killByNativeCmd(String pkgName) {
        try {
            // Exceptions from the system service are logged and not rethrown, so callers of kill
            // never see them.
            mActivityManager.restartPackage(pkgName);
        } catch (Exception e) {
            Log.e(TAG, "restartPackage exception:" + e.getMessage(), e);
        }

    }

    /**
     * 传入pid的param
     */
    public void killProc(String param) {
        // For "1234;com.example" params[0] is "1234"; a non-numeric first field makes
        // Integer.valueOf throw NumberFormatException.
        String[] params = param.split(";");
        // ProcessClear.sProcessOption must be set before this call, since it is read without a
        // null check.
        boolean isCoolpadSysApp = ProcessClear.sProcessOption.isSystemApp();

        if (params != null && params.length > 0) {
            if (isCoolpadSysApp) {
                android.os.Process.killProcess(Integer.valueOf(params[0]));
            }else{
                ArrayList<String> cmdList = new ArrayList<String>(2);
                cmdList.add("-9");
                cmdList.add(params[0]);
            }
        }
    }

    public void killProc(int pid) {
        // The int goes through the string form so it takes the same split and system-app check.
        killProc(String.valueOf(pid));
    }
}
