/*
 * Runs the full scan-and-clear flow through MainActivity on files written to Robolectric's
 * external storage. The flow is: tap home, watch the progress, wait for the result tree, tick
 * categories and items, clear, and see the finish page. tapHome sets the controller and activity
 * fields that text, row and awaitResult then read, so it must run first. await combines real
 * sleeps for the background scan with main-looper idling, and row finds tree rows by view class
 * and title text.
 */
package com.syrenor.calendar.clean;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.calendar.clean.view.Level1View;
import com.syrenor.calendar.clean.view.Level2View;
import com.syrenor.calendar.clean.view.ScanAnimNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home tap → scan screen (progress, then result tree) → select → clear → finish page, on files made here. */
@RunWith(RobolectricTestRunner.class)
public class ScanCleanTest {
    private File root;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Without mounted storage the app would not scan external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Creates missing parent folders, then writes a zero-filled file of the given size under
     * external storage.
     */
    private static File write(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[bytes]); }
        return f;
    }

    /**
     * Fails with "timed out" after 20 s. Each round sleeps 20 ms so background threads can run,
     * then moves the main looper on by 100 ms so their posted UI updates apply.
     */
    private static void await(BooleanSupplier cond) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reads from the activity field, so it is valid only after tapHome.
     */
    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    /** Starts the app, grants storage (so only the scan screen holds the engine), taps home. */
    private ScanAnimNew tapHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.home_clean_bg).performClick();
        // A short idle lets the scan screen come up before its animation view is looked up.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return activity.findViewById(R.id.scan_view).findViewById(R.id.main_clean_scan_anim);
    }

    private void awaitResult() throws Exception {
        // The clear button becomes visible once the result tree is shown, which marks the end of
        // the scan.
        await(() -> activity.findViewById(R.id.clear_btn).getVisibility() == View.VISIBLE);
    }

    /** The row of the tree whose title is the given string resource. */
    private View row(Class<?> kind, String title) {
        // Only rows currently laid out as children of the tree are searched; a row that is not
        // shown gives null, which lets await wait for it.
        ViewGroup list = activity.findViewById(R.id.tree_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (kind.isInstance(v) && ((TextView) v.findViewById(R.id.title_type)).getText().toString().contains(title)) return v;
        }
        return null;
    }

    @Test
    @Config(qualifiers = "h640dp") // with the cache row, the APK row falls below the default 470dp screen
    public void scanShowsProgressThenTreeByCategory() throws Exception {
        write("Download/old.apk", 5000);
        write("x/a.log", 3000);
        write("x/b.tmp", 2000);
        write("logs/a.log", 3000);
        write("logs/b.log", 4500);
        new File(root, "emptydir").mkdirs();
        // A file in the app's own cache folder under android/data, so the result includes an
        // app-cache category.
        write("android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/cache/c.dat", 4000);
        ScanAnimNew anim = tapHome();
        // Read right after tapHome, while the scan is still running.
        assertTrue("progress turns while scanning", anim.findViewById(R.id.img_scan_rotate).getRotation() > 0);
        awaitResult();
        assertFalse(anim.isShowScaningView());
        assertNotNull(row(Level1View.class, activity.getString(R.string.sysclear_onekey_apk_title)));
        View system = row(Level1View.class, activity.getString(R.string.sysclear_onekey_system_disk));
        // logs/ once (path scan's "General System Log"), not again as log files: 3000+2000+7500 B + 12288 B counted for the empty folder
        assertEquals("24.21KB/24.21KB", ((TextView) system.findViewById(R.id.size)).getText().toString());
        // 24,788 + 5000 + 4000 = 33,788 bytes, and 33,788 / 1024 = 33.00 KB.
        assertEquals("33.00KB", text(R.id.scan_text)); // the above + apk 5000 B + app cache 4000 B
        assertNotNull("app cache listed", row(Level1View.class, activity.getString(R.string.sysclear_onekey_cache_title)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_end_layout).getVisibility());
    }

    @Test
    public void tickingCategoryAndItemUpdatesHeaderAndButton() throws Exception {
        write("Download/old.apk", 5000);
        tapHome();
        awaitResult();
        String apkTitle = activity.getString(R.string.sysclear_onekey_apk_title);
        View cat = row(Level1View.class, apkTitle);
        // The APK's 5000 bytes / 1024 = 4.88 KB, already counted on the button before any tap.
        assertTrue("safe items start ticked: " + text(R.id.clear_btn), text(R.id.clear_btn).contains("4.88KB"));
        // Unticking the only selected category leaves nothing to clear, so the button shows the
        // finish_clean text; ticking it again restores the 4.88KB.
        cat.findViewById(R.id.view).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.finish_clean), text(R.id.clear_btn));
        cat.findViewById(R.id.view).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(text(R.id.clear_btn), text(R.id.clear_btn).contains("4.88KB"));
        assertEquals("4.88KB", text(R.id.scan_text));
        assertTrue(activity.findViewById(R.id.clear_btn).isEnabled());

        ListView list = activity.findViewById(R.id.tree_view);
        // Clicking the category row opens it, and the test waits until the old.apk item row
        // appears.
        list.performItemClick(cat, list.getPositionForView(cat), 0);
        await(() -> row(Level2View.class, "old.apk") != null);
        // Unticking the single item selects nothing, so the button is also disabled.
        row(Level2View.class, "old.apk").findViewById(R.id.view).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.finish_clean), text(R.id.clear_btn));
        assertFalse(activity.findViewById(R.id.clear_btn).isEnabled());
    }

    @Test
    public void clearDeletesSelectedFilesAndShowsCleanedSize() throws Exception {
        File apk = write("Download/old.apk", 5000);
        File log = write("x/a.log", 3000);
        tapHome();
        awaitResult();
        // Unticks the system category holding the log, so only the pre-ticked APK is deleted.
        row(Level1View.class, activity.getString(R.string.sysclear_onekey_system_disk)).findViewById(R.id.view).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.clear_btn).performClick();
        // The clear runs in the background, so the test waits for the APK to disappear.
        await(() -> !apk.exists());
        assertTrue("an unselected file stays", log.exists());
        View finish = activity.findViewById(R.id.clean_finish_view);
        assertEquals(View.VISIBLE, finish.getVisibility());
        // The finish page reports only the APK's 4.88KB.
        assertTrue(ScanTreeSupport.texts(finish), ScanTreeSupport.texts(finish).contains("4.88KB"));
    }
}
