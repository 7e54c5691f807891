package com.velredor.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads this process's live activities from ActivityThread.mActivities.
 */
public class AndroidUtilsCompat {

    private static List<Activity> getActivities() {
        List<Activity> list = new ArrayList<>();
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Object thread = clazz.getMethod("currentActivityThread").invoke(null);
            Field field = clazz.getDeclaredField("mActivities");
            field.setAccessible(true);
            for (Object record : ((Map<?, ?>) field.get(thread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity != null && !activity.isFinishing()) {
                    list.add(activity);
                }
            }
        } catch (Exception e) {
            LogUtils.e("AndroidUtilsCompat", "getActivities", e);
        }
        return list;
    }

    public static boolean isActivitiesEmpty() {
        return getActivities().isEmpty();
    }

    public static void finishAllActivity() {
        for (Activity activity : getActivities()) {
            activity.finish();
        }
    }
}
