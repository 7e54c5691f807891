/*
 * Reads the total and available bytes of the external storage directory into a list of
 * StorageDevice, and sums those two fields over any list. getStorageDevice adds at most one entry,
 * so the sums equal that entry's sizes, or 0 when StatFs fails and the list is empty.
 */
package com.syrenor.calendar.clean.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage sizes for the home screen, read with StatFs from the external storage directory.
 */
public class StorageDeviceManager {

    /**
     * The list is empty when the directory cannot be read by StatFs.
     */
    public static List<StorageDevice> getStorageDevice(Context context) {
        List<StorageDevice> list = new ArrayList<>();
        File dir = Environment.getExternalStorageDirectory();
        try {
            StatFs statFs = new StatFs(dir.getPath());
            StorageDevice device = new StorageDevice();
            device.path = dir.getAbsolutePath();
            // StatFs reports sizes in bytes here; available counts only the space free to apps.
            device.totalSize = statFs.getTotalBytes();
            device.freeSize = statFs.getAvailableBytes();
            list.add(device);
        } catch (IllegalArgumentException e) {
        }
        return list;
    }

    /**
     * The sum starts at 0, so an empty list gives 0 and never throws.
     */
    public static long getTotalStorage(List<StorageDevice> devices) {
        long size = 0;
        for (StorageDevice device : devices) {
            size += device.totalSize;
        }
        return size;
    }

    public static long getFreeStorage(List<StorageDevice> devices) {
        long size = 0;
        for (StorageDevice device : devices) {
            size += device.freeSize;
        }
        return size;
    }
}
