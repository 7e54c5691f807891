/*
 * Starts ClearFinishActivity on its own with the cleaned size and count as extras and lets its
 * timers run. It then checks the result line built from those extras, that the page stays open
 * with no ad, and that back finishes it with RESULT_OK.
 */
package com.syrenor.calendar.clean;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ClearFinishActivity started on its own: the result from its extras, the ad that never comes, back. */
@RunWith(RobolectricTestRunner.class)
public class ClearFinishActivityTest {

    /**
     * Each call builds a new activity from the two extras and idles the main looper for 3 s, so
     * the delayed work has run before any check.
     */
    private static ClearFinishActivity start(long size, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearFinishActivity.class)
                .putExtra(ClearFinishActivity.CLEAN_SIZE, size).putExtra(ClearFinishActivity.CLEAN_COUNT, count);
        ClearFinishActivity activity = Robolectric.buildActivity(ClearFinishActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // 1 s count-down, the ad request at 2 s
        return activity;
    }

    private static String result(Activity a) {
        return ((TextView) a.findViewById(R.id.scan_clean_text2)).getText().toString();
    }

    @Test
    public void showsCleanedSizeGoesOnWithoutAdAndReturnsOkOnBack() {
        // 5L << 20 is 5,242,880 bytes, exactly 5 MiB, which the page shows as "5.00MB"; the count
        // of 7 is not shown when a size is given.
        ClearFinishActivity activity = start(5L << 20, 7);
        assertEquals("已清理 5.00MB 垃圾", result(activity));
        // Three seconds on, with no ad delivered, the page is still open.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back both finishes the page and sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void showsCleanedCountWhenNoSizeIsGiven() {
        // With a size of 0 the line falls back to the count, so 3 items are shown.
        assertEquals("已清理 3 items", result(start(0, 3)));
    }
}
