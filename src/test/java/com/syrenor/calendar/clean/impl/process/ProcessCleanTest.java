/*
 * Drives the process clean through ProcessClearForUiImpl as the UI does. Each test installs fake
 * apps and gives them recent usage stats so they count as running. It then scans, ticks items
 * through onItemChecked, clears, and checks which packages were killed. The listeners record each
 * finish code in an AtomicInteger that starts at the sentinel -100, and await polls until that
 * value changes. The package names reported by clear progress are added to killed, and the shadow
 * ActivityManager shows the last package killed.
 */
package com.syrenor.calendar.clean.impl.process;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.dratetor.cleansdk.processclear.ICallbackClear;
import com.dratetor.cleansdk.processclear.ICallbackScan2;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Process clean as the UI runs it: ProcessClearForUiImpl -> ProcessClearImpl -> SDK ProcessClear -> ProcessClearExe. */
@RunWith(RobolectricTestRunner.class)
public class ProcessCleanTest {
    private Application app;
    private final List<String> killed = new ArrayList<>();
    /**
     * -100 means "not finished yet"; await treats any other value as the end and then requires it
     * to be 0.
     */
    private final AtomicInteger scanDone = new AtomicInteger(-100), clearDone = new AtomicInteger(-100);
    private ProcessClearForUiImpl ui;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Allows the usage-stats app op for this app's uid, so the usage stats added in run can be
        // read through UsageStatsManager.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ui = new ProcessClearForUiImpl(app, "test");
        ui.setCallback(new ICallbackScan2() {
            public void onStart() {}
            public void onProgressUpdate(int p, int t) {}
            public void onFoundJunk(long total, long size, com.dratetor.cleansdk.processclear.AppPackageInfo info) {}
            public void onFinished(int r) { scanDone.set(r); }
        }, new ICallbackClear() {
            public void onStart() {}
            // Records the pkg argument of each progress step, so killed lists the packages in the
            // order the clear went through them.
            public void onProgress(int p, int t, String x, int size, String pkg) { killed.add(pkg); }
            public void onFinished(int r) { clearDone.set(r); }
        });
    }

    /** Installs apps and makes them "running" the way the engine sees it on API >= 26 (recent UsageStats). */
    private void run(String... pkgs) {
        long now = System.currentTimeMillis();
        for (String pkg : pkgs) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            pi.applicationInfo.name = pkg;
            shadowOf(app.getPackageManager()).installPackage(pi);
            // Usage runs from 10 s ago until now, with the last use at now, so each app counts as
            // recently used.
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                    UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                            .setFirstTimeStamp(now - 10000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        }
    }

    /**
     * Polls every 10 ms for up to 20 s, idling the main looper each time because the callbacks may
     * be posted there. A timeout leaves -100 and a failure code is nonzero; both fail the
     * assertEquals.
     */
    private static void await(AtomicInteger flag) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (flag.get() == -100 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(0, flag.get());
    }

    private List<TrashInfo> scan() throws InterruptedException {
        // Resets the flag first so that the finish code of an earlier scan is not taken as the end
        // of this one.
        scanDone.set(-100);
        ui.scan(true);
        await(scanDone);
        // Returns the list held in the cache data itself; tests that clear their own list copy it
        // first, so a later scan does not change it.
        return ui.getProcessClearCacheData().getTrashClearCategory().trashInfoList;
    }

    /**
     * Linear search by package name that returns null when no item matches; calling pkg.equals
     * also copes with items whose packageName is null.
     */
    private static TrashInfo item(List<TrashInfo> list, String pkg) {
        for (TrashInfo t : list) if (pkg.equals(t.packageName)) return t;
        return null;
    }

    private void select(TrashInfo t) {
        t.isSelected = true;
        // Setting the flag alone is not enough: onItemChecked tells ui that the item's selection
        // has changed.
        ui.onItemChecked(t);
    }

    private String lastKilled() {
        // The shadow records the last package passed to killBackgroundProcesses, so this shows
        // what the clear actually killed.
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    @Test
    public void scanListsRunningAppsAndClearKillsSelected() throws Exception {
        run("com.t4b.music", "com.t4b.chat");
        List<TrashInfo> list = scan();
        TrashInfo music = item(list, "com.t4b.music");
        assertNotNull(music);
        assertNotNull(item(list, "com.t4b.chat"));
        // 31 is the type the scan gives to running-app items.
        assertEquals(31, music.type);
        select(music);
        assertTrue(ui.clear());
        await(clearDone);
        // Chat is listed but not ticked, so only music is expected to be killed.
        assertEquals("[com.t4b.music]", killed.toString());
        assertEquals("com.t4b.music", lastKilled());
    }

    /** Whitelisted after selection: the engine skips it in a clear of the caller's list (as TrashClearHelper passes its own) and a rescan hides it. */
    @Test
    public void userWhitelistedAppIsKeptOutOfClear() throws Exception {
        run("com.t4b.game", "com.t4b.mail");
        // A copy, so the list passed to clear(list) stays as it was after this scan.
        List<TrashInfo> list = new ArrayList<>(scan());
        select(item(list, "com.t4b.game"));
        select(item(list, "com.t4b.mail"));
        // Mail is whitelisted after both apps were ticked, so only the engine's whitelist check
        // can keep it out of the clear.
        assertTrue(ui.saveUserWhiteList("com.t4b.mail", true));
        assertTrue(ui.clear(list));
        await(clearDone);
        assertEquals("[com.t4b.game]", killed.toString());
        // A fresh scan no longer lists the whitelisted app at all.
        assertNull(item(scan(), "com.t4b.mail"));
    }

    /** A clear with no app ticked still ends, so the UI is not left clearing (and the next scan not held up). */
    @Test
    public void clearWithNothingTickedEnds() throws Exception {
        run("com.t4b.news");
        List<TrashInfo> list = new ArrayList<>(scan());
        // Unticks every item through onItemChecked, so ui's selection is empty as well.
        for (TrashInfo t : list) {
            t.isSelected = false;
            ui.onItemChecked(t);
        }
        // The return value is not checked here; the test needs only onFinished to arrive with 0
        // and no kill reported.
        ui.clear(list);
        await(clearDone);
        assertTrue(killed.isEmpty());
    }
}
