package com.dratetor.cleansdk.trashclear;

import java.util.ArrayList;

/**
 * A category of trash items (type 32 app cache, 33 uninstalled, 34 apk, 35 big file, 36 system,
 * 323 ad plugin, 31 process ...) with its totals and selection roll-up.
 */
public class TrashCategory {

    public int type;
    public String desc;
    public int iconResId;
    public long size;
    public long count;
    public long selectedSize;
    public long selectedCount;
    public boolean isSelectedAll;
    public ArrayList<TrashInfo> trashInfoList = new ArrayList<TrashInfo>();

    public TrashCategory(int type) {
        this.type = type;
    }
}
