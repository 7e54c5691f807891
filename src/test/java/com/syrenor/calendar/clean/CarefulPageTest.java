/*
 * Drives MainActivity through a scan of files written to the test storage, then exercises the
 * entry row for careful items. It checks the row's size, that the row opens the careful tree page,
 * that back returns and the row can be opened again, and that ticking the big video goes through a
 * caution dialog. It then checks that the clear button warns about the video, leaving it on cancel
 * and deleting it on OK. Files, the scan start, polling and tree lookups come from
 * ScanTreeSupport; entryRow and row locate views by type and by the element data behind them.
 */
package com.syrenor.calendar.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.syrenor.calendar.clean.view.TreeView;
import com.syrenor.calendar.clean.view.TreeViewWrapper;
import com.syrenor.calendar.clean.view.adapter.ScanTreeAdapter;
import com.syrenor.calendar.clean.view.dialog.CommonDialog;
import com.syrenor.calendar.clean.view.row.CommonListRowF3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static com.syrenor.calendar.clean.ScanTreeSupport.click;
import static com.syrenor.calendar.clean.ScanTreeSupport.find;
import static com.syrenor.calendar.clean.ScanTreeSupport.poll;
import static com.syrenor.calendar.clean.ScanTreeSupport.startScan;
import static com.syrenor.calendar.clean.ScanTreeSupport.storage;
import static com.syrenor.calendar.clean.ScanTreeSupport.texts;
import static com.syrenor.calendar.clean.ScanTreeSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The careful items: their entry row under the one-key categories opens the careful page. */
@RunWith(RobolectricTestRunner.class)
public class CarefulPageTest {
    /**
     * Kept in a field so tearDown can end the activity even when an assertion fails midway.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // The null check covers a failure before startScan assigned the controller.
        if (main != null) main.pause().stop().destroy();
    }

    /** Entry row with the size of the rest → careful page (big video, thumbnails) → back → again; ticking
     * the video asks first; the clear warns of the video: cancel keeps it, OK deletes it. */
    @Test
    @Config(qualifiers = "h640dp") // the entry row falls below the default 470dp screen
    public void carefulRowOpensTheCarefulPageWhoseClearWarnsOfTheVideo() throws Exception {
        File sd = storage();
        File video = new File(sd, "Movies/trip.mp4");
        // Writes 12 × 1024 × 1024 = 12,582,912 bytes, which formats as the "12.00MB" expected on
        // the entry row and in the warning; the thumbnail and the APK are far smaller.
        write(video, 12 * 1024 * 1024);
        write(new File(sd, "DCIM/.thumbnails/a.jpg"), 3000);
        write(new File(sd, "Download/b.apk"), 2000);
        main = startScan(sd);
        MainActivity a = main.get();
        // The scan runs in the background, so the test polls until the entry row exists in the
        // tree before reading it.
        poll(() -> entryRow(a) != null);
        // The row's full text is passed as the failure message, so a mismatch shows what the row
        // actually held.
        assertTrue(texts(entryRow(a)), texts(entryRow(a)).contains("12.00MB"));

        entryRow(a).performClick();
        // Polls for the element that find locates by 35; the assertions below show this is the
        // "Other big files" group holding the video.
        poll(() -> find(a.findViewById(R.id.tree_view), 35) != null);
        assertNotNull(find(a.findViewById(R.id.tree_view), 362));
        a.onBackPressed();
        poll(() -> entryRow(a) != null);
        // After back there is exactly one child in scan_view, so opening the careful page did not
        // leave an extra page stacked.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.scan_view)).getChildCount());

        // A second open checks that the page can be entered again after back.
        entryRow(a).performClick();
        poll(() -> find(a.findViewById(R.id.tree_view), 35) != null);
        TreeView deep = a.findViewById(R.id.tree_view);
        TreeViewWrapper.TreeElement group = find(deep, 35);
        assertEquals("Other big files", ((TrashInfo) group.getData()).desc);
        // The click on the group's parent element comes first so the video's row is among the
        // tree's child views when row() looks for it.
        click(deep, group.getParent().getData());
        TrashInfo big = (TrashInfo) group.getChildAt(0).getData();
        assertEquals(video.getAbsolutePath(), big.path);
        // Ticking the video opens a caution dialog instead of selecting it at once; isSelected is
        // checked only after OK.
        row(deep, big).findViewById(R.id.view).performClick();
        CommonDialog caution = (CommonDialog) ShadowDialog.getLatestDialog();
        // The expected text is the string resource formatted with the "src" value from the item's
        // own bundle.
        assertEquals(a.getString(R.string.sysclear_bigfile_src, big.bundle.getString("src")),
                ((TextView) caution.findViewById(R.id.big_file_desc2)).getText().toString());
        caution.getButtonOK().performClick();
        // Idling runs the work posted by the OK click before isSelected is read.
        ShadowLooper.idleMainLooper();
        assertTrue(big.isSelected);

        a.findViewById(R.id.clear_btn).performClick();
        CommonDialog warning = (CommonDialog) ShadowDialog.getLatestDialog();
        // The warning message must contain the video warning resource formatted with the video's
        // size.
        assertTrue(warning.getMsgView().getText().toString().contains(a.getString(R.string.sysclear_warn_video, "12.00MB")));
        warning.getButtonCancel().performClick();
        // The sleep and the idle give any clean work time to run and post, so the two checks below
        // show that cancel deleted nothing and opened no finish page.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(video.exists());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.clean_finish_view)).getChildCount());

        a.findViewById(R.id.clear_btn).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getButtonOK().performClick();
        // After OK the clean runs in the background, so the test polls until the file is gone
        // before expecting the finish page.
        poll(() -> !video.exists());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.clean_finish_view)).getChildCount());
    }

    /**
     * Returns the first CommonListRowF3 among the tree's child views, or null when the tree or the
     * row is not there yet, which lets poll wait on it.
     */
    private static CommonListRowF3 entryRow(MainActivity a) {
        TreeView tree = a.findViewById(R.id.tree_view);
        for (int i = 0; tree != null && i < tree.getChildCount(); i++)
            if (tree.getChildAt(i) instanceof CommonListRowF3) return (CommonListRowF3) tree.getChildAt(i);
        return null;
    }

    /**
     * Matches a row by the identity of the element data behind its TrashClearViewHolder tag. It
     * throws AssertionError so that a missing row fails the test.
     */
    private static View row(TreeView tree, Object data) {
        for (int i = 0; i < tree.getChildCount(); i++) {
            Object tag = tree.getChildAt(i).getTag();
            if (tag instanceof ScanTreeAdapter.TrashClearViewHolder && ((ScanTreeAdapter.TrashClearViewHolder) tag).treeElement.getData() == data)
                return tree.getChildAt(i);
        }
        throw new AssertionError("no row for " + data);
    }
}
