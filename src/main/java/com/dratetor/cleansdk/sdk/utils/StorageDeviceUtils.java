/*
 * Filters a list of storage roots in place by trying to create a hidden probe file in each one.
 */
package com.dratetor.cleansdk.sdk.utils;

import java.io.File;
import java.util.ArrayList;

public class StorageDeviceUtils {

    /**
     * Removes the storage paths where no file can be created.
     */
    public static void removeUnWriteSdcardPath(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        // Iterating from the end keeps remove(i) from shifting indexes not yet visited.
        for (int i = paths.size() - 1; i >= 0; i--) {
            File probe = new File(paths.get(i), "." + System.currentTimeMillis());
            boolean canWrite = false;
            try {
                // createNewFile also returns false when the name already exists, which would drop
                // a writable path.
                canWrite = probe.createNewFile();
            } catch (Exception e) {
            }
            if (canWrite) {
                probe.delete();
            } else {
                paths.remove(i);
            }
        }
    }
}
