/*
 * Runs the trash engine that ClearSDKUtils creates, and TrashClearSDKHelper, over a folder of
 * files that setUp makes for each category, including a file at exactly the big-file limit and one
 * log that must be skipped. Tests scan through callbacks, collect the items and find them by type
 * number, then check reported paths and sizes, the grouping and video record that the helper
 * makes, which files a clear removes, and that a kept cache folder survives under the Turkish
 * locale.
 */
package com.dratetor.cleancore.trashclear;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.dratetor.cleancore.videoclear.VideoScanCache;
import com.dratetor.cleansdk.IClear;
import com.dratetor.cleansdk.TrashClearSDKHelper;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.trashclear.ICallbackTrashClear;
import com.dratetor.cleansdk.trashclear.ICallbackTrashScan;
import com.dratetor.cleansdk.trashclear.ITrashClear;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.dratetor.cleansdk.videoclear.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The trash engine as the SDK creates it (ClearSDKUtils.getTrashClearImpl) scans and clears a tree the test makes. */
@RunWith(RobolectricTestRunner.class)
public class TrashEngineTest {
    /**
     * apk, log and tmp are 2048, 3000 and 4000 bytes; big is one byte over sBifFileSize, and empty
     * is a folder with nothing in it.
     */
    private File apk, big, log, tmp, empty;
    private ITrashClear engine;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "t4bjunk");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        apk = write(new File(dir, "game.apk"), 2048);
        log = write(new File(dir, "run.log"), 3000);
        tmp = write(new File(dir, "part.tmp"), 4000);
        big = new File(dir, "movie.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(TrashScanItemBigFile.sBifFileSize + 1);
        }
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "edge.mp4"), "rw")) {
            // Exactly at the limit, so it must not count as a big file.
            f.setLength(TrashScanItemBigFile.sBifFileSize);
        }
        // A log that the scan must not report.
        write(new File(dir, "gps.log"), 100);
        empty = new File(dir, "emptydir");
        assertTrue(empty.mkdirs());
        engine = ClearSDKUtils.getTrashClearImpl(app);
    }

    private static File write(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[n]);
        }
        return f;
    }

    private List<TrashInfo> scan() throws Exception {
        // Callbacks may come from a worker thread, so items go into a list that is safe to add to
        // from any thread.
        final List<TrashInfo> found = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        final int[] result = {-1};
        engine.scan(11, null, new ICallbackTrashScan() {
            public void onStart() {}
            public void onProgress(int progress, int total, String path) {}
            public void onFoundItem(TrashInfo info) { found.add(info); }
            public void onSingleTaskEnd(int progress) {}
            public void onFinished(int r) { result[0] = r; done.countDown(); }
        });
        // Waits on the latch directly, without idling the main looper, and gives up after 60
        // seconds.
        assertTrue("scan finished", done.await(60, TimeUnit.SECONDS));
        // A finished scan must report 1.
        assertEquals(1, result[0]);
        return found;
    }

    /**
     * Returns the first item of that type; if there is none, it fails and names how many items
     * were found.
     */
    private static TrashInfo find(List<TrashInfo> found, int type) {
        for (TrashInfo t : found) if (t.type == type) return t;
        fail("no item of type " + type + " in " + found.size() + " found");
        return null;
    }

    /**
     * Grouped items carry their files in the "multiPathList" bundle entry; an item without it
     * gives an empty list.
     */
    private static List<String> paths(TrashInfo t) {
        List<String> p = t.bundle == null ? null : t.bundle.getStringArrayList("multiPathList");
        return p == null ? new ArrayList<String>() : p;
    }

    /** Each category reports its file; a file of exactly sBifFileSize is no big file, gps.log no log trash, nor a log in a whitelist folder. */
    @Test
    public void scanReportsEachCategory() throws Exception {
        // A log in this folder must be skipped, like gps.log.
        write(new File(Environment.getExternalStorageDirectory(), "autonavidata60/nav.log"), 3000);
        List<TrashInfo> found = scan();
        assertEquals(apk.getAbsolutePath(), find(found, 34).path);
        List<String> bigs = new ArrayList<>();
        for (TrashInfo t : found) if (t.type == 35) bigs.add(t.path);
        // Only big appears among type 35 items, so edge.mp4 at exactly sBifFileSize is left out.
        assertEquals("[" + big.getAbsolutePath() + "]", bigs.toString());
        assertEquals(big.length(), find(found, 35).size);
        TrashInfo temp = find(found, 361), logs = find(found, 363);
        assertEquals("[" + tmp.getAbsolutePath() + "]", paths(temp).toString());
        assertEquals(tmp.length(), temp.size);
        // The log group holds only run.log, and its size is run.log's 3000 bytes, so neither
        // skipped log is counted.
        assertEquals("[" + log.getAbsolutePath() + "]", paths(logs).toString());
        assertEquals(log.length(), logs.size);
        assertEquals("[" + empty.getAbsolutePath() + "]", paths(find(found, 365)).toString());
    }

    /** The helper puts a big file of no app under "Other big files" and at the scan's end records the videos among them for the video clean. */
    @Test
    public void helperScanGroupsBigFilesAndRecordsTheVideos() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        TrashClearSDKHelper helper = new TrashClearSDKHelper(RuntimeEnvironment.getApplication());
        helper.setCallback(new IClear.ICallbackScan() {
            public void onStart() {}
            public void onProgressUpdate(int percent, int averageValue, String name) {}
            public void onFoundJunk(int type, long totalSize, long clearableSize, TrashInfo info) {}
            public void onFoundJunk(long totalSize, long clearableSize, TrashInfo info) {}
            public void onSingleTaskEnd(int type, long totalSize, long clearableSize) {}
            public void onAllTaskEnd(boolean isCanceled) { done.countDown(); }
        }, null);
        helper.scan();
        assertTrue("scan finished", done.await(60, TimeUnit.SECONDS));
        // Category 35 holds the big files, here in one group for files of no app.
        List<TrashInfo> groups = helper.getTrashClearCategory(35).trashInfoList;
        assertEquals(1, groups.size());
        assertEquals("Other big files", groups.get(0).desc);
        assertEquals(big.length(), groups.get(0).size);
        List<TrashInfo> files = groups.get(0).bundle.getParcelableArrayList("subList");
        assertEquals(big.getAbsolutePath(), files.get(0).path);
        // Only big's path is recorded for the video scan, not edge.mp4.
        assertEquals(Collections.singleton(big.getAbsolutePath()),
                VideoScanCache.getBigFileScanCache(new ArrayList<VideoInfo>(), RuntimeEnvironment.getApplication()).keySet());
    }

    /** The selected items' files go; the unselected log stays. */
    @Test
    public void clearDeletesSelectedItems() throws Exception {
        List<TrashInfo> found = scan();
        List<TrashInfo> selected = new ArrayList<>();
        // Everything found except the log group is selected.
        for (int type : new int[]{34, 35, 361, 365}) {
            TrashInfo t = find(found, type);
            t.isSelected = true;
            selected.add(t);
        }
        final CountDownLatch done = new CountDownLatch(1);
        engine.clearByTrashInfo(selected, new ICallbackTrashClear() {
            public void onStart() {}
            public void onProgress(int index, int total, TrashInfo info) {}
            public void onFinished(int r) { done.countDown(); }
        });
        assertTrue("clear finished", done.await(60, TimeUnit.SECONDS));
        for (File f : new File[]{apk, big, tmp, empty}) assertFalse(f + " gone", f.exists());
        // The unselected log's file is left in place.
        assertTrue(log.exists());
    }

    /** A kept folder of an app cache stays when that cache is cleared, also where the default lowercase of "I" differs. */
    @Test
    public void appCacheClearKeepsKeptFolderUnderAnyLocale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sd = Environment.getExternalStorageDirectory();
        File kept = write(new File(sd, "Android/data/com.t4b.x/cache/Images/k.dat"), 10);
        File other = write(new File(sd, "Android/data/com.t4b.x/cache/j.dat"), 10);
        // The kept path is stored in lowercase, relative to Android/data.
        TrashClearAppSystemCache.saveKeepCachePath(app, new ArrayList<>(Collections.singletonList("com.t4b.x/cache/images")));
        TrashInfoDex info = new TrashInfoDex();
        // An app cache item picked by package name, whose clear covers that app's cache folder.
        info.type = 322;
        info.packageName = "com.t4b.x";
        info.isSelected = true;
        Locale locale = Locale.getDefault();
        // Under Turkish rules "I" lowercases to a dotless i, so "Images" lowercased by the default
        // locale would not match the stored "images".
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            new TrashClearAppSystemCache(app, new ArrayList<>(Collections.singletonList(sd.getAbsolutePath())))
                    .clear(Collections.singletonList(info));
        } finally {
            // Restores the locale even if the clear throws, so later tests run under the usual
            // rules.
            Locale.setDefault(locale);
        }
        // k.dat under the kept Images folder stays, while j.dat in the same cache is removed.
        assertTrue(kept.exists());
        assertFalse(other.exists());
    }
}
