package com.syrenor.calendar.clean;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.syrenor.calendar.clean.impl.filemanager.FileBrowseActivity;
import com.syrenor.calendar.clean.proxy.ScanLayoutManager;
import com.syrenor.calendar.clean.proxy.ScanRootView;
import com.syrenor.calendar.clean.trashclear.view.impl.TrashClearFileManagerImpl;
import com.syrenor.calendar.clean.view.TreeView;
import com.syrenor.calendar.clean.view.TreeViewWrapper;
import com.syrenor.calendar.clean.view.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Whitelist from the scan result tree. Its own class: run after another scan in the same sandbox, the engine misses the log folder (shared engine state). */
@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {
    private Application app;
    private File sd;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
    }

    /** Ends the scan screen, so the shared clear helper is released before the next test. */
    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
    }

    /** Tapping a leaf opens its detail; adding it to the whitelist takes it out of the selection. */
    @Test
    public void whitelistTakesItemOutOfSelection() throws Exception {
        write(new File(sd, "logs/x.log"), 3000);
        MainActivity a = startScan();
        TreeView tree = a.findViewById(R.id.tree_view);
        poll(() -> find(tree, 368) != null);
        TreeViewWrapper.TreeElement cat = find(tree, 368).getParent();
        TrashInfo log = (TrashInfo) find(tree, 368).getData();
        TrashCategory system = (TrashCategory) cat.getData();
        long before = system.selectedSize;
        assertTrue(log.isSelected && before >= log.size);
        click(tree, system);
        click(tree, log);
        ((CommonDialog) ShadowDialog.getLatestDialog()).getButtonOK().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(log.isInWhiteList);
        assertEquals(before - log.size, system.selectedSize);
    }

    private static TreeViewWrapper.TreeElement find(TreeView tree, int type) {
        for (TreeViewWrapper.TreeElement c : kids(tree.getRootElement(false)))
            for (TreeViewWrapper.TreeElement l : kids(c))
                if (l.getData() instanceof TrashInfo && ((TrashInfo) l.getData()).type == type) return l;
        return null;
    }

    private MainActivity startScan() throws Exception {
        write(new File(sd, "Download/app.apk"), 3000);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity a = main.get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.home_clean_bg).performClick();
        poll(() -> a.findViewById(R.id.tree_view) != null);
        return a;
    }

    private static ScanRootView scanRoot(Activity a) {
        View v = a.findViewById(R.id.tree_view);
        while (!(v instanceof ScanRootView)) v = (View) v.getParent();
        return (ScanRootView) v;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) row(list, i).findViewById(R.id.file_name)).getText().toString());
        return out;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static List<TreeViewWrapper.TreeElement> kids(TreeViewWrapper.TreeElement e) {
        List<TreeViewWrapper.TreeElement> l = new ArrayList<>();
        for (int i = 0; i < e.childCount(); i++) l.add(e.getChildAt(i));
        return l;
    }

    private static void click(TreeView tree, Object data) {
        for (int p = 0; p < tree.getAdapter().getCount(); p++) {
            Object o = tree.getAdapter().getItem(p);
            if (o instanceof TreeViewWrapper.TreeElement && ((TreeViewWrapper.TreeElement) o).getData() == data) {
                tree.performItemClick(null, p, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row for " + data);
    }

    private static void poll(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    private static void write(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[n]);
        }
    }
}
