/*
 * Groups videos under an id and name, with totals for all items and for the selected ones.
 */
package com.dratetor.cleansdk.videoclear;

import java.util.List;

public class VideoCategory {
    public int id;
    public String name;
    public List<VideoInfo> videoList;
    public int totalCount;
    public long totalSize;
    public int selectedCount;
    public long selectedSize;
    public boolean isAllSelected;

    /**
     * Zeroes only the counters and the all-selected flag, while id, name and videoList stay as
     * they are.
     */
    public void reset() {
        totalCount = 0;
        totalSize = 0;
        selectedCount = 0;
        selectedSize = 0;
        isAllSelected = false;
    }
}
