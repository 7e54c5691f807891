/*
 * Collects the videos (dataType 2) found in the sub-lists of a category's items and writes one
 * "path|source" line per distinct path to the file o_c_v_c in the app's files directory.
 */
package com.dratetor.cleansdk;

import android.content.Context;

import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BigFileCache {
    static final private String TAG = "BigFileCache";

    public static void saveVideoCache(Context ctx, TrashCategory category) {
        System.currentTimeMillis();

        // A null or empty item list writes nothing.
        if (category.trashInfoList == null || category.trashInfoList.size() == 0) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        List<TrashInfo> subList;
        List<TrashInfo> list = category.trashInfoList;
        if (list != null && list.size() != 0) {
            for (TrashInfo item : list) {
                subList = item.bundle.getParcelableArrayList("subList");
                if (subList == null || subList.size() <= 0) {
                    continue;
                }
                for (TrashInfo childItem : subList) {
                    if (2 == childItem.dataType) {
                        String value = map.get(childItem.path);
                        // The first source seen for a path is kept. A missing "src" becomes an
                        // empty string, so every line still has a value after the bar.
                        if (value == null) {
                            String source = childItem.bundle.getString("src");
                            if (source == null) {
                                source = "";
                            }
                            map.put(childItem.path, source);
                        }
                    }
                }
            }

            if (!map.isEmpty()) {
                saveVideoMap(ctx, map);
            }
        }
    }

    /**
     * The lines follow HashMap order, not scan order. For example, a path /a.mp4 with source x
     * becomes "/a.mp4|x".
     */
    private static void saveVideoMap(Context ctx, HashMap<String, String> map) {
        String path = ctx.getFilesDir().getAbsolutePath() + File.separator + "o_c_v_c";
        List<String> content = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> item = iterator.next();
            String key = item.getKey();
            String temp = item.getValue();
            content.add(key + "|" + temp);
        }
        if (content.size() > 0) {
            FileUtils.writeFile(path, content);
        }
    }

}
