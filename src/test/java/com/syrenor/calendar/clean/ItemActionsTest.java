/*
 * Tests two actions on items of the scan result tree. First, ticking a careful media item opens a
 * dialog that lists its folder's files and whose preview starts FileBrowseActivity at that folder.
 * Second, FileBrowseActivity, started through TrashClearFileManagerImpl, lists entries, moves
 * between folders, and deletes a ticked file. After the delete it lowers the item's size by the
 * deleted bytes. Files are written under the storage root from ScanTreeSupport, and the main
 * activity is ended after each test.
 */
package com.syrenor.calendar.clean;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.syrenor.calendar.clean.ScanTreeSupport.poll;
import static com.syrenor.calendar.clean.ScanTreeSupport.startScan;
import static com.syrenor.calendar.clean.ScanTreeSupport.storage;
import static com.syrenor.calendar.clean.ScanTreeSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Item actions of the scan result tree: media preview, file browser (with delete). */
@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {
    private Application app;
    private File sd;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The storage root from ScanTreeSupport; item paths below are given relative to it.
        sd = storage();
    }

    /** Ends the scan screen, so the shared clear helper is released before the next test. */
    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
    }

    /** Ticking a careful media item scans its folder, shows the file names; the preview area opens the browser there. */
    @Test
    public void mediaPreviewShowsFilesAndOpensBrowser() throws Exception {
        // The item's path is relative; the browser is expected to open at the same folder resolved
        // under sd.
        String rel = "android/data/com.example.gallery/cache";
        write(new File(sd, rel + "/music/song.mp3"), 2000);
        main = startScan(sd);
        MainActivity a = main.get();
        // The checked-item handler is reached through the scan root view, so the item is ticked
        // directly without a matching row in the tree.
        ScanLayoutManager slm = scanRoot(a).getScanLayoutManger();
        // An app-cache folder the rules mark careful (clearType 1, not preselected), as the rule DB would give it.
        TrashInfo info = new TrashInfo();
        info.type = 321;
        info.clearType = 1;
        info.size = 4000;
        info.desc = "Photo Gallery";
        info.path = rel;
        slm.mTrashClearCheckedImpl.onCheckBoxClick(info, new TrashCategory(32), null);
        CommonDialog d = (CommonDialog) ShadowDialog.getLatestDialog();
        TextView name = d.findViewById(R.id.media_mp3_one);
        // The dialog fills in the folder's file names asynchronously, so the test polls until the
        // MP3 slot shows song.mp3.
        poll(() -> "song.mp3".contentEquals(name.getText()));
        // Ticking a careful item only opens the dialog; the item itself stays unselected.
        assertFalse(info.isSelected);
        d.findViewById(R.id.trash_media_layout_mp3).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FileBrowseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(sd, rel).getAbsolutePath(), next.getStringExtra(FileBrowseActivity.CURRENT_DIRECTORY));
        // The browser must get the absolute folder path and the media-store flag set to true.
        assertTrue(next.getBooleanExtra(FileBrowseActivity.SOURCE_MEDIASTORE_DISK, false));
    }

    /** The browser lists folders first, enters a folder and goes back by the breadcrumb, deletes the
     * selected file after the warning (the item's size goes down) and finishes at its root. */
    @Test
    public void fileBrowserListsNavigatesDeletes() throws Exception {
        File root = new File(sd, "junk");
        // A subfolder holding one file plus two files of 100 and 300 bytes at the root.
        write(new File(root, "zdir/inner.txt"), 10);
        write(new File(root, "a.txt"), 100);
        write(new File(root, "b.txt"), 300);
        TrashInfo item = new TrashInfo();
        // The item's size is set by hand; after a.txt is deleted the test expects 1000 − 100 =
        // 900.
        item.size = 1000;
        item.path = "junk";
        new TrashClearFileManagerImpl(app, null).startFileManager(item, "junk");
        // startFileManager starts the browser through the application, so its intent is read from
        // the application's shadow and used to build the activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        FileBrowseActivity b = Robolectric.buildActivity(FileBrowseActivity.class, intent).setup().get();
        ListView list = b.findViewById(R.id.file_path_list);
        // zdir is listed before a.txt and b.txt although it sorts last by name, because folders
        // are listed first.
        poll(() -> names(list).equals(List.of("zdir", "a.txt", "b.txt")));
        View row = row(list, 1);
        assertTrue(((TextView) row.findViewById(R.id.file_size)).getText().length() > 0);
        assertTrue(((TextView) row.findViewById(R.id.modified_time)).getText().length() > 0);

        // Position 0 is zdir, so this click enters the subfolder.
        list.performItemClick(null, 0, 0);
        poll(() -> names(list).equals(List.of("inner.txt")));
        LinearLayout crumbs = b.findViewById(R.id.dropdown_navigation_list);
        // Two breadcrumbs, one for the root and one for zdir; clicking the first returns to the
        // root's three entries.
        assertEquals(2, crumbs.getChildCount());
        crumbs.getChildAt(0).performClick();
        poll(() -> names(list).size() == 3);

        // Index 1 is a.txt, the 100-byte file.
        row(list, 1).findViewById(R.id.is_checked).performClick();
        b.findViewById(R.id.sysclear_bottom_btn).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getButtonOK().performClick();
        poll(() -> names(list).equals(List.of("zdir", "b.txt")));
        assertFalse(new File(root, "a.txt").exists());
        assertEquals(900, item.size);

        b.onBackPressed();
        // Back at the browser's root finishes the activity.
        assertTrue(b.isFinishing());
    }

    /**
     * Walks up from the tree view through its parents to the nearest ScanRootView.
     */
    private static ScanRootView scanRoot(Activity a) {
        View v = a.findViewById(R.id.tree_view);
        while (!(v instanceof ScanRootView)) v = (View) v.getParent();
        return (ScanRootView) v;
    }

    /**
     * Each name comes from a freshly built row view, so the list reflects the adapter's data
     * rather than what is on screen.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) row(list, i).findViewById(R.id.file_name)).getText().toString());
        return out;
    }

    private static View row(ListView list, int i) {
        // Passing null as the convertView makes the adapter build a new view for each call.
        return list.getAdapter().getView(i, null, list);
    }
}
