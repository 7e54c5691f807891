/*
 * Scans running Android processes into per-package records, classifies each package through a scan
 * filter and config flags, and later kills chosen packages or raw pids. A scan groups
 * RunningAppProcessInfo entries under their first package, flags each pid, sums memory and reports
 * through ScanCallbackCaller. The result goes into a synchronized cache that clearing, listing and
 * refreshList all read. Timestamps and mIsCacheInvalid tie scanning and clearing together: any
 * clear marks the cache stale, and a type-2 scan within 20 seconds of the last full scan can
 * replay the cache instead of rescanning.
 */
package com.dratetor.cleancore.processclear;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.opti.utils.SysClearUtils;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.processclear.utils.ProcessHelper;
import com.dratetor.cleancore.processclear.utils.UidUtils;
import com.dratetor.cleancore.wrapper.processclear.ProcessWhitelistUserWrapper;
import com.dratetor.cleansdk.processclear.AppPackageInfo;
import com.dratetor.cleansdk.processclear.ProcessClearEnv;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ProcessClearExe {
	
	private static final String TAG = "ProcessClearExe";
	private static final boolean DEBUG = false;

	/**
	 * Holds the package list from the last full scan. Each get returns a fresh list, so callers
	 * can iterate while another thread replaces it. The AppPackageInfo objects inside are shared,
	 * though, so edits such as status changes show up in later reads.
	 */
	private final PackageInfoCache mRunningPackageListCache = new PackageInfoCache();
	/**
	 * Package names from the user whitelist. refreshWhiteList rebuilds it before each clear, and
	 * doClearList and clearPids consult it to skip kills.
	 */
	private Set<String> mWhiteList = Collections
			.synchronizedSet(new HashSet<String>());
	public String[] mAIDLCallPkgs;
    /**
     * Volatile because cancel() may run on another thread while doClearList polls this flag before
     * each package.
     */
    private volatile boolean mIsCancelled = false;
	/**
	 * Wall-clock time of the last successful full scan. It is compared with
	 * mLoadProcessIntervalTime to decide whether a type-2 scan may reuse the cache, and stays 0
	 * until a scan succeeds.
	 */
	private long mLastLoadProcessTime = 0L;
	/**
	 * Uptime of the last clearPackages call, read by isKillProcessRecently; 0 means no package
	 * clear has run yet.
	 */
	private long mLastKillProcessTime = 0L;
	private final long mLoadProcessIntervalTime;

	public ProcessClearConfig mProcessClearConfig;
	private final ProcessScanFilter mScanFilter;
	private final ProcessKiller mKiller;

	private final ActivityManager mActivityManager;
	private final IWhitelist mUserBWList;
	private final Context mContext;

	public boolean mIsCancelClear;
	/**
	 * Set true by clearPackages and clearPids and false at the start of each full scan; while
	 * true, isCacheValid rejects the cache.
	 */
	public boolean mIsCacheInvalid;

	public ProcessClearExe(final Context ctx) {
		this(ctx, null);
	}

	public ProcessClearExe(final Context ctx, IInnerClearCallback clearCallback) {
		mLoadProcessIntervalTime = 20000L;
		mIsCancelClear = false;
		mContext = ctx;
		mActivityManager = (ActivityManager) Utils.getSystemService(mContext,
				Context.ACTIVITY_SERVICE);

		// init cfg loader
        mProcessClearConfig = ProcessClearConfig.getInstance(ctx);
		mScanFilter = new ProcessScanFilter(ctx);
		// Assigned before Init is called, so the config is in place for any use during Init and
		// for every later flag query.
		mScanFilter.mProcessClearConfig = mProcessClearConfig;

		mKiller = new ProcessKiller(ctx);

		if (mScanFilter != null) {
			mScanFilter.Init();
		}

        mUserBWList = new ProcessWhitelistUserWrapper(mContext);
    }

	/**
	 * One-time setup that loads filters, user black/white lists, MemoryUtils and process
	 * descriptions. reloadConfigure repeats the config and description loads with true instead of
	 * false and skips MemoryUtils.
	 */
	public void init() {
		mProcessClearConfig.loadSystemClearFilter(mContext, false);
		mProcessClearConfig.loadUserBlackWhite(mContext, false);
		MemoryUtils.getInstance(mContext).init();

		ProcessDescConfig.getsInstance(mContext).loadData();
	}

	public void reloadConfigure() {
		mProcessClearConfig.loadUserBlackWhite(mContext, true);
		mProcessClearConfig.loadSystemClearFilter(mContext, true);
		ProcessDescConfig.getsInstance(mContext).loadData();
	}

	/**
	 * Only scanType 2 can be served from cache, and only when all of these hold: no clear has run
	 * since the last full scan, the config is not dirty, the cache is non-empty, and the last full
	 * scan ended under mLoadProcessIntervalTime (20000 ms) ago. For example, a request 15 s after
	 * a scan replays the cache, while one at 25 s rescans. Every other type always rescans.
	 */
	public void scan(Context context, int scanType,
			final ScanCallbackCaller callbackCaller) {
		ArrayList<AppPackageInfo> packageList = null;
		// Scan type 2 may serve the cached result of a recent scan
		if (2 == scanType) {
			if (isCacheValid()) {
				// Math.abs measures a backwards clock jump by its size, so a scan stamped 5 s in
				// the future still counts as 5 s ago.
				long t = Math.abs(System.currentTimeMillis()
						- mLastLoadProcessTime);

				if (t < mLoadProcessIntervalTime) {
					packageList = mRunningPackageListCache.get();
					int size = packageList.size();
					if (size > 0) {
						callbackCaller.reportScanStart();
						for (int i = 0; i < size; ++i) {
							AppPackageInfo info = packageList.get(i);
							// Cached entries can carry usedMemory 0. It is recomputed here before
							// the report filter below, which hides memory-less packages unless the
							// SDK-2.6 path is active.
							updateMemoryInfo(info);

							callbackCaller.reportScanProgress(i, size,
									info.packageName);
							if (info.usedMemory > 0
									|| scanType == 6
									|| ProcessHelper.isSpecialDealSDK26()) {
								callbackCaller.reportScanResult(info);
							}
						}
						callbackCaller.reportScanFinished(0);
						return;
					}
				}
			} else {
				// The dirty flag is cleared because the full scan below rebuilds the list from the
				// current config.
				resetCacheValid();
			}
		}
		packageList = scanRunningProcess(context, scanType, callbackCaller);
		// The cache is replaced after every full scan, including the empty list returned on
		// failure.
		mRunningPackageListCache.set(packageList);
	}

	/**
	 * Matches names against the cached scan result (via makeClearList), so a prior scan supplies
	 * pids and usedMemory. The callback must be non-null, because clearPackageList calls onStart
	 * on it directly.
	 */
	public void clearPackages(List<String> packages, final boolean isRootClear,
			final int clearType, final IInnerClearCallback callback) {
		ClearContext context = new ClearContext();
		context.isRootClear = isRootClear;
		context.type = clearType;
		context.quickClear = false;
		context.clearQueue = makeClearList(packages);
		clearPackageList(context, callback);
	}

	/**
	 * Kills by pid string without touching the scan cache. Pids whose process uid maps to a
	 * whitelisted package are first removed from the caller's list, so that list must be mutable.
	 * Unlike clearPackages, this does not update mLastKillProcessTime, and onFinished always
	 * receives 0.
	 */
	public void clearPids(List<String> pids, final boolean isRootClear,
			final int clearType, final IInnerClearCallback callback) {
		mIsCacheInvalid = true;
		if(callback != null){
			callback.onStart();
		}
		refreshWhiteList();
		filterWhitePids(mContext, pids);
		for (String pid : pids) {
			mKiller.killProc(pid);
		}
		if(callback != null){
			callback.onFinished(0);
		}

	}
	

    // Reads test process entries of the form "name|pid|uid|importance|pkgs"; returns null on a malformed line
    private List<RunningAppProcessInfo> readTestAppProcessInfo(InputStream raw) {
        List<RunningAppProcessInfo> processList = new ArrayList<RunningAppProcessInfo>();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(raw));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Example: "app:svc|123|10050|100|[a.b, c.d]" yields processName app:svc, pid 123,
                // uid 10050, importance 100 and pkgList {a.b, c.d}. A bare last field such as
                // "a.b" becomes a one-element pkgList.
                String[] parts = line.split("\\|");
                if (parts != null && parts.length == 5) {
                    RunningAppProcessInfo info = new RunningAppProcessInfo();
                    info.processName = parts[0].trim();
                    // A non-numeric pid, uid or importance throws NumberFormatException, which is
                    // not caught here. It reaches scanRunningProcess's catch, which ends the scan
                    // with -1 and an empty list.
                    info.pid = Integer.parseInt(parts[1]);
                    info.uid = Integer.parseInt(parts[2]);
                    info.importance = Integer.parseInt(parts[3]);
                    String v = parts[4];
                    if (v.startsWith("[") && v.endsWith("]")) {
                        v = v.replaceAll("[\\[\\]]", "");
                        parts = v.split(",");
                        int size = parts.length;
                        String[] parts2 = new String[size];
                        for (int i = 0; i < size; ++i) {
                            parts2[i] = parts[i].trim();
                        }
                        info.pkgList = parts2;
                    } else {
                        info.pkgList = new String[] { v };
                    }
                    processList.add(info);

                } else {
                    // One line with the wrong field count discards the whole input; the caller
                    // treats null as a failed scan and reports -1.
                    return null;
                }
            }

        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }

        return processList;
		
	}

	/**
	 * Full scan: builds, classifies and reports the package list. Any exception empties the list
	 * and reports -1, and scan then caches that empty list.
	 */
	private ArrayList<AppPackageInfo> scanRunningProcess(final Context context,
			final int scanType, final ScanCallbackCaller callbackCaller) {

		callbackCaller.reportScanStart();
		mIsCacheInvalid = false;

		ArrayList<AppPackageInfo> packageList = new ArrayList<AppPackageInfo>();
		DataInputStream in = null;
		try {
			List<RunningAppProcessInfo> processList = null;
			// Scan type 20000 reads a fixed file on external storage in the readTestAppProcessInfo
			// format when the file exists. Otherwise it falls back to the live process list like
			// every other type.
			if (scanType == 20000) {
				final String assets = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "unit_process.input";
				File f = new File(assets);
				if (f.exists()) {
					in = new DataInputStream(new FileInputStream(f));
					processList = readTestAppProcessInfo(in);
				} else {
					processList = ProcessHelper.getRunningAppProcesses(mContext);
				}
			} else {
				processList = ProcessHelper.getRunningAppProcesses(mContext);
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (processList == null) {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				callbackCaller.reportScanFinished(-1);
				return packageList;
			}
			List<RunningAppProcessInfo> AppProcList = new ArrayList<RunningAppProcessInfo>(
					processList);
			final SparseArray<RunningAppProcessInfo> processMap = new SparseArray<RunningAppProcessInfo>();

			// Each process is keyed by pid for handlePackage and grouped under the first entry of
			// its pkgList, or under its own name when pkgList is null; processes with empty names
			// are skipped. For example, pids 100 and 101 that both list a.b first end up as one
			// AppPackageInfo with pids {100, 101}.
			for (RunningAppProcessInfo processInfo : AppProcList) {
				processMap.append(processInfo.pid, processInfo);
				String processName = processInfo.processName;
				if (!TextUtils.isEmpty(processName)) {
					String[] pkgs = processInfo.pkgList;
					if (pkgs == null) {
						pkgs = new String[] { processName };
					}
					if (pkgs.length > 0) {
						String pkg = pkgs[0];
						if (!mergeIntoExistPackage(packageList, pkg,
								processInfo.pid, processInfo.importance)) {
							AppPackageInfo packageInfo = makeAppPackageInfo(
									pkg, processInfo.pid, processInfo.uid,
									processInfo.importance);
							updateAppPackageInfo(packageInfo,
									processInfo.importance);
							packageList.add(packageInfo);
						}
					}
				}
			}
			// Dynamic filter state is refreshed once, after grouping and before any package is
			// classified.
			mScanFilter.RefreshDynamicFilter();
			int reportFoundCount = 0;
			int total = packageList.size();
			int scanIdx = 0;
			for (final AppPackageInfo packageInfo : packageList) {
				++scanIdx;
				handlePackage(packageInfo, processMap, scanType);
				handleKillFlag(packageInfo);
				callbackCaller.reportScanProgress(scanIdx, total,
						packageInfo.packageName);
				// Only packages with measured memory are reported, except under scan type 6 or the
				// SDK-2.6 path, where every package is reported.
				if (packageInfo.usedMemory > 0
						|| scanType == 6
						|| ProcessHelper.isSpecialDealSDK26()) {
					callbackCaller.reportScanResult(packageInfo);
					++reportFoundCount;
				}
			}
			// If no package passed the filter above, all packages are reported anyway, so a
			// non-empty scan never reaches the callback with zero items.
			if (reportFoundCount == 0) {
				for (final AppPackageInfo packageInfo : packageList) {
					callbackCaller.reportScanResult(packageInfo);
				}
			}
			// Stamped only after a successful pass, so a failed scan does not open a new window
			// for cache reuse.
			mLastLoadProcessTime = System.currentTimeMillis();
			int resultCode = 0;
			callbackCaller.reportScanFinished(resultCode);

		} catch (Exception e) {
			Log.d("jdoe", e.toString());
			packageList.clear();
			callbackCaller.reportScanFinished(-1);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return packageList;
	}
	
	private AppPackageInfo makeAppPackageInfo(final String pkg, int pid,
			int uid, int importance) {
		AppPackageInfo pinfo = new AppPackageInfo();
		pinfo.packageName = pkg;
		pinfo.importance = importance;

		int[] pids = new int[1];
		pids[0] = pid;
		pinfo.pids = pids;
		pinfo.uid = uid;

		return pinfo;
	}

	/**
	 * Flags index flagPriority, and the smaller table value wins. For example, old 0 (priority 12)
	 * against new 6 (priority 1) returns 6, and old 6 against new 9 (priority 3) keeps 6. Any flag
	 * of 12 or more leaves old unchanged.
	 */
	private int getHighLevelFlag(int old, int newFlag) {
		// 按优先级表取两个标志中优先级更高的一个
		int flagPriority[] = new int[] { 12, 4, 5, 7, 9, 8, 1, 2, 6, 3, 10, 11 };

		if (old == newFlag) {
			return old;
		}

		if (old >= flagPriority.length || newFlag >= flagPriority.length) {
			return old;
		}

		return (flagPriority[old] > flagPriority[newFlag] ? newFlag : old);
	}

	/**
	 * Runs only when the global process option exists and asks for flag-based killing. A nonzero
	 * killflag config entry for the package is stored in its bundle under "killFlag".
	 */
	private void handleKillFlag(final AppPackageInfo packageInfo) {
		if (ProcessClear.sProcessOption == null) {
			return;
		} else if (!ProcessClear.sProcessOption.isKillProcessByFlag()) {
			return;
		}
		if (packageInfo == null) {
			return;
		}

		String pkg = packageInfo.packageName;
		int killFlag = mProcessClearConfig.querySystemFilter("killflag", pkg);
		if (killFlag != 0) {
			packageInfo.bundle.putInt("killFlag", killFlag);
		}

	}
	/**
	 * Classifies one package. Each live pid gets a flag from the package filter, falling back to
	 * the process-name filter when that returns 0. The running package flag keeps the
	 * highest-priority flag via getHighLevelFlag. Flags 8 and 9 collect pids that may be killed
	 * alone, and flag 0 with a system tag collects system pids. Per-pid memory is summed into
	 * usedMemory and into the matching subtotal.
	 */
	private void handlePackage(AppPackageInfo packageInfo,	SparseArray<RunningAppProcessInfo> appProcessMap, int scanType) {
		int flag = 0;
		int tempFlag = 0;
		int memSize = 0;
		boolean isDangerous = false;
		boolean isSystemTag = false;
		int selectedMemSize = 0;
		int systemMemSize = 0;
		List<Integer> canclearPids = null;
		List<Integer> systemPids = null;
		String pkg = packageInfo.packageName;
		ProcessScanFilter.ResultItem result;
		if (!ProcessHelper.isSpecialDealSDK26()) {
			// Pids absent from this scan's process map are ignored and add no memory.
			for (int nPid : packageInfo.pids) {
				RunningAppProcessInfo pInfo = appProcessMap.get(nPid);
				if (pInfo != null) {
					result = mScanFilter.getFlagForPackage(pkg, scanType, pInfo);
					if (result != null) {
						tempFlag = result.mFlag;
					} else {
						tempFlag = 0;
					}
					if (tempFlag == 0) {
						tempFlag = mScanFilter.getFlagForProcess(pInfo.processName);
					}

					flag = getHighLevelFlag(flag, tempFlag);
					// packageInfo.flag is rewritten for every pid, so the flag 5 override set
					// below for one pid is replaced by the running result when a later pid is
					// processed.
					packageInfo.flag = flag;

					isSystemTag = result != null && result.mIsSystem;

					boolean clearablePid = false;
					boolean systemPid = false;
					if (tempFlag == 5) {
						packageInfo.flag = ProcessClearEnv.FLAG_NOT_RECOMMENDED_TO_KILL;
						packageInfo.userSelection = ProcessClearEnv.USER_SELECT_DONT_KILL;
					} else if (tempFlag == 6 || tempFlag == 7) {
						packageInfo.userSelection = ProcessClearEnv.USER_SELECT_DONT_KILL;
					} else if (tempFlag == 8 || tempFlag == 9) {
						if (canclearPids == null) {
							canclearPids = new ArrayList<Integer>();
						}
						if (tempFlag == 9) {
							isDangerous = true;
						}
						canclearPids.add(pInfo.pid);
						clearablePid = true;
					} else if (tempFlag == 0) {
						if (isSystemTag) {
							packageInfo.type = ProcessClearEnv.TYPE_SYSTEM_CORE_HAS_KILL_PROC;
							if (systemPids == null) {
								systemPids = new ArrayList<Integer>();
							}
							systemPids.add(pInfo.pid);
							systemPid = true;
						}
					} else if (tempFlag == 10 || tempFlag == 11) {
						packageInfo.type = tempFlag == 10 ? ProcessClearEnv.TYPE_NOT_LOGIN_ACCOUNT : ProcessClearEnv.TYPE_LOGIN_ACCOUNT;
					}
					memSize = getProcessMemory(nPid, scanType, pkg);
					if (memSize > 0) {
						packageInfo.usedMemory += memSize;
						if (clearablePid) {
							selectedMemSize += memSize;
						}
						if (systemPid) {
							systemMemSize += memSize;
						}
					}
				}
			}
		} else {
			// SDK2.6特殊对待：每个应用独立处理
			RunningAppProcessInfo processInfo = new RunningAppProcessInfo();
			// The synthetic process keeps the default pid 0 and only the package name, so the
			// filters see the package as a single process and no memory is read here.
			processInfo.pkgList = new String[] { packageInfo.packageName };
			processInfo.processName = packageInfo.packageName;

			result = mScanFilter.getFlagForPackage(pkg, scanType, processInfo);
			if (result != null) {
				tempFlag = result.mFlag;
			}
			if (tempFlag == 0) {
				tempFlag = mScanFilter.getFlagForProcess(processInfo.processName);
			}
			packageInfo.flag = getHighLevelFlag(0, tempFlag);
			isSystemTag = result != null && result.mIsSystem;

			if (tempFlag == 5) {
				packageInfo.flag = ProcessClearEnv.FLAG_NOT_RECOMMENDED_TO_KILL;
				packageInfo.userSelection = ProcessClearEnv.USER_SELECT_DONT_KILL;
			} else if (tempFlag == 6 || tempFlag == 7) {
				packageInfo.userSelection = ProcessClearEnv.USER_SELECT_DONT_KILL;
			} else if (tempFlag == 8 || tempFlag == 9) {
				canclearPids = new ArrayList<Integer>();
				isDangerous = tempFlag == 9;
				canclearPids.add(processInfo.pid);
			} else if (tempFlag == 0) {
				if (isSystemTag) {
					packageInfo.type = ProcessClearEnv.TYPE_SYSTEM_CORE_HAS_KILL_PROC;
				}
			} else if (tempFlag == 10 || tempFlag == 11) {
				packageInfo.type = tempFlag == 10 ? ProcessClearEnv.TYPE_NOT_LOGIN_ACCOUNT : ProcessClearEnv.TYPE_LOGIN_ACCOUNT;
			}
		}

		// 基本类型的特殊处理
		if (packageInfo.flag == ProcessClearEnv.FLAG_SUPER_WHITE) {
			// FLAG_SUPER_WHITE packages become hidden and are tagged in the bundle. The two
			// account flags are mapped to FLAG_NONE and FLAG_DONT_KILL respectively.
			packageInfo.flag = ProcessClearEnv.FLAG_HIDE;
			if (packageInfo.bundle != null) {
				packageInfo.bundle.putBoolean("from_super_white", true);
			}
		} else if (packageInfo.flag == ProcessClearEnv.FLAG_ACCOUNT_NOT_LOGIN || packageInfo.flag == ProcessClearEnv.FLAG_ACCOUNT_LONGIN_NOT_KILL) {
			packageInfo.flag = packageInfo.flag == ProcessClearEnv.FLAG_ACCOUNT_NOT_LOGIN ? ProcessClearEnv.FLAG_NONE : ProcessClearEnv.FLAG_DONT_KILL;
		}

		// If only some pids are clearable, the package records just those pids and their memory.
		// For example, pids {100, 101, 102} with only 101 flagged 8 gives clearablePids {101}. If
		// every pid is clearable, the whole package becomes a FLAG_NONE entry and clearablePids
		// stays unset.
		if (canclearPids != null) {
			if (canclearPids.size() < packageInfo.pids.length) {
				packageInfo.clearablePids = new int[canclearPids.size()];
				packageInfo.clearMemory = selectedMemSize;
				if (isDangerous) {
					packageInfo.type = ProcessClearEnv.TYPE_SYSTEM_CORE_HAS_KILL_PROC;
				}
				int i = 0;
				for (Integer n : canclearPids) {
					packageInfo.clearablePids[i++] = n;
				}
			} else if (canclearPids.size() == packageInfo.pids.length) {
				packageInfo.flag = ProcessClearEnv.FLAG_NONE;
				packageInfo.type = isDangerous ? ProcessClearEnv.TYPE_SYSTEM_CORE_HAS_KILL_PROC : ProcessClearEnv.TYPE_NORMAL_HAS_KILL_PROC;
			}
		} else if (systemPids != null && packageInfo.flag == ProcessClearEnv.FLAG_HIDE) {
			packageInfo.clearablePids = new int[systemPids.size()];
			packageInfo.clearMemory = systemMemSize;
			packageInfo.type = ProcessClearEnv.TYPE_SYSTEM_CORE_HAS_KILL_PROC;
			int i = 0;
			for (Integer n : systemPids) {
				packageInfo.clearablePids[i++] = n;
			}
		}

		// 初始化"预选中"状态
		packageInfo.initSelected();
	}

	private int getProcessMemory(int pid, int scanType, String pkg) {
		return getProcessMemory(pid, pkg);
	}

	/**
	 * Linear search by package name. Returns true when the pid was appended to an existing entry
	 * or was already in it, and false when the caller must create a new entry. Only a new pid
	 * updates the importance marker; a duplicate returns before that.
	 */
	private boolean mergeIntoExistPackage(ArrayList<AppPackageInfo> packageList, String pkg, int pid, int pri) {
		AppPackageInfo existPkg = null;
		for (AppPackageInfo pkgInfo : packageList) {
			if (pkg.equals(pkgInfo.packageName)) {
				existPkg = pkgInfo;
				break;
			}
		}
		if (existPkg != null) {
			// 同一pkg的pid，不存在则直接add
			if (existPkg.pids != null) {
				for (int epid : existPkg.pids) {
					if (epid == pid) {
						return true;
					}
				}
			}
			updateAppPackageInfo(existPkg, pri);
			int[] newPids = SysClearUtils.pushToArray(existPkg.pids, pid);
			existPkg.pids = newPids;
			return true;
		}

		return false;
	}

	/**
	 * Android importance values at or below 300 include the foreground, visible and service
	 * levels, so such packages get importance=true. Higher values never clear a mark set by
	 * another pid.
	 */
	private void updateAppPackageInfo(AppPackageInfo appInfo, int pri) {
		if (appInfo == null) {
			return;
		}
		// 重要程度足够高的进程标注为正在使用的进程
		if (pri <= 300
				&& appInfo.bundle != null) {
			appInfo.bundle.putBoolean("importance", true);
		}
	}

	/**
	 * Applies the user's stored black/white choice unless the package flag is 1 or 2. A stored
	 * choice of 1 is applied only when the filter calls the package a core process; any other
	 * stored value is applied directly.
	 */
	private final void setUserSelection(ConcurrentHashMap<String, Integer> userBlackWhite, AppPackageInfo packageInfo) {
		Integer userSelectedFlag = userBlackWhite.get(packageInfo.packageName);
		if (userSelectedFlag != null
				&& 1 != packageInfo.flag
				&& 2 != packageInfo.flag) {
			boolean sync = true;
			if (1 == userSelectedFlag) {
				sync = mScanFilter.isCoreProcess(packageInfo.packageName);
			}
			if (sync) {
				packageInfo.userSelection = userSelectedFlag;
			}
		}
	}

	/**
	 * Lists cached packages whose status is 1. doClearList sets status 2 on packages it handles,
	 * so those drop out until the next full scan replaces the cache.
	 */
	public ArrayList<AppPackageInfo> getRunningAppPackageList() {
		ArrayList<AppPackageInfo> items = new ArrayList<AppPackageInfo>();
		for (AppPackageInfo info : mRunningPackageListCache.get()) {
			if (info.status == 1) {
				items.add(info);
			}
		}
		return items;
	}

	/**
	 * Re-applies user choices and preselection to the cached objects in place, without rescanning.
	 * Because the cache shares these objects, later reads see the changes.
	 */
	public void refreshList() {
		mScanFilter.RefreshDynamicFilter();
		ConcurrentHashMap<String, Integer> userBlackWhite = mProcessClearConfig.mUserBlackWhite;
		List<AppPackageInfo> list = mRunningPackageListCache.get();
		for (AppPackageInfo info : list) {
			setUserSelection(userBlackWhite, info);
			info.initSelected();
		}
	}

	/**
	 * Counts whole minutes since the last package clear, truncated. For example, 299999 ms gives 4
	 * and returns true, while 300000 ms gives 5 and returns false. elapsedRealtime keeps
	 * wall-clock changes out of the result.
	 */
	public boolean isKillProcessRecently() throws RemoteException {
		final long now = SystemClock.elapsedRealtime();
		final long MILLISECONDS_IN_MINUTE = 60 * 1000;
		final long passedTime = ((now - mLastKillProcessTime) / MILLISECONDS_IN_MINUTE);
		return mLastKillProcessTime != 0 && passedTime < 5;
	}

	public List<AppPackageInfo> getKillableRunningApps() {
		List<AppPackageInfo> list = new ArrayList<AppPackageInfo>();
		List<AppPackageInfo> appList = getRunningAppPackageList();
		for (AppPackageInfo pkgInfo : appList) {
			if (pkgInfo.shouldSelect()) {
				list.add(pkgInfo);
			}
		}
		return list;
	}

	/**
	 * Cancels any running clear and empties the cache, so the next type-2 scan falls through to a
	 * full scan.
	 */
	public void destory() {
		cancel();
		if (mRunningPackageListCache != null)
			mRunningPackageListCache.clear();
	}
    
	public void cancel(){
		mIsCancelled = true;
		mIsCancelClear = true;
	}

    /**
     * onFinished receives 0 on normal completion and 1 when doClearList stops on cancel.
     * onProgress is called only for packages actually handed to the killer.
     */
    public interface IInnerClearCallback {
        void onStart();

        void onProgress(int progress, int max, String name, int size);

        void onFinished(int resultCode);
    }
	/**
	 * Returns installed packages minus this app and minus those the "super" filter marks 1. A
	 * "super" value of 3 keeps a package without further checks; any other package is dropped if
	 * getFilterFlag with type 2 returns 1. A null installed list yields an empty list.
	 */
	public final List<String> getInstalledApps() {
		List<String> installedPackageList = TrashClearUtils
				.getInstalledAppList(mContext);
		if (installedPackageList == null) {
			return new ArrayList<String>(1);
		}
		String myPackageName = mContext.getPackageName();
		List<String> filterPkgList = new ArrayList<String>();

		for (String pkg : installedPackageList) {
			if (pkg.equals(myPackageName)) {
				continue;
			}
			if (mProcessClearConfig.querySystemFilter("super", pkg) == 1) {
				continue;
			} else if (mProcessClearConfig.querySystemFilter("super", pkg) == 3) {
				filterPkgList.add(pkg);
			} else {
				int filterResult = mScanFilter.getFilterFlag(pkg, 2);
				if (1 == filterResult) {
					continue;
				}
				filterPkgList.add(pkg);
			}
		}
		return filterPkgList;
	}

	/**
	 * Marks the cache stale and stamps the kill time before clearing. onFinished(0) is skipped
	 * after a cancel because doClearList has already reported 1.
	 */
	private void clearPackageList(final ClearContext clearContext,
			final IInnerClearCallback callback) {
		mIsCacheInvalid = true;
		callback.onStart();
		mLastKillProcessTime = SystemClock.elapsedRealtime();
		doClearList(clearContext, callback);
		if (!clearContext.cancelled) {
			callback.onFinished(0);
		}
		
	}

	/**
	 * Queues the cached entry for each requested name and skips AIDL caller packages. Names absent
	 * from the cache are queued as bare records with only packageName set. An exception stops the
	 * loop and returns what was queued so far; null or empty input gives an empty queue.
	 */
	private LinkedBlockingQueue<AppPackageInfo> makeClearList(List<String> pkgList) {
		boolean bFound = false;
		List<AppPackageInfo> aList = mRunningPackageListCache.get();
		LinkedBlockingQueue<AppPackageInfo> clearQueue = 
				new LinkedBlockingQueue<AppPackageInfo>();
		if (pkgList != null && pkgList.size() > 0) {
			try {
				for (String pkg : pkgList) {
					if (mScanFilter.isAIDLCallerPkg(pkg)) {
						continue;
					}
					
					// 将全匹配的应用加入清理队列
					bFound = false;
					if (aList != null) {
						for (AppPackageInfo p : aList) {
							if (pkg.equals(p.packageName)) {
								bFound = true;
								clearQueue.put(p);
								break;
							}
						}
					}
					if (!bFound) { // 未扫描到的应用则新建一个对象放入清理列表
						AppPackageInfo pt = new AppPackageInfo();
						pt.packageName = pkg;
						clearQueue.put(pt);
						continue;
					}
				}
			} catch (Exception e) {
			}
		}
		return clearQueue;
	}

	/**
	 * Per-clear state shared by clearPackageList and doClearList; memoryFreed and dealedCount are
	 * filled only when the queue is drained without cancel.
	 */
	private class ClearContext {
		int type;
		int memoryFreed;
		int dealedCount;

		boolean isRootClear;
		boolean quickClear;
		boolean cancelled;
		LinkedBlockingQueue<AppPackageInfo> clearQueue;
	}

	/**
	 * Drains the queue one package at a time and checks for cancel before each. While running
	 * tasks can be read, the foreground task's top package is not killed. The same holds for the
	 * foreground task's base package and, for clear type 8, the second task's top package, both
	 * captured on the first package. Whitelisted packages are marked and counted but not killed.
	 */
	private void doClearList(final ClearContext clearContext,
			final IInnerClearCallback callback) {

		mIsCancelled = false;
		int totalPkgCount = clearContext.clearQueue.size();
		int dealedCount = 0;
		int memoryFreed = 0;

		String topApp = null;
		String lastTopApp = null;
		String lastCurrentApp = null;

		refreshWhiteList();
		while (!clearContext.clearQueue.isEmpty()) {

			try {
				if (mIsCancelled) {
					if (callback != null) {
						// clearPackageList does not call onFinished(0) after this return.
						callback.onFinished(1);
					}
					clearContext.cancelled = true;
					clearContext.clearQueue.clear();
					return;
				}
				++dealedCount;
				AppPackageInfo pkg = clearContext.clearQueue.take();

				boolean shouldClearThis = false;
				List<RunningTaskInfo> taskList = null;
				try {
					// A failure here is swallowed and treated like an empty list, which makes the
					// current package clearable.
					taskList = mActivityManager.getRunningTasks(2);
				} catch (Exception e) {
				}

				if (taskList != null && taskList.size() > 0) {
					RunningTaskInfo rti = taskList.get(0);
					topApp = rti.topActivity.getPackageName();
					// 第一次时记录前台任务的背景应用，以及第二个任务的应用
					if (dealedCount == 1) {
						// Captured once, from the first package's snapshot, and reused for the
						// rest of the queue. A base package equal to the top package is dropped
						// because the top check already covers it.
						lastCurrentApp = rti.baseActivity.getPackageName();
						if (topApp.equals(lastCurrentApp)) {
							lastCurrentApp = null;
						}
						if (8 == clearContext.type) {
							if (1 < taskList.size()) {
								lastTopApp = taskList.get(1).topActivity
										.getPackageName();
							}
						}
					}
					// 正在活动的应用不清理
					if (topApp.equals(pkg.packageName)
							|| (lastCurrentApp != null && lastCurrentApp
									.equals(pkg.packageName))) {
					} else if (lastTopApp != null
							&& lastTopApp.equals(pkg.packageName)) {
					} else {
						shouldClearThis = true;
					}
				} else {
					shouldClearThis = true;
				}
				if (shouldClearThis) {
					// Status 2 and the memory total are recorded before the whitelist check.
					// Whitelisted packages therefore count toward memoryFreed and drop out of
					// getRunningAppPackageList, but get no progress callback.
					pkg.status = 2;
					memoryFreed += pkg.usedMemory;
					// 如果在白名单中就不进行kill(清理)
					if (!isInWhiteList(pkg.packageName)) {
						mKiller.kill(pkg);
						if (callback != null) {
							callback.onProgress(dealedCount, totalPkgCount,
									pkg.packageName, pkg.usedMemory);
						}
					} else {
						continue;
					}
				}
			} catch (InterruptedException e) {
				continue;
			}
		}

		// Integer division truncates; for example, a total of 5000 becomes 4.
		clearContext.memoryFreed = memoryFreed / 1024;
		clearContext.dealedCount = dealedCount;
	}

	/**
	 * Fills usedMemory only when it is zero or negative, by summing per-pid readings; entries that
	 * already carry a value keep it. pids must be non-null for the loop.
	 */
	public void updateMemoryInfo(AppPackageInfo aInfo) {
		if (aInfo.usedMemory <= 0) {
			int totalMemory = 0;
			int[] pids = aInfo.pids;
			for (int pid : pids) {
				totalMemory += getProcessMemory(pid, aInfo.packageName);
			}
			aInfo.usedMemory = totalMemory;
		}
	}

	// 取pid内存
	private final int getProcessMemory(int pid, String pkg) {
		// A reading of -1 from MemoryUtils counts as 0. For ClearSDKEnv.PKGNAME_MOBILESAFE the
		// value is halved by a right shift, so 10241 becomes 5120.
		int memSize = MemoryUtils.getInstance(mContext).getProcessMemory(pid,
				pkg);
		if (memSize == -1) {
			memSize = 0;
		}
		if (ClearSDKEnv.PKGNAME_MOBILESAFE.equals(pkg)) {
			memSize = memSize >> 1;
		}
		return memSize;
	}

	/**
	 * The cache is usable only if no clear has run since the last full scan and the shared config
	 * is not marked dirty.
	 */
	private boolean isCacheValid() {
		boolean dataDirty = ProcessClearConfig.getInstance(mContext)
				.isDataDirty();
		return !(mIsCacheInvalid || dataDirty);
	}

	private void resetCacheValid() {
		ProcessClearConfig config = ProcessClearConfig.getInstance(mContext);
		if (config.isDataDirty()) {
			config.resetDataDirty();
		}
	}

	/****************************************************************
	 * 
	 * 白名单相关process
	 * 
	 ****************************************************************/

	private void refreshWhiteList() {
		// Rebuilt from scratch on every call, so entries removed from the user whitelist stop
		// protecting packages.
		mWhiteList.clear();
		List<WhitelistInfo> list = mUserBWList.getWhitelist();
		for (WhitelistInfo info : list) {
			mWhiteList.add(info.packageName);
		}
	}

	private boolean isInWhiteList(String pkg) {
		return mWhiteList.contains(pkg);
	}

	/**
	 * Several packages can share one uid, and the uid counts as whitelisted if any of them is. A
	 * null package list means not whitelisted.
	 */
	private boolean isInWhiteList(final int uid) {
		String[] pkgList = UidUtils.getPkgByUid(mContext, uid);
		if (pkgList != null) {
			for (String pkg : pkgList) {
				if (isInWhiteList(pkg)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches the caller's pid strings against live processes by decimal text. A pid that is not
	 * currently running stays in the list and is still passed to killProc.
	 */
	private void filterWhitePids(Context ctx, List<String> pids) {
		List<RunningAppProcessInfo> list = ProcessHelper
				.getRunningAppProcesses(ctx);
		if (list != null) {
			for (RunningAppProcessInfo info : list) {
				String pid = String.valueOf(info.pid);
				if (pids.contains(pid) && isInWhiteList(info.uid)) {
					pids.remove(pid);
				}
			}
		}
	}
	/**
	 * All access is synchronized. set and get copy the list itself, so no caller holds the live
	 * list, and clear empties it in place.
	 */
	private class PackageInfoCache {
		private ArrayList<AppPackageInfo> mListCache = new ArrayList<AppPackageInfo>(
				0);

		synchronized void set(ArrayList<AppPackageInfo> list) {
			mListCache = new ArrayList<AppPackageInfo>(list);
		}

		synchronized ArrayList<AppPackageInfo> get() {
			return new ArrayList<AppPackageInfo>(mListCache);
		}

		synchronized void clear() {
			mListCache.clear();
		}
	}

	/**
	 * onFinished receives 0 after a completed or cached scan, and -1 when the process list is null
	 * or the scan throws.
	 */
	public interface IInnerScanCallback {
		void onStart();

		void onProgress(int progress, int max, String name);

		void onFoundItem(AppPackageInfo item);

		void onFinished(int resultCode);
	}

	/**
	 * Routes scan events to the callback: posted to the Handler's thread when one is given,
	 * otherwise called directly on the scanning thread. Posted events keep their order because
	 * they share one Handler queue. A null callback turns every report into a no-op, apart from
	 * the description lookup in reportScanResult.
	 */
	public class ScanCallbackCaller {
		private final IInnerScanCallback mCallback;
		private final Handler mHandler;

		public ScanCallbackCaller(Handler handler, IInnerScanCallback cb) {
			mHandler = handler;
			mCallback = cb;
		}

		private final void reportScanStart() {
			if (mCallback != null) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mCallback.onStart();
						}
					});
				} else {
					mCallback.onStart();
				}
			}
		}

		private final void reportScanProgress(final int progress,
				final int max, final String name) {
			if (mCallback != null) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mCallback.onProgress(progress, max, name);
						}
					});
				} else {
					mCallback.onProgress(progress, max, name);
				}
			}
		}

		/**
		 * Description strings are written into the bundle on the scanning thread before the item
		 * is dispatched, so the callback always sees them.
		 */
		private final void reportScanResult(final AppPackageInfo packageInfo) {
			ProcessDescConfig processDescConfig = ProcessDescConfig
					.getsInstance(mContext);
			ProcessDescConfig.ProcessDescItem processDescItem = processDescConfig
					.getProcessDesc(packageInfo.packageName);
			if (processDescItem != null) {
				packageInfo.bundle.putString("majorDesc", processDescItem.getMajorDesc());
				packageInfo.bundle.putString("minorDesc", processDescItem.getMinorDesc());
				packageInfo.bundle.putString("remarks", 
						processDescItem.getRemarks(mContext));
			}
			if (mCallback != null) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mCallback.onFoundItem(packageInfo);
						}
					});
				} else {
					mCallback.onFoundItem(packageInfo);
				}
			}
		}

		private final void reportScanFinished(final int resultCode) {
			if (mCallback != null) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mCallback.onFinished(resultCode);
						}
					});
				} else {
					mCallback.onFinished(resultCode);
				}
			}
		}
	}
}
