package com.dratetor.cleancore.opti.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Storage roots (internal shared storage and SD cards) and their sizes.
 */
public class StorageDeviceUtils {

    public static class StorageDevice {
        public String path;
        public long totalSize;
    }

    /** Storage roots, longest first, so the first prefix match is the most specific root. Never empty. */
    public static String[] getStoragePathSortByLength(Context context) {
        List<String> list = MobilesafeClearDexUtils.getInternalAndExternalSDPath(context);
        if (list.isEmpty()) {
            list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        return list.toArray(new String[list.size()]);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Each storage root with the other roots mounted inside it, which a scan of the root must skip. */
    public static HashMap<String, ArrayList<String>> getStoragePathMap(Context context) {
        List<String> roots = MobilesafeClearDexUtils.getInternalAndExternalSDPath(context);
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        for (String root : roots) {
            ArrayList<String> nested = new ArrayList<String>();
            for (String other : roots) {
                if (other.startsWith(root + File.separator)) {
                    nested.add(other);
                }
            }
            map.put(root, nested);
        }
        return map;
    }

    /** {total, available} bytes of the primary external storage, null on failure. */
    public static long[] getStorageSize(Context context) {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return new long[]{fs.getTotalBytes(), fs.getAvailableBytes()};
        } catch (Throwable e) {
            return null;
        }
    }
}
