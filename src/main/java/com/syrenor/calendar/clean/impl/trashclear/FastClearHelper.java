/*
 * Hands out one shared trash-clear helper of type 12 and switches off the SDK's "special_clear"
 * option before each scan. getInstance creates the instance lazily and counts every call.
 * onDestroy drops the cached instance only when the superclass says teardown is done. Both methods
 * hold the TrashClearHelper class lock, so creation, counting and reset never overlap.
 * getClearHelper skips this subclass entirely and returns the base helper.
 */
package com.syrenor.calendar.clean.impl.trashclear;

import android.content.Context;

import com.syrenor.calendar.clean.MainApplication;
import com.syrenor.calendar.clean.trashclear.TrashClearHelper;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;

public class FastClearHelper extends TrashClearHelper
{
    public FastClearHelper(Context context, String tag)
    {
        super(context, tag);
    }

    /**
     * Cached instance, read and written only inside blocks synchronized on TrashClearHelper.class.
     */
    private static FastClearHelper mFastClearHelper = null;

    public static FastClearHelper getInstance(Context context, String tag)
    {

        // The monitor is TrashClearHelper.class, not FastClearHelper.class; onDestroy uses the
        // same one, so a reset cannot interleave with a creation.
        synchronized (TrashClearHelper.class)
        {
            if (mFastClearHelper == null)
            {
                // The tag argument is not used here; the instance is always tagged with the simple
                // class name.
                mFastClearHelper = new FastClearHelper(context, FastClearHelper.class.getSimpleName());
                mFastClearHelper.setType(12, null);
            }
            // mCallNum is incremented on every call, including the one that created the instance.
            mCallNum++;
            return mFastClearHelper;
        }
    }

    @Override
    public boolean onDestroy(String pkg)
    {
        synchronized (TrashClearHelper.class)
        {
            boolean destory = super.onDestroy(pkg);
            // The cache is cleared only when super.onDestroy returns true, so the next getInstance
            // builds and configures a fresh helper; on false the same instance stays cached.
            if (destory)
            {
                mFastClearHelper = null;
            }
            return destory;
        }
    }

    @Override
    public void scan()
    {
        // Any Throwable from fetching the module or setting the option is swallowed, so
        // super.scan() still runs even if the option could not be changed.
        try {
            // 关闭特殊垃圾扫描
            ClearSDKUtils.getClearModulel(MainApplication.getAppContext()).setOption("special_clear", "0");
        } catch (Throwable e) {
        }
        super.scan();
    }

    /**
     * Returns TrashClearHelper.getInstance, not a FastClearHelper; the type argument is ignored.
     */
    public static TrashClearHelper getClearHelper(Context context, int type, String tag)
    {
        return TrashClearHelper.getInstance(context, tag);
    }
}
