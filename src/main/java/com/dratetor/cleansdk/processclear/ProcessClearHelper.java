/*
 * Wraps an IProcessCleaner for a UI. It runs a scan and keeps the found items as AppPackageInfo
 * objects, selected ones first and then by memory. It lets the UI toggle and whitelist them, turns
 * them into TrashInfo rows, and clears the selected ones. The engine reports through two private
 * adapters that update this object's state (the item list, isScanFinished, isClearFinished) and
 * pass events on to the listeners given to setCallback. Selection lives in each item's bundle
 * under "ui_select", and memory is held in KB and multiplied by 1024 wherever bytes are reported.
 * The list is assigned only when a scan finishes, so clear, the summary and tranToTrashList see
 * items only after that.
 */
package com.dratetor.cleansdk.processclear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.dratetor.cleansdk.ResultSummaryInfo;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.sdk.utils.SharedPrefUtils;
import com.dratetor.cleansdk.sdk.utils.SystemUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessClearHelper {

	private static final String TAG = ProcessClearHelper.class.getSimpleName();

	private static final String LAST_CLEAR_TIME = "last_clear_time";

	private Context mContext;
	private final IProcessCleaner mProcessCleaner;
	/**
	 * Null until the first scan finishes; clear and addWhiteList replace it with a new list
	 * instead of editing it, so a list returned earlier by getScanResultList keeps its old
	 * contents.
	 */
	private List<AppPackageInfo> mAppPackageInfoList;

	private ICallbackScan2 mScanCallback;

	private ICallbackClear mClearCallback;

	private IWhitelist mWhiteBlacList = null;

	private PackageManager mPm;

	/**
	 * When true, items with clearablePids are cleared by pid and the scan splits them into a
	 * process row and an app row; otherwise clearing goes by package name.
	 */
	private boolean hasSystemPermission;

	private boolean isScanFinished;
	private boolean isClearFinished = true;
	/**
	 * How many clear calls (0, 1 or 2) have yet to report onFinished; the clear adapter passes
	 * onFinished on only once this reaches zero.
	 */
	private final AtomicInteger mPendingClears = new AtomicInteger();

	/**
	 * Chooses the cleaner implementation and initialises it at once; the context must be non-null,
	 * since getPackageManager is called on it straight away.
	 */
	public ProcessClearHelper(Context context) {
		super();
		this.mContext = context;
		this.mPm = mContext.getPackageManager();
		mProcessCleaner = ClearSDKUtils.getProcessCleanerImpl(context);
		mProcessCleaner.init(mContext);
		hasSystemPermission = ClearSDKUtils.hasSystemPermission(mContext);
	}

	public void setCallback(ICallbackScan2 scanCallback,
			ICallbackClear clearCallback) {
		mScanCallback = scanCallback;
		mClearCallback = clearCallback;
	}

	/**
	 * Results come back through mScanCallbackSDK, which builds the new list and sets
	 * isScanFinished again when the engine finishes.
	 */
	public void scan() {
		isScanFinished = false;
		mProcessCleaner.scan(ProcessClearEnv.PROCESS_CLEAR_TYPE_NORMAL, mScanCallbackSDK);
	}

	/**
	 * 清理用户选择的
	 */
	public void clear() {
		// Does nothing until a scan has finished and set the list.
		if (mAppPackageInfoList != null) {
			isClearFinished = false;
			// Stored before the engine calls, so isJustClear reports true for the next 30 seconds.
			SharedPrefUtils.setLong(mContext, LAST_CLEAR_TIME
					, System.currentTimeMillis());
			ArrayList<AppPackageInfo> oldList = new ArrayList<AppPackageInfo>(
					mAppPackageInfoList);

			ArrayList<AppPackageInfo> result = new ArrayList<AppPackageInfo>();
			ArrayList<String> pkgList = new ArrayList<String>();
			ArrayList<String> pidList = new ArrayList<String>();

			for (AppPackageInfo appInfo : oldList) {
				final boolean isSelected = (appInfo.bundle != null && appInfo.bundle
						.getBoolean("ui_select"));
				if (isSelected) {
					// Example: a selected item with pids {1201, 1305} under system permission adds
					// "1201" and "1305" to pidList; without the permission or without pids, its
					// package name goes to pkgList instead.
					if (hasSystemPermission
							&& appInfo.clearablePids != null
							&& appInfo.clearablePids.length > 0
							) {
						int[] pids = appInfo.clearablePids;
						for (int pid : pids) {
							pidList.add(Integer.toString(pid));
						}
					} else {
						pkgList.add(appInfo.packageName);
					}
				} else {
					// Unselected items become the new list, so cleared items leave the UI at once,
					// before the engine reports back.
					result.add(appInfo);
				}
			}

			// Set before either clear call, so an onFinished that comes back during the call still
			// sees the full count; with both lists non-empty it is 2 and only the second
			// onFinished reaches the listener. With nothing selected it is 0, no clear runs and
			// the listener gets no callback.
			mPendingClears.set((pidList.size() > 0 ? 1 : 0) + (pkgList.size() > 0 ? 1 : 0));
			if (mPendingClears.get() == 0) {
				isClearFinished = true;
			}
			if (pidList.size() > 0) {
				mProcessCleaner.clearByPid(pidList, ProcessClearEnv.PROCESS_CLEAR_TYPE_NORMAL,
						mClearCallbackSDK);
			}
			if (pkgList.size() > 0) {
				mProcessCleaner.clearByPkg(pkgList,
						ProcessClearEnv.PROCESS_CLEAR_TYPE_NORMAL, mClearCallbackSDK);
			}
			mAppPackageInfoList = result;
		}
	}

	public void destroy() {

		mProcessCleaner.destroy();
	}

	public List<AppPackageInfo> getScanResultList() {
		return mAppPackageInfoList;
	}

	/**
	 * Uses the same "ui_select" test as clear; gives an empty list before a scan.
	 */
	public List<AppPackageInfo> getSelectedList() {
		ArrayList<AppPackageInfo> result = new ArrayList<AppPackageInfo>();
		if (mAppPackageInfoList == null) {
			return result;
		}
		for (AppPackageInfo appInfo : mAppPackageInfoList) {
			final boolean isSelected = (appInfo.bundle != null && appInfo.bundle
					.getBoolean("ui_select"));
			if (isSelected) {
				result.add(appInfo);
			}
		}
		return result;
	}

	/**
	 * Counts all items and the selected ones and sums their usedMemory; e.g. items of 300 and 200
	 * KB with only the first selected give count 2, size 512000, selectedCount 1 and selectedSize
	 * 307200 bytes.
	 */
	public ResultSummaryInfo getResultSummaryInfo() {
		ResultSummaryInfo info = new ResultSummaryInfo();

		if (mAppPackageInfoList != null) {
			for (AppPackageInfo appInfo : mAppPackageInfoList) {
				final boolean isSelected = (appInfo.bundle != null && appInfo.bundle
						.getBoolean("ui_select"));
				if (isSelected) {
					info.selectedCount++;
					info.selectedSize += appInfo.usedMemory;
				}
				info.count++;
				info.size += appInfo.usedMemory;
			}
		}

		// KB -> B
		info.selectedSize *= 1024L;
		info.size *= 1024L;

		return info;
	}

	/**
	 * Needs a finished scan, since the loop below reads the list. Creates the whitelist on first
	 * use and inserts the package; its flag is 1 only if the item was already
	 * USER_SELECT_DONT_KILL before this call, otherwise 0.
	 */
	public void addWhiteList(AppPackageInfo appPackageInfo) {
		if (mWhiteBlacList == null) {
			mWhiteBlacList = ClearSDKUtils.getWhitelistImpl(mContext);
			mWhiteBlacList
					.init(1);
		}
		WhitelistInfo info = new WhitelistInfo();

		info.packageName = appPackageInfo.packageName;

		info.flag = appPackageInfo.userSelection != ProcessClearEnv.USER_SELECT_DONT_KILL ? 0
				: 1;
		mWhiteBlacList.insert(info);

		// The save runs on a background thread; the insert is already in memory, so updating the
		// list below does not wait for the save.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {

				return mWhiteBlacList.save();
			}

		}.execute();
		appPackageInfo.userSelection = ProcessClearEnv.USER_SELECT_DONT_KILL;
		ArrayList<AppPackageInfo> removeList = new ArrayList<AppPackageInfo>();
		for (AppPackageInfo appInfo : mAppPackageInfoList) {
			// Keeps only items not marked DONT_KILL, so the item just whitelisted, and any marked
			// before, leave the list.
			if (appInfo.userSelection != ProcessClearEnv.USER_SELECT_DONT_KILL) {
				removeList.add(appInfo);
			}
		}
		mAppPackageInfoList = removeList;
	}

	/**
	 * Flips "ui_select" on the AppPackageInfo that tranToTrashInfo stored under "processInfo", so
	 * later clear, getSelectedList and summary calls see the change.
	 */
	public void onCheckedChanged(TrashInfo info) {
		Parcelable p = info.bundle.getParcelable("processInfo");
		AppPackageInfo processInfo = (AppPackageInfo) p;
		if (processInfo != null) {
			boolean isUiSelect = processInfo.bundle.getBoolean("ui_select");
			processInfo.bundle.putBoolean("ui_select", !isUiSelect);
		}

	}

	/**
	 * Rows follow the list's current order, which after a scan is selected items first; gives an
	 * empty list before a scan.
	 */
	public List<TrashInfo> tranToTrashList() {
		List<TrashInfo> result;
		if (mAppPackageInfoList == null) {
			result = new ArrayList<TrashInfo>(2);
		} else {

			ArrayList<AppPackageInfo> oldList = new ArrayList<AppPackageInfo>(
					mAppPackageInfoList);

			result = new ArrayList<TrashInfo>(oldList.size());
			for (AppPackageInfo appInfo : oldList) {
				result.add(tranToTrashInfo(appInfo));
			}
		}
		return result;
	}

	private TrashInfo tranToTrashInfo(AppPackageInfo appInfo) {
		TrashInfo info = new TrashInfo();

		info.type = 31;
		info.packageName = appInfo.packageName;
		info.desc = SystemUtils.getAppName(appInfo.packageName, mPm);
		info.clearType = appInfo.getClearType();
		info.dataType = appInfo.flag;
		// usedMemory is in KB, so 300 becomes 307200 bytes.
		info.size = appInfo.usedMemory * 1024;
		if (appInfo.clearablePids != null && appInfo.clearablePids.length > 0) {
			ArrayList<String> data = new ArrayList<String>(4);
			int[] pids = appInfo.clearablePids;
			for (int pid : pids) {
				data.add(String.valueOf(pid));
			}
			info.clearAdvice = "cache";
		}
		int killFlag = appInfo.bundle.getInt(ProcessClearEnv.EX_KILL_FLAG, 0);
		if (killFlag != 0) {
			info.bundle.putInt(ProcessClearEnv.EX_KILL_FLAG, killFlag);
		}
		// The row keeps the item itself, which onCheckedChanged reads back to toggle the
		// selection.
		info.bundle.putParcelable("processInfo", appInfo);
		info.isSelected = appInfo.bundle != null ? appInfo.bundle
				.getBoolean("ui_select") : false;
		return info;
	}

	/**
	 * 取消扫描
	 */
	public void cancelScan() {
		mProcessCleaner.cancelScan();
	}

	/**
	 * 取消清理
	 */
	public void cancelClear() {
		mProcessCleaner.cancelClear();
	}
	
	/**
	 * Example: a clear stored at time t and checked at t plus 29 s gives true; with nothing
	 * stored, the default 0 makes it false.
	 */
	public static boolean isJustClear(Context c) {
		long lastClear = SharedPrefUtils.getLong(c , LAST_CLEAR_TIME, 0);
		return System.currentTimeMillis() - lastClear < 30000;
	}

	public boolean isScanFinished() {
		return isScanFinished;
	}

	public boolean isClearFinished() {
		return isClearFinished;
	}

	/**
	 * 扫描的回调接口， 注：入参的put、get方法是给引擎内部调用，说明文档内部不会给出，同样不对外出接口
	 */
	private final ICallbackScan mScanCallbackSDK = new ICallbackScan() {
		// Created anew in onStart and merged in onFinished, so onStart must come before any
		// onFoundItem of the same scan.
		private List<AppPackageInfo> selectedList = null;
		private List<AppPackageInfo> unSelectedList = null;
		
		// Running byte totals of every added row and of the selected rows, sent with each
		// onFoundJunk.
		public long mTotalMem;
		public long mScanClearMem;
		
		/**
	     * 开始扫描
	     */
		@Override
	    public void onStart() {
			
			mTotalMem = 0;
			mScanClearMem = 0;
			selectedList = new ArrayList<AppPackageInfo>();
			unSelectedList = new ArrayList<AppPackageInfo>();
			
			if (mScanCallback != null) {
				mScanCallback.onStart();
			}
	    }
			
    	/**
         * 扫描进度
         */
    	@Override
        public void onProgress(int max, int current, String targetId) {
    		
    		// Passes the engine's first two numbers on in the same order; the package name is not
    		// passed on.
    		if (mScanCallback != null) {
    			mScanCallback.onProgressUpdate(max, current);
    		}
        }

        /**
         * 扫描到一个可清理项
         * @param item 可清理项
         */
		@Override
        public void onFoundItem(AppPackageInfo item) {
    		
    		// CLEAR_TYPE_KEEP items on the user or super whitelist are dropped before any row is
    		// made.
    		if (item.getClearType() == ProcessClearEnv.CLEAR_TYPE_KEEP) {
				if (item.flag == ProcessClearEnv.FLAG_USER_WHITE
						|| item.flag == ProcessClearEnv.FLAG_SUPER_WHITE) {
					// 如果在保留进程，并且为用户白名单或超级白名单，不显示
					
					return;
				}
			}
    		
    		// Three cases: a default-hidden item shows only its clearable-process part, and only
    		// with system permission. A visible item with system permission and clearable
    		// processes becomes two rows. Any other item is added as one row with its default
    		// choice.
    		ProcessClearUtils.ProcessUiItem processUiItem = ProcessClearUtils.getUiFlagsFromData(item);
    		if (processUiItem.mDefaultHiden) {
    			if (hasSystemPermission) {
    				if (processUiItem.mHasClearProc) {
        				AppPackageInfo processInfo = ProcessClearUtils.cloneAppPackageInfo(item);
        				processInfo.usedMemory = item.clearMemory;
        				if (processInfo != null) {
        					add(processInfo, true, true);
        				}
        			}
    			}
			} else {
				// 如果有系统权限
				if (hasSystemPermission && processUiItem.mHasClearProc) {
					// 1.添加进程
					AppPackageInfo procInfo = ProcessClearUtils.cloneAppPackageInfo(item);
					procInfo.usedMemory = item.clearMemory;
					add(procInfo, true, true);

					// 2.添加应用
					AppPackageInfo processInfo = ProcessClearUtils.cloneAppPackageInfo(item);
					// Example: usedMemory 500 and clearMemory 120 give a selected process row of
					// 120 KB and an app row of 380 KB, so the two rows add up to the item's total.
					processInfo.usedMemory = item.usedMemory - procInfo.usedMemory;
					add(processInfo, processUiItem.mDefaultChoosen, false);
				} else {
					// 添加进程对应的app
					add(item, processUiItem.mDefaultChoosen, false);
				}
			}
        }
		
		/**
		 * 直接添加进列表
		 * @param processInfo 待添加项
		 * @param isSelect 是否默认选中
		 * @param isProc 是否为进程项
		 */
		private void add(AppPackageInfo processInfo, boolean isSelect, boolean isProc) {
			// With a null bundle the item carries no "ui_select" flag, so clear, getSelectedList
			// and the summary treat it as unselected.
			if (processInfo.bundle != null) {
				processInfo.bundle.putBoolean("ui_select", isSelect);
			}
			if (isProc && processInfo.bundle != null) {
				processInfo.bundle.putBoolean("ui_proc", isProc);
			}
			
			processInfo.initSelected();
			
			// KB to bytes; mScanClearMem grows only for selected rows, mTotalMem for every row.
			final long clearMem = processInfo.usedMemory * 1024;
			if (isSelect) {
				selectedList.add(processInfo);
				
				mScanClearMem += clearMem;
			} else {
				unSelectedList.add(processInfo);
			}
			
			mTotalMem += clearMem;

			if (mScanCallback != null) {
				mScanCallback.onFoundJunk(mTotalMem, mScanClearMem, processInfo);
			}
		}

    	/**
         * 扫描结束
         */
		@Override
        public void onFinished(int result) {
			// Each group is sorted by usedMemory, largest first, then selected rows go before
			// unselected ones; e.g. selected 50 and 200 with unselected 300 give the order 200,
			// 50, 300.
			sortList(selectedList);
			sortList(unSelectedList);
			ArrayList<AppPackageInfo> infoList = new ArrayList<AppPackageInfo>(selectedList.size() + unSelectedList.size());
			infoList.addAll(selectedList);
			infoList.addAll(unSelectedList);
			mAppPackageInfoList = infoList;
			if (selectedList != null) {
				selectedList.clear();
				selectedList = null;
			}
			if (unSelectedList != null) {
				unSelectedList.clear();
				unSelectedList = null;
			}
			
			// Set before notifying, so the listener's onFinished already sees isScanFinished as
			// true.
			isScanFinished = true;
			if (mScanCallback != null) {
				mScanCallback.onFinished(result);
			}
        }
    };
	
	/**
	 * 清理的回调接口
	 */
	private final ICallbackClear mClearCallbackSDK = new ICallbackClear() {
		
		/**
		 * 开始清理
		 */
		@Override
		public void onStart() {
			if (mClearCallback != null) {
				mClearCallback.onStart();
			}
		}
		
		/**
		 * 清理进度回调, 在销毁进程前回调
		 * @param progress 当前进度
		 * @param max 最大进度值
		 * @param pkgName 进程关联包名
		 * @param pid 进程ID
		 * @param procName 进程名称
		 */
		@Override
		public void onProgress(int progress, int max, String pkgName, int pid,
				String procName) {
			if (mClearCallback != null) {
				mClearCallback.onProgress(progress, max, pkgName, pid, procName);
			}
		}

		/**
		 * 清理结束
		 * @param result 结果
		 */
		@Override
		public void onFinished(int result) {
			// Each clear call ends with one onFinished; only the call that brings the count to
			// zero or below sets isClearFinished and reaches the listener, with its own result
			// code.
			if (mPendingClears.decrementAndGet() > 0) {
				return;
			}
			isClearFinished = true;
			if (mClearCallback != null) {
				mClearCallback.onFinished(result);
			}
		}
	};
	
	/**
	 * 按内存大小降序从大到小排序
	 * @param list 待排序列表
	 */
	private void sortList(List<AppPackageInfo> list) {
		// Puts the larger usedMemory first; equal values keep their order, since Collections.sort
		// is stable.
		Collections.sort(list, new Comparator<AppPackageInfo>() {

			@Override
			public int compare(AppPackageInfo arg0, AppPackageInfo arg1) {
				int result = 0;
				if (arg0.usedMemory > arg1.usedMemory) {
					result = -1;
				} else if (arg0.usedMemory < arg1.usedMemory) {
					result = 1;
				} else {
					result = 0;
				}
				return result;
			}
		});
	}
}
