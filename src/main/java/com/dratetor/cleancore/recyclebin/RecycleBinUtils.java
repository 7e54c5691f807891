/*
 * Names a file in the recycle folder from its original path via Utils.getMD5.
 */
package com.dratetor.cleancore.recyclebin;

import com.dratetor.cleancore.opti.utils.Utils;

public class RecycleBinUtils {

    public static final String getRecycleBinFileName(String path) {
        return Utils.getMD5(path);
    }
}
