/*
 * Runs a trash scan-and-clean screen. It drives a clear helper obtained for the given source,
 * turns the helper's scan and clear callbacks into view updates, and tracks what the user has
 * selected. Scan callbacks post message codes to a handler that holds the presenter weakly and
 * drops messages after destroy, so view work runs on the looper of the thread that built the
 * presenter. The constructor registers callbacks and posts an init message; initData then either
 * shows cached results or starts a scan. The source value (3 or 2) picks the title, data type,
 * category list and whether an empty result closes the screen.
 */
package com.syrenor.calendar.clean.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.impl.trashclear.FastClearHelper;
import com.syrenor.calendar.clean.trashclear.TrashClearCallbackHelper;
import com.syrenor.calendar.clean.trashclear.TrashClearHelper;
import com.syrenor.calendar.clean.trashclear.view.ITrashClearView;
import com.syrenor.calendar.clean.utils.SysOptUtils;
import com.dratetor.cleansdk.ResultSummaryInfo;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrashClearPresenter implements ITrashClearPresenter {
	
	/**
	 * Used as the owner key both when the helper is obtained and when it is released in destroy,
	 * so the two must match.
	 */
	public static String TAG = "TrashClearPresenter";
	private static final boolean DEBUG = false;

	/**
	 * Message codes handled by UIHandler. Callbacks remove a pending code before posting it again,
	 * so a burst of updates collapses into one queued message.
	 */
	private static final int MSG_SCAN_START = 1;
	private static final int MSG_SCAN_FINISH = 2;
	private static final int MSG_UPDATE_SCAN_NUM = 3;
	private static final int MSG_UPDATE_SCAN_PROGRESS = 4;
	private static final int MSG_INIT_DATA = 6;
	private static final int MSG_SHOW_SCAN_MAX_NUM = 7;
	/**
	 * Static, so it is shared across presenter instances in the process. Once any scan finishes, a
	 * later source-3 presenter may reuse finished results in loadData instead of rescanning.
	 */
	public static boolean isUsePhoneClearData = false;
	private UIHandler mUIHandler;

	// 销毁标识，置位后UIHandler不再处理消息
	private boolean isDestroy;

	/**
	 * Holds the presenter through a weak reference so that queued or delayed messages do not keep
	 * it alive. It also returns early once destroy has set isDestroy.
	 */
	private static class UIHandler extends Handler {
		private final WeakReference<TrashClearPresenter> mOuter;

		UIHandler(TrashClearPresenter outer) {
			mOuter = new WeakReference<TrashClearPresenter>(outer);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TrashClearPresenter outer = mOuter.get();
			if (outer == null) {
				return;
			}
			if (outer.isDestroy) {
				return;
			}
			switch (msg.what) {
			case MSG_INIT_DATA:
				// 初始化数据
				outer.initData();
				break;
			case MSG_SCAN_START:
				outer.showScaningView();
				break;
			case MSG_SCAN_FINISH:
				outer.showScannedView();
				break;
			case MSG_UPDATE_SCAN_NUM:
				outer.updateScanNumber();
				break;
			case MSG_UPDATE_SCAN_PROGRESS:
				outer.updateScanProgress();
				break;
			case MSG_SHOW_SCAN_MAX_NUM:
				outer.showScanMaxNumber();
			default:
				break;
			}
		}
	}

	// 回调
	private final TrashClearCallbackHelper.TrashScanCallback mScanCallback = new TrashClearCallbackHelper.TrashScanCallback() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish(boolean isCoolDown) {
			// Shows the final number at once and the scanned view 300 ms later, so the final total
			// is visible briefly before the result screen replaces it.
			isUsePhoneClearData = true;
			PluginLocalBroadcastManager.sendBroadcast(PluginLocalBroadcastManager.getInstance(mContext), new Intent("phone_clear_scan_end"));
			mScanStart = false;
			mUIHandler.removeMessages(MSG_SHOW_SCAN_MAX_NUM);
			mUIHandler.sendEmptyMessage(MSG_SHOW_SCAN_MAX_NUM);
			mUIHandler.removeMessages(MSG_SCAN_FINISH);
			mUIHandler.sendEmptyMessageDelayed(MSG_SCAN_FINISH, 300);
		}

		@Override
		public void onDataUpdate(int totalTrashCount, long totalScanSize, long totalReadedSize) {
			// Updates are accepted only when the first argument is exactly 1. Any other value is
			// ignored and leaves the sizes unchanged.
			if (1 != totalTrashCount) {
				return;
			}
			mScanTotalSize = totalScanSize;
			mScanTotalCheckedSize = totalReadedSize;
			// Only the first accepted update starts the number animation. The mScanStart guard
			// stops a second self-rescheduling loop from starting, because updateScanNumber keeps
			// posting itself while the flag stays true.
			if (!mScanStart) {
				mScanStart = true;
				if (mUIHandler != null) {
					mUIHandler.removeMessages(MSG_UPDATE_SCAN_NUM);
					mUIHandler.sendEmptyMessage(MSG_UPDATE_SCAN_NUM);
				}
			}
		}

		@Override
		public void onProgressUpdate(int current, int total) {
			// Converts the counts to a percentage, for example current 30 of total 120 gives 25.
			// The view is only refreshed once the value exceeds 1.
			mRealProgress = (int) (current * 1.0f / (total * 1.0f) * 100.0f);
			if (mRealProgress > 1) {
				if (mUIHandler != null) {
					mUIHandler.removeMessages(MSG_UPDATE_SCAN_PROGRESS);
					mUIHandler.sendEmptyMessage(MSG_UPDATE_SCAN_PROGRESS);
				}
			}
		}
	};

	// 回调
	private final TrashClearCallbackHelper.TrashClearCallback mClearCallback = new TrashClearCallbackHelper.TrashClearCallback() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish(boolean isCoolDown) {
			showClearFinish();
		}
	};

	// 回调
	private final TrashClearCallbackHelper.TrashClearExpandCallback mTrashClearCallback = new TrashClearCallbackHelper.TrashClearExpandCallback() {
		@Override
		public void onDataChanged() {
		}

	};

	private ITrashClearView mITrashClearView;
	private TrashClearHelper mOptiOneKeyHelper;
	private Context mContext;

	private long mScanShowNumber;

	private long mScanTotalCheckedSize;
	private long mScanTotalSize;
	private boolean mIsScanCanceled = false;
	private int mFromWhere = 3;
	private int mCombineCategoryType = 0;
	private int mDataType = 13;
	private boolean mScanStart = false;
	private boolean mHasRequestBefore = false;
	/**
	 * getCategoryList returns this same list object, which is cleared and refilled in place, so
	 * holders of the reference see every rebuild.
	 */
	private List<TrashCategory> mCategoryList = new ArrayList<TrashCategory>();
	private String mTitle = "";
	private int mRealProgress;
	/**
	 * Fetched once on the first scan view and then cycled through by getScanPath.
	 */
	private List<String> mScanPathList;
	private int mIndexScanPath = 0;
	private long mOneKeySize;

	/**
	 * 最近一次选中的清理大小（没有选中大小时为选中的数量）
	 */
	private long mLastCheckdSize;
	/**
	 * Set from the summary size in onCheckedClickForDeepPage and passed to the clearing view, so
	 * it holds the value from the most recent selection refresh.
	 */
	private long totalSize;

	/**
	 * mFromWhere must be assigned before setTrashType and setTitle, because both switch on it. The
	 * init step is posted to the handler rather than called here, so initData runs on a later turn
	 * of the looper, after the constructor has returned.
	 */
	public TrashClearPresenter(Context context, ITrashClearView iTrashClearView, int fromWhere) {
		mContext = context.getApplicationContext();
		mFromWhere = fromWhere;
		mITrashClearView = iTrashClearView;
		setBusinessPageID();
		setTrashType();
		setTitle();
		mOptiOneKeyHelper = FastClearHelper.getClearHelper(mContext, mFromWhere, TAG);
		mOptiOneKeyHelper.registerCallback(mScanCallback, mClearCallback, mTrashClearCallback);
		mUIHandler = new UIHandler(TrashClearPresenter.this);
		mUIHandler.sendEmptyMessage(MSG_INIT_DATA);
	}

	private void setBusinessPageID() {
		switch (mFromWhere) {
		case 3:
			break;
		case 2:
			break;
		}
	}

	/**
	 * For any source other than 3 or 2, mTitle keeps its empty default and is still passed to the
	 * view.
	 */
	private void setTitle() {
		switch (mFromWhere) {
		case 3:
			mTitle = mContext.getString(R.string.sysclear_list_opt_trash_title);
			break;
		case 2:
			mTitle = mContext.getString(R.string.sysclear_trash_header_carefully_name);
			break;
		}
		mITrashClearView.setTitle(mTitle);
	}

	/**
	 * 初始化状态、带差异化的数据
	 */
	public void initData() { 
		mIsScanCanceled = mOptiOneKeyHelper.isScanCancelled();
		initBusinessData();
		loadData();
	}

	/**
	 * 初始化带差异化的数据
	 */
	private void initBusinessData() {
		

	}

	/**
	 * Sources other than 3 or 2 keep the field defaults of 0 and 13.
	 */
	private void setTrashType() {
		switch (mFromWhere) {
		case 3:
			mCombineCategoryType = 0;
			mDataType = 12;
			break;
		case 2:
			mCombineCategoryType = 0;
			mDataType = 13;
			break;
		}
	}

	/**
	 * 展示一键清理的大小,并返回一键清理部分的总大小<br>
	 * 
	 * @param types
	 *            输出：[0] 其余垃圾的大小，[1] 其余垃圾中选中的大小
	 */
	private long showOneKeySize(long[] types) {
		// The types entries are added to with +=, so callers must pass a zeroed array; both
		// callers pass a new long[2]. Only source 3 reads result info 3, sets mOneKeySize and
		// updates the view.
		long systemTrashSize = 0;
		if (mFromWhere == 3) {

			ResultSummaryInfo systemTrashResultInfo = mOptiOneKeyHelper.getResultInfo(3);
			mOneKeySize = systemTrashResultInfo.selectedSize;
			systemTrashSize = systemTrashResultInfo.size;

			// The rest is what the careful page (source 2) lists: the depth categories. For other
			// sources types stay 0 and 0 is returned.
			for (int type : new int[]{37, 35, 33, 34, 38}) {
				TrashCategory category = mOptiOneKeyHelper.getTrashClearCategory(13, type);
				if (category != null) {
					types[0] += category.size;
					types[1] += category.selectedSize;
				}
			}
			mITrashClearView.showOneKeySize(mOneKeySize, types);
		}
		return systemTrashSize;
	}

	@Override
	public boolean isTrashClearEmpty() {
		// Checks the summary for type 0, regardless of the combined type this presenter uses.
		return mOptiOneKeyHelper.getResultInfo(0).size == 0;
	}

	@Override
	public List<TrashCategory> getCategoryList() {
		return mCategoryList;
	}

	@Override
	public void cancelScan() {
		if (mOptiOneKeyHelper != null) {
			mOptiOneKeyHelper.cancelScan();
		}
	}

	@Override
	public void forceScan() {
		// Resets the counters and starts a scan only if the helper is not already scanning.
		showScaningView();
	}

	private void loadData() {
		switch (mFromWhere) {
		case 3:
			// Source 3 reuses results only when the task status is 0, the scan has finished and
			// some scan finished in this process. After a cancelled scan, results are reused only
			// if something in type 3 is still selected; otherwise a new scan starts.
			if (mOptiOneKeyHelper.getTaskStatus() == 0 && mOptiOneKeyHelper.isScanFinished() && isUsePhoneClearData) {
				if (mIsScanCanceled) {
					if (mOptiOneKeyHelper.getResultInfo(3).selectedSize > 0) {
						showScannedView();
					} else {
						showScaningView();
					}
				} else {
					showScannedView();
				}
			} else {
				showScaningView();
			}
			break;
		case 2:
			// Source 2 never starts a scan here. If no finished results exist, nothing is shown.
			if (mOptiOneKeyHelper.getTaskStatus() == 0 && mOptiOneKeyHelper.isScanFinished()) {
				showScannedView();
			}
			break;
		}
	}

	/**
	 * 重置数据
	 */
	private void resetData() {
		mScanTotalSize = 0;
		mScanTotalCheckedSize = 0;
		mScanShowNumber = 0;
		mRealProgress = 0;
		mScanStart = false;
		mLastCheckdSize = 0;
		mOneKeySize = 0;
		mCategoryList.clear();
	}

	/*
	 * 展示扫描中界面
	 */
	private void showScaningView() {
		// Counters are reset before the view switches, so the number animation and progress start
		// from zero, even when this attaches to a scan that is already running.
		resetData();
		if (mScanPathList == null) {
			mScanPathList = mOptiOneKeyHelper.getScanPathList();
		}
		mITrashClearView.showScanningView();
		if (!mOptiOneKeyHelper.isScanning()) {
			mOptiOneKeyHelper.scan();
		}
		if (mITrashClearView != null) {
			mITrashClearView.updateCheckedAndTotal(0, 0, getScanPath());
		}
	}

	private void setDeepCategoryList() {
		// The call order sets the display order. Categories that are null or have a count of 0 are
		// skipped.
		mCategoryList.clear();
		switch (mFromWhere) {
		case 3:
			addCategoryToList(mDataType, 32, mCategoryList,
					mContext.getString(R.string.sysclear_onekey_cache_title), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 36, mCategoryList,
					mContext.getString(R.string.sysclear_onekey_system_disk), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 33, mCategoryList,
					mContext.getString(R.string.sysclear_onekey_uninstall_title), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 323, mCategoryList,
					mContext.getString(R.string.sysclear_onekey_adv), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 31, mCategoryList,
					mContext.getString(R.string.sysclear_clearmemory_title), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 34, mCategoryList,
					mContext.getString(R.string.sysclear_onekey_apk_title), R.drawable.trash_clear_uselessbag_big_icon);
			break;
		case 2:
			addCategoryToList(mDataType, 37, mCategoryList,
					mContext.getString(R.string.sysclear_depth_cache_title), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 35, mCategoryList,
					mContext.getString(R.string.sysclear_onekey_bigfile_title), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 33, mCategoryList,
					mContext.getString(R.string.sysclear_depth_uninstall_title), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 34, mCategoryList,
					mContext.getString(R.string.sysclear_depth_apk_title), R.drawable.trash_clear_uselessbag_big_icon);
			addCategoryToList(mDataType, 38, mCategoryList,
					mContext.getString(R.string.sysclear_depth_app_data_title), R.drawable.trash_clear_uselessbag_big_icon);
			break;
		}
	}

	private void addCategoryToList(int trashType, int type, List<TrashCategory> list, String categoryName, int iconId) {
		// The category returned by the helper is changed in place: its desc and iconResId are
		// overwritten before it is added.
		TrashCategory category = mOptiOneKeyHelper.getTrashClearCategory(trashType, type);
		if (category != null && category.count > 0) {
			category.desc = categoryName;
			category.iconResId = iconId;
			list.add(category);
		}
	}

	// 更新展示扫描得数字
	private void updateScanNumber() {
		if (mOptiOneKeyHelper == null || !mOptiOneKeyHelper.isScanning()) {
			return;
		}
		// Moves the shown number one-twentieth of the way to the checked size every 100 ms. For
		// example, 2000 checked and 0 shown gives 100, then 195. Because of integer division, once
		// the gap is under 20 the step is 0 and the number stops moving.
		long diffSize = (mScanTotalCheckedSize - mScanShowNumber) / 20;
		mScanShowNumber += diffSize;
		if (mITrashClearView != null) {
			mITrashClearView.updateCheckedAndTotal(mScanShowNumber, mScanTotalSize, getScanPath());
		}
		if (mScanStart) {
			
			mUIHandler.sendEmptyMessageDelayed(MSG_UPDATE_SCAN_NUM, 100);
		}
	}

	// 更新完成后展示的真实扫描的总大小
	private void showScanMaxNumber() {
		// The shown total is the selected size, clamped at 0, plus the unselected part of category
		// 13/37. For example, selected 500 with a category of size 300 and 100 selected gives 700.
		ResultSummaryInfo result = mOptiOneKeyHelper.getResultInfo(mCombineCategoryType);
		long selectedSize = result.selectedSize;
		if (selectedSize <= 0) {
			selectedSize = 0;
		}
		// 加上深度缓存中未选中的大小
		TrashCategory category = mOptiOneKeyHelper.getTrashClearCategory(13, 37);
		long deepFileSize = 0;
		if (category != null) {
			deepFileSize = category.size - category.selectedSize;
		}
		mScanShowNumber = selectedSize + deepFileSize;
		if (mITrashClearView != null) {
			mITrashClearView.updateCheckedAndTotal(mScanShowNumber, mScanTotalSize, getScanPath());
		}
	}

	/**
	 * Each call returns the next path and advances the index, wrapping at the end. A list of three
	 * gives indexes 0, 1, 2, 0. An empty or unset list gives an empty string.
	 */
	private String getScanPath() {
		if (mScanPathList == null || mScanPathList.size() == 0) {
			return "";
		}
		if (mIndexScanPath >= mScanPathList.size()) {
			mIndexScanPath = 0;
		}
		String path = mScanPathList.get(mIndexScanPath);
		mIndexScanPath++;
		return path;
	}

	// 更新展示扫描得百分比
	private void updateScanProgress() {
		if (mOptiOneKeyHelper != null && mOptiOneKeyHelper.isScanning() && mITrashClearView != null) {
			mITrashClearView.updateScanProgress(mRealProgress);
		}
	}

	/**
	 * 当前没有可清理的项目时返回 true
	 * 
	 * @return
	 */
	private boolean isShowCleanPage() {
		if (mOptiOneKeyHelper == null) {
			return true;
		}
		ResultSummaryInfo result = mOptiOneKeyHelper.getResultInfo(mCombineCategoryType);
		if (result == null || result.count <= 0) {
			return true;
		}
		return false;
	}

	/*
	 * 展示扫描后界面
	 */
	private void showScannedView() {
		// The scan flags are cleared first so that any pending number animation stops rescheduling
		// itself.
		mIsScanCanceled = false;
		mScanStart = false;
		mITrashClearView.hideScanStopDialog();
		long[] types = new long[2];
		showOneKeySize(types);
		setDeepCategoryList();
		// 通过有没有可以用展示的item项目标记为有没有展示totallist
		if (mFromWhere == 3 && (isShowCleanPage() || (mCategoryList.size() == 0 && types[0] == 0))) {
			mITrashClearView.showScannedView(false);	
			mITrashClearView.finishActivity();
			
		} else {
			mITrashClearView.showScannedView(true);
			onCheckedClick();
		}
	}

	@Override
	public void clear() {
		switch (mFromWhere) {
		case 3:
		case 2:
			// Both sources take the selected count and size from the summary of the combined type.
			ResultSummaryInfo rsInfo = mOptiOneKeyHelper.getResultInfo(mCombineCategoryType);
			long count = rsInfo.selectedCount;
			long size = rsInfo.selectedSize;
			doClear(mCombineCategoryType, mDataType, count, size, mOptiOneKeyHelper.getClearList(mDataType, mCombineCategoryType));
			break;
		default:

			break;
		}
	}

	private void doClear(int combineCategoryType, int dataType, long count, long size, List<TrashInfo> trashInfoList) {
		// A negative count is treated as 0. A count of 0 only shows a toast and clears nothing.
		if (count <= 0) {
			count = 0;
		}
		if (count == 0) {
			mITrashClearView.showSensitiveToast(mContext.getResources().getString(R.string.sysclear_one_key_clear_process_toast));
		} else {
			HashMap<Integer, String> appsMap = mOptiOneKeyHelper.getClearTips(trashInfoList);
			// A non-empty tips map leads to a confirmation dialog, except for combined types 3 and
			// 4, which clear directly. The combined type set in this class is 0, so the dialog
			// appears whenever tips exist.
			if (!appsMap.isEmpty() && combineCategoryType != 3 && combineCategoryType != 4) {
				mITrashClearView.showClearDialog(trashInfoList, appsMap, size);
			} else {
				doRealClear(trashInfoList, size, (int) count);
			}
		}
	}

	@Override
	public void doRealClear(List<TrashInfo> trashInfoList, long clearSize, int count) {
		// totalSize comes from the last selection refresh, so onCheckedClick must have run since
		// the results last changed.
		mITrashClearView.showClearingView(trashInfoList, clearSize, totalSize, count);
		mOptiOneKeyHelper.clear(mCombineCategoryType, -1);
	}

	@Override
	public void onCheckedClick() {
		switch (mFromWhere) {
		case 3:
		case 2:
			onCheckedClickForDeepPage();
			break;
		}
	}

	private void onCheckedClickForCache(TrashCategory cateInfo) {

		if (cateInfo == null) {
			return;
		}
		long selectedSize = cateInfo.selectedSize;
		long selectedCount = cateInfo.selectedCount;
		String showText = "";
		if (selectedCount == 0 && selectedSize == 0) {
			showText = mContext.getString(R.string.sysclear_one_key_clear_process) + SysOptUtils.getFormatSize(selectedSize);
		} else {
			if (selectedSize != 0) {
				mLastCheckdSize = selectedSize;
				showText = mContext.getString(R.string.sysclear_one_key_clear_process) + SysOptUtils.getFormatSize(mLastCheckdSize);
			} else {
				if (selectedCount != 0) {
					mLastCheckdSize = selectedCount;
					showText = mContext.getString(R.string.sysclear_one_key_clear_process) + mContext.getString(R.string.sysclear_items_unit, mLastCheckdSize);
				}
			}
		}
		this.totalSize = cateInfo.size;
		mITrashClearView.showClearCheckedTotalSelected(cateInfo.selectedSize, cateInfo.selectedSize, showText, cateInfo.size, cateInfo.selectedCount);
	}

	private void onCheckedClickForDeepPage() {
		// The selected size wins over the count for the label. The count is used only when the
		// size is 0, and mLastCheckdSize keeps whichever was shown, for the finish message.
		if (mOptiOneKeyHelper == null) {
			return;
		}
		ResultSummaryInfo info = mOptiOneKeyHelper.getResultInfo(mCombineCategoryType);
		long selectedSize = info.selectedSize;
		if (selectedSize <= 0) {
			selectedSize = 0;
		}
		// 加上深度缓存中未选中的大小
		TrashCategory category = mOptiOneKeyHelper.getTrashClearCategory(13, 37);
		long deepFileSize = 0;
		if (category != null) {
			deepFileSize = category.size - category.selectedSize;
		}
		mScanShowNumber = selectedSize + deepFileSize;

		long selectedCount = info.selectedCount;
		String showText = "";
		if (selectedCount == 0 && selectedSize == 0) {
			showText = mContext.getString(R.string.sysclear_one_key_clear_process) + " " + SysOptUtils.getFormatSize(selectedSize);
		} else {
			if (selectedSize != 0) {
				mLastCheckdSize = selectedSize;
				showText = mContext.getString(R.string.sysclear_one_key_clear_process) + " " + SysOptUtils.getFormatSize(mLastCheckdSize);
			} else {
				if (selectedCount != 0) {
					mLastCheckdSize = selectedCount;
					showText = mContext.getString(R.string.sysclear_one_key_clear_process) + " " + mContext.getString(R.string.sysclear_items_unit, mLastCheckdSize);
				}
			}
		}
		this.totalSize = info.size;
		// The first argument is the shown total, including the unselected part of category 13/37.
		// The second is the plain selected size.
		mITrashClearView.showClearCheckedTotalSelected(mScanShowNumber, info.selectedSize, showText, info.size, info.selectedCount);
	}

	@Override
	public void addWhiteList(TrashInfo trashInfo) {
		mOptiOneKeyHelper.addWhiteList(trashInfo);
	}

	@Override
	public void showSensitiveToast(String msg) {
		mITrashClearView.showSensitiveToast(msg);
	}

	@Override
	public void onItemChecked(TrashInfo trashInfo) {
		// Every selection change goes to the helper first, and the label is then recomputed from
		// its updated summary.
		mOptiOneKeyHelper.onItemChecked(trashInfo);
		onCheckedClick();
	}

	@Override
	public void onCategorySelectAll(TrashCategory trashCategory) {
		mOptiOneKeyHelper.onCateItemCliked(trashCategory);
		onCheckedClick();
	}

	@Override
	public void refreshList() {
		// Only the one-key size and the label are refreshed here. The category list is not
		// rebuilt.
		long[] types = new long[2];
		showOneKeySize(types);
		onCheckedClick();
	}

	@Override
	public void reloadList() {
		loadData();
	}

	@Override
	public void destroy() {
		// The flag makes UIHandler ignore anything still delivered. Clearing the queue removes
		// delayed messages such as the 300 ms finish and the 100 ms number loop.
		isDestroy = true;
		if (mUIHandler != null) {
			mUIHandler.removeCallbacksAndMessages(null);
		}
		if (mOptiOneKeyHelper != null) {
			// Callbacks are unregistered before the helper is released under the same TAG it was
			// obtained with.
			mOptiOneKeyHelper.unregisterCallback(mScanCallback, mClearCallback, mTrashClearCallback);
			mOptiOneKeyHelper.onDestroy(TAG);
		}
	}

	@Override
	public void showClearFinish() {
		mITrashClearView.showClearedView();
		// mLastCheckdSize may hold a size or an item count, depending on what the last selection
		// label showed, yet it is formatted here as a size.
		showFinishActivity(mTitle, mContext.getString(R.string.sysclear_clear_ok_text, SysOptUtils.getFormatSize(mLastCheckdSize)), mLastCheckdSize);
		mITrashClearView.finishActivity();
	}

	private void showFinishActivity(String title, String dist, long value) {
		
	}

}
