/*
 * Keeps a cache of file count, size, data type and media flag for each folder. The cache is loaded
 * from files/o_c_bfc when the object is constructed and written back by saveCacheFile. Entries are
 * keyed by folder path. addItem and delItem mark the cache as changed, and saveCacheFile rewrites
 * the whole file only when something changed. The accessors are synchronized on the instance, but
 * the load in the constructor is not.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;

import com.dratetor.cleancore.opti.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大目录(只含文件的叶子目录)统计结果缓存，目录修改时间不变时直接复用上次的文件数和大小
 * 文件每行：目录|修改时间|文件数|大小|数据类型|是否含媒体文件
 */
public class TrashBigFolderFastScan {
    private static final String CACHE_FILE = "o_c_bfc";

    private final String mCachePath;
    private final Map<String, TrashBigFolderItem> mItems = new HashMap<String, TrashBigFolderItem>();
    /**
     * Set by addItem, and by a delItem call that actually removed an entry; cleared after a save.
     */
    private boolean mChanged = false;

    public static class TrashBigFolderItem {
        public String mFolderName;
        public long mModifyTime;
        public long mSubFileCount;
        public long mSubTotalSize;
        public int mDataType;
        public boolean mHasMediaFile;
    }

    public TrashBigFolderFastScan(Context context) {
        mCachePath = new File(context.getFilesDir(), CACHE_FILE).getAbsolutePath();
        List<String> lines = FileUtils.getFileLines(mCachePath);
        // When no lines come back, the cache starts empty.
        if (lines == null) {
            return;
        }
        for (String line : lines) {
            String[] s = line.split("\\|");
            // Lines with fewer than six fields are skipped; any fields after the sixth are
            // ignored.
            if (s.length < 6) {
                continue;
            }
            // A field that fails to parse as a number drops only its own line.
            try {
                TrashBigFolderItem item = new TrashBigFolderItem();
                item.mFolderName = s[0];
                item.mModifyTime = Long.parseLong(s[1]);
                item.mSubFileCount = Long.parseLong(s[2]);
                item.mSubTotalSize = Long.parseLong(s[3]);
                item.mDataType = Integer.parseInt(s[4]);
                // Only "1" means true, which matches what saveCacheFile writes.
                item.mHasMediaFile = "1".equals(s[5]);
                mItems.put(item.mFolderName, item);
            } catch (NumberFormatException e) {
            }
        }
    }

    public synchronized TrashBigFolderItem getItem(String path) {
        return mItems.get(path);
    }

    public synchronized void delItem(String path) {
        if (mItems.remove(path) != null) {
            mChanged = true;
        }
    }

    public synchronized void addItem(String path, long count, long size, int dataType, boolean hasMediaFile) {
        TrashBigFolderItem item = new TrashBigFolderItem();
        item.mFolderName = path;
        // The time is taken when the counts are stored. A missing folder gives 0 from
        // lastModified.
        item.mModifyTime = new File(path).lastModified();
        item.mSubFileCount = count;
        item.mSubTotalSize = size;
        item.mDataType = dataType;
        item.mHasMediaFile = hasMediaFile;
        mItems.put(path, item);
        mChanged = true;
    }

    public synchronized void saveCacheFile() {
        if (!mChanged) {
            return;
        }
        List<String> lines = new ArrayList<String>();
        for (TrashBigFolderItem item : mItems.values()) {
            // Fields follow the order the constructor parses, for example
            // /sdcard/a|123456|3|4096|2|1. Line order follows HashMap iteration; this does not
            // matter, because loading keys each line by its path.
            lines.add(item.mFolderName + "|" + item.mModifyTime + "|" + item.mSubFileCount + "|" + item.mSubTotalSize
                    + "|" + item.mDataType + "|" + (item.mHasMediaFile ? 1 : 0));
        }
        FileUtils.writeFile(mCachePath, lines);
        mChanged = false;
    }
}
