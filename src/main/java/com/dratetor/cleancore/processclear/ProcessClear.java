/*
 * Adapts ProcessClearExe to the IProcessCleaner interface. init must be called before any other
 * method, because it creates the ProcessClearExe that they all use. scan, clearByPkg and
 * clearByPid each start a new thread. scan hands events to a ScanCallbackCaller built with the
 * main-thread Handler, while ClearCallback relays clear events on the worker thread. syncScan runs
 * on the caller's thread and collects the found items into a list. setOption writes into the
 * static sProcessOption, which every instance in the process shares.
 */
package com.dratetor.cleancore.processclear;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dratetor.cleansdk.processclear.AppPackageInfo;
import com.dratetor.cleansdk.processclear.ICallbackClear;
import com.dratetor.cleansdk.processclear.ICallbackScan;
import com.dratetor.cleansdk.processclear.IProcessCleaner;
import com.dratetor.cleansdk.processclear.ProcessClearEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * IProcessCleaner over ProcessClearExe. scan and clear run on a worker thread; scan callbacks are
 * posted to the main thread, clear callbacks come on the worker thread.
 */
public class ProcessClear implements IProcessCleaner {

    /** 进程清理选项，由setOption设置 */
    public static ProcessOption sProcessOption = new ProcessOption();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProcessClearExe mProcessClearExe;

    public ProcessClear(Context context) {
        mContext = context;
    }

    @Override
    public void init(Context context) {
        // The context passed to this method is not used; the engine gets the context given to the
        // constructor.
        mProcessClearExe = new ProcessClearExe(mContext);
        mProcessClearExe.init();
    }

    @Override
    public void destroy() {
        mProcessClearExe.destory();
    }

    @Override
    public void scan(final int type, final ICallbackScan callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ScanCallbackCaller is an inner class of ProcessClearExe, so it is created
                // through this engine instance. Each scan call builds a new caller and wrapper
                // around the given callback.
                mProcessClearExe.scan(mContext, type,
                        mProcessClearExe.new ScanCallbackCaller(mHandler, new ScanCallback(callback)));
            }
        }, "ProcessClearScan").start();
    }

    /**
     * 引擎的扫描不可中断
     */
    @Override
    public void cancelScan() {
    }

    @Override
    public List<AppPackageInfo> syncScan(int type) {
        final List<AppPackageInfo> list = new ArrayList<AppPackageInfo>();
        // No Handler and no ICallbackScan are given. Only onFoundItem is overridden, to collect
        // items; ScanCallback's null checks drop the other events. The list is returned once the
        // engine's scan call returns.
        mProcessClearExe.scan(mContext, type, mProcessClearExe.new ScanCallbackCaller(null,
                new ScanCallback(null) {
                    @Override
                    public void onFoundItem(AppPackageInfo item) {
                        list.add(item);
                    }
                }));
        return list;
    }

    @Override
    public void clearByPkg(List<String> pkgList, final int type, final ICallbackClear callback) {
        // Copying the list lets the caller change or reuse pkgList while the worker thread is
        // still reading it.
        final List<String> pkgs = new ArrayList<String>(pkgList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mProcessClearExe.clearPackages(pkgs, false, type, new ClearCallback(callback));
            }
        }, "ProcessClearPkg").start();
    }

    @Override
    public void clearByPid(List<String> pidList, final int type, final ICallbackClear callback) {
        // This is copied for the same reason as in clearByPkg, since the worker reads it later.
        final List<String> pids = new ArrayList<String>(pidList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mProcessClearExe.clearPids(pids, false, type, new ClearCallback(callback));
            }
        }, "ProcessClearPid").start();
    }

    @Override
    public void cancelClear() {
        mProcessClearExe.cancel();
    }

    @Override
    public List<String> getClearableInstalledAppList() {
        return mProcessClearExe.getInstalledApps();
    }

    @Override
    public void updateConfigure() {
        mProcessClearExe.reloadConfigure();
    }

    @Override
    public void setOption(String key, String value) {
        // Any value other than OPTION_ON, including null, turns the option off. Unknown keys
        // change nothing.
        boolean on = ProcessClearEnv.OPTION_ON.equals(value);
        if (ProcessClearEnv.OPTION_KILL_PROCESS_BY_FLAG.equals(key)) {
            sProcessOption.setIsKillProcessByFlag(on);
        } else if (ProcessClearEnv.OPTION_KILL_PROCESS_ON_COOLPAD.equals(key)) {
            sProcessOption.setIsCoolpadSysApp(on);
        } else if (ProcessClearEnv.OPTION_KILL_PROCESS_WITH_ACC.equals(key)) {
            sProcessOption.setIsAccServiceRunning(on);
        }
    }

    /**
     * Passes each engine scan event through unchanged, and drops every event when no ICallbackScan
     * was given.
     */
    private static class ScanCallback implements ProcessClearExe.IInnerScanCallback {
        private final ICallbackScan mCallback;

        ScanCallback(ICallbackScan callback) {
            mCallback = callback;
        }

        @Override
        public void onStart() {
            if (mCallback != null) {
                mCallback.onStart();
            }
        }

        @Override
        public void onProgress(int progress, int max, String name) {
            if (mCallback != null) {
                mCallback.onProgress(progress, max, name);
            }
        }

        @Override
        public void onFoundItem(AppPackageInfo item) {
            if (mCallback != null) {
                mCallback.onFoundItem(item);
            }
        }

        @Override
        public void onFinished(int resultCode) {
            if (mCallback != null) {
                mCallback.onFinished(resultCode);
            }
        }
    }

    /**
     * The engine's size in KB goes into ICallbackClear's 4th argument, which callers sum as a size.
     */
    private static class ClearCallback implements ProcessClearExe.IInnerClearCallback {
        private final ICallbackClear mCallback;

        ClearCallback(ICallbackClear callback) {
            mCallback = callback;
        }

        @Override
        public void onStart() {
            if (mCallback != null) {
                mCallback.onStart();
            }
        }

        @Override
        public void onProgress(int progress, int max, String name, int size) {
            if (mCallback != null) {
                // name fills both the third and the fifth arguments. size is passed on in KB
                // without conversion.
                mCallback.onProgress(progress, max, name, size, name);
            }
        }

        @Override
        public void onFinished(int resultCode) {
            if (mCallback != null) {
                mCallback.onFinished(resultCode);
            }
        }
    }
}
