/*
 * Wraps a process cleaner from the SDK to scan memory use, choose which found packages to clear,
 * and clear them, relaying progress to optional ScanListener and ClearListener objects. init must
 * succeed first. scan() hands mScanCallback to the cleaner, whose onFoundItem consults
 * ChoiceState, fills mClearPackageList and sums memory counters. clear() passes a pid list and a
 * package list to the cleaner, and the matching callback reports progress and finally calls
 * reset(). The static mClearing flag blocks overlapping clears across instances, and mScanning
 * blocks overlapping scans on one instance.
 */
package com.syrenor.calendar.clean.impl.process;

import android.content.Context;
import android.util.Log;

import com.syrenor.calendar.clean.pref.MainPref;
import com.dratetor.cleansdk.processclear.AppPackageInfo;
import com.dratetor.cleansdk.processclear.ICallbackClear;
import com.dratetor.cleansdk.processclear.ICallbackScan;
import com.dratetor.cleansdk.processclear.IProcessCleaner;
import com.dratetor.cleansdk.processclear.ProcessClearEnv;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessClearImpl {
    private static final boolean DEBUG = false;
    /**
     * Values returned by getPackageType: SYSTEM_CORE_PACKAGE for hidden or system-core items,
     * NORMAL_PACKAGE otherwise.
     */
    public static final int NORMAL_PACKAGE = 0;
    private static final long ROOT_CHECK_TIME = 30000;
    /**
     * Preference key for the wall-clock time of the last clear started outside the lock screen.
     */
    public static final String SP_KEY_CLEAR_MEMORYCLEAR_LAST_TIME = "clear_memoryclear_last_time";
    public static final int SYSTEM_CORE_PACKAGE = 1;
    private static final String TAG = "ProcessClearImpl";
    /**
     * Static, so it is shared by every instance. It stays true while a clear is in flight, and any
     * new clear is refused until it is set false again.
     */
    public static boolean mClearing;
    private String mId;
    private IProcessCleaner mProcessClear;
    private int mScanType;
    private boolean mScanning = false;
    private boolean mHasPkgClearTask = false;
    private Context mAppContext = null;
    private ScanListener mScanListener = null;
    private ClearListener mClearListener = null;
    private final List<String> mClearPidList = new ArrayList();
    /**
     * Filled during a scan by checkAndAddClearPackage and passed as the package list by
     * clear(type, listener).
     */
    private final List<String> mClearPackageList = new ArrayList();
    /**
     * mTotalMem sums usedMemory for every item found, while mScanClearMem and mTotalScanCount
     * cover only selected items.
     */
    public int mTotalMem = 0;
    public int mScanClearMem = 0;
    private int mTotalScanCount = 0;
    private int mTotalClearCount = 0;
    private int mClearIndex = 1;
    private int mTotalClearMem = 0;
    /**
     * Stores the latest progress and total from the cleaner so onFoundItem can pass them on with
     * each item.
     */
    private final ICallbackScan mScanCallback = new ICallbackScan() {
        private int mTotal = 0;
        private int mProgress = 0;

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress, int total, String msg) {
            this.mTotal = total;
            this.mProgress = progress;
        }

        @Override
        public void onFinished(int ret) {
            if (ProcessClearImpl.this.mScanListener != null) {
                ProcessClearImpl.this.mScanListener.onFinished(ProcessClearImpl.this.mTotalScanCount, ProcessClearImpl.this.mTotalMem, ProcessClearImpl.this.mScanClearMem);
            }
            // Only the scanning flag is dropped here; the listener and the collected package list
            // stay for the following clear.
            ProcessClearImpl.this.mScanning = false;
        }

        @Override
        public void onFoundItem(AppPackageInfo item) {
            boolean isSelect = false;
            ChoiceState choiceState = ChoiceState.getInstance(ProcessClearImpl.this.mAppContext);
            // An explicit false under subtype 1 leaves the item unselected without looking
            // further; null or true goes on to the subtype 2 rules. E.g. a stored "a.b(1)=0" means
            // a.b is never selected, though its memory still counts in mTotalMem.
            Boolean oldState = choiceState.getChoiceState(item.packageName, 1);
            if (oldState == null || oldState.booleanValue()) {
                isSelect = ProcessClearImpl.this.checkAndAddClearPackage(item, 2);
            }
            if (isSelect) {
                ProcessClearImpl.this.mScanClearMem += item.usedMemory;
                ProcessClearImpl.this.mTotalScanCount++;
            }
            ProcessClearImpl.this.mTotalMem += item.usedMemory;
            if (ProcessClearImpl.this.mScanListener != null) {
                ProcessClearImpl.this.mScanListener.onProgress(item, this.mProgress, this.mTotal);
            }
        }
    };
    private final ICallbackClear mClearPackageCallback = new ICallbackClear() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int total, int progress, String pkg, int size, String report) {
            if (ProcessClearImpl.this.mClearListener != null) {
                Log.i("kcc", "toal:::" + ProcessClearImpl.this.mTotalScanCount);
                // Package clears report type 1 and pid clears type 0. The total given is the
                // scan's selected count, so with mClearIndex starting at 1 the third package
                // arrives as 3 of mTotalScanCount.
                ProcessClearImpl.this.mClearListener.onProgress(1, pkg, size, ProcessClearImpl.this.mClearIndex, ProcessClearImpl.this.mTotalScanCount);
            }
            ProcessClearImpl.this.mTotalClearMem += size;
            ProcessClearImpl.this.mClearIndex++;
        }

        @Override
        public void onFinished(int ret) {
            if (ProcessClearImpl.this.mClearListener != null) {
                // Reports mScanClearMem, the memory estimated at scan time, rather than the
                // mTotalClearMem summed from progress. reset then drops lists, counters and both
                // listeners.
                ProcessClearImpl.this.mClearListener.onFinished(ret, ProcessClearImpl.this.mTotalMem, ProcessClearImpl.this.mScanClearMem);
            }
            ProcessClearImpl.this.reset();
        }
    };
    private final ICallbackClear mClearProcCallback = new ICallbackClear() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int total, int progress, String pkg, int size, String report) {
            if (ProcessClearImpl.this.mClearListener != null) {
                ProcessClearImpl.this.mClearListener.onProgress(0, pkg, size, ProcessClearImpl.this.mClearIndex, ProcessClearImpl.this.mTotalScanCount);
            }
            ProcessClearImpl.this.mTotalClearMem += size;
            ProcessClearImpl.this.mClearIndex++;
        }

        @Override
        public void onFinished(int ret) {
            ProcessClearImpl.mClearing = ProcessClearImpl.this.mHasPkgClearTask;
            // When a package clear was also started, the package callback reports the end and
            // resets. In that case this callback leaves mClearing set.
            if (!ProcessClearImpl.this.mHasPkgClearTask) {
                if (ProcessClearImpl.this.mClearListener != null) {
                    ProcessClearImpl.this.mClearListener.onFinished(ret, ProcessClearImpl.this.mTotalMem, ProcessClearImpl.this.mTotalClearMem);
                }
                ProcessClearImpl.this.reset();
            }
        }
    };
    private long mLastRootCheckTime = 0;
    private volatile boolean mIsRootServiceRunning = false;

    /**
     * Returns false if a cleaner is already set, the context is null, or the SDK returns no
     * cleaner, so a second call on an initialised instance also returns false. mId is stored in
     * every case.
     */
    public boolean init(Context context, String id) {
        this.mId = id;
        if (context != null) {
            this.mAppContext = context.getApplicationContext();
        }
        // The assignment inside the condition runs only when no cleaner exists yet and the
        // application context is present.
        if (this.mProcessClear != null || this.mAppContext == null || (this.mProcessClear = ClearSDKUtils.getProcessCleanerImpl(this.mAppContext)) == null) {
            return false;
        }
        this.mProcessClear.init(context);
        this.mProcessClear.setOption("kill_process_by_flag", "on");
        return true;
    }

    /**
     * A call made while mScanning is true is ignored, including its listener.
     */
    public void scan(int type, ScanListener scanListener) {
        if (!this.mScanning) {
            this.mScanning = true;
            if (scanListener != this.mScanListener) {
                this.mScanListener = scanListener;
            }
            if (this.mProcessClear != null) {
                // Resetting first empties the package list and counters, so the results of an
                // earlier scan that was never cleared are discarded.
                resetScan();
                this.mScanType = type;
                this.mProcessClear.scan(type, this.mScanCallback);
                if (this.mScanListener != null) {
                    this.mScanListener.onStart();
                }
            }
        }
    }

    public void clear(int type, ClearListener clearListener) {
        clear(type, this.mClearPidList, this.mClearPackageList, clearListener, false);
    }

    public void clear(int type, List<String> clearPidList, List<String> clearPackageList, ClearListener clearListener, boolean isLockScreen) {
        boolean canClearPackage = false;
        this.mTotalClearCount = 0;
        this.mTotalClearMem = 0;
        if (clearPackageList != null) {
            this.mTotalClearCount += clearPackageList.size();
        }
        if (clearPidList != null) {
            this.mTotalClearCount += clearPidList.size();
        }
        // When a clear is already running anywhere, the new listener is not stored. Instead, this
        // instance's current listener, if any, gets onFinished with ret 1 and zero memory.
        if (!mClearing) {
            mClearing = true;
            if (clearListener != this.mClearListener) {
                this.mClearListener = clearListener;
            }
            if (this.mProcessClear != null) {
                if (this.mClearListener != null) {
                    this.mClearListener.onStart();
                }
                if (clearPackageList != null && clearPackageList.size() > 0) {
                    canClearPackage = true;
                }
                if (clearPidList != null && clearPidList.size() > 0) {
                    this.mProcessClear.clearByPid(clearPidList, type, this.mClearProcCallback);
                    // If packages follow, the flag stays true for the package callback; with no
                    // packages and no listener it drops to false. On the lock screen with a
                    // listener, the end is reported at once with zeros and state is reset.
                    // Otherwise the flag drops and mClearProcCallback.onFinished gives the report.
                    if (this.mClearListener == null || canClearPackage) {
                        mClearing = canClearPackage;
                    } else if (isLockScreen) {
                        this.mClearListener.onFinished(0, 0, 0);
                        reset();
                    } else {
                        mClearing = false;
                    }
                }
                if (canClearPackage) {
                    // Set before clearByPkg so that the pid callback, if it ends later, leaves
                    // reporting and reset to the package callback.
                    this.mHasPkgClearTask = true;
                    this.mProcessClear.clearByPkg(clearPackageList, type, this.mClearPackageCallback);
                } else {
                    mClearing = false;
                    // With nothing queued no cleaner callback comes, so the end is reported here.
                    if ((clearPidList == null || clearPidList.size() == 0) && this.mClearListener != null) {
                        this.mClearListener.onFinished(0, 0, 0);
                    }
                }
                // Only clears outside the lock screen update the last-clear time; both branches
                // then return.
                if (this.mAppContext != null && !isLockScreen) {
                    MainPref.setLong(this.mAppContext, SP_KEY_CLEAR_MEMORYCLEAR_LAST_TIME, System.currentTimeMillis());
                    return;
                }
                return;
            }
            // Without a cleaner the flag is dropped and the listener hears nothing, not even
            // onStart.
            mClearing = false;
            return;
        }
        if (this.mClearListener != null) {
            this.mClearListener.onFinished(1, 0, 0);
        }
    }

    public void setOption(String key, String value) {
        if (this.mProcessClear != null) {
            this.mProcessClear.setOption(key, value);
        }
    }

    public void cancelClear() {
        if (this.mProcessClear != null) {
            this.mProcessClear.cancelClear();
        }
    }

    public void cancelScan() {
        if (this.mProcessClear != null) {
            this.mProcessClear.cancelScan();
        }
    }

    public void unInit() {
        if (this.mProcessClear != null) {
            this.mProcessClear.destroy();
        }
    }

    /**
     * Clears scan results only; flags, listeners and mClearIndex are left for reset.
     */
    private void resetScan() {
        this.mClearPidList.clear();
        this.mClearPackageList.clear();
        this.mTotalScanCount = 0;
        this.mTotalMem = 0;
        this.mScanClearMem = 0;
    }

    /**
     * Called when a clear ends. Because both listeners are dropped, later callbacks reach no
     * listener until new ones are passed in.
     */
    private void reset() {
        resetScan();
        this.mScanning = false;
        mClearing = false;
        this.mHasPkgClearTask = false;
        this.mScanListener = null;
        this.mClearListener = null;
        this.mClearIndex = 1;
    }

    /**
     * Adds the package to mClearPackageList when selected. A stored false under dimension rejects
     * the item; a stored true selects it unless it is FLAG_HIDE or FLAG_USER_WHITE. With nothing
     * stored, a default-chosen item is selected unless hidden. Otherwise only dimension 2 can
     * select, and only when subtype 0 holds true and the item is not hidden. Each selecting path
     * rejects filterSchedulePackage's names when mScanType is 4.
     */
    private boolean checkAndAddClearPackage(AppPackageInfo item, int dimension) {
        if (item != null) {
            ChoiceState choiceState = ChoiceState.getInstance(this.mAppContext);
            Boolean select = choiceState.getChoiceState(item.packageName, dimension);
            if (select != null) {
                if (!select.booleanValue()) {
                    return false;
                }
                if (item.flag == ProcessClearEnv.FLAG_HIDE || item.flag == ProcessClearEnv.FLAG_USER_WHITE) {
                    return false;
                }
                if (this.mScanType == 4 && filterSchedulePackage(item.packageName)) {
                    return false;
                }
            } else if (item == null || item.isDefaultChoosen != 1) {
                if (dimension == 2) {
                    // Example: no entry under "a.b(2)", isDefaultChoosen 0, "a.b(0)=1" stored, a
                    // normal flag and scan type 1 give true and add a.b.
                    Boolean old = choiceState.getChoiceState(item.packageName, 0);
                    if (old == null || !old.booleanValue() || item.flag == ProcessClearEnv.FLAG_HIDE) {
                        return false;
                    }
                    if (this.mScanType == 4 && filterSchedulePackage(item.packageName)) {
                        return false;
                    }
                    this.mClearPackageList.add(item.packageName);
                    return true;
                }
                return false;
            } else if (item.flag == ProcessClearEnv.FLAG_HIDE) {
                return false;
            } else {
                if (this.mScanType == 4 && filterSchedulePackage(item.packageName)) {
                    return false;
                }
            }
            this.mClearPackageList.add(item.packageName);
            return true;
        }
        return false;
    }

    /**
     * A null item counts as NORMAL_PACKAGE, and FLAG_HIDE takes precedence over the type check.
     */
    public static int getPackageType(AppPackageInfo appPackageInfo) {
        if (appPackageInfo != null) {
            if (appPackageInfo.flag == ProcessClearEnv.FLAG_HIDE) {
                return SYSTEM_CORE_PACKAGE;
            }
            return appPackageInfo.type == ProcessClearEnv.TYPE_SYSTEM_CORE_HAS_KILL_PROC ? SYSTEM_CORE_PACKAGE : NORMAL_PACKAGE;
        }
        return NORMAL_PACKAGE;
    }

    public boolean isScanning() {
        return this.mScanning;
    }

    public void reloadBlackWhiteList() {
        if (this.mProcessClear != null) {
            this.mProcessClear.updateConfigure();
        }
    }

    /**
     * Applies the stored-choice and default-choice rules of checkAndAddClearPackage without the
     * scan-type filter or the subtype 0 fallback, and adds nothing to any list. item must not be
     * null.
     */
    public static boolean shouldSelect(Context context, AppPackageInfo item, int dimension) {
        Boolean select = ChoiceState.getInstance(context).getChoiceState(item.packageName, dimension);
        if (select != null) {
            if (select.booleanValue() && item.flag != ProcessClearEnv.FLAG_HIDE && item.flag != ProcessClearEnv.FLAG_USER_WHITE) {
                return true;
            }
        } else if (item.isDefaultChoosen == 1 && item.flag != ProcessClearEnv.FLAG_HIDE) {
            return true;
        }
        return false;
    }

    /**
     * True only for two fixed package names; callers consult it only when mScanType is 4.
     */
    private boolean filterSchedulePackage(String pkgName) {
        if (pkgName.equals("com.sofo.mobilesafe") || pkgName.equals("com.qihoo.antivirus")) {
            return true;
        }
        return false;
    }

    public static class ScanListener {
        public void onStart() {
        }

        public void onProgress(AppPackageInfo appInfo, int index, int total) {
        }

        public void onFinished(int count, int totalMem, int cleanMem) {
        }
    }

    public static class ClearListener {
        public void onStart() {
        }

        /**
         * type is 0 for pid clears and 1 for package clears; progress counts from 1.
         */
        public void onProgress(int type, String pkg, int cleanMem, int progress, int total) {
        }

        public void onFinished(int ret, int totalMem, int cleanMem) {
        }
    }
}
