/*
 * Checks the folder listing and the zlib calls that the app's native library support serves. The
 * listing test builds a folder with a subfolder and two files, one with a non-ASCII name, and
 * compares names, types, sizes, times and the totals through every listing entry point; the zlib
 * test packs a patterned buffer and unpacks it whole and cut.
 */
package com.dratetor.cleancore.opti.jni.dex;

import android.os.Environment;

import com.com.myclean.mobileclean.opti.jni.NativeUtils;
import com.dratetor.cleancore.cacheclear.utils.JZlib;
import com.dratetor.cleansdk.JniFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The native stand-in libclear as the app loads it at start: folder listing and zlib. */
@RunWith(RobolectricTestRunner.class)
public class JniFileTest {
    @Test
    public void listsFolderWithNamesSizesAndTypes() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "t4a-list");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "a.log").toPath(), new byte[5]);
        Files.write(new File(dir, "ü名😀.dat").toPath(), new byte[1234]);

        // One-element arrays that listFilesEx fills with the total file bytes and the folder
        // count.
        long[] fileBytes = new long[1], folders = new long[1];
        List<JniFileInfo> list = JniFile.listFilesEx(dir.getPath(), JniFile.FILE_MAX_ONE, fileBytes, folders);
        Map<String, JniFileInfo> byName = new HashMap<>();
        for (JniFileInfo f : list) byName.put(f.mName, f);
        assertEquals(3, byName.size());
        assertTrue(byName.get("sub").isDirectory());
        assertTrue(byName.get("a.log").isFile());
        assertEquals(5, byName.get("a.log").mLength);
        assertEquals(1234, byName.get("ü名😀.dat").mLength);
        // Times are compared in whole seconds, since the two sources may differ below that.
        assertEquals(new File(dir, "a.log").lastModified() / 1000, byName.get("a.log").mTime / 1000);
        // 5 + 1234 = 1239; the subfolder counts as the one folder and adds no bytes.
        assertEquals(1239, fileBytes[0]);
        assertEquals(1, folders[0]);

        assertEquals(3, NativeUtils.listFiles(dir.getPath()).size());
        List<String> names = NativeUtils.list(dir.getPath());
        Collections.sort(names);
        assertEquals(Arrays.asList("a.log", "sub", "ü名😀.dat"), names);
        // A second argument of 1 gives a single entry out of the three.
        assertEquals(1, JniFile.listFiles(dir.getPath(), 1).size());
        // A missing folder gives null, not an empty list.
        assertNull(JniFile.listFiles(new File(dir, "none").getPath(), JniFile.FILE_MAX_ONE));
    }

    @Test
    public void zlibRoundTripsAsEncryptFileCallsIt() {
        byte[] data = new byte[100000];
        // The values repeat 0 to 6, so the data packs far below its 100000 bytes.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 7);
        byte[] packed = JZlib.compress(data, 0, data.length, false);
        // EncryptFile passes the packed size as the first output size, which must grow.
        assertArrayEquals(data, JZlib.uncompress(packed, 0, packed.length, packed.length, false));
        // Half the packed input cannot be unpacked, and uncompress gives null.
        assertNull(JZlib.uncompress(packed, 0, packed.length / 2, packed.length, false));
    }
}
