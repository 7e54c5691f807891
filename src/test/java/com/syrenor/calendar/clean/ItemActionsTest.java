package com.syrenor.calendar.clean;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.syrenor.calendar.clean.view.TreeView;
import com.syrenor.calendar.clean.view.TreeViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {
    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.gallery";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Photo Gallery";
        shadowOf(app.getPackageManager()).installPackage(pi);
        File sd = Environment.getExternalStorageDirectory();
        System.out.println("SD " + sd);
        File cache = new File(sd, "android/data/com.example.gallery/cache/imgs");
        cache.mkdirs();
        write(new File(cache, "a.jpg"), 5000);
        write(new File(cache, "b.mp3"), 5000);
        write(new File(sd, "logs/x.log"), 3000);
        write(new File(sd, "Download/app.apk"), 3000);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName())).setup().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.home_clean_bg).performClick();
        TreeView tree = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            tree = a.findViewById(R.id.tree_view);
            if (tree != null && tree.getRootElement(false).hasChild()) break;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        dump(tree.getRootElement(false), "");
        TrashInfo item = null; Object cat = null;
        for (TreeViewWrapper.TreeElement c : kids(tree.getRootElement(false))) for (TreeViewWrapper.TreeElement l : kids(c))
            if (l.getData() instanceof TrashInfo && ((TrashInfo) l.getData()).type == 368) { item = (TrashInfo) l.getData(); cat = c.getData(); }
        System.out.println("ITEM " + item);
        click(tree, cat); ShadowLooper.idleMainLooper();
        click(tree, item); ShadowLooper.idleMainLooper();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        ((com.syrenor.calendar.clean.view.dialog.CommonDialog) d).getButtonOK().performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("AFTER WL");
        dump(tree.getRootElement(false), "");
        System.out.println("files: " + java.util.Arrays.toString(app.getFilesDir().list()));
        a.onBackPressed(); ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        a.findViewById(R.id.home_clean_bg).performClick();
        end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            TreeView t2 = a.findViewById(R.id.tree_view);
            if (t2 != null && t2 != tree && t2.getRootElement(false).hasChild()) { tree = t2; break; }
            Thread.sleep(50);
        }
        System.out.println("RESCAN");
        dump(tree.getRootElement(false), "");
    }
    static java.util.List<TreeViewWrapper.TreeElement> kids(TreeViewWrapper.TreeElement e) {
        java.util.List<TreeViewWrapper.TreeElement> l = new java.util.ArrayList<>();
        for (int i = 0; i < e.childCount(); i++) l.add(e.getChildAt(i));
        return l;
    }
    static void click(TreeView tree, Object data) {
        for (int p = 0; p < tree.getAdapter().getCount(); p++) {
            Object o = tree.getAdapter().getItem(p);
            if (o instanceof TreeViewWrapper.TreeElement && ((TreeViewWrapper.TreeElement) o).getData() == data) { tree.performItemClick(null, p, 0); return; }
        }
        throw new AssertionError("no row " + data);
    }

    static void dump(TreeViewWrapper.TreeElement e, String ind) {
        for (int i = 0; i < e.childCount(); i++) {
            TreeViewWrapper.TreeElement c = e.getChildAt(i);
            Object d = c.getData();
            if (d instanceof TrashCategory) System.out.println(ind + "CAT " + ((TrashCategory) d).type + " " + ((TrashCategory) d).desc);
            else if (d instanceof TrashInfo) { TrashInfo t = (TrashInfo) d; System.out.println(ind + "INFO t=" + t.type + " ct=" + t.clearType + " sel=" + t.isSelected + " size=" + t.size + " desc=" + t.desc + " path=" + t.path + " b=" + t.bundle); }
            else System.out.println(ind + d);
            dump(c, ind + "  ");
        }
    }

    static void write(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[n]); }
    }
}
