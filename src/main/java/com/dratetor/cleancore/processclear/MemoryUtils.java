/*
 * A process-wide singleton that holds an ActivityManager and asks TrashClearUtils for one
 * process's memory. init must run before getProcessMemory; until then the ActivityManager passed
 * on is null.
 */
package com.dratetor.cleancore.processclear;

import android.app.ActivityManager;
import android.content.Context;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;

/**
 * Process memory in KB, read through TrashClearUtils.getProcessMemory.
 */
public class MemoryUtils {
    private static MemoryUtils sInstance;

    private final Context mContext;
    private ActivityManager mActivityManager;

    private MemoryUtils(Context context) {
        mContext = context;
    }

    public static synchronized MemoryUtils getInstance(Context context) {
        if (sInstance == null) {
            // The context from the first call is kept for the life of the process; contexts passed
            // in later calls are ignored.
            sInstance = new MemoryUtils(context);
        }
        return sInstance;
    }

    public void init() {
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public int getProcessMemory(int pid, String pkg) {
        return TrashClearUtils.getProcessMemory(mActivityManager, pid, pkg);
    }
}
