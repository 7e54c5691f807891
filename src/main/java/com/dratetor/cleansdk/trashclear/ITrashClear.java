/*
 * Trash engine API: scan with an item selection and rule ids, clear a chosen TrashInfo list,
 * cancel either, and destroy.
 */
package com.dratetor.cleansdk.trashclear;

import java.util.List;

public interface ITrashClear {
    void setOption(String key, String value);

    int scan(int selectItems, int[] ruleIds, ICallbackTrashScan callback);

    void cancelScan();

    int clearByTrashInfo(List<TrashInfo> children, ICallbackTrashClear callback);

    void cancelClear();

    void destroy();
}
