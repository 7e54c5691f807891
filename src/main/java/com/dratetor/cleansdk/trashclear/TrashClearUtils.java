package com.dratetor.cleansdk.trashclear;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Selection and size roll-up of trash categories for the SDK helpers and the UI.
 */
public class TrashClearUtils {

    /**
     * Recomputes size, count, selectedSize, selectedCount and isSelectedAll of a category. count is
     * the number of its items. An item with a "subList" takes its size from its children and is
     * selected when any non-whitelisted child is. Whitelisted items are never counted as selected.
     */
    public static void refresh(TrashCategory category) {
        if (category == null) {
            return;
        }
        category.size = 0;
        category.count = 0;
        category.selectedSize = 0;
        category.selectedCount = 0;
        boolean all = true;
        if (category.trashInfoList != null) {
            for (TrashInfo info : category.trashInfoList) {
                long selectedSize = 0;
                ArrayList<TrashInfo> subList = info.bundle.getParcelableArrayList("subList");
                if (subList != null) {
                    long size = 0;
                    boolean selected = false;
                    for (TrashInfo sub : subList) {
                        size += sub.size;
                        if (sub.isSelected && !sub.isInWhiteList) {
                            selectedSize += sub.size;
                            selected = true;
                        } else if (!sub.isInWhiteList) {
                            all = false;
                        }
                    }
                    info.size = size;
                    info.isSelected = selected;
                } else if (info.isSelected && !info.isInWhiteList) {
                    selectedSize = info.size;
                } else if (!info.isInWhiteList) {
                    all = false;
                }
                category.size += info.size;
                category.count++;
                if (info.isSelected && !info.isInWhiteList) {
                    category.selectedSize += selectedSize;
                    category.selectedCount++;
                }
            }
        }
        category.isSelectedAll = all && category.selectedCount > 0;
    }

    /**
     * A click on the category's check box: selects every item when not all are selected, else
     * clears them all.
     */
    public static void onSelectedChanged(TrashCategory category) {
        if (category == null || category.trashInfoList == null) {
            return;
        }
        boolean selected = !category.isSelectedAll;
        for (TrashInfo info : category.trashInfoList) {
            if (!info.isInWhiteList) {
                onSelectedChanged(info, selected);
            }
        }
        category.isSelectedAll = selected;
    }

    /**
     * Sets the selection of an item and of its non-whitelisted children.
     */
    public static void onSelectedChanged(TrashInfo info, boolean isSelected) {
        if (info == null) {
            return;
        }
        info.isSelected = isSelected;
        ArrayList<TrashInfo> subList = info.bundle.getParcelableArrayList("subList");
        if (subList != null) {
            for (TrashInfo sub : subList) {
                if (!sub.isInWhiteList) {
                    sub.isSelected = isSelected;
                }
            }
        }
    }

    /**
     * Largest first.
     */
    public static void sort(List<TrashInfo> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<TrashInfo>() {
            @Override
            public int compare(TrashInfo lhs, TrashInfo rhs) {
                return lhs.size < rhs.size ? 1 : (lhs.size > rhs.size ? -1 : 0);
            }
        });
    }

    /**
     * Cache (37) against data (38) in the depth app cache: app system cache (322) and file-cache
     * rules (324) are cache, an app folder (321) is cache when its path names a cache folder, and
     * everything else (the merged system junk too) is data.
     */
    public static boolean isAppCache(TrashInfo info) {
        if (info.type == 322 || info.type == 324) {
            return true;
        }
        return info.type == 321 && info.path != null
                && info.path.toLowerCase(Locale.US).contains("cache");
    }

    /**
     * Folders shown while scanning: the top-level folders of the storage and the data folders of
     * the installed apps.
     */
    public static List<String> getScanList(Context context) {
        List<String> list = new ArrayList<String>();
        File root = Environment.getExternalStorageDirectory();
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
        try {
            for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                list.add(root.getAbsolutePath() + "/Android/data/" + app.packageName);
            }
        } catch (Exception e) {
        }
        return list;
    }
}
