/*
 * Helpers for the Robolectric scan-tree tests. They mount external storage with read and write
 * permission, launch MainActivity from a launcher intent, tap the home clean button, and then wait
 * for the result tree to appear. Tests then find leaves by walking the tree's elements, tap rows
 * by their adapter position, and read visible texts. Each helper that waits or clicks idles the
 * main looper, so work posted to the main thread by the scan takes effect before any checks run.
 */
package com.syrenor.calendar.clean;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.syrenor.calendar.clean.view.TreeView;
import com.syrenor.calendar.clean.view.TreeViewWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the scan result tree tests: storage, app start and scan, tree rows, polling. */
final class ScanTreeSupport {
    private ScanTreeSupport() {
    }

    /** Grants and mounts external storage; returns its root. */
    static File storage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // The root directory is also marked mounted on its own, because the shadow keeps a
        // separate state for each path apart from the global state set above.
        ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
        return sd;
    }

    /** Launches the app and taps home (an apk under Download makes sure something is found); waits for the tree. */
    static ActivityController<MainActivity> startScan(File sd) throws Exception {
        // The file is 3000 zero bytes and is written before the activity is built, so it is
        // already on disk when the scan starts.
        write(new File(sd, "Download/app.apk"), 3000);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() carries the activity through create, start and resume, so its views exist before
        // they are looked up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity a = main.get();
        // Runs the work posted during startup, so the clean button is fully set up before it is
        // tapped.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.home_clean_bg).performClick();
        // The tree view exists only once the result screen is shown, so this waits up to poll's 20
        // s for it; the caller owns the returned controller and must destroy it.
        poll(() -> a.findViewById(R.id.tree_view) != null);
        return main;
    }

    /** The first leaf (under a category) holding an item of the given type, or null. */
    static TreeViewWrapper.TreeElement find(TreeView tree, int type) {
        // Searches only two levels (root, then categories, then leaves) and returns the first
        // match in child order. Deeper elements are never checked.
        for (TreeViewWrapper.TreeElement c : kids(tree.getRootElement(false)))
            for (TreeViewWrapper.TreeElement l : kids(c))
                if (l.getData() instanceof TrashInfo && ((TrashInfo) l.getData()).type == type) return l;
        return null;
    }

    /**
     * Copies the children into a list so they can be looped over with for-each; a childless
     * element gives an empty list.
     */
    private static List<TreeViewWrapper.TreeElement> kids(TreeViewWrapper.TreeElement e) {
        List<TreeViewWrapper.TreeElement> l = new ArrayList<>();
        for (int i = 0; i < e.childCount(); i++) l.add(e.getChildAt(i));
        return l;
    }

    /** Taps the shown row whose element holds data. */
    static void click(TreeView tree, Object data) {
        // Adapter positions cover only the rows currently listed, so a leaf is found here only
        // when its category is expanded. Rows match by identity (==), not equals.
        for (int p = 0; p < tree.getAdapter().getCount(); p++) {
            Object o = tree.getAdapter().getItem(p);
            if (o instanceof TreeViewWrapper.TreeElement && ((TreeViewWrapper.TreeElement) o).getData() == data) {
                tree.performItemClick(null, p, 0);
                // Lets the effects that the click posted, such as an opened dialog, run before the
                // caller checks them.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row for " + data);
    }

    /** The texts of the visible, non-empty text views under v, a line each. */
    static String texts(View v) {
        // A view that is INVISIBLE or GONE hides its whole subtree; for example, a GONE layout
        // that holds the text "Clean" gives "".
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static void poll(Callable<Boolean> done) throws Exception {
        // The deadline is 20000 ms. Each pass idles the looper first, so the check sees the
        // results of posted tasks. Exceptions thrown by done pass straight to the caller.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The short sleep gives the scan's background threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    /**
     * Creates any missing folders and writes n zero bytes, replacing an existing file. For
     * example, write(f, 3000) leaves a file of 3000 bytes.
     */
    static void write(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[n]);
        }
    }
}
