/*
 * Screen side of trash cleaning that the presenter drives through its phases (scanning, scanned,
 * clearing and cleared). It also handles updates of selected and total sizes, list refreshes,
 * dialogs, toasts and the title.
 */
package com.syrenor.calendar.clean.trashclear.view;

import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.HashMap;
import java.util.List;

/**
 * What TrashClearPresenter asks of a trash-clear screen.
 */
public interface ITrashClearView {

    void showScanningView();

    void updateScanProgress(int progress);

    /**
     * hasData tells the screen whether the scan found anything to list.
     */
    void showScannedView(boolean hasData);

    void updateCheckedAndTotal(long checkedSize, long totalSize, String summary);

    void showClearingView(List<TrashInfo> list, long size, long clearSize, int count);

    void showClearedView();

    void showClearCheckedTotalSelected(long totalSize, long selectedSize, String summary, long size, long selectedCount);

    void notifyDataSetChanged();

    void finishActivity();

    void showSensitiveToast(CharSequence text);

    void showClearDialog(List<TrashInfo> list, HashMap<Integer, String> tips, long size);

    void hideScanStopDialog();

    void setTitle(String title);

    void showOneKeySize(long size, long[] sizes);
}
