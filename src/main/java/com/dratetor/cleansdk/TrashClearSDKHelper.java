/*
 * Keeps the scan result as six TrashCategory objects and feeds the caller's scan and clear
 * callbacks. scan() rebuilds the categories and starts the engine. Each found item goes through
 * addFoundItem under mLockObj, which also recomputes the totals, and onFinished sorts, refreshes
 * and reports every category. A clear hands the selected, non-whitelisted top-level items to the
 * engine; only an uncancelled finish removes them and adds their sizes to mClearHistory.
 * setCallback must have been given non-null callbacks before scan or clear, because the engine
 * callbacks call them without a check.
 */
package com.dratetor.cleansdk;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.sdk.utils.SystemUtils;
import com.dratetor.cleansdk.trashclear.ICallbackTrashClear;
import com.dratetor.cleansdk.trashclear.ICallbackTrashScan;
import com.dratetor.cleansdk.trashclear.ITrashClear;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashClearUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Trash scan and clear over the engine's ITrashClear. Found items are put into the categories 36
 * system, 32 app cache, 323 ad plugin, 33 uninstalled leftovers, 34 apk and 35 big files. The app
 * system caches (322) are gathered as children of one item at the head of category 32, the big
 * files as children of one item per app package and one "Other big files" item.
 */
public class TrashClearSDKHelper {

    /**
     * Their order is the order of mCategoryList, of getTrashClearCategoryList and of the final
     * onSingleTaskEnd reports.
     */
    private static final int[] CATEGORY_TYPES = {36, 32, 323, 33, 34, 35};

    public interface ExpandCallback {
        /** The categories were rebuilt: after a scan and after a clear. */
        void reSpitData();

        /** Selection or whitelist of items changed. */
        void refreshData();
    }

    protected final Context mContext;
    /**
     * Guards mCategoryList, mAppSysCacheInfo and mResultSummaryInfo against the engine callbacks,
     * which may run on a thread other than the caller's.
     */
    protected final Object mLockObj = new Object();
    /** Scan type: 11 all, 12 one-key items, 13 depth items. */
    protected int mType = 11;
    protected ResultSummaryInfo mResultSummaryInfo = new ResultSummaryInfo();

    private final ITrashClear mTrashClear;
    private final List<TrashCategory> mCategoryList = new ArrayList<TrashCategory>(6);
    private int[] mTrashTypes;
    /**
     * Group item for type 322, made on the first such item and set back to null by scan().
     */
    private TrashInfo mAppSysCacheInfo;
    private IClear.ICallbackScan mScanCallback;
    private IClear.ICallbackClear mClearCallback;
    private ExpandCallback mExpandCallback;
    /** With system permission app system caches can be selected one by one, else only all together. */
    private boolean mSingleClearASC;
    /**
     * Set by the cancel methods and read in the engine callbacks, hence volatile; reset when a new
     * scan or clear starts.
     */
    private volatile boolean mScanCancelled;
    private volatile boolean mClearCancelled;
    /**
     * Summed over all clears of this helper; scan() does not reset it.
     */
    private long mClearHistory;

    public TrashClearSDKHelper(Context context) {
        mContext = context;
        mTrashClear = ClearSDKUtils.getTrashClearImpl(context);
    }

    public void setExpandCallback(ExpandCallback callback) {
        mExpandCallback = callback;
    }

    /**
     * @param type       scan type 11, 12 or 13
     * @param trashTypes trash types to scan, null for all
     */
    public void setType(int type, int[] trashTypes) {
        synchronized (mLockObj) {
            mType = type;
            mTrashTypes = trashTypes;
        }
    }

    public void setCallback(IClear.ICallbackScan scanCallback, IClear.ICallbackClear clearCallback) {
        mScanCallback = scanCallback;
        mClearCallback = clearCallback;
    }

    public void setOption(String key, String value) {
        mTrashClear.setOption(key, value);
    }

    public void setSingleClearASC(boolean singleClear) {
        mSingleClearASC = singleClear;
    }

    public void scan() {
        synchronized (mLockObj) {
            // Category objects are replaced, so references taken before this scan no longer see
            // new items.
            mCategoryList.clear();
            for (int type : CATEGORY_TYPES) {
                mCategoryList.add(new TrashCategory(type));
            }
            mAppSysCacheInfo = null;
            mResultSummaryInfo = new ResultSummaryInfo();
        }
        // Reset after the new categories exist and before the engine starts, so a cancel from the
        // last run does not mark this one.
        mScanCancelled = false;
        mTrashClear.scan(mType, mTrashTypes, mTrashScanCallback);
    }

    public void cancelScan() {
        mScanCancelled = true;
        mTrashClear.cancelScan();
    }

    /** Clears the selected items of all categories. */
    public void clear() {
        doClear(11, getTrashClearCategoryList(), false);
    }

    public void clear(int dataType) {
        doClear(dataType, getTrashClearCategoryList(dataType), false);
    }

    public void clear(List<TrashInfo> clearList) {
        startClear(clearList);
    }

    /**
     * Clears the selected items of the given categories; with onlyClearFlag only those marked
     * "isClearFlag".
     */
    protected void doClear(int dataType, List<TrashCategory> cateList, boolean onlyClearFlag) {
        List<TrashInfo> clearList = getClearList(dataType, cateList);
        for (Iterator<TrashInfo> it = clearList.iterator(); it.hasNext(); ) {
            TrashInfo info = it.next();
            // Bundle.getBoolean gives false for a missing key, so unflagged items are dropped.
            if (onlyClearFlag && !info.bundle.getBoolean("isClearFlag")) {
                it.remove();
            }
            // The flag is removed from every item, kept or not, so it cannot carry into a later
            // clear.
            info.bundle.remove("isClearFlag");
        }
        startClear(clearList);
    }

    private void startClear(final List<TrashInfo> clearList) {
        mClearCancelled = false;
        mTrashClear.clearByTrashInfo(clearList, new ICallbackTrashClear() {
            @Override
            public void onStart() {
                mClearCallback.onStart();
            }

            @Override
            public void onProgress(int index, int total, TrashInfo info) {
                mClearCallback.onProgressUpdate(index, total, info);
            }

            @Override
            public void onFinished(int result) {
                // A cancelled clear leaves the categories untouched, even items deleted before the
                // cancel.
                if (!mClearCancelled) {
                    removeCleared(clearList);
                }
                mClearCallback.onFinish(mClearCancelled);
            }
        });
    }

    /** Takes the cleared items (selected, not whitelisted) out of the categories. */
    private void removeCleared(List<TrashInfo> clearList) {
        Set<TrashInfo> cleared = new HashSet<TrashInfo>();
        // A plain item counts as cleared itself; for a group only its selected, non-whitelisted
        // children count, e.g. a cache group with three children, one unselected, adds two.
        for (TrashInfo info : clearList) {
            ArrayList<TrashInfo> subList = info.bundle.getParcelableArrayList("subList");
            if (subList == null) {
                cleared.add(info);
            } else {
                for (TrashInfo sub : subList) {
                    if (sub.isSelected && !sub.isInWhiteList) {
                        cleared.add(sub);
                    }
                }
            }
        }
        // Summed from the set, so the same object reached twice adds its size once.
        for (TrashInfo info : cleared) {
            mClearHistory += info.size;
        }
        synchronized (mLockObj) {
            for (TrashCategory cate : mCategoryList) {
                for (Iterator<TrashInfo> it = cate.trashInfoList.iterator(); it.hasNext(); ) {
                    TrashInfo info = it.next();
                    ArrayList<TrashInfo> subList = info.bundle.getParcelableArrayList("subList");
                    // A group goes only when removeAll took something and left it empty: children
                    // {A, B} with A cleared keep the group holding B, children {A} remove it, and
                    // a group none of whose children were cleared stays.
                    if (subList != null ? subList.removeAll(cleared) && subList.isEmpty() : cleared.contains(info)) {
                        it.remove();
                    }
                }
                // Category totals must be recomputed before refreshSummary adds them up.
                TrashClearUtils.refresh(cate);
            }
            refreshSummary();
            if (mExpandCallback != null) {
                mExpandCallback.reSpitData();
            }
        }
    }

    public void cancelClear() {
        mClearCancelled = true;
        mTrashClear.cancelClear();
    }

    /** Bytes cleared by this helper so far. */
    public long getClearHistory() {
        return mClearHistory;
    }

    public void onDestroy() {
        mTrashClear.destroy();
    }

    public TrashCategory getTrashClearCategory(int cateType) {
        synchronized (mLockObj) {
            // Null for a type not in CATEGORY_TYPES, e.g. 37, and before the first scan.
            for (TrashCategory cate : mCategoryList) {
                if (cate.type == cateType) {
                    return cate;
                }
            }
            return null;
        }
    }

    /** The categories holding items, in the order system, app cache, ad plugin, uninstalled, apk, big file. */
    public List<TrashCategory> getTrashClearCategoryList() {
        List<TrashCategory> list = new ArrayList<TrashCategory>(6);
        synchronized (mLockObj) {
            for (TrashCategory cate : mCategoryList) {
                // Empty categories are left out, so the list can have fewer than six entries.
                if (!cate.trashInfoList.isEmpty()) {
                    list.add(cate);
                }
            }
        }
        return list;
    }

    /** The categories of a data type; here all of them, subclasses split them by type. */
    public List<TrashCategory> getTrashClearCategoryList(int dataType) {
        return getTrashClearCategoryList();
    }

    public List<TrashInfo> getClearList() {
        return getClearList(11, getTrashClearCategoryList());
    }

    public List<TrashInfo> getClearList(int dataType) {
        return getClearList(dataType, getTrashClearCategoryList(dataType));
    }

    /** The selected, not whitelisted items of the categories; null categories are skipped. */
    public List<TrashInfo> getClearList(int dataType, List<TrashCategory> cateList) {
        // Only top-level items are looked at; a selected group is passed whole, with its children
        // in its subList.
        List<TrashInfo> clearList = new ArrayList<TrashInfo>();
        if (cateList != null) {
            synchronized (mLockObj) {
                for (TrashCategory cate : cateList) {
                    if (cate == null) {
                        continue;
                    }
                    for (TrashInfo info : cate.trashInfoList) {
                        if (info.isSelected && !info.isInWhiteList) {
                            clearList.add(info);
                        }
                    }
                }
            }
        }
        return clearList;
    }

    public ResultSummaryInfo getResultInfo() {
        synchronized (mLockObj) {
            // refreshSummary replaces the object instead of changing it, so a returned summary
            // stays a consistent snapshot.
            return mResultSummaryInfo;
        }
    }

    public void onSelectedChanged(TrashCategory category) {
        TrashClearUtils.onSelectedChanged(category);
        refreshCategory(category);
    }

    /** Flips the selection of an item and its children. */
    public void onSelectedChanged(TrashInfo info) {
        // Without single clear, a tap on any 322 child toggles the whole cache group; the new
        // state is the opposite of the tapped child's, e.g. a selected child unselects the group.
        TrashInfo target = (322 == info.type && !mSingleClearASC && mAppSysCacheInfo != null) ? mAppSysCacheInfo : info;
        TrashClearUtils.onSelectedChanged(target, !info.isSelected);
        // Type 322 maps to category 32 through getCategoryType.
        refreshCategory(getTrashClearCategory(getCategoryType(info.type)));
    }

    public void refreshCategory(TrashCategory category) {
        synchronized (mLockObj) {
            TrashClearUtils.refresh(category);
            refreshSummary();
            if (mExpandCallback != null) {
                mExpandCallback.refreshData();
            }
        }
    }

    public void onWhitelistChanged(TrashInfo info) {
        List<TrashInfo> list = new ArrayList<TrashInfo>(1);
        list.add(info);
        onWhitelistChanged(list);
    }

    /**
     * Takes isInWhiteList of the changed items over to the items of the categories, matched by
     * type and path (the list may hold copies).
     */
    public void onWhitelistChanged(List<TrashInfo> changedList) {
        if (changedList == null) {
            return;
        }
        synchronized (mLockObj) {
            for (TrashCategory cate : mCategoryList) {
                for (TrashInfo info : cate.trashInfoList) {
                    // Group children are updated as well, since a changed item may be one of a
                    // group's children.
                    setWhitelist(info, changedList);
                    ArrayList<TrashInfo> subList = info.bundle.getParcelableArrayList("subList");
                    if (subList != null) {
                        for (TrashInfo sub : subList) {
                            setWhitelist(sub, changedList);
                        }
                    }
                }
                TrashClearUtils.refresh(cate);
            }
            refreshSummary();
            if (mExpandCallback != null) {
                mExpandCallback.refreshData();
            }
        }
    }

    private static void setWhitelist(TrashInfo item, List<TrashInfo> changedList) {
        for (TrashInfo info : changedList) {
            // Match by identity, or by equal type and path with two null paths equal under
            // TextUtils.equals; if several entries match, the last one decides.
            if (item == info || (item.type == info.type && TextUtils.equals(item.path, info.path))) {
                item.isInWhiteList = info.isInWhiteList;
            }
        }
    }

    /** 32x items (but 323) belong to 32, 36x to 36; other types are categories themselves. */
    private static int getCategoryType(int type) {
        // Examples: 322 gives 32, 361 gives 36, 323 stays 323 and 35 stays 35.
        return (323 == type || type < 100) ? type : type / 10;
    }

    /**
     * Adds up the category totals set by TrashClearUtils.refresh, so categories are refreshed
     * first; every caller here holds mLockObj.
     */
    private void refreshSummary() {
        ResultSummaryInfo info = new ResultSummaryInfo();
        for (TrashCategory cate : mCategoryList) {
            info.size += cate.size;
            info.count += cate.count;
            info.selectedSize += cate.selectedSize;
            info.selectedCount += cate.selectedCount;
        }
        mResultSummaryInfo = info;
    }

    /**
     * Runs under mLockObj from onFoundItem; returns null, dropping the item, when its category is
     * unknown.
     */
    private TrashCategory addFoundItem(TrashInfo info) {
        TrashCategory cate = getTrashClearCategory(getCategoryType(info.type));
        if (cate == null) {
            return null;
        }
        if (322 == info.type) {
            // The cache group is created with clearType 2 and put at index 0, a place onFinished
            // keeps by not sorting category 32.
            if (mAppSysCacheInfo == null) {
                mAppSysCacheInfo = new TrashInfo();
                mAppSysCacheInfo.type = 322;
                mAppSysCacheInfo.clearType = 2;
                mAppSysCacheInfo.desc = com.dratetor.cleancore.opti.utils.TrashClearUtils
                        .getResStringById(mContext, "clear_sdk_cache", "Cache");
                mAppSysCacheInfo.bundle.putParcelableArrayList("subList", new ArrayList<TrashInfo>());
                cate.trashInfoList.add(0, mAppSysCacheInfo);
            }
            mAppSysCacheInfo.bundle.<TrashInfo>getParcelableArrayList("subList").add(info);
        } else if (35 == info.type) {
            // Null and empty package names share one group with a null package name, the "Other
            // big files" item.
            getBigFileGroup(cate, TextUtils.isEmpty(info.packageName) ? null : info.packageName)
                    .bundle.<TrashInfo>getParcelableArrayList("subList").add(info);
        } else {
            cate.trashInfoList.add(info);
        }
        TrashClearUtils.refresh(cate);
        refreshSummary();
        return cate;
    }

    /** The big-file item of the package (null: of no app) in category 35; made on first use. */
    private TrashInfo getBigFileGroup(TrashCategory cate, String pkg) {
        // Compares the packageName of every top-level item with pkg, two nulls matching, so later
        // items of a package join its existing group.
        for (TrashInfo group : cate.trashInfoList) {
            if (TextUtils.equals(group.packageName, pkg)) {
                return group;
            }
        }
        TrashInfo group = new TrashInfo();
        group.type = 35;
        group.clearType = 1;
        group.packageName = pkg;
        group.desc = pkg == null ? "Other big files" : SystemUtils.getAppName(pkg, mContext.getPackageManager());
        group.bundle.putParcelableArrayList("subList", new ArrayList<TrashInfo>());
        cate.trashInfoList.add(group);
        return group;
    }

    private final ICallbackTrashScan mTrashScanCallback = new ICallbackTrashScan() {
        @Override
        public void onStart() {
            mScanCallback.onStart();
        }

        @Override
        public void onProgress(int progress, int total, String path) {
            mScanCallback.onProgressUpdate(progress, total, path);
        }

        @Override
        public void onFoundItem(TrashInfo info) {
            TrashCategory cate;
            ResultSummaryInfo summary;
            // The item is placed and the summary captured under the lock; the caller's callbacks
            // run after it is released.
            synchronized (mLockObj) {
                cate = addFoundItem(info);
                summary = mResultSummaryInfo;
            }
            // Items dropped by addFoundItem are not reported.
            if (cate != null) {
                mScanCallback.onFoundJunk(cate.type, cate.size, cate.selectedSize, info);
                // First the category's totals, then the totals over all categories.
                mScanCallback.onFoundJunk(summary.size, summary.selectedSize, info);
            }
        }

        @Override
        public void onSingleTaskEnd(int foundCount) {
        }

        /** Sorts and totals the categories, records the big-file videos, lets the subclass rebuild its views, then reports per category. */
        @Override
        public void onFinished(int result) {
            List<TrashCategory> list;
            synchronized (mLockObj) {
                for (TrashCategory cate : mCategoryList) {
                    // App cache keeps the system cache item first; system items keep their order.
                    if (cate.type != 32 && cate.type != 36) {
                        TrashClearUtils.sort(cate.trashInfoList);
                    }
                    TrashClearUtils.refresh(cate);
                }
                // Category 35 exists here because scan() creates all six before the engine starts.
                BigFileCache.saveVideoCache(mContext, getTrashClearCategory(35));
                refreshSummary();
                if (mExpandCallback != null) {
                    mExpandCallback.reSpitData();
                }
                // Copied so that the reports below run outside the lock.
                list = new ArrayList<TrashCategory>(mCategoryList);
            }
            for (TrashCategory cate : list) {
                mScanCallback.onSingleTaskEnd(cate.type, cate.size, cate.selectedSize);
            }
            // Reports the helper's own cancel flag, not the engine's result code.
            mScanCallback.onAllTaskEnd(mScanCancelled);
        }
    };
}
