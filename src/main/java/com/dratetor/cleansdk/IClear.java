/*
 * Contract of the one-key clean. A scan fills a result that callers read through getTrashCategory,
 * getClearList and getResultInfo, change through onCheckedChanged and onWhitelistChanged, and then
 * clear. Progress comes through ICallbackScan and ICallbackClear, which registerCallback takes
 * together.
 */
package com.dratetor.cleansdk;

import android.os.Handler;

import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.List;

/**
 * One-key clean façade: trash scan and clear, optionally together with the process clean.
 */
public interface IClear {

    interface ICallbackScan {
        void onStart();

        void onProgressUpdate(int percent, int averageValue, String name);

        /**
         * TrashClearSDKHelper sends this with the item's category type and that category's total
         * and selected sizes.
         */
        void onFoundJunk(int type, long totalSize, long clearableSize, TrashInfo info);

        /**
         * Sent right after the typed form, with the totals over all categories.
         */
        void onFoundJunk(long totalSize, long clearableSize, TrashInfo info);

        /**
         * TrashClearSDKHelper sends one per category at scan end, in category order, before
         * onAllTaskEnd.
         */
        void onSingleTaskEnd(int type, long totalSize, long clearableSize);

        void onAllTaskEnd(boolean isCanceled);
    }

    interface ICallbackClear {
        void onStart();

        void onProgressUpdate(int percent, int allCount, TrashInfo info);

        void onFinish(boolean isCanceled);
    }

    /** Called before every scan. */
    void init();

    /** Whether the process clean is part of this helper; must not change over its life. */
    boolean isContainProcess();

    void setOption(String key, String value);

    void setScanParams(int scanType, int[] subTypes);

    List<CleanWarnInfo> getCleanWarnInfos(List<TrashInfo> clearList);

    TrashCategory getTrashCategory(int typeCate, int subTypeCate);

    List<TrashInfo> getClearList();

    ResultSummaryInfo getResultInfo();

    void onCheckedChanged(TrashCategory category);

    void onCheckedChanged(TrashInfo trashInfo);

    void registerCallback(ICallbackScan scanCallback, ICallbackClear clearCallback, Handler scanNodify);

    void unregisterCallback(ICallbackScan scanCallback, ICallbackClear clearCallback);

    void onWhitelistChanged(TrashInfo trashInfo);

    void scan();

    boolean isScanFinished();

    void clear();

    void clear(List<TrashInfo> clearList);

    int getStatus();

    boolean destroy(String ownerActivity);

    void cancelScan();

    void cancelClear();
}
