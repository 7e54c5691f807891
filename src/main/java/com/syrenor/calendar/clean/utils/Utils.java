/*
 * Forwards activity, context and size calls to the platform or to the app's other helpers, so
 * callers of the file manager and trash screens go through one class. Only unregisterReceiver adds
 * behaviour of its own.
 */
package com.syrenor.calendar.clean.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * Activity and context wrappers of the file manager and the trash screens.
 */
public class Utils {

    /**
     * Same text as SysOptUtils.getFormatSize: two decimals and no space, so 1536 gives "1.50KB".
     */
    public static String getHumanReadableSize(long size) {
        return SysOptUtils.getFormatSize(size);
    }

    public static void setContentView(Activity activity, int layoutResId) {
        activity.setContentView(layoutResId);
    }

    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static Intent getActivityIntent(Activity activity) {
        return activity.getIntent();
    }

    /**
     * A receiver that was never registered is ignored.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // The platform throws IllegalArgumentException for a receiver not registered on this
        // context; catching it makes a second unregister harmless.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public static void showToast(Context context, int resId, int length) {
        UIUtils.showToast(context, resId, length);
    }

    public static ArrayList<String> getInternalAndExternalSDPath(Context context) {
        return com.dratetor.cleancore.opti.utils.Utils.getInternalAndExternalSDPath(context);
    }
}
