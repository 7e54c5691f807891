package com.velredor.utils;

import android.content.Context;

public class ReflectUtils {

    /**
     * The current Application from ActivityThread.currentApplication(), or null.
     */
    public static Context getApplicationContext() {
        return (Context) com.dratetor.cleancore.opti.utils.ReflectUtils.invokeStaticMethod(
                "android.app.ActivityThread", "currentApplication", null);
    }
}
