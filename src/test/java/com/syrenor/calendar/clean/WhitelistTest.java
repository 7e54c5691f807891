package com.syrenor.calendar.clean;

import com.dratetor.cleancore.trashclear.UserTrashWBListImpl;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.syrenor.calendar.clean.presenter.TrashClearPresenter;
import com.syrenor.calendar.clean.proxy.HomeLayoutManager;
import com.syrenor.calendar.clean.proxy.MainView;
import com.syrenor.calendar.clean.trashclear.TrashClearHelper;
import com.syrenor.calendar.clean.view.TreeView;
import com.syrenor.calendar.clean.view.TreeViewWrapper;
import com.syrenor.calendar.clean.view.dialog.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

/** Whitelist from the scan result tree. */
@RunWith(RobolectricTestRunner.class)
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
        File sd = storage();
        write(new File(sd, "x/b.tmp"), 2000);
        main = startScan(sd);
        TreeView tree = main.get().findViewById(R.id.tree_view);
        poll(() -> find(tree, 361) != null);
        TreeViewWrapper.TreeElement leaf = find(tree, 361);
        TrashInfo tmp = (TrashInfo) leaf.getData();
        TrashCategory system = (TrashCategory) leaf.getParent().getData();
        long before = system.selectedSize;
        assertTrue(tmp.isSelected && before >= tmp.size);
        click(tree, system);
        click(tree, tmp);
        ((CommonDialog) ShadowDialog.getLatestDialog()).getButtonOK().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tmp.isInWhiteList);
        assertEquals(before - tmp.size, system.selectedSize);

        main.pause().stop().destroy();
        newProcess();
        main = startScan(sd);
        TreeView next = main.get().findViewById(R.id.tree_view);
        poll(() -> find(next, 34) != null);
        assertNull(find(next, 361));
        // It is found, but in the depth items (system ones are merged into the app cache's).
        TrashClearHelper helper = TrashClearHelper.getInstance(RuntimeEnvironment.getApplication(), "test");
        TrashInfo again = helper.getTrashClearCategory(13, 32).trashInfoList.get(0);
        helper.onDestroy("test");
        assertEquals(361, again.type);
        assertTrue(again.isInWhiteList);
        assertFalse(again.isSelected);
    }

    /** Drops what a new process would not have: the home page's clear helper with its finished scan
     * (nothing in the app releases it), and the user whitelist in memory (the next is read from file). */
    private static void newProcess() throws Exception {
        Field home = MainView.class.getDeclaredField("mHomeLayoutManager");
        home.setAccessible(true);
        ((HomeLayoutManager) home.get(MainView.mMainView)).getTrashClearPresenter().destroy();
        TrashClearPresenter.isUsePhoneClearData = false;
        Field list = UserTrashWBListImpl.class.getDeclaredField("mUserTrashWBListImpl");
        list.setAccessible(true);
        list.set(null, null);
    }
}
