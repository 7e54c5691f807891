package com.syrenor.calendar.clean;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrenor.calendar.clean.proxy.MainView;
import com.syrenor.calendar.clean.proxy.ScanLayoutManager;
import com.syrenor.calendar.clean.view.Level1View;
import com.syrenor.calendar.clean.view.ScanAnimNew;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanCleanTest {
    private File root;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static File write(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[bytes]); }
        return f;
    }

    private static void await(BooleanSupplier cond) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    private ScanLayoutManager openScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.home_clean_bg).performClick();
        ShadowLooper.idleMainLooper();
        return MainView.mMainView.getScanLayoutManager();
    }

    private Level1View row(String title) {
        ViewGroup list = activity.findViewById(R.id.tree_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof Level1View && title.equals(((TextView) v.findViewById(R.id.title_type)).getText().toString())) return (Level1View) v;
        }
        return null;
    }

    private void dump(ScanLayoutManager slm) {
        System.out.println("scan_text=" + text(R.id.scan_text) + " btn=" + text(R.id.clear_btn));
        for (TrashCategory c : slm.mTrashClearPresenter.getCategoryList()) {
            System.out.println("cat " + c.type + " " + c.desc + " size=" + c.size + " sel=" + c.selectedSize + " count=" + c.count + " all=" + c.isSelectedAll);
            if (c.trashInfoList != null) for (TrashInfo i : c.trashInfoList) System.out.println("   " + i.type + " " + i.path + " " + i.size + " sel=" + i.isSelected + " ct=" + i.clearType + " dt=" + i.dataType);
        }
    }

    @Test
    public void explore() throws Exception {
        File apk = write(new File(root, "Download/old.apk"), 5000);
        File log = write(new File(root, "x/a.log"), 3000);
        File tmp = write(new File(root, "x/b.tmp"), 2000);
        File thumb = write(new File(root, "DCIM/.thumbnails/t1.jpg"), 4000);
        new File(root, "emptydir").mkdirs();
        ScanLayoutManager slm = openScan();
        ScanAnimNew anim = activity.findViewById(R.id.main_clean_scan_anim);
        java.lang.reflect.Field f = ScanAnimNew.class.getDeclaredField("rotation"); f.setAccessible(true);
        System.out.println("rotation=" + f.get(anim) + " helperScanning=" + com.syrenor.calendar.clean.trashclear.TrashClearHelper.getInstance(activity, "x").isScanning());
        System.out.println("scanning anim=" + anim.isShowScaningView() + " endvis=" + activity.findViewById(R.id.scan_end_layout).getVisibility());
        await(() -> activity.findViewById(R.id.clear_btn).getVisibility() == View.VISIBLE);
        dump(slm);
        Level1View apkRow = row(activity.getString(R.string.sysclear_onekey_apk_title));
        System.out.println("apkRow=" + apkRow);
        apkRow.findViewById(R.id.view).performClick();
        ShadowLooper.idleMainLooper();
        dump(slm);
        slm.startClear();
        ShadowLooper.idleMainLooper();
        System.out.println("dialog=" + ShadowDialog.getLatestDialog());
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("exists apk=" + apk.exists() + " log=" + log.exists() + " tmp=" + tmp.exists() + " thumb=" + thumb.exists());
        System.out.println("finish vis=" + activity.findViewById(R.id.clean_finish_view).getVisibility());
        StringBuilder sb = new StringBuilder(); collect(activity.findViewById(R.id.clean_finish_view), sb); System.out.println("finish texts:" + sb);
    }

    private static void collect(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
