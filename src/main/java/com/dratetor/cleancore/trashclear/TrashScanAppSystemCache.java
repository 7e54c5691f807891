/*
 * Scans per-package system cache sizes and reports each one above a 24 KB threshold to the
 * callback as a trash item. Call init first: it filters the package list through
 * AppSystemCacheScanList and both whitelists and sets the progress maximum. From API 26, scan
 * queries StorageStatsManager on a thread pool and blocks until the pool ends. Below that, it
 * queues SysCacheStatsRunnable tasks that call the hidden getPackageSizeInfo, and
 * JunkPackageStatsObserver callbacks deliver the results. Both paths go through onResolveResult,
 * which advances the shared atomic package index. The observer path uses that index to fire
 * onFinished exactly once.
 */
package com.dratetor.cleancore.trashclear;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleansdk.sdk.utils.SharedPrefUtils;
import com.dratetor.plugin.clear.ClearModule;
import com.velredor.utils.hideapi.aidl.IPackageStatsObserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 系统缓存扫描器.
 */
public class TrashScanAppSystemCache extends BaseTrashScanTask {
    public final static boolean DEBUG = false;

    private static final String TAG = "TrashScanAppSystemCache";

    // 该线程的总体进度，用于扫描进度的显示
    private AtomicInteger mPackageIndex = new AtomicInteger(0);
    /**
     * Stays null until init runs, and scan then finishes at once without querying anything.
     */
    private List<String> mScanPkgList;
    public int mMaxProgress = 0;

    private boolean isScanAppSystemCache = false;

    private StorageStatsManager mStorageStatsManager = null;
    private StorageManager mStorageManager = null;
    private ExecutorService mThreadPool = null;
    private long mStartTime = 0;
    private final PackageManager mPackageManager;
    // app残留扫描白名单部分
    private UserTrashWBListImpl mUserWhitelist;
    private CloudTrashWBListImpl mCloudWhitelist;

    public boolean isScanFinished;

    //这里写死一个24k的阀值，不超过这个阀值就不认为有垃圾
    public final static int SYSTEM_KEEP_CACHE_SIZE = 24 * 1024;

    // 记录不选择的清理列表
    private List<String> mUnSelectedList;
    // 记录查询到app系统缓存的包信息
    private AppSystemCacheScanList mAppSystemCacheScanList;

    /**
     * Readable label string, kept as a static field.
     */
    private static String memoryFackPkgName = "系统内存缓存";

    public static final String KEY_CLEAR_APPCACHE_SELECT = "clear_appcache_select";


    public TrashScanAppSystemCache(Context context, UserTrashWBListImpl userWhitelist,CloudTrashWBListImpl cloudWhitelist) {
        super(context);
        this.mUserWhitelist = userWhitelist;
        this.mCloudWhitelist = cloudWhitelist;
        mPackageManager = mContext.getPackageManager();
        mUnSelectedList = getUnSelectedList(context);
        mAppSystemCacheScanList = new AppSystemCacheScanList(mContext);
    }

    public void init(List<String> pkgList) {
        // Only packages returned by AppSystemCacheScanList and rejected by both the user and cloud
        // whitelists are scanned.
        List<String> appSysCachePkgList = mAppSystemCacheScanList.getScanPkgList(pkgList);
        List<String> tmpList = new ArrayList<>();
        for (String pkg : appSysCachePkgList) {
            boolean userWBFlag = mUserWhitelist.isSDKCallerSuperPkgWhiteList(pkg);
            boolean cloudWBFlag = mCloudWhitelist.isAppTrashPkgWhitelist(pkg);
            if (!userWBFlag && !cloudWBFlag)
                tmpList.add(pkg);
        }
        mScanPkgList = tmpList;
        mMaxProgress = mScanPkgList.size();
        // Floors the maximum at 1 so progress never divides by zero; an empty list gives 0/1, and
        // scan handles that case separately.
        mMaxProgress = mMaxProgress == 0 ? 1 : mMaxProgress;
        // Scanning happens only if the configured trash types include 322, the same type code that
        // onResolveResult stamps on its items.
        isScanAppSystemCache = TrashScanTask.isScanType(
                mTrashTypes, 322);
    }

    @Override
    public void scan() {
        onStart();
        // All three conditions must hold: the type is requested, the module switch is on, and init
        // has run. Otherwise the scan just reports finished.
        if (isScanAppSystemCache && ClearModule.sAppSystemCacheSwitch && null != mScanPkgList) {
            mPackageIndex.set(0);
            // SDK_INT > 25 means API 26 (Android O) and later.
            if (Build.VERSION.SDK_INT > 25) {
                scanSystemCacheAndroidO(mContext, mScanPkgList);
                // scanSystemCacheAndroidO returns only after its pool terminates or after 40 s, so
                // finishing here follows the last result. It also finishes at once when the
                // usage-stats permission or a service is missing.
                onFinished(isCancelled() ? 0 : 1);
            } else {
                // Before API 26 results arrive through observer callbacks.
                // JunkPackageStatsObserver calls onFinished once every package has reported; this
                // method calls it only for an empty list or a cancelled scan.
                if (null == mThreadPool) {
                    int threadNum = TrashClearUtils.getThreadNum();
                    // Fixed-size pool with an unbounded queue, created lazily and kept in the
                    // field. If the executor rejects a task, CallerRunsPolicy runs it on the
                    // submitting thread.
                    mThreadPool = new ThreadPoolExecutor(threadNum, threadNum, 0, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadPoolExecutor.CallerRunsPolicy());
                }
                if (mScanPkgList.isEmpty()) {
                    onFinished(isCancelled() ? 0 : 1);
                    return;
                }
                for (String pkgName : mScanPkgList) {
                    // Cancelling stops further dispatch and reports code 0; tasks already queued
                    // still run.
                    if (isCancelled()) {
                        onFinished(0);
                        return;
                    }
                    mThreadPool.execute(new SysCacheStatsRunnable(pkgName, this));
                }
            }
        } else {
            onFinished(isCancelled() ? 0 : 1);
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isScanFinished = false;
    }

    @Override
    public void onFinished(int resultCode) {
        // The flag is set and the found-package list saved before the base class is notified.
        isScanFinished = true;
        mAppSystemCacheScanList.savePkgList();
        super.onFinished(resultCode);
    }

    /**
     * Returns 0 when the stats call failed or stats are null; otherwise returns internal plus
     * external cache. Example: cacheSize 10000 and externalCacheSize 20000 give 30000.
     */
    private static long getValidCacheSize(PackageStats pStats, boolean isSuc) {
        long cacheSize = 0;
        if (isSuc && pStats != null) {
            // 外部缓存大小通过反射读取
            if (Build.VERSION.SDK_INT >= 16) {
                try {
                    // If the field is missing or unreadable, the external part stays 0 and only
                    // internal cache is counted.
                    cacheSize = PackageStats.class.getField("externalCacheSize").getLong(pStats);
                } catch (Exception e) {
                }
            }
            return pStats.cacheSize + cacheSize;
        }
        return 0;
    }

    private void onResolveResult(String pkgName, long cacheSize) {
        // Progress is reported with the index before this package's increment.
        onProgressUpdate(mPackageIndex.get(), mMaxProgress, pkgName);
        // The comparison is strictly greater than 24576 bytes, so exactly 24576 is not reported
        // but 24577 is.
        if (cacheSize > SYSTEM_KEEP_CACHE_SIZE) {
            TrashInfoDex trashDex = new TrashInfoDex();
            trashDex.packageName = pkgName;
            trashDex.type = 322;
            trashDex.size = cacheSize;
            if (null != mUnSelectedList)
                trashDex.clearType = (mUnSelectedList.contains(pkgName)) ? 1 : 2;
            else
                trashDex.clearType = 2;
            // The cloud flag can override clearType; the package is recorded in the scan list even
            // when the cloud flag suppresses the callback.
            boolean isWhiteList = filterWhitelist(trashDex);
            if (mCallback != null && !isWhiteList) {
                mCallback.onFoundItem(trashDex);
            }
            mAppSystemCacheScanList.onFoundCache(pkgName,cacheSize);
        }
        // Incremented for every package, reported or not, so the observer path can tell when all
        // packages are done.
        mPackageIndex.incrementAndGet();
    }

    /**
     * Cloud flag 3 forces clearType 1 and still reports the item. Flag 1 forces clearType 1 and
     * suppresses it. Any other flag leaves the item unchanged.
     */
    private boolean filterWhitelist(TrashInfoDex dex) {
        int flag = mCloudWhitelist.getAppSysCacheWBFlag(dex.packageName);
        if (3 == flag) {
            dex.clearType = 1;
            return false;
        }
        if (1 == flag) {
            dex.clearType = 1;
            return true;
        }
        return false;
    }

    /**
     * The hidden getPackageSizeInfo is called by reflection. On failure the observer is called
     * with empty stats and no success, so that package is still counted.
     */
    private static void getPackageSizeInfo(PackageManager pm, String packageName, IPackageStatsObserver mStatsObserver) {
        try {
            // The hidden method is looked up on each call and must match the (String,
            // IPackageStatsObserver) signature.
            Method getCacheSizeMethod = PackageManager.class.getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            getCacheSizeMethod.invoke(pm, packageName, mStatsObserver);
        } catch (Exception e) {
            try {
                mStatsObserver.onGetStatsCompleted(new PackageStats(packageName), false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Receives binder callbacks from the package manager and forwards them to the scanner held
     * through a weak reference.
     */
    public static class JunkPackageStatsObserver extends IPackageStatsObserver.Stub {
        private WeakReference<TrashScanAppSystemCache> mOuterReference = null;

        public JunkPackageStatsObserver(WeakReference<TrashScanAppSystemCache> outerReference) {
            mOuterReference = outerReference;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean isSuc) throws RemoteException {
            TrashScanAppSystemCache scanProgress = mOuterReference.get();
            long cacheSize = getValidCacheSize(pStats, isSuc);
            scanProgress.onResolveResult(pStats.packageName, cacheSize);
            // After onResolveResult the index equals mMaxProgress only for the last package. The
            // CAS lets exactly one thread move it past the maximum and finish. Example: with 3
            // packages, the third callback raises the index to 3, and the CAS from 3 to 4
            // succeeds.
            if (scanProgress.mPackageIndex.compareAndSet(scanProgress.mMaxProgress, scanProgress.mMaxProgress + 1)) {
                scanProgress.onFinished(scanProgress.isCancelled() ? 0 : 1);
            }

        }
    }


    /**
     * Holds the scanner only weakly; if the scanner has been collected by the time the task runs,
     * no query is made.
     */
    public static class SysCacheStatsRunnable implements Runnable {
        private String mPkgName;
        private WeakReference<TrashScanAppSystemCache> mOuterReference = null;

        public SysCacheStatsRunnable(String pkgName, TrashScanAppSystemCache prg) {
            mPkgName = pkgName;
            mOuterReference = new WeakReference<TrashScanAppSystemCache>(prg);
        }

        @Override
        public void run() {
            TrashScanAppSystemCache scanProgress = mOuterReference.get();
            if (null != scanProgress) {
                // The same weak reference is handed to the observer that receives this package's
                // stats.
                TrashScanAppSystemCache.getPackageSizeInfo(scanProgress.mPackageManager, mPkgName, new JunkPackageStatsObserver(mOuterReference));
            }
        }
    }


    /**
     * Reads the pipe-separated package names saved under KEY_CLEAR_APPCACHE_SELECT. Example:
     * "a.b|c.d" gives [a.b, c.d], and a missing or empty value gives an empty list.
     */
    private static List<String> getUnSelectedList(Context context) {
        List<String> unSelectedList = new ArrayList();
        String temp = SharedPrefUtils.getString(context, KEY_CLEAR_APPCACHE_SELECT, "");
        if (!TextUtils.isEmpty(temp)) {
            // The pipe is escaped because split takes a regular expression.
            String[] list = temp.split("\\|");
            if (list.length > 0) {
                for (String str : list) {
                    unSelectedList.add(str);
                }
            }
        }
        return unSelectedList;
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.O)
    private void scanSystemCacheAndroidO(Context context, final List<String> packageList) {
        // Without usage-stats access the method returns without querying, and no items are found.
        if (Utils.checkUsageStatsPermission(context)) {
            if (null == mStorageStatsManager) {
                mStorageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                if (null == mStorageStatsManager) return;
            }
            if (null == mStorageManager) {
                mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                if (null == mStorageManager) return;
            }
            final UUID defaultUUid;
            final UserHandle userHandle;
            List<StorageVolume> storageVolumeList = null;
            try {
                // The volume list is fetched only to check that it is non-empty before querying.
                storageVolumeList = (List<StorageVolume>) mStorageManager.getClass().getMethod("getStorageVolumes").invoke(mStorageManager);
            } catch (Exception e) {
            }
            UserHandle tempUserHandle = null;
            UUID tempDefaultUUid = null;
            try {
                // Both values are read in one try block, so if myUserHandle fails, UUID_DEFAULT is
                // not read either.
                tempUserHandle = (UserHandle) android.os.Process.class.getMethod("myUserHandle").invoke(null);
                tempDefaultUUid = (UUID) mStorageManager.getClass().getField("UUID_DEFAULT").get(null);
            } catch (Exception e) {
            }
            userHandle = tempUserHandle;
            defaultUUid = tempDefaultUUid;
            // A null default UUID does not stop the scan; only a missing user handle or an empty
            // volume list does.
            if (storageVolumeList != null && !storageVolumeList.isEmpty() && userHandle != null) {
                final PackageManager packageManager = context.getPackageManager();
                if (null == mThreadPool) {
                    int threadNum = TrashClearUtils.getThreadNum();
                    mThreadPool = new ThreadPoolExecutor(threadNum, threadNum, 0, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadPoolExecutor.CallerRunsPolicy());
                }
                for (final String pkgName : packageList) {
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
                                // storageUuid is read by reflection; when it is null, the app is
                                // queried on the default volume.
                                UUID appStorageUuid = (UUID) ApplicationInfo.class.getDeclaredField("storageUuid").get(applicationInfo);
                                if (null == appStorageUuid) appStorageUuid = defaultUUid;
                                StorageStats storageStats = mStorageStatsManager.queryStatsForPackage(appStorageUuid, pkgName, userHandle);
                                final long cacheBytes = storageStats.getCacheBytes();
                                // Raw cache bytes go straight to onResolveResult, which applies
                                // the 24 KB threshold.
                                onResolveResult(pkgName, cacheBytes);
                                if (TrashScanAppSystemCache.this.isCancelled()) {
                                    // shutdownNow drops queued packages and interrupts running
                                    // ones after a cancel.
                                    mThreadPool.shutdownNow();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                try {
                    // shutdown lets queued tasks finish, and awaitTermination then blocks this
                    // thread for at most 40 s.
                    mThreadPool.shutdown();
                } catch (Exception e) {
                }
                try {
                    mThreadPool.awaitTermination(40, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        }
    }


    /**
     * Returns used RAM in bytes as total minus available, read from /proc/meminfo, whose values
     * are in kB.
     */
    public static long getUsingRamSize(Context context) {
        String procLine = null;
        String maxRam = null;
        String availRam = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fr, 8192);
            procLine = reader.readLine();
            // Field 1 of the first line is the total; field 1 of the third line is used as
            // available.
            String[] fields = procLine.split("\\s+");
            maxRam = fields[1];
            procLine = reader.readLine();
            procLine = reader.readLine();
            fields = procLine.split("\\s+");
            availRam = fields[1];
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Long total = 0l;
        Long avail = 0l;
        Long app = 0l;

        total = TextUtils.isEmpty(maxRam) ? 0l : Long.valueOf(maxRam) * 1024;
        avail = TextUtils.isEmpty(availRam) ? 0l : Long.valueOf(availRam) * 1024;
        app = total - avail;
        // Values are multiplied by 1024 to get bytes. Example: 4000000 kB total and 1500000 kB
        // available give 2560000000. Negative or failed reads return 0.
        return app <= 0 ? 0 : app;
    }
}
