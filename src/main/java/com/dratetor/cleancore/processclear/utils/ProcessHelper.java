/*
 * Gathers running processes as ActivityManager.RunningAppProcessInfo, choosing the source by
 * privilege and API level. getRunningAppProcesses is the dispatcher: system apps and older
 * platforms without REAL_GET_TASKS ask ActivityManager, API 24–25 derive processes from running
 * services, O and later read recent UsageStats, and older platforms that declare REAL_GET_TASKS
 * parse ps output from ShellUtils. The ps path splits each line into column offsets, filters by
 * user and command, and maps the user name to a uid and packages through UidUtils.
 */
package com.dratetor.cleancore.processclear.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.plugin.clear.ClearModule;

import java.util.ArrayList;
import java.util.List;

public class ProcessHelper {
    private static final String TAG = ProcessHelper.class.getSimpleName();

    private static final boolean DEBUG = false;
    /**
     * Number of leading ps columns tracked; index 8, the ninth column, is taken as the start of
     * the command name.
     */
    static final int COLUMNS = 9;

    // The process list from ActivityManager is only usable when REAL_GET_TASKS does not exist
    public static boolean isAmAvailable() {
        try {
            Manifest.permission.class.getDeclaredField("REAL_GET_TASKS");
            return false;
        } catch (NoSuchFieldException e) {
            return true;
        }
    }

    /**
     * The system-app check comes first, so privileged callers use ActivityManager at any API
     * level. On O and later a missing usage-stats permission returns null, the same value returned
     * when the service or ps routes throw.
     */
    public static final List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(final Context context) {
        if (ClearModule.isSystemApp) {
            return getRunningAppProcessesNormal(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!Utils.checkUsageStatsPermission(context)) {
                    return null;
                }
                return getLocalRunningProcessInfoVer26(context);
            }
            try {
                return getRunningAppProcessFromServices(context);
            } catch (Throwable e) {
                return null;
            }

        } else if (!isAmAvailable()) {
            try {
                return getRunningAppProcessesEx(context);
            } catch (Throwable e) {
                return null;
            }

        } else {
            return getRunningAppProcessesNormal(context);
        }
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesNormal(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return null;
        }
        return appProcesses;
    }

    /**
     * A negative code covers ShellUtils' failure sentinels and the -1 for an empty command; fewer
     * than two lines means ps printed at most its header. Both give an empty list, and lines that
     * makeInfoByLine rejects are dropped.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesEx(Context context) {
        List<ActivityManager.RunningAppProcessInfo> procInfos = new ArrayList<>();
        ShellUtils.Result result = ShellUtils.execCommand("ps");
        if (result.returnCode < 0) {
            return procInfos;
        }

        List<String> lines = result.getLines();
        if (lines.size() < 2) {
            return procInfos;
        }

        // skip the header line of ps
        lines.remove(0);

        for (String line : lines) {
            ActivityManager.RunningAppProcessInfo info = makeInfoByLine(context, line);
            if (info != null) {
                procInfos.add(info);
            }
        }

        return procInfos;
    }

    /**
     * One entry is made per running service, so a process hosting several services appears several
     * times with the same pid.
     */
    private static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessFromServices(Context context) {
        List<ActivityManager.RunningAppProcessInfo> procInfos = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            ActivityManager.RunningAppProcessInfo procInfo = runningService2Process(context, info);
            if (procInfo != null) {
                procInfos.add(procInfo);
            }
        }

        return procInfos;

    }

    /**
     * A failing package lookup is swallowed, leaving pkgList unassigned while the entry is still
     * returned.
     */
    private static ActivityManager.RunningAppProcessInfo runningService2Process(Context context, ActivityManager.RunningServiceInfo info) {
        ActivityManager.RunningAppProcessInfo procInfo = new ActivityManager.RunningAppProcessInfo();
        procInfo.uid = info.uid;
        procInfo.pid = info.pid;
        try {
            procInfo.pkgList = UidUtils.getPkgByUid(context, procInfo.uid);
        } catch (Throwable e) {
        }
        procInfo.processName = info.process;
        procInfo.importance = getImportance(info.clientCount);

        return procInfo;
    }

    /**
     * positions[1] starts the PID column and positions[8] the command, so in 'u0_a12  1234  567
     * ... com.example.app' user is 'u0_a12', pid is '1234' and cmd runs untrimmed from the ninth
     * column to the end. With fewer than nine columns the unfilled offsets stay 0 and cmd becomes
     * the whole line.
     */
    private static ActivityManager.RunningAppProcessInfo makeInfoByLine(Context context, String line) {
        int[] positions = getPsLinePos(line);
        String user = line.substring(0, positions[1]).trim();
        String cmd = line.substring(positions[8]);

        if (!isValid(user, cmd)) {
            return null;
        }

        int uid = UidUtils.getUidByName(user);
        ActivityManager.RunningAppProcessInfo procInfo = new ActivityManager.RunningAppProcessInfo();
        if (uid == -1) {
            return null;
        }

        procInfo.uid = uid;

        String pid = line.substring(positions[1], positions[2]).trim();
        // A non-numeric PID throws NumberFormatException, which the catch in
        // getRunningAppProcesses turns into a null result.
        procInfo.pid = Integer.parseInt(pid);

        try {
            procInfo.pkgList = UidUtils.getPkgByUid(context, procInfo.uid);
        } catch (Throwable e) {
        }

        procInfo.processName = cmd;
        procInfo.importance = getImportance(0);

        return procInfo;
    }

    /**
     * Users starting with u0_, u1_ or app_ pass regardless of the command. For 'system' a dotted
     * name like com.android.phone passes, while anything with '/' or 'system_' (such as
     * system_server) fails; other users pass only with a dot and no '/', so '/init' fails.
     */
    private static boolean isValid(String user, String cmd) {
        if (user.startsWith("u0_") || user.startsWith("u1_") || user.startsWith("app_")) {
            return true;
        } else if (TextUtils.equals(user, "system")) {
            if (cmd.contains("/")) {
                return false;
            } else if (cmd.contains("system_")) {
                return false;
            } else if (cmd.contains(".")) {
                return true;
            }

            return false;
        } else {
            if (cmd.contains("/")) {
                return false;
            } else if (cmd.contains(".")) {
                return true;
            }

            return false;
        }
    }

    // Start offsets of the first COLUMNS whitespace-separated columns of a ps line
    private static int[] getPsLinePos(String line) {
        // A column starts wherever a non-space follows a space, and only ' ' counts as a
        // separator; scanning stops once COLUMNS - 1 starts are found. For 'root  1  0' the result
        // begins [0, 6, 9] with the rest 0. A leading space shifts every column by one.
        int[] poses = new int[COLUMNS];
        poses[0] = 0;

        char prev, cur;
        int count = 0;
        int length = line.length();
        for (int i = 1; i < length; i++) {
            prev = line.charAt(i - 1);
            cur = line.charAt(i);
            if (count + 1 >= COLUMNS) {
                break;
            }

            if (prev == ' ' && cur != ' ') {
                poses[++count] = i;
            }
        }

        return poses;
    }

    /**
     * Every entry gets IMPORTANCE_VISIBLE; clientCount is not consulted.
     */
    private static int getImportance(int clientCount) {
        return ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    // Read process info from UsageStats
    private static List<ActivityManager.RunningAppProcessInfo> getLocalRunningProcessInfoVer26(Context context) {
        // The window is 30 seconds ending 3 seconds ahead of now: at now = 100000 ms it covers
        // 73000 to 103000. Entries carry only the package name, as processName and the single
        // pkgList element; pid and uid are not set here. An exception keeps entries already added.
        List<ActivityManager.RunningAppProcessInfo> procInfos = new ArrayList<>();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        try {
            long timeNow = System.currentTimeMillis() + 3000;
            List<UsageStats> usageStats = null;
            if ((android.os.Build.VERSION.SDK_INT >= 24)) {
                usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, timeNow - 30000, timeNow);
                if (null == usageStats || usageStats.isEmpty()) {
                    return procInfos;
                } else {
                    for (UsageStats stats : usageStats) {
                        ActivityManager.RunningAppProcessInfo procInfo = new ActivityManager.RunningAppProcessInfo();
                        procInfo.processName = stats.getPackageName();
                        procInfo.pkgList = new String[]{procInfo.processName};
                        procInfos.add(procInfo);
                    }

                }
            }
        } catch (Exception e) {
        }
        return procInfos;
    }

    /**
     * True exactly when getRunningAppProcesses takes the UsageStats route: O or later for a
     * non-system app.
     */
    public static boolean isSpecialDealSDK26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ClearModule.isSystemApp;
    }
}
