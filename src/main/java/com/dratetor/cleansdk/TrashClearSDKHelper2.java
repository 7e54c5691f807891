/*
 * Splits the trash categories scanned by the base helper into two parallel sets of fields:
 * dataType 12 reads and writes the OneKey fields, and dataType 13 reads and writes the Depth
 * fields. The app-cache depth category is further split into cateType 37 and 38 views. The
 * ExpandCallback registered in the constructor drives the rebuild through doReSpitData and then
 * doReSpitCache, or only recomputes the existing categories' tallies. The lookups, clear and
 * getResultInfo then read these fields by (dataType, cateType). clear marks the chosen items and
 * hands the matching base categories to doClear.
 */
package com.dratetor.cleansdk;

import android.content.Context;

import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashClearUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.ArrayList;
import java.util.List;

public class TrashClearSDKHelper2 extends TrashClearSDKHelper {

    /**
     * All of these fields start null and are filled only by doReSpitData and doReSpitCache. A
     * field stays null whenever its split list came out empty, so every reader null-checks it.
     */
    private TrashCategory mSystemItemDepth;
    private TrashCategory mAppCacheItemDepth;
    private TrashCategory mAdpluginItemDepth;
    private TrashCategory mUninstalledItemDepth;
    private TrashCategory mApkItemDepth;
    private TrashCategory mBigfileItemDepth;

    private TrashCategory mSystemItemOneKey;
    private TrashCategory mAppCacheItemOneKey;
    private TrashCategory mAdpluginItemOneKey;
    private TrashCategory mUninstalledItemOneKey;
    private TrashCategory mApkItemOneKey;
    private TrashCategory mBigfileItemOneKey;

    /**
     * Derived from mAppCacheItemDepth by doReSpitCache as cateTypes 37 and 38.
     * setTrashClearCategory never writes them.
     */
    private TrashCategory mAppCacheItemDepthCache;
    private TrashCategory mAppCacheItemDepthData;

    public TrashClearSDKHelper2(Context context) {
        super(context);
        // reSpitData throws away and rebuilds every split category. refreshData keeps the same
        // objects and only recomputes their selection tallies.
        setExpandCallback(new ExpandCallback() {

            @Override
            public void reSpitData() {
                doReSpitData();
            }

            @Override
            public void refreshData() {
                // 重设selectedSize等相关字段
                TrashClearUtils.refresh(mSystemItemOneKey);
                TrashClearUtils.refresh(mAppCacheItemOneKey);
                TrashClearUtils.refresh(mAdpluginItemOneKey);
                TrashClearUtils.refresh(mUninstalledItemOneKey);
                TrashClearUtils.refresh(mApkItemOneKey);
                TrashClearUtils.refresh(mBigfileItemOneKey);

                // The two derived cache/data categories hold their own tallies, so they must be
                // refreshed here as well as their parent.
                TrashClearUtils.refresh(mSystemItemDepth);
                TrashClearUtils.refresh(mAppCacheItemDepth);
                TrashClearUtils.refresh(mAppCacheItemDepthCache);
                TrashClearUtils.refresh(mAppCacheItemDepthData);
                TrashClearUtils.refresh(mAdpluginItemDepth);
                TrashClearUtils.refresh(mUninstalledItemDepth);
                TrashClearUtils.refresh(mApkItemDepth);
                TrashClearUtils.refresh(mBigfileItemDepth);
            }
        });
    }

    @Override
    public void onSelectedChanged(TrashCategory category) {
        // Updates the item selection first. It then recomputes the category returned by the
        // inherited single-argument lookup, not a split copy from the lookup below.
        TrashClearUtils.onSelectedChanged(category);
        // 分类有变化需要进行重算
        refreshCategory(getTrashClearCategory(category.type));
    }

    /**
     * Returns only the categories that exist and have count > 0, in a fixed order: system, app
     * cache, adplugin, uninstalled, apk, bigfile. dataType 12 or 11 takes the OneKey set, 13 takes
     * the Depth set, and any other value throws. The derived 37/38 categories are never listed.
     */
    public List<TrashCategory> getTrashClearCategoryList(int dataType) {
        List<TrashCategory> categoryList = new ArrayList<TrashCategory>(6);
        if (12 == dataType
                || 11 == dataType) {
            if (null != mSystemItemOneKey && mSystemItemOneKey.count > 0) {
                categoryList.add(mSystemItemOneKey);
            }
            if (null != mAppCacheItemOneKey && mAppCacheItemOneKey.count > 0) {
                categoryList.add(mAppCacheItemOneKey);
            }
            if (null != mAdpluginItemOneKey && mAdpluginItemOneKey.count > 0) {
                categoryList.add(mAdpluginItemOneKey);
            }
            if (null != mUninstalledItemOneKey && mUninstalledItemOneKey.count > 0) {
                categoryList.add(mUninstalledItemOneKey);
            }
            if (null != mApkItemOneKey && mApkItemOneKey.count > 0) {
                categoryList.add(mApkItemOneKey);
            }
            if (null != mBigfileItemOneKey && mBigfileItemOneKey.count > 0) {
                categoryList.add(mBigfileItemOneKey);
            }
        } else if (13 == dataType
                || 11 == dataType) {
            if (null != mSystemItemDepth && mSystemItemDepth.count > 0) {
                categoryList.add(mSystemItemDepth);
            }
            if (null != mAppCacheItemDepth && mAppCacheItemDepth.count > 0) {
                categoryList.add(mAppCacheItemDepth);
            }
            if (null != mAdpluginItemDepth && mAdpluginItemDepth.count > 0) {
                categoryList.add(mAdpluginItemDepth);
            }
            if (null != mUninstalledItemDepth && mUninstalledItemDepth.count > 0) {
                categoryList.add(mUninstalledItemDepth);
            }
            if (null != mApkItemDepth && mApkItemDepth.count > 0) {
                categoryList.add(mApkItemDepth);
            }
            if (null != mBigfileItemDepth && mBigfileItemDepth.count > 0) {
                categoryList.add(mBigfileItemDepth);
            }
        } else {
            throw new RuntimeException("unknow dataType:" + dataType);
        }
        return categoryList;
    }

    /**
     * An unmatched cateType returns null. cateTypes 37 and 38 resolve only under dataType 13: (13,
     * 37) gives mAppCacheItemDepthCache, while (12, 37) gives null. dataType 11 defers to the
     * inherited single-argument lookup.
     */
    public TrashCategory getTrashClearCategory(int dataType, int cateType) {
        TrashCategory trashCategory = null;
        if (12 == dataType) {
            switch (cateType) {
                case 32:
                    trashCategory = mAppCacheItemOneKey;
                    break;
                case 36:
                    trashCategory = mSystemItemOneKey;
                    break;
                case 33:
                    trashCategory = mUninstalledItemOneKey;
                    break;
                case 323:
                    trashCategory = mAdpluginItemOneKey;
                    break;
                case 34:
                    trashCategory = mApkItemOneKey;
                    break;
                case 35:
                    trashCategory = mBigfileItemOneKey;
                    break;
            }
        } else if (13 == dataType) {
            switch (cateType) {
                case 32:
                    trashCategory = mAppCacheItemDepth;
                    break;
                case 36:
                    trashCategory = mSystemItemDepth;
                    break;
                case 33:
                    trashCategory = mUninstalledItemDepth;
                    break;
                case 323:
                    trashCategory = mAdpluginItemDepth;
                    break;
                case 34:
                    trashCategory = mApkItemDepth;
                    break;
                case 35:
                    trashCategory = mBigfileItemDepth;
                    break;
                case 37:
                    trashCategory = mAppCacheItemDepthCache;
                    break;
                case 38:
                    trashCategory = mAppCacheItemDepthData;
                    break;
            }
        } else if (11 == dataType) {
            return getTrashClearCategory(cateType);
        } else {
            throw new RuntimeException("Parameter error dataType:" + dataType + " cateType:"
                    + cateType);
        }
        return trashCategory;
    }

    /**
     * Any cateType outside the six listed, including 37 and 38, is ignored without error.
     */
    private void setTrashClearCategory(int dataType, int cateType, TrashCategory category) {
        if (12 == dataType) {
            switch (cateType) {
                case 32:
                    mAppCacheItemOneKey = category;
                    break;
                case 36:
                    mSystemItemOneKey = category;
                    break;
                case 33:
                    mUninstalledItemOneKey = category;
                    break;
                case 323:
                    mAdpluginItemOneKey = category;
                    break;
                case 34:
                    mApkItemOneKey = category;
                    break;
                case 35:
                    mBigfileItemOneKey = category;
                    break;
            }
        } else if (13 == dataType) {
            switch (cateType) {
                case 32:
                    mAppCacheItemDepth = category;
                    break;
                case 36:
                    mSystemItemDepth = category;
                    break;
                case 33:
                    mUninstalledItemDepth = category;
                    break;
                case 323:
                    mAdpluginItemDepth = category;
                    break;
                case 34:
                    mApkItemDepth = category;
                    break;
                case 35:
                    mBigfileItemDepth = category;
                    break;
            }
        } else {
            throw new RuntimeException("Parameter error");
        }
    }

    /**
     * Every split field is nulled first, so a category missing from the new scan cannot keep split
     * data from an earlier run.
     */
    private void doReSpitData() {
        mSystemItemOneKey = null;
        mAppCacheItemOneKey = null;
        mAdpluginItemOneKey = null;
        mUninstalledItemOneKey = null;
        mApkItemOneKey = null;
        mBigfileItemOneKey = null;

        mSystemItemDepth = null;
        mAppCacheItemDepth = null;
        mAppCacheItemDepthCache = null;
        mAppCacheItemDepthData = null;
        mAdpluginItemDepth = null;
        mUninstalledItemDepth = null;
        mApkItemDepth = null;
        mBigfileItemDepth = null;

        // Iterates the inherited no-argument category list; each base category produces at most
        // one OneKey and one Depth category of the same type.
        List<TrashCategory> categoryList = getTrashClearCategoryList();
        for (TrashCategory category : categoryList) {
            // A base category without an item list leaves both of its split fields null.
            if (null == category.trashInfoList)
                continue;

            ArrayList<TrashInfo> oneKeyList = new ArrayList<TrashInfo>();
            ArrayList<TrashInfo> depthList = new ArrayList<TrashInfo>();

            List<TrashInfo> trashInfoList = category.trashInfoList;
            for (TrashInfo trashInfo : trashInfoList) {
                // An item whose bundle carries a "subList" array is treated as a folder; otherwise
                // it is a leaf.
                ArrayList<TrashInfo> subTrashList_temp = trashInfo.bundle
                        .getParcelableArrayList("subList");
                // 非包含子目录的数据直接按是否是一建清理项进行区分
                if (null == subTrashList_temp) {
                    // A leaf goes wholly to one side. Leaves are the same objects as in the base
                    // list, not copies.
                    addSpitTrashInfo(oneKeyList, depthList, trashInfo);
                    continue;
                }

                // 包含子目录要进行遍历，按类型真正区分出属于一建清理项和深度项
                ArrayList<TrashInfo> subOneKeyList = new ArrayList<TrashInfo>(6);
                ArrayList<TrashInfo> subDepthList = new ArrayList<TrashInfo>(6);
                for (TrashInfo subTrashInfo : subTrashList_temp) {
                    addSpitTrashInfo(subOneKeyList, subDepthList, subTrashInfo);
                }
                // 如果一个数据项的子目录属于一建清理项，则当前项也添加到一建清理列表中，并将符合一键清理的子目录存放起来
                if (subOneKeyList.size() > 0) {
                    TrashInfo tmpInfo = null;
                    try {
                        tmpInfo = trashInfo.clone();
                    } catch (CloneNotSupportedException e) {
                        // If cloning fails, the parent is left out of both lists.
                        continue;
                    }
                    // clearType 2 with isSelected true makes isOneKeyClear true unless the item is
                    // whitelisted, so the clone normally lands in oneKeyList. Because of the
                    // else-if below, a parent with both kinds of children appears only here, and
                    // its depth children are not placed in either list.
                    tmpInfo.clearType = 2;
                    tmpInfo.isSelected = true;
                    tmpInfo.bundle.putParcelableArrayList("subList", subOneKeyList);
                    addSpitTrashInfo(oneKeyList, depthList, tmpInfo);
                    // 当前项不属于一建清理项，如果子目录有属于深度清理项的，则当前项也添加到深度清理列表中，并将不符合一键清理的子目录存放起来
                } else if (subDepthList.size() > 0) {
                    TrashInfo tmpInfo = null;
                    try {
                        tmpInfo = trashInfo.clone();
                    } catch (CloneNotSupportedException e) {
                        continue;
                    }
                    // clearType 1 forces isOneKeyClear to false, so this clone always goes to
                    // depthList.
                    tmpInfo.clearType = 1;
                    tmpInfo.isSelected = false;
                    tmpInfo.bundle.putParcelableArrayList("subList", subDepthList);
                    addSpitTrashInfo(oneKeyList, depthList, tmpInfo);
                }
            }

            // category.type doubles as the cateType. createNewCate returns null for an empty list,
            // which resets that field to null.
            setTrashClearCategory(12, category.type,
                    createNewCate(category, oneKeyList));
            setTrashClearCategory(13, category.type,
                    createNewCate(category, depthList));
        }

        // 系统垃圾的深度项并入应用缓存的深度项
        if (null != mSystemItemDepth) {
            // The system depth items are moved to the front of the app-cache depth list.
            // Afterwards mSystemItemDepth is null, so (13, 36) returns null and system never shows
            // in the depth list.
            if (null == mAppCacheItemDepth) {
                mAppCacheItemDepth = new TrashCategory(32);
            }
            mAppCacheItemDepth.trashInfoList.addAll(0, mSystemItemDepth.trashInfoList);
            mSystemItemDepth = null;
            // 重新设置分类的标记
            TrashClearUtils.refresh(mAppCacheItemDepth);
        }

        // Runs after the merge so that the moved system items are also split into cache and data.
        doReSpitCache();
    }

    /**
     * Splits mAppCacheItemDepth by TrashClearUtils.isAppCache and leaves that category itself
     * unchanged. Leaf items are shared with it rather than copied. Folder clones keep their
     * clearType and isSelected.
     */
    private void doReSpitCache() {
        if (null == mAppCacheItemDepth || null == mAppCacheItemDepth.trashInfoList)
            return;

        ArrayList<TrashInfo> cacheList = new ArrayList<TrashInfo>();
        ArrayList<TrashInfo> dataList = new ArrayList<TrashInfo>();

        List<TrashInfo> trashInfoList = mAppCacheItemDepth.trashInfoList;
        for (TrashInfo trashInfo : trashInfoList) {
            ArrayList<TrashInfo> subTrashList_temp = trashInfo.bundle
                    .getParcelableArrayList("subList");
            // 非包含子目录的数据直接按是否是缓存项进行区分
            if (null == subTrashList_temp) {
                addSpitCacheOrDataTrashInfo(cacheList, dataList, trashInfo);
                continue;
            }

            // 包含子目录要进行遍历，区分出缓存项和数据项
            ArrayList<TrashInfo> subCacheList = new ArrayList<TrashInfo>(6);
            ArrayList<TrashInfo> subDataList = new ArrayList<TrashInfo>(6);
            for (TrashInfo subTrashInfo : subTrashList_temp) {
                addSpitCacheOrDataTrashInfo(subCacheList, subDataList, subTrashInfo);
            }
            // 如果子目录中有缓存项，则当前项添加到缓存列表中，并将属于缓存的子目录存放起来
            if (subCacheList.size() > 0) {
                TrashInfo tmpInfo = null;
                try {
                    tmpInfo = trashInfo.clone();
                } catch (CloneNotSupportedException e) {
                    continue;
                }
                tmpInfo.bundle.putParcelableArrayList("subList", subCacheList);
                cacheList.add(tmpInfo);
                // 否则如果子目录中有数据项，则当前项添加到数据列表中，并将属于数据的子目录存放起来
            } else if (subDataList.size() > 0) {
                TrashInfo tmpInfo = null;
                try {
                    tmpInfo = trashInfo.clone();
                } catch (CloneNotSupportedException e) {
                    continue;
                }
                tmpInfo.bundle.putParcelableArrayList("subList", subDataList);
                dataList.add(tmpInfo);
            }
        }

        // Only the cache view is sorted; the data view keeps the scan order. An empty side leaves
        // its field null, since doReSpitData already cleared it.
        if (cacheList.size() > 0) {
            TrashCategory cate = new TrashCategory(37);
            cate.trashInfoList = cacheList;
            TrashClearUtils.refresh(cate);
            TrashClearUtils.sort(cate.trashInfoList);
            mAppCacheItemDepthCache = cate;
        }

        if (dataList.size() > 0) {
            TrashCategory cate = new TrashCategory(38);
            cate.trashInfoList = dataList;
            TrashClearUtils.refresh(cate);
            mAppCacheItemDepthData = cate;
        }
    }

    /**
     * Builds a fresh category of the same type around the given list, which is stored by
     * reference; the list is not copied. Returns null when the list is empty.
     */
    private TrashCategory createNewCate(final TrashCategory category, ArrayList<TrashInfo> trashInfoList) {
        if (trashInfoList.size() > 0) {
            TrashCategory cate = new TrashCategory(category.type);
            cate.trashInfoList = trashInfoList;
            // 重新设置分类的标记
            TrashClearUtils.refresh(cate);

            // app cache排序时默认项排在前面
            if (32 == category.type) {
                if (cate.trashInfoList != null && cate.trashInfoList.size() > 0) {
                    // Only the first item is checked. For example, with the items [322, a, b], the
                    // 322 item is removed, a and b are sorted, and the 322 item is put back at
                    // index 0. trashInfoList and cate.trashInfoList are the same list, so removing
                    // from one affects the other. A 322 item at any other index is sorted like the
                    // rest.
                    TrashInfo info = cate.trashInfoList.get(0);
                    boolean bdefault = (info.type == 322);
                    if (bdefault)
                        trashInfoList.remove(0);
                    TrashClearUtils.sort(cate.trashInfoList);
                    if (bdefault) {
                        cate.trashInfoList.add(0, info);
                    }
                }
            }

            // uninstall项需要排序
            if (33 == category.type) {
                // Only types 32 and 33 are sorted; every other category keeps its scan order.
                if (cate.trashInfoList != null && cate.trashInfoList.size() > 0) {
                    TrashClearUtils.sort(cate.trashInfoList);
                }
            }

            return cate;
        } else {
            return null;
        }
    }

    /**
     * Tags a one-key item by writing into the bundle of the item it is given, which is shared for
     * leaves. Depth items get no flag, and a flag set in an earlier split is left in place.
     */
    private void addSpitTrashInfo(ArrayList<TrashInfo> oneKetList, ArrayList<TrashInfo> depthList,
            TrashInfo info) {
        if (isOneKeyClear(info)) {
            info.bundle.putBoolean("onekeyClearFlag", true);
            oneKetList.add(info);
        } else {
            depthList.add(info);
        }
    }

    private void addSpitCacheOrDataTrashInfo(ArrayList<TrashInfo> cacheList,
            ArrayList<TrashInfo> dataList, TrashInfo info) {
        if (TrashClearUtils.isAppCache(info)) {
            cacheList.add(info);
        } else {
            dataList.add(info);
        }
    }

    /**
     * An item is one-key only if its clearType is not 1, it is not whitelisted, and, when its type
     * is 322, it is selected. For example, a 322 item with isSelected false goes to depth.
     */
    private boolean isOneKeyClear(TrashInfo trashInfo) {
        return (1 != trashInfo.clearType && !trashInfo.isInWhiteList
                && (322 != trashInfo.type || trashInfo.isSelected));
    }

    public void clear(int dataType, int cateType) {
        // Marks each item in the chosen split category with isClearFlag. The clearing itself is
        // then done by doClear on the base categories.
        List<TrashInfo> trashInfoList = getClearListForCategory(dataType, cateType);
        if (trashInfoList != null && trashInfoList.size() > 0) {
            // set isClearFlag
            for (TrashInfo info : trashInfoList) {
                info.bundle.putBoolean("isClearFlag", true);
            }
        }

        List<TrashCategory> cateList = new ArrayList<TrashCategory>(1);
        // Maps the split cateType back to base categories. 37 maps to base 32. 38 maps to base 32
        // and 36, because mAppCacheItemDepth also holds the system depth items merged in from base
        // 36.
        if (37 == cateType) {
            cateList.add(getTrashClearCategory(32));
        } else if (38 == cateType) {
            cateList.add(getTrashClearCategory(32));
            cateList.add(getTrashClearCategory(36));
        } else {
            cateList.add(getTrashClearCategory(cateType));
        }

        doClear(dataType, cateList, true);
    }

    /**
     * Passes a null list to getClearList when the category is missing or its size is 0.
     */
    public List<TrashInfo> getClearListForCategory(int dataType, int cateType) {
        // 选中清理类别中的item
        TrashCategory category = getTrashClearCategory(dataType, cateType);
        List<TrashCategory> cateList = null;
        if (null != category && category.size > 0) {
            cateList = new ArrayList<TrashCategory>(1);
            cateList.add(category);
        }
        return getClearList(dataType, cateList);
    }

    @Override
    public ResultSummaryInfo getResultInfo() {
        // mType and mResultSummaryInfo come from the base helper and are read under mLockObj. Type
        // 11 returns the base summary as is. Type 12 sums the OneKey tallies. Any other type
        // returns an empty summary.
        synchronized (mLockObj) {
            if (mType == 11) {
                return mResultSummaryInfo;
            } else {
                ResultSummaryInfo info = new ResultSummaryInfo();
                if (mType == 12) {
                    // 计算结果
                    int[] cateTypeList = {
                            32,
                            33,
                            34,
                            323,
                            36
                    };
                    for (int cateType : cateTypeList) {
                        TrashCategory cate = getTrashClearCategory(
                                12, cateType);
                        if (cate != null) {
                            info.size += cate.size;
                            info.count += cate.count;
                            info.selectedSize += cate.selectedSize;
                            info.selectedCount += cate.selectedCount;
                        }
                    }
                }
                return info;
            }
        }
    }

}
