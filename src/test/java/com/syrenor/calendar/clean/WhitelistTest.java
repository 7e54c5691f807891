package com.syrenor.calendar.clean;

import android.view.View;
import android.widget.ImageView;

import com.dratetor.cleancore.trashclear.UserTrashWBListImpl;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.syrenor.calendar.clean.trashclear.TrashClearHelper;
import com.syrenor.calendar.clean.view.TreeView;
import com.syrenor.calendar.clean.view.TreeViewWrapper;
import com.syrenor.calendar.clean.view.adapter.ScanTreeAdapter;
import com.syrenor.calendar.clean.view.dialog.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import static com.syrenor.calendar.clean.ScanTreeSupport.click;
import static com.syrenor.calendar.clean.ScanTreeSupport.find;
import static com.syrenor.calendar.clean.ScanTreeSupport.poll;
import static com.syrenor.calendar.clean.ScanTreeSupport.startScan;
import static com.syrenor.calendar.clean.ScanTreeSupport.storage;
import static com.syrenor.calendar.clean.ScanTreeSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Whitelist from the scan result tree (on a screen tall enough to show the rows it looks at). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class WhitelistTest {
    private ActivityController<MainActivity> main;

    /** Ends the scan screen, so the shared clear helper is released before the next test. */
    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
    }

    /** Tapping a leaf opens its detail; adding it to the whitelist takes it out of the selection. The
     * next scan (in a new app process) finds it whitelisted and unticked, so it stays out of the tree. */
    @Test
    public void whitelistedItemStaysOutOfNextScan() throws Exception {
        // System items (here a .tmp) are merged into the app cache's depth category.
        whitelistAndRescan(361, 34, 32);
    }

    /** An APK is kept on the whitelist by its folder, which is what the next scan compares. */
    @Test
    public void whitelistedApkStaysOutOfNextScan() throws Exception {
        whitelistAndRescan(34, 361, 34);
    }

    /** Whitelists the leaf of the given type from its detail, then rescans; other is a type still in the
     * tree after the rescan, depth the depth category that holds the whitelisted item then. */
    private void whitelistAndRescan(int type, int other, int depth) throws Exception {
        File sd = storage();
        write(new File(sd, "x/b.tmp"), 2000);
        main = startScan(sd);
        TreeView tree = main.get().findViewById(R.id.tree_view);
        poll(() -> find(tree, type) != null);
        TreeViewWrapper.TreeElement leaf = find(tree, type);
        TrashInfo item = (TrashInfo) leaf.getData();
        TrashCategory category = (TrashCategory) leaf.getParent().getData();
        long before = category.selectedSize;
        assertTrue(item.isSelected && before >= item.size);
        click(tree, category);
        click(tree, item);
        CommonDialog detail = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.sysclear_add_to_whitelist), detail.getButtonOK().getText().toString());
        detail.getButtonOK().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(item.isInWhiteList);
        assertEquals(before - item.size, category.selectedSize);
        // Its row shows no tick any more, as the clean leaves it out.
        ImageView tick = row(tree, item).findViewById(R.id.select);
        assertEquals(R.drawable.ic_notselect, shadowOf(tick.getDrawable()).getCreatedFromResId());

        main.pause().stop().destroy();
        newProcess();
        main = startScan(sd);
        TreeView next = main.get().findViewById(R.id.tree_view);
        poll(() -> find(next, other) != null);
        assertNull(find(next, type));
        // It is found, but in the depth items.
        TrashClearHelper helper = TrashClearHelper.getInstance(RuntimeEnvironment.getApplication(), "test");
        TrashInfo again = helper.getTrashClearCategory(13, depth).trashInfoList.get(0);
        helper.onDestroy("test");
        assertEquals(type, again.type);
        assertTrue(again.isInWhiteList);
        assertFalse(again.isSelected);
    }

    /** The shown row bound to data. */
    private static View row(TreeView tree, Object data) {
        for (int i = 0; i < tree.getChildCount(); i++) {
            Object holder = tree.getChildAt(i).getTag();
            if (holder instanceof ScanTreeAdapter.TrashClearViewHolder
                    && ((ScanTreeAdapter.TrashClearViewHolder) holder).treeElement.getData() == data) return tree.getChildAt(i);
        }
        throw new AssertionError("no shown row for " + data);
    }

    /** Drops what a new process would not have: the user whitelist in memory (the next is read from file). */
    private static void newProcess() throws Exception {
        Field list = UserTrashWBListImpl.class.getDeclaredField("mUserTrashWBListImpl");
        list.setAccessible(true);
        list.set(null, null);
    }
}
