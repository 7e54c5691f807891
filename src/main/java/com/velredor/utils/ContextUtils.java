package com.velredor.utils;

import android.content.Context;

import com.velredor.utils.external.IContext;

/**
 * Provides helper methods for context
 */
public class ContextUtils {

    private static Context mContext;
    private static IContext mIContext;

    /**
     * Initialize the context holder
     *
     * @param context Context to save
     */
    public static void init(Context context) {
        synchronized (ContextUtils.class) {
            mContext = context;
        }
    }

    /**
     * Returns the application context, resolving it by reflection if it was not initialized
     *
     * @return Application context
     */
    public static Context getApplicationContext() {
        synchronized (ContextUtils.class) {
            // Resolved lazily once under the class lock; later calls return the cached value, and
            // init may replace it at any time.
            if (mContext == null) {
                mContext = ReflectUtils.getApplicationContext();
            }
            return mContext;
        }
    }

    public static Context getHostContext() {
        // Falls back to the application context when no host interface is set or it yields null.
        if (mIContext == null) {
            return getApplicationContext();
        } else {
            Context context = mIContext.getHostContext();
            if (context == null) {
                return getApplicationContext();
            } else {
                return context;
            }
        }
    }

    /**
     * @param iContext host context interface
     */
    public static void setHostContextInterface(IContext iContext) {
        mIContext = iContext;
    }

}
