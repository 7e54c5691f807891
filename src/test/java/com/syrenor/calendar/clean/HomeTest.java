/*
 * Tests MainActivity's home page under Robolectric. It covers the storage line computed from
 * registered StatFs figures, the junk total from the background scan, a fresh scan after the
 * activity is reopened, back between pages, and the storage permission path. setUp marks external
 * storage as mounted, and start() stores the controller that tearDown ends. Whether permissions
 * are granted before or after start() decides whether the home page runs its background scan.
 */
package com.syrenor.calendar.clean;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrenor.calendar.clean.proxy.MainView;
import com.syrenor.calendar.clean.trashclear.TrashClearHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's home page: storage line, background junk scan, storage permission, back between pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The order matters, because assertArrayEquals compares the requested permissions in exactly
     * this order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted state is needed for the app to use external storage at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Set only by start(), and tearDown uses it without a null check, so every test must call
     * start().
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the work posted at startup before the test reads any view.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int children(MainActivity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    /**
     * Writes a 300 × 1024 = 307,200 byte file in a new junkdir, which formats as "300.00KB". The
     * mkdirs assertion fails if the directory already exists.
     */
    private static File makeJunk() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "junkdir");
        assertTrue(dir.mkdirs());
        File junk = new File(dir, "a.tmp");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[300 * 1024]);
        }
        return junk;
    }

    /** Lets the page animations (1.2 s) run out. */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void showsStorageAndTheJunkTheBackgroundScanFindsAndScansAfreshWhenReopened() throws Exception {
        // 4 GiB total, 1 GiB available -> 3 GiB used
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        File junk = makeJunk();
        // The grant comes before start(), so the home page runs its background scan.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = start();
        // The expected text starts with a space, and the figures follow from the StatFs numbers
        // above: 4 GiB total less 1 GiB available gives 3 GiB used.
        assertEquals(" 3.0 GB / 4.0 GB", text(activity, R.id.tv_phone_storage));

        long deadline = System.currentTimeMillis() + 20_000;
        // The scan runs off the main thread and posts to the main looper, so the loop alternates a
        // real sleep with idling for up to 20 s; it can end on the deadline, which is why the
        // value is asserted again afterwards.
        while (!"300.00KB".equals(text(activity, R.id.tv_clean_number)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle(50);
        }
        idle(400); // the scanned view follows the final total 300 ms later
        assertEquals("300.00KB", text(activity, R.id.tv_clean_number));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_clean_number).getVisibility());

        // Closed with back, the junk deleted, opened again: a new scan, not the old result.
        activity.onBackPressed();
        // The first controller is destroyed before start() replaces it in the field.
        controller.pause().stop().destroy();
        // The file must be deleted before its directory, because the directory can only be removed
        // once it is empty; both deletes must succeed.
        assertTrue(junk.delete() && junk.getParentFile().delete());
        activity = start();
        // Holds the helper under the "test" tag to watch the scan finish, and releases it with
        // onDestroy("test") in finally even if the wait fails.
        TrashClearHelper helper = TrashClearHelper.getInstance(app, "test");
        deadline = System.currentTimeMillis() + 20_000;
        try {
            while (!helper.isScanFinished() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                idle(50);
            }
            assertTrue(helper.isScanFinished());
        } finally {
            helper.onDestroy("test");
        }
        idle(400);
        // "0B" shows that the new scan ran over the emptied storage, rather than the earlier
        // 300.00KB being shown again.
        assertEquals("0B", text(activity, R.id.tv_clean_number));
    }

    @Test
    public void backFromScanAndFinishPagesGoesHomeAndFromHomeClosesTheActivity() throws Exception {
        makeJunk(); // with nothing found the scan page would go home by itself
        MainActivity activity = start();
        shadowOf(app).grantPermissions(STORAGE); // after the start: no background scan on home
        activity.findViewById(R.id.home_clean_bg).performClick();
        // 1300 ms lets the 1.2 s page animation finish before the child count is read.
        idle(1300);
        assertEquals(1, children(activity, R.id.scan_view));
        activity.onBackPressed();
        idle(100);
        assertEquals(0, children(activity, R.id.scan_view));
        // Back from the scan page removes that page and leaves the home content as the only child.
        assertEquals(1, children(activity, R.id.content_layout));

        // The finish page, as the scan page opens it after a clean; its ad request (2 s on) gets no ad.
        MainView.mMainView.showCleanFinishLayout(300 * 1024, 1);
        idle(3000);
        assertEquals("已清理 300.00KB 垃圾", text(activity, R.id.scan_clean_text2));
        activity.onBackPressed();
        idle(100);
        assertEquals(0, children(activity, R.id.clean_finish_view));
        assertEquals(1, children(activity, R.id.content_layout));
        // Back from the finish page goes home rather than closing the activity; only the next back
        // closes it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapWithoutPermissionAsksForItAndAfterDenialLeadsToThisAppsSettings() {
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.home_clean_bg).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The request must use code 1001 for exactly the two storage permissions.
        assertEquals(1001, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The denial is fed straight to the callback, so the next tap shows the explanation dialog
        // instead of asking again.
        activity.onRequestPermissionsResult(1001, STORAGE, denied);
        activity.findViewById(R.id.home_clean_bg).performClick();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals(activity.getString(R.string.permission_ok_content), content.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // OK in the dialog must open this app's details page in system settings.
        Intent settings = shadow.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
