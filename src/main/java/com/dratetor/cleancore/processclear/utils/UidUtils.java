package com.dratetor.cleancore.processclear.utils;

import android.content.Context;

public class UidUtils {

    /**
     * Packages running under the uid, or null when there are none or the lookup fails.
     */
    public static String[] getPkgByUid(Context context, int uid) {
        try {
            return context.getPackageManager().getPackagesForUid(uid);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uid of a ps user name such as "u0_a123", "app_123" or "system"; -1 when unknown.
     */
    public static int getUidByName(String name) {
        try {
            return android.os.Process.getUidForName(name);
        } catch (Throwable e) {
            return -1;
        }
    }
}
