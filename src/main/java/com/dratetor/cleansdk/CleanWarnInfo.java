package com.dratetor.cleansdk;

/**
 * Bytes of one kind of user files among the items to clear: type 0 image, 1 music, 2 video, 4 doc.
 */
public class CleanWarnInfo {
    public int type;
    public long size;
}
