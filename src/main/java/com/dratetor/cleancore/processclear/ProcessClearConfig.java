/*
 * Keeps two sets of per-package clean-up filter data. One is a system rule set: a DES-encrypted
 * INI-style file parsed into mProcessClearIniData. The other is the user's per-package decisions,
 * held in a concurrent map and saved to a DES-encrypted private file as key=value lines. Both
 * loaders take mLock and set a loaded flag, so repeat calls do nothing unless reload is true.
 * getWhiteList and getSysWhiteList load lazily, walk the installed applications, and turn the
 * first non-zero rule found in the package, process or greylist section into a whitelist type. A
 * separate in-memory list tracks packages protected for SDK callers.
 */
package com.dratetor.cleancore.processclear;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.update.V5FileUtils;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessClearConfig {

    private static final String TAG = "ProcessClearConfig";
    private static final boolean DEBUG = false;

    public static final String FILTER_PACKAGE = "package";
    public static final String FILTER_PROCESS = "process";
    public static final String FILTER_GREYLIST = "greylist";
    public static final String FILTER_KILL_FLAG = "killflag";
    public static final String FILTER_SHARED_USER_ID = "sharedUserId";
    public static final String FILTER_STRONG_CLEAR = "strongClear";
    public static final String FILTER_SUPER = "super";

    /**
     * Maps package name to user selection. loadUserBlackWhite replaces the whole map only after a
     * complete successful read, so a failed read keeps the previous contents.
     */
    public ConcurrentHashMap<String, Integer> mUserBlackWhite;

    /**
     * Created on the first getInstance call; the Context of that first call is kept, and later
     * calls ignore their argument.
     */
    private static ProcessClearConfig mInstance = null;

    private final Context mContext;
    private final PackageManager mPackageManager;

    /**
     * 智能服务系统白名单是否已经加载
     */
    private boolean mHasLoadedInternalWhiteList;


    /**
     * 用户随时变化的判定文件是否已经加载
     */
    private boolean mHasLoadedUserWhiteList;

    /**
     * Set at the start of saveUserBlackWhite, even if the write then fails, and cleared only by
     * resetDataDirty.
     */
    private boolean mIsUserDataDirty = false;

    /**
     * Shared by both loaders so a loaded flag and the data it guards change together.
     */
    private final Object mLock = new Object();

    /**
     * sdk调用接口保护列表
     */
    private List<String> mSDKCallerSuperWhiteList = null;


    public static synchronized ProcessClearConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProcessClearConfig(context);
        }
        return mInstance;
    }

    private ProcessClearConfig(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        mUserBlackWhite = new ConcurrentHashMap<String, Integer>();
    }

    public boolean isDataDirty() {
        return mIsUserDataDirty;
    }

    public void resetDataDirty() {
        mIsUserDataDirty = false;
    }

    /**
     * 加载智能服务白名单
     *
     * @param reload 是否强制重新加载
     */
    synchronized public void loadSystemClearFilter(Context context, boolean reload) {
        // The loaded flag is set only after a successful parse, so a missing file or a decryption
        // failure leaves it false and the next call tries again.
        synchronized (mLock) {
            if (mHasLoadedInternalWhiteList && !reload) {
                return;
            }

            InputStream in = null;
            in = V5FileUtils.openLatestInputFile(context, "o_c_spf.dat");
            if (in == null) {
                return;
            }

            try {
                in = MobilesafeClearDexUtils.getDESDecryptInputStream(in, MobilesafeClearDexUtils.getDesKey(context));
                // mProcessClearIniData is a final field, so a reload parses into the same object.
                mProcessClearIniData.load(in);
                mHasLoadedInternalWhiteList = true;
            } catch (Exception e) {
            } finally {
                // After a successful wrap, in refers to the decrypting stream, so that is the one
                // closed here.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }

    /**
     * 判定文件是否已经加载过
     *
     * @return true,已经加载
     */
    public boolean isUserDecisionsLoaded() {
        return mHasLoadedUserWhiteList;
    }

    /**
     * 加载用户选择的过滤信息
     *
     * @param reload 强制重新加载
     */
    public void loadUserBlackWhite(Context context, boolean reload) {
        synchronized (mLock) {
            if (mHasLoadedUserWhiteList && !reload) {
                return;
            }

            // A missing file counts as loaded, so queryUserFilter starts answering from the
            // current in-memory map.
            File file = context.getFileStreamPath("o_c_spu_ex.dat");
            if (!file.exists()) {
                mHasLoadedUserWhiteList = true;
                return;
            }

            int retry = 0;
            boolean success = false;

            ConcurrentHashMap<String, Integer> map = null;

            // Up to three attempts, sleeping 100 ms after each failure before the next one.
            while (!success && retry < 3) {
                retry++;
                InputStreamReader inr = null;
                BufferedReader br = null;
                InputStream in = null;

                try {
                    in = MobilesafeClearDexUtils.getDESDecryptInputStream(context.openFileInput("o_c_spu_ex.dat"), MobilesafeClearDexUtils.getDesKey(mContext));
                    inr = new InputStreamReader(in);
                    // A fresh map is built on each attempt, so entries from a partly read failed
                    // attempt are discarded.
                    map = new ConcurrentHashMap<String, Integer>();
                    br = new BufferedReader(inr);
                    String line = null;
                    String[] split;
                    while ((line = br.readLine()) != null) {
                        // Only lines with exactly one '=' and an integer value are kept. For
                        // example, "com.a=1" gives ("com.a", 1). "a=b=c" splits into three parts
                        // and is skipped. "com.a=" splits into one part, because trailing empty
                        // strings are dropped, and is skipped too.
                        split = line.split("=");
                        if (split != null && split.length == 2) {
                            try {
                                map.put(split[0], Integer.parseInt(split[1]));
                            } catch (Exception e) {
                            }
                        }
                    }

                    success = true;

                } catch (Exception e) {
                    map = null;
                    success = false;
                    SystemClock.sleep(100);
                } finally {
                    if (inr != null) {
                        try {
                            inr.close();
                        } catch (Exception e) {
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // If all three attempts fail, the old map stays, but the flag below is still set, so
            // no further read happens until a reload is requested.
            if (success) {
                mUserBlackWhite = map;
            }

            mHasLoadedUserWhiteList = true;
        }
    }

    /**
     * 存储用户选择的规则
     */
    public void saveUserBlackWhite(Context context) {
        // Raised before writing, so readers see the data as changed even if the write below fails.
        mIsUserDataDirty = true;
        OutputStreamWriter out = null;
        BufferedWriter bw = null;
        try {
            // Writes plain text to a temporary private file (mode 0) in the same key=value format
            // that loadUserBlackWhite parses.
            out = new OutputStreamWriter(context.openFileOutput("o_c_spu_ex.dat.temp", 0));
            bw = new BufferedWriter(out);
            for (String key : mUserBlackWhite.keySet()) {
                bw.write(String.format("%s=%d\n", key, mUserBlackWhite.get(key)));
            }
            bw.flush();
        } catch (Exception e) {
            // A write failure returns before encryption, so the existing encrypted file is left as
            // it was.
            return;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }

        File file = context.getFileStreamPath("o_c_spu_ex.dat.temp");
        File finalfile = context.getFileStreamPath("o_c_spu_ex.dat");
        // Encrypts the temporary plain-text file into the real file that loadUserBlackWhite reads.
        MobilesafeClearDexUtils.desEncryptFile(file, finalfile, MobilesafeClearDexUtils.getDesKey(mContext));
        try {
            // Records the encrypted file's modification time as text; a failure here is ignored.
            String lastModified = String.valueOf(finalfile.lastModified());
            Utils.writeFile(new File(mContext.getFilesDir(), "o_c_spu_ex.dat.timestamp"), lastModified, false);
        } catch (Exception e) {
        }
        // Removes the plain-text copy once encryption has been attempted.
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * 插入用户自定义的规则
     *
     * @param policies
     */
    public void insertUserDecision(List<UserBlackWhite> policies) {
        // A null list is ignored. If the list names a package twice, the later entry wins. Changes
        // stay in memory until saveUserBlackWhite is called.
        if (policies != null) {
            for (UserBlackWhite policy : policies) {
                mUserBlackWhite.put(policy.packageName, policy.userSelection);
            }
        }
    }

    public void insertUserDecision(UserBlackWhite policy) {
        if (policy != null) {
            final String key = policy.packageName;
            final Integer filter = policy.userSelection;
            mUserBlackWhite.put(key, filter);
        }
    }

    public void removeUserDecision(String key) {
        mUserBlackWhite.remove(key);
    }

    public Integer queryUserFilter(String packageName) {
        // Returns null both before user decisions are loaded and for packages with no decision.
        return mHasLoadedUserWhiteList ? mUserBlackWhite.get(packageName) : null;
    }

    /**
     * 查询内置白名单,配置文件定义
     */
    private final IniProperties mProcessClearIniData = new IniProperties();

    /**
     * Returns 0 for null arguments, a missing key or a non-integer value. For example, a stored
     * "4" gives 4, and "abc" gives 0.
     */
    public int querySystemFilter(String sectionName, String key) {
        int retValue = 0;
        if (mProcessClearIniData != null && sectionName != null && key != null) {
            try {
                String value = mProcessClearIniData.getProperty(sectionName, key);
                if (value != null)
                    retValue = Integer.parseInt(value);
            } catch (Exception e) {
                retValue = 0;
            }
        }
        return retValue;
    }

    /**
     * 查询用户自定义的黑白名单选择（只返回值为0或1的项）
     */
    public Map<String, Integer> getUserBlackWhite() {
        // Loads lazily, then copies only entries whose value is 0 or 1 into a new HashMap; other
        // values are left out.
        loadUserBlackWhite(mContext, false);
        Map<String, Integer> map = new HashMap<String, Integer>();

        for (Map.Entry<String, Integer> entry : mUserBlackWhite.entrySet()) {
            String pkg = entry.getKey();
            int decision = entry.getValue();
            switch (decision) {
                case 0:
                    map.put(pkg, 0);
                    break;
                case 1:
                    map.put(pkg, 1);
                default:
                    break;
            }
        }

        return map;
    }

    // 取全量清理白名单,返回（packagename/0,4）
    public Map<String, Integer> getWhiteList(boolean isSupportLockClean) {
        // Both rule sets are loaded lazily here, so the first call may read and decrypt files.
        loadSystemClearFilter(mContext, false);
        loadUserBlackWhite(mContext, false);

        final Map<String, Integer> map = new HashMap<String, Integer>();

        // When lock clean is supported, user decisions are copied first, and those packages are
        // skipped in the loop below, so the user's choice overrides system rules. Otherwise user
        // decisions are ignored entirely.
        if (isSupportLockClean) {
            map.putAll(mUserBlackWhite);
        }

        int iSystemFilter;
        List<ApplicationInfo> applications = null;
        try {
            applications = MobilesafeClearDexUtils.getInstalledApplications(mPackageManager, 0);
        } catch (Exception e) {
        }

        // If the installed-app query fails, the result holds only the user entries copied above,
        // or nothing at all.
        if (applications == null) {
            return map;
        }

        iSystemFilter = 0;
        String str = null;
        int iWhiteType = 0;

        for (ApplicationInfo packageInfo : applications) {
            String packageName = packageInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            if (isSupportLockClean) {
                if (mUserBlackWhite.containsKey(packageName)) {
                    continue;
                }
            }

            // Sections are checked in the order package, process, greylist, and the first non-zero
            // value wins. For example, package 0 and process 4 gives 4.
            iSystemFilter = querySystemFilter(FILTER_PACKAGE, packageName);

            if (iSystemFilter == 0) {
                iSystemFilter = querySystemFilter(FILTER_PROCESS, packageName);
            }


            if (iSystemFilter == 0) {
                iSystemFilter = querySystemFilter(FILTER_GREYLIST, packageName);
            }


            // Values 1–3 map to type 0, and 4 maps to type 4. Any other value, including 0, adds
            // the package with type 0 only if its name starts with ClearSDKEnv.PKGNAME_MOBILESAFE;
            // for example, value 7 for any other package is not added.
            switch (iSystemFilter) {
                case 1:
                case 2:
                case 3:
                    str = packageName;
                    iWhiteType = 0;
                    break;
                case 4:
                    str = packageName;
                    iWhiteType = 4;
                    break;
                default:
                    if (packageName.startsWith(ClearSDKEnv.PKGNAME_MOBILESAFE)) {
                        str = packageName;
                        iWhiteType = 0;
                    }
                    break;
            }
            // str is cleared after each put, so a package that matches no case in the next
            // iteration is not added by mistake.
            if (str != null) {
                map.put(str, iWhiteType);
                str = null;
                iWhiteType = 0;
            }

        }

        return map;
    }

    /**
     * 取锁屏白名单,返回包名和类别
     */
    public boolean getSysWhiteList(List<WhitelistInfo> list) {
        // Uses only the system rules; user decisions are not consulted.
        loadSystemClearFilter(mContext, false);

        int iSystemFilter;
        List<ApplicationInfo> applications = null;
        try {
            applications = MobilesafeClearDexUtils.getInstalledApplications(mPackageManager, 0);
        } catch (Exception e) {
        }

        // The method returns true on every path, including this one, where list is left unchanged.
        if (applications == null) {
            return true;
        }

        iSystemFilter = 0;
        String str = null;
        int iWhiteType = 0;
        int Super = 0;

        for (ApplicationInfo packageInfo : applications) {
            String packageName = packageInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            iSystemFilter = querySystemFilter(FILTER_PACKAGE, packageName);

            if (iSystemFilter == 0) {
                iSystemFilter = querySystemFilter(FILTER_PROCESS, packageName);
            }


            if (iSystemFilter == 0) {
                iSystemFilter = querySystemFilter(FILTER_GREYLIST, packageName);
            }


            // Any non-zero value in the super section marks the package as super.
            if (querySystemFilter(FILTER_SUPER, packageName) != 0) {
                Super = 1;
            } else {
                Super = 0;
            }

            // Values 1–3 take Super (0 or 1) as the type. Value 0 is added with type 1 only when
            // the package is super. Value 4 and any other value are skipped.
            switch (iSystemFilter) {
                case 1:
                case 2:
                case 3:
                    str = packageName;
                    iWhiteType = Super;
                    break;
                case 0:
                    if (Super != 0) {
                        str = packageName;
                        iWhiteType = 1;
                    }
                    break;
                default:
                    break;
            }
            if (str != null) {
                // A null list just skips collecting, so the method then only runs the lookups.
                if (list != null) {
                    WhitelistInfo whitelistInfo = new WhitelistInfo();
                    whitelistInfo.packageName = str;
                    // flag is always 0 for entries built here.
                    whitelistInfo.flag = 0;
                    int type = 2;
                    whitelistInfo.type = iWhiteType;
                    // For value 1 the final type depends on the super value itself: exactly 1
                    // gives type 2, anything else gives type 1. For example, super 5 gives type 1,
                    // and super 1 gives type 2.
                    switch (iSystemFilter) {
                        case 1:
                            whitelistInfo.type = Super != 0 ? 2 : 0;
                            if (querySystemFilter(FILTER_SUPER, packageName) == 1) {
                                type = 2;
                            } else {
                                type = 1;
                            }
                            whitelistInfo.type = type;
                            break;
                        default:
                            break;
                    }

                    list.add(whitelistInfo);
                }

                str = null;
                iWhiteType = 0;
            }

        }
        return true;
    }

    /**
     * 锁屏和定时禁止拉起
     */
    public void insertSDKCallerSuperWhiteList(String packageName) {
        // Empty names are ignored and the list is created on first use. Duplicates are allowed,
        // and each remove call takes away only one occurrence, so a package added twice needs two
        // removals.
        if (!TextUtils.isEmpty(packageName)) {
            if (mSDKCallerSuperWhiteList == null) {
                mSDKCallerSuperWhiteList = new ArrayList<String>();
            }
            mSDKCallerSuperWhiteList.add(packageName);
        }
    }

    public void removeSDKCallerSuperWhiteList(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if (mSDKCallerSuperWhiteList != null) {
                mSDKCallerSuperWhiteList.remove(packageName);
            }
        }
    }

    /**
     * Returns false until the first insert creates the list.
     */
    public final boolean isSDKCallerSuperWhiteList(String packageName) {
        if (mSDKCallerSuperWhiteList == null) {
            return false;
        }
        return mSDKCallerSuperWhiteList.contains(packageName);
    }
}
