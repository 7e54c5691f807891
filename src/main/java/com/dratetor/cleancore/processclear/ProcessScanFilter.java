/*
 * Decides, for each running process, whether the cleaner should spare it and with which flag. Init
 * builds an ordered chain of ProcessScanFilterRule objects, initialises the scan environment and
 * the account login state, then calls RefreshDynamicFilter to cache launchers, the input method
 * and live wallpapers. getFlagForPackage resets and runs each rule in turn. The first rule that
 * filters sets ResultItem.mFlag, and a rule's "is_system" extra marks the item as a system app.
 * getFilterFlag and determinePackageAction give a lighter check by name alone. mProcessClearConfig
 * must be assigned before any lookup, because the config-backed rules and getFilterFlag read it.
 */
package com.dratetor.cleancore.processclear;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.opti.utils.SysClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleansdk.sdk.utils.OpLog;
import com.dratetor.plugin.clear.ClearModule;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ProcessScanFilter {

    /**
     * oom_adj threshold: a process whose oom_adj is at or above 9 counts as low priority, so
     * mSystemWhiteRule downgrades its flag to 8 or 9 and querySystemAppFlag gives it no
     * protection.
     */
    static final int mMinAdjLevelToKill = 9;

    private static final boolean DEBUG = false;

    private final Context mContext;

    private final PackageManager mPackageManager;

    /**
     * Package of the default home app, or "" when none is set; hasDefautLaunche tests for that
     * empty string.
     */
    private String mDefaultLauncher = "";

    private String mDefaultInputMethod = "";

    /**
     * Shared user id of the default launcher, or "". Callers check that a package's shared id is
     * non-empty before comparing, so "" never matches.
     */
    private String mDefaultLauncherShareUserId = "";

    private boolean isSystemLauncher = false;

    /**
     * Default launcher, default input method and live wallpaper packages. It is null until
     * RefreshDynamicFilter runs, so isCoreProcess needs Init first.
     */
    private ArrayList<String> mIgnoreCoreProcessList = null;

    /**
     * Assigned from outside and must be non-null before rules or getFilterFlag run.
     */
    public  ProcessClearConfig mProcessClearConfig;

    /**
     * Three states: null means not yet computed. RefreshDynamicFilter sets it back to null so that
     * needMoreFilter recomputes it.
     */
    private Boolean mNeedMoreFilter = null;

    /**
     * Binder caller packages, in the form getAIDLCallPkgs returns them; null means none.
     */
    public  String[] mAIDLCallPkgs;

    /**
     * Every home-screen package, with default ones placed first.
     */
    private ArrayList<String> mLauncherList;

    List<String> mLiveWallpaperList;

    /**
     * Extra key a rule uses to report that the package is a system app; only mSpecialRule answers
     * it.
     */
    private static final String SYSTEM_APP_KEY = "is_system";

    /**
     * Rule chain; getFlagForPackage stops at the first match, so earlier rules take precedence.
     */
    private final List<ProcessScanFilterRule> mRuleList = new ArrayList<ProcessScanFilterRule>();

    private final ProcessScanEnv mProcessScanEnv = new ProcessScanEnv();

    ProcessScanFilter(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    void Init() {
        // The chain is filled only when empty, so calling Init again adds no duplicate rules. The
        // order sets priority: a package on both the user list and a system list gets the user
        // rule's 5 or 6.
        if (mRuleList != null && mRuleList.size() == 0) {
            mRuleList.add(mSDKSuperWhiteRule); // 服务白名单
            mRuleList.add(mUserWhiteRule); // 用户白名单
            mRuleList.add(mSuperWhiteRule); // 核心
            mRuleList.add(mBuildInFilerRule); // 本包，桌面，输入法等
            mRuleList.add(mSpecialRule); // 被占用的provider，共享UID的系统应用
            mRuleList.add(mAccountRule);// 帐号相关的应用
            mRuleList.add(mSystemWhiteRule); // 系统白名单
        }

        if (mProcessScanEnv != null)
            mProcessScanEnv.init();


        // 初始化登陆帐号
        mAccountList = new ArrayList<AccountInfo>();
        // Fixed mappings from account type to protected packages. Each starts logged out until a
        // matching account type is found on the device.
        if (mAccountList != null) {
            AccountInfo weixinAccount = new AccountInfo();
            weixinAccount.mAccountName = sWeixinAccount;
            weixinAccount.mPkgList = new ArrayList<String>();
            weixinAccount.mPkgList.add(sWeixinPackage);
            mAccountList.add(weixinAccount);

            AccountInfo samsungAccount = new AccountInfo();
            samsungAccount.mAccountName = "com.osp.app.signin";
            samsungAccount.mPkgList = new ArrayList<String>();
            samsungAccount.mPkgList.add("com.osp.app.signin");
            samsungAccount.mPkgList.add("com.sec.android.app.samsungapps");
            samsungAccount.mPkgList.add("com.sec.chaton");
            mAccountList.add(samsungAccount);

            AccountInfo samsungAccount2 = new AccountInfo();
            samsungAccount2.mAccountName = "com.sec.chaton";
            samsungAccount2.mPkgList = new ArrayList<String>();
            samsungAccount2.mPkgList.add("com.sec.chaton");
            mAccountList.add(samsungAccount2);

            AccountInfo samsungAccount3 = new AccountInfo();
            samsungAccount3.mAccountName = "com.whatsapp";
            samsungAccount3.mPkgList = new ArrayList<String>();
            samsungAccount3.mPkgList.add("com.whatsapp");
            mAccountList.add(samsungAccount3);

            if (mContext != null) {
                try {
                    // Marks as logged in each AccountInfo whose name equals a device account's
                    // type; any failure leaves every entry logged out.
                    Account[] accounts = AccountManager.get(mContext).getAccounts();
                    if (accounts != null && accounts.length > 0) {
                        for (Account account : accounts) {
                            updateAccountStatus(mAccountList, account.type);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // Launcher and wallpaper data must be cached before rules run, since mBuildInFilerRule
        // reads mLiveWallpaperList and isLauncher.
        RefreshDynamicFilter();
    }

    /**
     * Re-reads launchers, wallpapers and the input method; call it again after any of these
     * changes so that cached matches stay current.
     */
    void RefreshDynamicFilter() {
        mLiveWallpaperList = SysClearUtils.getLiveWallPaperList(mPackageManager);
        mLauncherList = getLauncherList();
        makeCoreProcessList();

        mNeedMoreFilter = null;
    }

    boolean isCoreProcess(String processName) {
        return mIgnoreCoreProcessList.contains(processName);
    }

    private void makeCoreProcessList() {
        // Must run first because it sets mDefaultLauncher, which is added below. With no default
        // launcher or input method, empty strings are added.
        findCurrrentLauncher();
        mDefaultInputMethod = SysClearUtils.getDefaultInputMethod(mContext);
        List<String> liveWallPapers = SysClearUtils.getLiveWallPaperList(mPackageManager);

        // 预估大小
        mIgnoreCoreProcessList = new ArrayList<String>(2);
        mIgnoreCoreProcessList.add(mDefaultLauncher);
        mIgnoreCoreProcessList.add(mDefaultInputMethod);
        mIgnoreCoreProcessList.addAll(liveWallPapers);
    }

    ResultItem getFlagForPackage(String pkgName, int level,
                                 ActivityManager.RunningAppProcessInfo in) {
        // mFlag stays 0 when no rule matches, meaning the process is not protected.
        ResultItem result = new ResultItem();
        result.mFlag = 0;

        int step = 0;
        for (ProcessScanFilterRule rule : mRuleList) {
            // Each rule keeps its flag in a field, and some set it only while it is 0, so reset
            // must come before isFiltered.
            rule.reset();
            step++;
            boolean filtered = rule.isFiltered(mProcessScanEnv, pkgName, level, in);
            // Read for every rule visited, including rules that do not filter, so mIsSystem can be
            // set even when a later rule decides the flag.
            String ext = rule.getExtraValue(ProcessScanFilter.SYSTEM_APP_KEY);
            if (!TextUtils.isEmpty(ext)) {
                result.mIsSystem = true;
            }
            if (filtered) {
                // Example: a package whose user choice is 1 stops at the second rule with flag 5
                // and step 2.
                result.mFlag = rule.getFlag();

                break;
            }
        }

        // 存在调试开关文件时才输出日志
        String _releaseTag = Utils.getSDPathBySDKApi();
        if (_releaseTag != null) {
            _releaseTag = _releaseTag + "/360/cleandroid/log" + File.separator + "6.2.0lg#$%";
            File _relase = new File(_releaseTag);
            if (_relase.exists() && !TextUtils.isEmpty(pkgName))
                Log.i("PF", pkgName + "," + result.mFlag + "," + step);
        }

        return result;
    }

    int getFlagForProcess(String processName) {
        return mProcessClearConfig.querySystemFilter("process", processName);
    }

    /**
     * Only a process-filter value of 1 is returned directly; any other process value falls through
     * to the package checks.
     */
    int getFilterFlag(String processName, int flag) {
        // 首先判断process名称是否在系统进程名单中
        int action = mProcessClearConfig.querySystemFilter("process", processName);
        if (action == 1) {
            return action;
        }
        return determinePackageAction(processName, flag);
    }

    // 判断进程的动作
    private int determinePackageAction(String processName, int flag) {
        int actionResult = 0;
        // Flag 4 checks every known launcher and gives 1. Otherwise the default launcher gives 1,
        // or, with no default set, any launcher gives 3.
        if (4 == flag) {
            if (isLauncher(processName)) {
                return 1;
            }
        } else {
            if (hasDefautLaunche()) {
                if (isDefaultLaunche(processName))
                    return 1;
            } else {
                if (isLauncher(processName))
                    return 3;
            }
        }
        // The caller's own package gives 2, as does any name that starts with either SDK package
        // prefix.
        if (mContext.getPackageName().equals(processName)
                || processName.startsWith(ClearSDKEnv.PKGNAME_MOBILESAFE)
                || processName.startsWith(ClearSDKEnv.PKGNAME_CLEANDROID)) {
            return 2;
        }

        actionResult = mProcessClearConfig.querySystemFilter("package",
                processName);
        if (actionResult != 0) {
            return actionResult;
        }

        // A shared user id equal to the default launcher's gives 1; otherwise the shared-id filter
        // value is used. A lookup error keeps the package-filter result, which is 0 at this point.
        try {
            PackageInfo packageInfo = MobilesafeClearDexUtils.getPackageInfo(mPackageManager,
                    processName,
                    0);
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.sharedUserId)) {
                if (packageInfo.sharedUserId.equals(mDefaultLauncherShareUserId)) {
                    return 1;
                }
                actionResult = mProcessClearConfig.querySystemFilter("sharedUserId",
                        packageInfo.sharedUserId);
            }
        } catch (Exception e) {
        }
        return actionResult;
    }

    /**
     * Package name built from a byte array; sWeixinAccount appends ".account" to it to form an
     * account type.
     */
    private static final String sWeixinPackage = new String(new byte[]{99, 111,
            109, 46, 116, 101, 110, 99, 101, 110, 116, 46, 109, 109}) + "";
    private static final String sWeixinAccount = sWeixinPackage + ".account";

    private boolean mAccountRuleInUse = false;
    private List<AccountInfo> mAccountList;

    /**
     * An account type and the packages protected while an account of that type is on the device.
     */
    private static class AccountInfo {
        public boolean mIsLogin;
        public String mAccountName;
        public List<String> mPkgList;
    }

    /**
     * Parses the first line of /proc/<pid>/oom_adj. Any open, read or parse failure returns null,
     * which callers treat as unknown.
     */
    public static Integer getOomAdj(int pid, String process) {
        Integer OomAdj = null;
        DataInputStream is = null;
        try {
            File file = new File("/proc/" + pid + "/oom_adj");
            is = new DataInputStream(new FileInputStream(file));
            String adj = is.readLine().trim();
            OomAdj = Integer.valueOf(adj);
        } catch (Exception err) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return OomAdj;
    }

    /**
     * Protects launchers, the default input method, this app, the SDK packages and visible live
     * wallpapers. Each check runs only while no earlier check has set mFlag.
     */
    private final ProcessScanFilterRule mBuildInFilerRule = new ProcessScanFilterRule() {
        private int mFlag = 0;

        @Override
        public boolean isFiltered(ProcessScanEnv env, String pkgName, int level,
                                  ActivityManager.RunningAppProcessInfo in) {
            if (4 == level) {
                if (0 == mFlag) {
                    if (isLauncher(pkgName))
                        mFlag = 1;
                }
            } else {
                if (0 == mFlag) {
                    if (hasDefautLaunche()) {
                        if (isDefaultLaunche(pkgName))
                            mFlag = 1;
                    } else {
                        if (isLauncher(pkgName))
                            mFlag = 3;
                    }
                }
            }
            if (0 == mFlag) {
                // Matches when mDefaultInputMethod begins with pkgName.
                if (mDefaultInputMethod.startsWith(pkgName)) {
                    mFlag = 1;
                }
            }
            if (0 == mFlag) {
                if (mContext.getPackageName().equals(pkgName)) {
                    mFlag = 1;
                }
            }

            if (0 == mFlag) {
                if (pkgName.startsWith(ClearSDKEnv.PKGNAME_MOBILESAFE) || pkgName.startsWith(ClearSDKEnv.PKGNAME_CLEANDROID)) {
                    mFlag = 2;
                }
            }

            if (mFlag == 0) {
                final int importance = in.importance;
                // Importance below 300 (IMPORTANCE_SERVICE) means the wallpaper process is more
                // important than service level.
                if (mLiveWallpaperList.contains(pkgName) && importance < 300)
                    mFlag = 3;
            }

            return 0 != mFlag;
        }

        @Override
        public void reset() {
            mFlag = 0;
        }

        @Override
        public int getFlag() {
            return mFlag;
        }
    };

    /**
     * Applies config lists in turn: process entries count only for apps that checkAppType rates 6,
     * then package entries, then the greylist.
     */
    private final ProcessScanFilterRule mSystemWhiteRule = new ProcessScanFilterRule() {
        private int mFlag = 0;

        @Override
        public boolean isFiltered(ProcessScanEnv env, String pkgName, int level,
                                  ActivityManager.RunningAppProcessInfo in) {
            mFlag = mProcessClearConfig.querySystemFilter("process", pkgName);
            if (0 != mFlag && 6 != SysClearUtils.checkAppType(pkgName, mPackageManager))
                mFlag = 0;


            if (0 == mFlag) {
                mFlag = mProcessClearConfig.querySystemFilter("package", pkgName);
            }

            // Listed processes with low priority are downgraded: at oom_adj 11, flag 1 becomes 9
            // and flag 2 or 3 becomes 8. An unreadable adj keeps the flag.
            if (2 == mFlag || 3 == mFlag || 1 == mFlag) {
                Integer adj = ProcessScanFilter.getOomAdj(in.pid, pkgName);
                if (adj != null && adj >= mMinAdjLevelToKill) {
                    if (1 == mFlag)
                        mFlag = 9;
                    else
                        mFlag = 8;
                }
            }

            if (mFlag == 0) {
                // The greylist is consulted only when nothing above matched, so the adj downgrade
                // never applies to greylist values.
                mFlag = mProcessClearConfig.querySystemFilter("greylist", pkgName);
            }

            return 0 != mFlag;
        }

        @Override
        public void reset() {
            mFlag = 0;
        }

        @Override
        public int getFlag() {
            return mFlag;
        }
    };

    private static int getAdjLevel(Context context) {
        return 9;
    }


    boolean isAIDLCallerPkg(String pkgName) {
        return isAIDLCallPkg(pkgName, mAIDLCallPkgs);
    }

    /**
     * Exact match against each caller package; a null array gives false.
     */
    private final boolean isAIDLCallPkg(String pkg, String[] AIDLCallerPkgs) {
        if (null == AIDLCallerPkgs)
            return false;

        boolean result = false;
        for (String tmp : AIDLCallerPkgs) {
            if (pkg.equals(tmp)) {
                result = true;
                break;
            }
        }

        return result;
    }

    final String[] getAIDLCallPkgs(PackageManager pm) {
        // Outside an incoming binder call, getCallingUid returns this process's uid, so null is
        // returned then. Otherwise it returns every package that shares the caller's uid.
        int uid = Binder.getCallingUid();
        if (uid == android.os.Process.myUid())
            return null;

        return pm.getPackagesForUid(uid);
    }

    // 正在运行的应用进程是否是Launcher
    private boolean isLauncher(String processName) {
        if (null != mLauncherList && mLauncherList.contains(processName))
            return true;

        return false;
    }

    /**
     * 是否有默认桌面
     */
    private boolean hasDefautLaunche() {
        if (null != mDefaultLauncher && mDefaultLauncher.length() != 0)
            return true;

        return false;
    }

    /**
     * 是不是默认桌面
     */
    private boolean isDefaultLaunche(String processName) {
        return mDefaultLauncher.equals(processName);
    }

    /**
     * 找到默认桌面
     */
    private void findCurrrentLauncher() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            // MATCH_DEFAULT_ONLY finds the preferred home activity. A result in the "android"
            // package is the system chooser shown when no default is set; it and one excluded
            // package both count as no default. Any exception, including a null result, clears the
            // same three fields.
            ResolveInfo locResolveInfo = mPackageManager.resolveActivity(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (locResolveInfo.activityInfo != null
                    && !TextUtils.isEmpty(locResolveInfo.activityInfo.packageName)
                    && !"android".equals(locResolveInfo.activityInfo.packageName)
                    && !"com.lbe.security".equals(locResolveInfo.activityInfo.packageName)) {
                mDefaultLauncher = locResolveInfo.activityInfo.packageName;
                mDefaultLauncherShareUserId = SysClearUtils
                        .getShareUserId(mDefaultLauncher, mPackageManager);
                // checkAppType value 6 is the same test mSystemWhiteRule uses to accept process
                // entries.
                isSystemLauncher = (6 == SysClearUtils
                        .checkAppType(mDefaultLauncher, mPackageManager));
            } else {
                mDefaultLauncher = "";
                mDefaultLauncherShareUserId = "";
                isSystemLauncher = false;
            }
        } catch (Exception e) {
            mDefaultLauncher = "";
            mDefaultLauncherShareUserId = "";
            isSystemLauncher = false;
        }
    }

    /**
     * 获取所有的桌面程序，默认桌面放在列表首位
     */
    private final ArrayList<String> getLauncherList() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ArrayList<String> launcherList = null;
        List<ResolveInfo> list = null;
        try {
            list = MobilesafeClearDexUtils.queryIntentActivities(mPackageManager,
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            // A failed query leaves an empty list rather than null.
            list = new ArrayList<ResolveInfo>(1);
        }

        launcherList = new ArrayList<String>();

        if (list != null && list.size() > 0)
            for (ResolveInfo rInfo : list) {
                try {
                    String packageName = rInfo.activityInfo.applicationInfo.packageName;
                    // The excluded package is never added to the launcher list.
                    if ("com.lbe.security".equals(packageName)) {
                        continue; // LBE为默认桌面时不加入Launcher列表
                    }
                    // Default entries are inserted at index 0, so a default launcher comes first;
                    // if several are default, the last one seen ends up first.
                    if (rInfo.isDefault) {
                        launcherList.add(0, packageName);
                    } else {
                        launcherList.add(packageName);
                    }
                } catch (Exception e) {
                }
            }

        return launcherList;
    }

    /**
     * True when the package has a launcher entry point, that is, when getLaunchIntentForPackage
     * yields an intent.
     */
    private boolean isPackagesInLauncher(String pkgName) {
        try {
            Intent intent = mContext.getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
            if (intent == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 检查是不是需要跟进一步过滤
     */
    private boolean needMoreFilter() {
        // Computed lazily: the first call after RefreshDynamicFilter settles on false.
        if (mNeedMoreFilter == null) {
            mNeedMoreFilter = false;
        }
        return mNeedMoreFilter;
    }

    /**
     * Reads the user's choice from the config singleton rather than from mProcessClearConfig; null
     * means no choice.
     */
    private Integer getUserFilterType(String pkgName) {
        return ProcessClearConfig.getInstance(mContext).queryUserFilter(pkgName);
    }

    /**
     * Name fragments that mark helper processes. They are matched with contains, so "app:pushd"
     * matches ":push".
     */
    private static final String[] mProcessTypeName = {":service", ":provider", ":remote",
            ":push", ":FriendService", ":BackgroundFriendService", ":LocationFriendService"};

    /**
     * Applies only to system apps with process info. Negative oom_adj gives 1. Adj 0 to 8 gives
     * systemFilterFlag when the name has a helper fragment. Adj 9 or more is logged and gives 0.
     * Example: adj 3 on "pkg:remote" with value 1 gives 1, but at adj 12 it gives 0.
     */
    private int querySystemAppFlag(PackageInfo pInfo, ActivityManager.RunningAppProcessInfo in, String pkgName, int systemFilterFlag) {
        int flag = 0;
        if (in != null && pInfo != null && SysClearUtils.isSystemApp(pInfo)) {
            Integer adj = ProcessScanFilter.getOomAdj(in.pid, pkgName);
            if (adj == null) {
                if (needMoreFilter()) {
                    if (!isPackagesInLauncher(pkgName)) {
                        flag = 1;
                        return flag;
                    }
                }
                // An unreadable adj is treated as 5, inside the middle range, so only helper
                // processes keep a flag.
                adj = 5;
            }
            if (adj < 0) { // 仅阻挡adj为负数的进程
                flag = 1;
            } else if (adj >= 0 && adj < mMinAdjLevelToKill) {
                if (in.processName != null) {
                    for (String name : mProcessTypeName) {
                        if (in.processName.contains(name)) {
                            flag = systemFilterFlag;
                            break;
                        }
                    }
                }
            } else {
                String info = "sys:" + pkgName;
                OpLog.getInstance().d("PC", info, "clear_sdk_process_clear");
            }
        }

        return flag;
    }

    /**
     * User choice 1 maps to flag 5 and choice 0 to flag 6. No choice, or any other value, leaves
     * the package to later rules.
     */
    private final ProcessScanFilterRule mUserWhiteRule = new ProcessScanFilterRule() {
        private int mFlag = 0;

        @Override
        public boolean isFiltered(ProcessScanEnv env, String pkgName, int level,
                                  ActivityManager.RunningAppProcessInfo in) {
            Integer curFlag = getUserFilterType(pkgName);

            if (null != curFlag) {
                if (1 == curFlag.intValue())
                    mFlag = 5;
                else if (0 == curFlag) {
                    mFlag = 6;
                }
            }

            return 0 != mFlag;
        }

        @Override
        public void reset() {
            mFlag = 0;
        }

        @Override
        public int getFlag() {
            return mFlag;
        }
    };

    private final ProcessScanFilterRule mAccountRule = new ProcessScanFilterRule() {
        private int mFlag = 0;

        @Override
        public boolean isFiltered(ProcessScanEnv env, String pkgName, int level,
                                  ActivityManager.RunningAppProcessInfo in) {
            // Skipped from API 23 on. reset has already cleared mFlag, so this returns false.
            if (Build.VERSION.SDK_INT >= 23)
                return 0 != mFlag;

            // Also skipped for sWeixinPackage when ClearModule.isSystemApp is set.
            if (ClearModule.isSystemApp && sWeixinPackage.equals(pkgName))
                return 0 != mFlag;

            if (null != mAccountList) {
                for (AccountInfo ai : mAccountList) {
                    // The first account that lists the package wins: 11 if that type is logged in,
                    // 10 if not. A package listed under two accounts takes the first account's
                    // status.
                    if (ai.mPkgList.contains(pkgName)) {
                        if (ai.mIsLogin) {
                            mFlag = 11;
                        } else {
                            mFlag = 10;
                        }
                        break;
                    }
                }
            }

            return 0 != mFlag;
        }

        @Override
        public int getFlag() {
            return mFlag;
        }

        @Override
        public void reset() {
            mFlag = 0;
        }
    };

    /**
     * Gives flag 7 for packages on the SDK caller's super white list.
     */
    private final ProcessScanFilterRule mSDKSuperWhiteRule = new ProcessScanFilterRule() {
        private int mFlag = 0;

        @Override
        public boolean isFiltered(ProcessScanEnv env, String pkgName, int level, ActivityManager.RunningAppProcessInfo in) {
            if (mProcessClearConfig.isSDKCallerSuperWhiteList(pkgName)) {
                mFlag = 7;
            }

            return 0 != mFlag;
        }

        @Override
        public void reset() {
            mFlag = 0;
        }

        @Override
        public int getFlag() {
            return mFlag;
        }
    };

    private final ProcessScanFilterRule mSuperWhiteRule = new ProcessScanFilterRule() {
        private int mFlag = 0;

        @Override
        public boolean isFiltered(ProcessScanEnv env, String pkgName, int level,
                                  ActivityManager.RunningAppProcessInfo in) {
            // Any nonzero "super" entry is normalised to 7.
            mFlag = mProcessClearConfig.querySystemFilter("super", pkgName);

            if (0 != mFlag)
                mFlag = 7;

            return 0 != mFlag;
        }

        @Override
        public void reset() {
            mFlag = 0;
        }

        @Override
        public int getFlag() {
            return mFlag;
        }
    };

    /**
     * Keeps processes held up by a content provider, then handles shared user ids and system apps.
     * mExtSystem is cleared at the start of each call, not in reset, and getExtraValue reads it
     * right after.
     */
    private final ProcessScanFilterRule mSpecialRule = new ProcessScanFilterRule() {
        private int mFlag = 0;
        private String mExtSystem;

        @Override
        public boolean isFiltered(ProcessScanEnv env, String pkgName, int level,
                                  ActivityManager.RunningAppProcessInfo in) {
            mExtSystem = null;
            // While a provider keeps the process alive, it gets 3 if the reason component's
            // package has package-filter value 1, 2 or 3, or if the process's own user choice is
            // 0.
            if (in.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE &&
                    in.importanceReasonComponent != null) {
                int flag = ProcessClearConfig.getInstance(mContext).querySystemFilter("package",
                        in.importanceReasonComponent.getPackageName());
                if (flag == 1 || flag == 2 || flag == 3) {
                    mFlag = 3;
                } else {
                    Integer curFlag = getUserFilterType(pkgName);
                    if (null != curFlag && 0 == curFlag.intValue())
                        mFlag = 3;
                }
            }
            if (0 == mFlag) {
                try {
                    PackageInfo pInfo = MobilesafeClearDexUtils.getPackageInfo(mPackageManager,
                            pkgName, 0);
                    int filterValue = 0;
                    if (pInfo != null && !TextUtils.isEmpty(pInfo.sharedUserId)) {
                        filterValue = mProcessClearConfig.querySystemFilter("sharedUserId",
                                pInfo.sharedUserId);
                        // A system app whose shared-id filter value is 1 reports "1" under
                        // SYSTEM_APP_KEY, which sets ResultItem.mIsSystem.
                        if (SysClearUtils.isSystemApp(pInfo) && filterValue == 1) {
                            mExtSystem = "1";
                        }
                    }
                    if (pInfo != null) {
                        if (!TextUtils.isEmpty(pInfo.sharedUserId)) {
                            // Sharing the default launcher's uid gives 1. Otherwise the system-app
                            // check decides, with the shared-id value as the helper-process flag.
                            if (pInfo.sharedUserId.equals(mDefaultLauncherShareUserId)) {
                                mFlag = 1;
                            } else {
                                mFlag = querySystemAppFlag(pInfo, in, pkgName, filterValue);
                            }
                        } else {
                            mFlag = querySystemAppFlag(pInfo, in, pkgName, filterValue);
                        }
                    }
                } catch (Exception e) {
                }
            }

            return 0 != mFlag;
        }

        @Override
        public void reset() {
            mFlag = 0;
        }

        @Override
        public int getFlag() {
            return mFlag;
        }

        @Override
        public String getExtraValue(String key) {
            if (TextUtils.isEmpty(key) || !key.equals(SYSTEM_APP_KEY)) {
                return null;
            }
            return mExtSystem;
        }
    };

    /**
     * Outcome of getFlagForPackage: the winning rule's flag (0 if none) and whether any visited
     * rule reported a system app.
     */
    public static class ResultItem {
        public int mFlag;
        public boolean mIsSystem;
    }

    /**
     * Marks only the first entry whose name equals type and reports whether one matched; a null
     * list or an empty type does nothing.
     */
    private boolean updateAccountStatus(List<AccountInfo> list, String type) {
        if (list == null || TextUtils.isEmpty(type))
            return false;
        for (AccountInfo ai : list)
            if (ai.mAccountName.equals(type)) {
                ai.mIsLogin = true;
                mAccountRuleInUse = true;
                return true;
            }
        return false;
    }

    boolean isSkipScanPackage(String pkgName, int level) {
        return false;
    }


}
