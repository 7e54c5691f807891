/*
 * Drives SDK engines directly under Robolectric on a fake external storage: video scan and clear
 * against a fake MediaStore provider, the recycle bin's move-in, restore, delete and expiry,
 * professional clear, rule queries and uninstalled-app leftovers. Each test writes real files
 * under the "t3" folder, starts an asynchronous job, waits on a latch through await, which keeps
 * the main looper running, and then checks both the callback result and the file system.
 */
package com.dratetor.cleancore;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dratetor.cleancore.appclear.UninstalledAppTrashImpl;
import com.dratetor.cleancore.clear.ClearQueryImpl;
import com.dratetor.cleancore.professionalclear.ProfessionalClearImpl;
import com.dratetor.cleancore.recyclebin.RecycleBinImpl;
import com.dratetor.cleancore.trashclear.DevicePermissionCheck;
import com.dratetor.cleancore.trashclear.TrashScanItemBigFile;
import com.dratetor.cleancore.wrapper.videoclear.VideoClearWraper;
import com.dratetor.cleansdk.IClear;
import com.dratetor.cleansdk.TrashClearSDKHelper;
import com.dratetor.cleansdk.professionalclear.IProfessionalClear;
import com.dratetor.cleansdk.professionalclear.ProfessionalApp;
import com.dratetor.cleansdk.professionalclear.ProfessionalCategory;
import com.dratetor.cleansdk.recyclebin.IRecycleBin;
import com.dratetor.cleansdk.recyclebin.RecycleBinFile;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.trashclear.ICallbackTrashClear;
import com.dratetor.cleansdk.trashclear.ITrashClear;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.dratetor.cleansdk.videoclear.ICallbackVideoClear;
import com.dratetor.cleansdk.videoclear.ICallbackVideoScan;
import com.dratetor.cleansdk.videoclear.IVideoClear;
import com.dratetor.cleansdk.videoclear.VideoCategory;
import com.dratetor.cleansdk.videoclear.VideoInfo;
import com.dratetor.plugin.clear.ClearModule;
import com.syrenor.calendar.clean.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SDK jobs the app's screens don't reach: video clear, recycle bin, professional clear, rule query, uninstalled-app leftovers. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * The Robolectric application; setUp checks that it is the app's MainApplication and the
     * context ClearModule holds.
     */
    private Application app;
    /**
     * The "t3" folder under external storage, where every test puts its files.
     */
    private File dir;

    /** MediaStore's video table, as the device's media provider holds it. */
    public static class Media extends ContentProvider {
        /**
         * An in-memory SQLite database, so each provider instance starts empty and shutdown drops
         * its rows.
         */
        private SQLiteDatabase db;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match MediaStore's video columns, so the code under test can query by
            // the standard constants.
            db.execSQL("create table v(_id integer primary key, title text, _data text, duration integer, _size integer, date_added integer, date_modified integer)");
            return true;
        }
        /**
         * The URI is ignored, so every URI under the "media" authority reads and deletes from the
         * one table.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("v", p, s, a, null, null, o); }
        /**
         * Returns the inserted row id appended to the URI, in the way a content URI for a single
         * row looks.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "" + db.insert("v", null, v)); }
        @Override public int delete(Uri u, String s, String[] a) { return db.delete("v", s, a); }
        /**
         * Updates change nothing and report 0 rows.
         */
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
        @Override public void shutdown() { db.close(); }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // The SDK's singleton must already hold this application, set up when MainApplication was
        // created.
        assertSame(app, ClearModule.getInstance().getContext());
        // Without these grants and a mounted state, the engines would see no readable storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "t3");
        // mkdirs returns false when the folder is left over from an earlier test, so isDirectory
        // accepts that case.
        assertTrue(dir.mkdirs() || dir.isDirectory());
    }

    /**
     * Writes n zero bytes to f, making its parent folders first, and returns f.
     */
    private static File write(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[n]);
        }
        return f;
    }

    /**
     * Polls the latch every 20 ms and idles the main looper in between, so callbacks posted to the
     * main thread run while the test waits; it fails after 30 seconds.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Inserts a row for f with its name, path and current length and a fixed duration of 5000; the
     * date columns stay null.
     */
    private Uri addVideo(File f) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.TITLE, f.getName());
        v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
        v.put(MediaStore.Video.Media.DURATION, 5000);
        v.put(MediaStore.Video.Media.SIZE, f.length());
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void videoScanGroupsMediaStoreVideosAndClearsSelected() throws Exception {
        // Registers Media under the "media" authority that MediaStore URIs use, so the SDK's
        // queries reach this table.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        File a = write(new File(dir, "movies/a.mp4"), 3000), b = write(new File(dir, "movies/b.mp4"), 5000);
        addVideo(a);
        addVideo(b);
        IVideoClear video = new VideoClearWraper(app);
        List<VideoInfo> all = scanVideos(video);
        long total = 0;
        // Sums the sizes of all categories: 3000 + 5000 gives the 8000 asserted below.
        for (VideoCategory c : video.getAppVideoList()) total += c.totalSize;
        assertEquals(2, all.size());
        assertEquals(8000, total);
        // Picks a's entry by path, since the tests do not rely on the scan's order.
        VideoInfo va = all.get(0).path.equals(a.getAbsolutePath()) ? all.get(0) : all.get(1);
        assertEquals(a.getAbsolutePath(), va.path);

        // Clearing one video reports 1, deletes only a's file, and removes its MediaStore row,
        // leaving b's row alone.
        assertEquals(1, clearVideo(video, va));
        assertFalse(a.exists());
        assertTrue(b.exists());
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(b.getAbsolutePath(), c.getString(0));
        }
        media.shutdown();
    }

    /** A big video that the trash scan found and MediaStore doesn't hold is listed by the next video scan, which clears it. */
    @Test
    public void videoScanListsTheBigVideoOfTheLastTrashScan() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        File big = new File(dir, "clips/long.mp4");
        assertTrue(big.getParentFile().mkdirs());
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // A sparse file one byte over the big-file limit; setLength sets the length without
            // writing the bytes.
            f.setLength(TrashScanItemBigFile.sBifFileSize + 1);
        }
        final CountDownLatch found = new CountDownLatch(1);
        // The trash scan must end first, because the file is not in MediaStore and the video scan
        // can only learn of it from that scan's record.
        TrashClearSDKHelper trash = new TrashClearSDKHelper(app);
        trash.setCallback(new IClear.ICallbackScan() {
            public void onStart() {}
            public void onProgressUpdate(int percent, int averageValue, String name) {}
            public void onFoundJunk(int type, long totalSize, long clearableSize, TrashInfo info) {}
            public void onFoundJunk(long totalSize, long clearableSize, TrashInfo info) {}
            public void onSingleTaskEnd(int type, long totalSize, long clearableSize) {}
            public void onAllTaskEnd(boolean isCanceled) { found.countDown(); }
        }, null);
        trash.scan();
        await(found);

        IVideoClear video = new VideoClearWraper(app);
        List<VideoInfo> all = scanVideos(video);
        // The only video listed is the big file, even though the provider table is empty.
        assertEquals(1, all.size());
        assertEquals(big.getAbsolutePath(), all.get(0).path);
        assertEquals(1, clearVideo(video, all.get(0)));
        assertFalse(big.exists());
        media.shutdown();
    }

    /**
     * Runs a scan, waits for onFinished, and flattens the videoList of every category into one
     * list.
     */
    private static List<VideoInfo> scanVideos(IVideoClear video) throws Exception {
        final CountDownLatch scanned = new CountDownLatch(1);
        video.scan(new ICallbackVideoScan() {
            public void onFinished(int r) { scanned.countDown(); }
        });
        await(scanned);
        // The scanning flag must be down once onFinished has fired.
        assertFalse(video.isScanning());
        List<VideoInfo> all = new ArrayList<>();
        for (VideoCategory c : video.getAppVideoList()) all.addAll(c.videoList);
        return all;
    }

    private static int clearVideo(IVideoClear video, VideoInfo info) throws Exception {
        final CountDownLatch cleared = new CountDownLatch(1);
        // A one-element array lets the callback hand its result out of the anonymous class.
        final int[] result = {0};
        video.clear(Collections.singletonList(info), new ICallbackVideoClear() {
            public void onStart() {}
            public void onFinished(int r) { result[0] = r; cleared.countDown(); }
        });
        await(cleared);
        // The engine is destroyed here, so a VideoClearWraper passed in must not be used after
        // this call.
        video.destroy();
        return result[0];
    }

    /**
     * Clears f as a selected item of type 35 with the recycle bin in automatic mode, then destroys
     * the engine.
     */
    private void clearWithRecycleBin(File f) throws Exception {
        ITrashClear trash = ClearSDKUtils.getTrashClearImpl(app);
        // The mode goes in as the decimal string of OPERATE_TYPE_AUTO_CLEAR.
        trash.setOption("recycle_bin", String.valueOf(IRecycleBin.OPERATE_TYPE_AUTO_CLEAR));
        TrashInfo info = new TrashInfo();
        info.type = 35;
        info.path = f.getAbsolutePath();
        info.size = f.length();
        info.isSelected = true;
        final CountDownLatch done = new CountDownLatch(1);
        // The singleton list is copied into an ArrayList, since Collections.singletonList cannot
        // be changed.
        trash.clearByTrashInfo(new ArrayList<>(Collections.singletonList(info)), new ICallbackTrashClear() {
            public void onStart() {}
            public void onProgress(int i, int n, TrashInfo t) {}
            public void onFinished(int r) { done.countDown(); }
        });
        await(done);
        trash.destroy();
    }

    @Test
    public void clearWithRecycleBinOnMovesFileToBinAndRestoreBringsItBack() throws Exception {
        // 100 * 1024 = 102400 bytes, the size the bin entry must report.
        File f = write(new File(dir, "bin/photo.jpg"), 100 * 1024);
        clearWithRecycleBin(f);
        assertFalse(f.exists());

        IRecycleBin bin = new RecycleBinImpl(app);
        List<RecycleBinFile> list = bin.getRecycleBinFileList();
        assertEquals(1, list.size());
        RecycleBinFile rbf = list.get(0);
        assertEquals(f.getAbsolutePath(), rbf.filePath);
        assertEquals(IRecycleBin.OPERATE_TYPE_AUTO_CLEAR, rbf.operateType);
        assertEquals(100 * 1024, rbf.fileSize);
        // fileAlias is where the bin keeps the moved file, and it must exist while the entry is
        // listed.
        assertTrue(new File(rbf.fileAlias).exists());

        assertTrue(bin.restore(rbf));
        bin.destroy();
        // The restored file is back at its old path with its full length.
        assertEquals(100 * 1024, f.length());
        // A file restored from an automatic clear is kept by the next one.
        clearWithRecycleBin(f);
        // A second automatic clear leaves the file in place and adds no bin entry, because the
        // restore put its path on the whitelist.
        assertTrue(f.exists());
        bin = new RecycleBinImpl(app);
        assertTrue(bin.isInWhitelist(f.getAbsolutePath()));
        assertTrue(bin.getRecycleBinFileList().isEmpty());
        bin.destroy();
    }

    @Test
    public void recycleBinDeleteAndExpiryRemoveEntries() throws Exception {
        IRecycleBin bin = new RecycleBinImpl(app);
        long now = System.currentTimeMillis();
        File old = write(new File(dir, "bin/old.jpg"), 70 * 1024), fresh = write(new File(dir, "bin/new.jpg"), 70 * 1024);
        // Stamped 8 days back (8 * 24 * 3600 * 1000 = 691,200,000 ms), which deleteExpiryData
        // treats as expired, while fresh, stamped now, is not.
        assertTrue(bin.addToRecycleBin(old, IRecycleBin.OPERATE_TYPE_NORMAL_CLEAR, now - 8L * 24 * 3600 * 1000, "t"));
        assertTrue(bin.addToRecycleBin(fresh, IRecycleBin.OPERATE_TYPE_NORMAL_CLEAR, now, "t"));
        // addToRecycleBin moves each file out of its folder.
        assertFalse(old.exists() || fresh.exists());
        assertEquals(2, bin.getRecycleBinFileList().size());

        bin.deleteExpiryData();
        List<RecycleBinFile> list = bin.getRecycleBinFileList();
        assertEquals(1, list.size());
        assertEquals(fresh.getAbsolutePath(), list.get(0).filePath);

        File alias = new File(list.get(0).fileAlias);
        // Deleting an entry also removes its stored file at fileAlias.
        assertTrue(bin.delete(list.get(0)));
        assertFalse(alias.exists());
        assertTrue(bin.getRecycleBinFileList().isEmpty());
        assertFalse(old.exists() || fresh.exists());
        bin.destroy();
    }

    @Test
    public void professionalClearListsNoAppWithoutItsRuleFileAndClearsByCategory() throws Exception {
        File f = write(new File(dir, "pro/cache/a.dat"), 10);
        IProfessionalClear pro = new ProfessionalClearImpl(app);
        List<ProfessionalApp> apps = pro.getAppList();
        System.out.println("professional apps: " + apps);
        // No rule file is available to the engine here, so no app is listed and a scan of any app
        // id comes back empty.
        assertTrue(apps.isEmpty());
        ProfessionalApp some = new ProfessionalApp();
        some.appID = 1;
        assertTrue(pro.scanApp(some).isEmpty());
        ProfessionalCategory cat = new ProfessionalCategory();
        // The path is relative to external storage, so "t3/pro" is dir/pro.
        cat.path = "t3/pro";
        assertEquals(1, pro.clearByCategory(Collections.singletonList(cat)));
        // Both a.dat and dir/pro are gone: a category clear removes the whole folder, not only its
        // files.
        assertFalse(f.exists() || f.getParentFile().getParentFile().exists());
        pro.destroy();
    }

    @Test
    public void pathQueryAndUninstalledLeftoversRunOnTheRuleDb() throws Exception {
        File f = write(new File(dir, "Android/data/com.example.gone/cache/x.tmp"), 10);
        ClearQueryImpl query = (ClearQueryImpl) ClearSDKUtils.getClearQueryImpl(app);
        // Only printed; the test asserts no more than non-null answers for a package with no
        // rules.
        System.out.println("summary: " + query.queryPathSummary(f.getParent(), true));
        assertNotNull(query.queryAppPathList("com.example.gone"));
        query.destroy();

        UninstalledAppTrashImpl leftovers = new UninstalledAppTrashImpl(app);
        // The device check must be set before scanUninstalledAppTrash is called.
        leftovers.setDeviceCheck(new DevicePermissionCheck(app));
        assertNotNull(leftovers.scanUninstalledAppTrash(Collections.singletonList("com.example.gone")));
    }
}
