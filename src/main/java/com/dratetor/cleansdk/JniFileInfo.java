package com.dratetor.cleansdk;

/**
 * One entry of a native directory listing.
 */
public class JniFileInfo {

    public static final int TYPE_FILE = 1;
    public static final int TYPE_DIR = 2;

    public String mName;
    public int mType;
    public long mLength;
    /** Last modified time in ms. */
    public long mTime;

    public boolean isFile() {
        return mType == TYPE_FILE;
    }

    public boolean isDirectory() {
        return mType == TYPE_DIR;
    }
}
