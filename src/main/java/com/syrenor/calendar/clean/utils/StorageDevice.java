package com.syrenor.calendar.clean.utils;

/**
 * One storage volume with its sizes in bytes.
 */
public class StorageDevice {
    public String path;
    public long totalSize;
    public long freeSize;
}
