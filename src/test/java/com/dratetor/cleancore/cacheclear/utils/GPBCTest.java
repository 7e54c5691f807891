/*
 * Checks GPBC's binary format both ways: a full rule-DB record built with nested lists, a map,
 * negative numbers, 64-bit times and a non-ASCII name is saved and loaded back field by field, and
 * a cloud response written field by field with CodedOutputStream is parsed with unknown fields
 * skipped. Both tests use loadStruct's boolean result to tell a full load from a failed one.
 */
package com.dratetor.cleancore.cacheclear.utils;

import com.dratetor.cleancore.cacheclear.data.CacheDbData;
import com.dratetor.cleancore.cacheclear.data.CloudQueryData;
import com.dratetor.cleancore.cacheclear.data.CommonData.StringPair;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GByteArray;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rule DB record and the cloud query messages through GPBC's own save and parse. */
public class GPBCTest {
    /**
     * A 16-byte value with every byte set to 0x80 + seed, for example 0x81 for seed 1, so each
     * byte has its high bit set; GByteArray is compared by content in the asserts.
     */
    private static GByteArray md5(int seed) {
        byte[] b = new byte[16];
        Arrays.fill(b, (byte) (0x80 + seed));
        return new GByteArray(b);
    }

    @Test
    public void cacheDbDataRoundTrips() throws Exception {
        CacheDbData data = new CacheDbData();
        CacheDbData.RootData root = new CacheDbData.RootData();
        root.server_id = 300;
        root.app_name = "微信";
        root.root_path.add(md5(1));
        root.pkg_names.add("com.example.app");
        root.attr.app_type = 2;
        // The value exceeds the int range, so it only loads back intact if the full 64 bits are
        // kept.
        root.server_update_time = 1700000000123L;
        StringPair ext = new StringPair();
        ext.key = "k";
        ext.val = "v";
        root.exts.add(ext);
        CacheDbData.SubData sub = new CacheDbData.SubData();
        // A negative id and the negative apptype below check that signed values come back with
        // their sign.
        sub.server_id = -5;
        sub.sub_path.add(md5(2));
        sub.desc = "cache";
        sub.attr.clean_type = 1;
        root.sub_datas.add(sub);
        data.root_datas.add(root);
        data.type_tables = new CacheDbData.TypeTable();
        data.type_tables.values.add("Cache");
        data.type_tables.timestamp = 42L;
        CacheDbData.PkgData pkg = new CacheDbData.PkgData();
        pkg.apptype = -2;
        data.pkg_datas.put("com.example.app", pkg);
        data.net_update_count = 7L;

        // As CacheDbFile writes it: the computed size must be the written size.
        byte[] bytes = GPBC.saveStructDirect(data, data.computeSaveSize());
        assertNotNull(bytes);
        CacheDbData back = new CacheDbData();
        assertTrue(GPBC.loadStruct(back, bytes, 0, bytes.length));

        CacheDbData.RootData r = back.root_datas.get(0);
        assertEquals(300, r.server_id);
        assertEquals("微信", r.app_name);
        assertEquals(md5(1), r.root_path.get(0));
        assertEquals("com.example.app", r.pkg_names.get(0));
        assertEquals(2, r.attr.app_type);
        assertEquals(1700000000123L, r.server_update_time);
        assertEquals("v", r.exts.get(0).val);
        CacheDbData.SubData s = r.sub_datas.get(0);
        assertEquals(-5, s.server_id);
        assertEquals(md5(2), s.sub_path.get(0));
        assertEquals("cache", s.desc);
        assertEquals(1, s.attr.clean_type);
        assertEquals(Arrays.asList("Cache"), back.type_tables.values);
        assertEquals(42L, back.type_tables.timestamp);
        assertEquals(-2, back.pkg_datas.get("com.example.app").apptype);
        assertEquals(Long.valueOf(7), back.net_update_count);

        // A cut record does not load.
        assertFalse(GPBC.loadStruct(new CacheDbData(), bytes, 0, bytes.length / 2));
    }

    @Test
    public void cloudQueryResponseParsesSavedStructsAndSkipsUnknownFields() throws Exception {
        CloudQueryData.Clean_TypeTable table = new CloudQueryData.Clean_TypeTable();
        table.desc.add("Cache");
        table.desc.add("Log");
        table.timestamp = 1700000000000L;
        StringPair ext = new StringPair();
        ext.key = "ver";
        ext.val = "2";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GPBC.CodedOutputStream out = new GPBC.CodedOutputStream(bos);
        // Field numbers 9 and 10 are not fields of CleanPathResponseBody; they come before and
        // between the known fields so that skipping them is tested at both points.
        out.writeString(9, "unknown");
        // The table is written as field 3 and the pair as field 2, out of order, and both land in
        // their fields below.
        out.writeStruct(3, table);
        out.writeInt32(10, -1);
        out.writeStruct(2, ext);
        byte[] bytes = bos.toByteArray();

        CloudQueryData.CleanPathResponseBody body = new CloudQueryData.CleanPathResponseBody();
        assertTrue(GPBC.loadStruct(body, bytes, 0, bytes.length));
        assertEquals(Arrays.asList("Cache", "Log"), body.type_table.desc);
        assertEquals(Long.valueOf(1700000000000L), body.type_table.timestamp);
        assertEquals(1, body.exts.size());
        assertEquals("ver", body.exts.get(0).key);
        assertEquals("2", body.exts.get(0).val);
        // No paths were written, so that list stays empty, not null.
        assertTrue(body.paths.isEmpty());
    }
}
