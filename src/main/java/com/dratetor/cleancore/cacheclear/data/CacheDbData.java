/*
 * Holds a tree of records and moves it to and from a tagged binary stream through the GPBC codec.
 * CacheDbData owns a list of RootData, an optional TypeTable, a map of PkgData values carried as
 * nested byte blobs, and a counter; each RootData owns a RootAttr and SubData children, and each
 * SubData owns a SubAttr. Each GPBC_Load reads tags until a zero tag, dispatches on field number
 * and skips unknown fields, while GPBC_Save writes only fields that differ from their unset value
 * and computeSaveSize must total exactly those same fields. The two lookup maps are set on the top
 * object before loading and passed by reference into every RootData and SubData built during the
 * load, so all of them share the same two maps.
 */
package com.dratetor.cleancore.cacheclear.data;

import android.text.TextUtils;

import com.dratetor.cleancore.cacheclear.data.CommonData.StringBytesPair;
import com.dratetor.cleancore.cacheclear.data.CommonData.StringPair;
import com.dratetor.cleancore.cacheclear.utils.GPBC;
import com.dratetor.cleancore.cacheclear.utils.GPBC.CodedInputStream;
import com.dratetor.cleancore.cacheclear.utils.GPBC.CodedOutputStream;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GByteArray;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GPBCException;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GPBCStruct;
import com.dratetor.cleancore.cacheclear.utils.Utils;
import com.dratetor.cleansdk.sdk.utils.OpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Top-level record; its field numbers are 1 for each RootData, 2 for the TypeTable, 3 for each key
 * plus encoded PkgData pair, and 1000 for the counter.
 */
public class CacheDbData implements GPBCStruct {
    public static final boolean DEBUG = false;
    public static final String TAG = "CacheDbData";

    /**
     * After construction the lists are empty, there is no TypeTable and the counter is 0, so
     * saving a fresh instance emits only field 1000 with the value 0.
     */
    public CacheDbData() {
        clear();
    }

    /**
     * Stores the map reference, not a copy. It must be set before GPBC_Load, because each RootData
     * built during the load receives this reference at that moment, and cleanup() later empties
     * the same map.
     */
    public void setBytesCache(Map<GByteArray, GByteArray> cache) {
        mBytesCache = cache;
    }

    public void setStringCache(Map<String, String> cache) {
        mStringCache = cache;
    }

    /**
     * Resets to an empty but usable state and leaves both lookup maps alone; GPBC_Load calls it
     * first, so a load replaces the earlier contents rather than merging into them.
     */
    public void clear() {
        root_datas = new ArrayList<>();
        pkg_datas = new HashMap<>();
        net_update_count = 0L;
        type_tables = null;
    }

    /**
     * Tears the object down and leaves the fields null, so a later GPBC_Save writes nothing. Each
     * RootData.cleanup() also empties the shared lookup maps, so these maps may already be empty
     * when they are reached below.
     */
    public void cleanup() {
        if (null != root_datas) {
            for (RootData data : root_datas) {
                data.cleanup();
            }
            root_datas.clear();
            root_datas = null;
        }
        if (null != type_tables) {
            type_tables.cleanup();
            type_tables = null;
        }
        if (null != pkg_datas) {
            pkg_datas.clear();
            pkg_datas = null;
        }
        // Null, unlike the 0 set by clear(), makes GPBC_Save and computeSaveSize leave out field
        // 1000 entirely.
        net_update_count = null;
        if (null != mBytesCache) {
            mBytesCache.clear();
            mBytesCache = null;
        }
        if (null != mStringCache) {
            mStringCache.clear();
            mStringCache = null;
        }
    }

    @Override
    public boolean GPBC_Load(CodedInputStream in, boolean check_valid)  throws Exception {
        // With check_valid false, a null stream gets past this check; the first readTag then
        // throws, and the catch below turns that into invalidMember.
        if (check_valid && in == null) return false;
        try {
            this.clear();
            boolean done = false;
            int tag;
            while(!done) {
                tag = in.readTag();
                switch(CodedInputStream.getTagFieldNumber(tag)) {
                    case 0:
                        // Only a tag whose whole value is zero ends the loop; a nonzero tag that
                        // yields field number 0 just continues reading.
                        done = tag == 0;
                        break;
                    case 1:
                        // The child gets both maps before readStruct, so the strings and byte
                        // arrays decoded inside it, and inside its SubData, go through the shared
                        // maps.
                        RootData data = new RootData();
                        data.setBytesCache(mBytesCache);
                        data.setStringCache(mStringCache);
                        in.readStruct(data);
                        this.root_datas.add(data);
                        break;
                    case 2:
                        this.type_tables = new TypeTable();
                        in.readStruct(this.type_tables);
                        break;
                    case 3:
                        // A package entry arrives as a key plus raw bytes, and those bytes are
                        // then decoded on their own as a PkgData.
                        StringBytesPair pair = new StringBytesPair();
                        in.readStruct(pair);
                        if (null != pair.val) {
                            PkgData pdata = new PkgData();
                            // Only a PkgData that decodes successfully is stored; a null value or
                            // a failed decode drops the entry without an error. A repeated key
                            // replaces the earlier entry, because HashMap.put keeps the last
                            // value.
                            if (GPBC.loadStruct(pdata, pair.val.getBytes(), 0, pair.val.length())) {
                                this.pkg_datas.put(Utils.getCacheString(pair.key, mStringCache), pdata);
                            }
                        }
                        break;
                    case 1000:
                        this.net_update_count = in.readInt64();
                        break;
                    default:
                        // Field numbers not handled above are skipped, so a stream that carries
                        // extra fields still loads.
                        in.skipField(tag);
                }
            }
        } catch (Exception e) {
            // Errors thrown by nested readStruct calls, including the 16-byte path check in the
            // children, end up here and fail the whole load.
            if (!check_valid) {
                throw GPBCException.invalidMember();
            }
            return false;
        }

        return true;
    }

    @Override
    public boolean GPBC_Save(CodedOutputStream out) {
        try {
            if (null != root_datas) {
                for (RootData data : root_datas) {
                    if (null == data) continue;
                    out.writeStruct(1, data);
                }
            }

            if (null != type_tables) {
                out.writeStruct(2, type_tables);
            }

            if (null != pkg_datas) {
                // HashMap iteration order is not fixed, so the field-3 pairs can appear in any
                // order; loading does not depend on that order.
                Iterator<Map.Entry<String, PkgData>> iter = pkg_datas.entrySet().iterator();
                while(iter.hasNext()) {
                    Map.Entry<String, PkgData> entry = iter.next();
                    if (null == entry.getValue()) {
                        continue;
                    }
                    // Each PkgData is encoded into its own byte array and wrapped in a pair, the
                    // reverse of field 3 in GPBC_Load; a null result skips the entry.
                    byte[] bytes = GPBC.saveStruct(entry.getValue());
                    if (null != bytes) {
                        StringBytesPair pair = new StringBytesPair();
                        pair.key = entry.getKey();
                        pair.val = new GByteArray(bytes);
                        out.writeStruct(3, pair);
                    }
                }
            }

            // The Long is boxed so that null, set by cleanup(), omits the field while 0 is still
            // written.
            if (null != net_update_count) {
                out.writeInt64(1000, net_update_count);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public int computeSaveSize() throws Exception {
        int size = 0;
        if (null != root_datas) {
            for (RootData data : root_datas) {
                if (null == data) continue;
                size += CodedOutputStream.computeStructSize(1, data);
            }
        }

        if (null != type_tables) {
            size += CodedOutputStream.computeStructSize(2, type_tables);
        }

        if (null != pkg_datas) {
            Iterator<Map.Entry<String, PkgData>> iter = pkg_datas.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, PkgData> entry = iter.next();
                if (null == entry.getValue()) {
                    continue;
                }
                // The pair carries the encoded bytes, so every PkgData is encoded again here just
                // to learn its length; the cost grows with the size of the map.
                byte[] bytes = GPBC.saveStruct(entry.getValue(), 128*2);
                if (null != bytes) {
                    StringBytesPair pair = new StringBytesPair();
                    pair.key = entry.getKey();
                    pair.val = new GByteArray(bytes);
                    size += CodedOutputStream.computeStructSize(3, pair);
                }
            }
        }

        if (null != net_update_count) {
            // Adds the size of field 1000 written as a 64-bit varint, matching writeInt64.
            size += CodedOutputStream.computeRawVarint64Size(1000, net_update_count);
        }
        return size;
    }

    /**
     * Field numbers: 1 server_id, 2 app_name, 3 each 16-byte root_path entry, 4 each pkg_names
     * entry, 5 attr, 6 each ext pair, 7 each SubData, 8 server_update_time.
     */
    public static class RootData implements GPBCStruct {
        public static final boolean DEBUG = false;

        public RootData() {
            clear();
        }
        public void setBytesCache(Map<GByteArray, GByteArray> cache) {
            mBytesCache = cache;
        }
        public void setStringCache(Map<String, String> cache) {
            mStringCache = cache;
        }

        /**
         * server_id -1 is the unset value that GPBC_Save skips. server_update_time starts at 0,
         * which is still written because only -1 is skipped. attr is non-null, so a nested field 5
         * is written even when all of its members are -1.
         */
        public void clear() {
            server_id = -1;
            app_name = "";
            attr = new RootAttr();
            server_update_time = 0L;
            exts = new ArrayList<>();
            root_path = new ArrayList<>();
            pkg_names = new ArrayList<>();
            sub_datas = new ArrayList<>();
        }

        /**
         * Unlike clear(), it sets server_update_time to -1, so a save after cleanup() omits field
         * 8. It also empties the lookup maps, which are the same instances held by the parent and
         * by sibling records.
         */
        public void cleanup() {
            server_id = -1;
            app_name = null;
            server_update_time = -1L;
            if (null != attr) {
                attr.cleanup();
                attr = null;
            }
            if (null != root_path) {
                root_path.clear();
                root_path = null;
            }
            if (null != pkg_names) {
                pkg_names.clear();
                pkg_names = null;
            }
            if (null != sub_datas) {
                for (SubData data : sub_datas) {
                    data.cleanup();
                }
                sub_datas.clear();
                sub_datas = null;
            }
            if (null != exts) {
                for (StringPair pair : exts) {
                    pair.cleanup();
                }
                exts.clear();
                exts = null;
            }
            if (null != mBytesCache) {
                mBytesCache.clear();
                mBytesCache = null;
            }
            if (null != mStringCache) {
                mStringCache.clear();
                mStringCache = null;
            }
        }

        /**
         * A null tag falls back to a fixed default, while log must not be null. It writes the root
         * line first, then one line per SubData, each indented by four spaces.
         */
        public void DebugTrace(String tag, OpLog log) {
            if (null == tag) {
                tag = "trashclear_native";
            }
            log.d(tag, this.logInfo(), "clear_sdk_trash_clear");
            for (SubData sub : this.sub_datas) {
                log.d(tag, sub.logInfo("    "), "clear_sdk_trash_clear");
            }
        }

        /**
         * Builds a single line from the fields; the ext entries are joined by commas.
         */
        private String logInfo() {
            String log = "root_data item {";
            log += "server_id = [" + this.server_id + "]";
            log += " root_path = " + GPBC.TraceByteList(this.root_path);
            log += " app_name = [" + this.app_name + "]";
            log += " exts = [";
            String exts = "";
            if (null != this.exts) {
                for (StringPair ext : this.exts) {
                    if (null == ext) continue;
                    exts += "," + ext.log();
                }
                // Each ext entry was added with a leading comma, so the first character is
                // dropped: ",a,b" becomes "a,b", while an empty string stays empty.
                if (exts.length() > 0) {
                    exts = exts.substring(1);
                }
            }
            log += exts + "]";
            log += " pkg_names = " + Utils.TraceStringList(this.pkg_names);
            // RootAttr.log() returns an empty string, so this prints nothing after "attr = "
            // unless attr is null, which prints "[]".
            log += " attr = " + (null != this.attr ? this.attr.log() : "[]");
            log += " server_update_time = [" + this.server_update_time + "]";
            log += "}";
            return log;
        }

        public void Trace(String tag) {
        }

        @Override
        public boolean GPBC_Load(CodedInputStream in, boolean check_valid)  throws Exception {
            if (check_valid && in == null) return false;
            try {
                this.clear();
                boolean done = false;
                int tag;
                while(!done) {
                    tag = in.readTag();
                    switch(CodedInputStream.getTagFieldNumber(tag)) {
                        case 0:
                            done = tag == 0;
                            break;
                        case 1:
                            this.server_id = in.readInt32();
                            break;
                        case 2:
                            this.app_name = in.readString();
                            // The decoded name is replaced by whatever Utils.getCacheString
                            // returns for it from the shared string map.
                            this.app_name = Utils.getCacheString(this.app_name, mStringCache);
                            break;
                        case 3:
                            GByteArray bytes = in.readBytes();
                            // Each path entry must be exactly 16 bytes. A null or wrongly sized
                            // entry throws inside the try, so the whole record fails, returning
                            // false or throwing depending on check_valid.
                            if (null == bytes || bytes.length() != 16) {
                                throw GPBCException.invalidMember();
                            }
                            if (null == this.root_path) {
                                this.root_path = new ArrayList<>();
                            }
                            this.root_path.add(GPBC.getCacheGByteArray(bytes, mBytesCache));
                            break;
                        case 4:
                            String pkg_name = in.readString();
                            if (null == this.pkg_names) {
                                this.pkg_names = new ArrayList<>();
                            }
                            this.pkg_names.add(Utils.getCacheString(pkg_name, mStringCache));
                            break;
                        case 5:
                            // A new RootAttr is needed because RootAttr.GPBC_Load does not reset
                            // itself; starting from a fresh instance means any member absent from
                            // the stream stays -1.
                            this.attr = new RootAttr();
                            in.readStruct(this.attr);
                            break;
                        case 6:
                            StringPair ext = new StringPair();
                            in.readStruct(ext);
                            if (null == this.exts) {
                                this.exts = new ArrayList<>();
                            }
                            this.exts.add(ext);
                            break;
                        case 7:
                            // The SubData gets the shared maps before its fields are read, so its
                            // path entries and desc pass through them.
                            SubData sub = new SubData();
                            sub.setBytesCache(mBytesCache);
                            sub.setStringCache(mStringCache);
                            in.readStruct(sub);
                            if (null == this.sub_datas) {
                                this.sub_datas = new ArrayList<>();
                            }
                            this.sub_datas.add(sub);
                            break;
                        case 8:
                            this.server_update_time = in.readInt64();
                            break;
                        default:
                            in.skipField(tag);
                    }
                }
            } catch (Exception e) {
                if (!check_valid) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }

            return true;
        }

        @Override
        public boolean GPBC_Save(CodedOutputStream out) {
            try {
                System.currentTimeMillis();
                // -1 means unset, so a real server_id of -1 cannot be stored and reads back as
                // absent.
                if (-1 != this.server_id)
                    out.writeInt32(1, this.server_id);
                // A null or empty name is omitted; on reload clear() restores "", so the round
                // trip keeps the same value.
                if (!TextUtils.isEmpty(this.app_name)) {
                    out.writeString(2, this.app_name);
                }
                if (null != this.root_path) {
                    for (GByteArray bytes : this.root_path) {
                        if (null == bytes)
                            continue;
                        out.writeBytes(3, bytes);
                    }
                }
                if (null != this.pkg_names) {
                    for (String name : this.pkg_names) {
                        if (null == name)
                            continue;
                        out.writeString(4, name);
                    }
                }
                // Written whenever attr is non-null; an attr with every member at -1 produces a
                // nested struct with an empty payload.
                if (null != this.attr) {
                    out.writeStruct(5, this.attr);
                }
                if (null != this.exts) {
                    for (StringPair ext : exts) {
                        if (null == ext)
                            continue;
                        out.writeStruct(6, ext);
                    }
                }
                if (null != this.sub_datas) {
                    for (SubData sub : sub_datas) {
                        if (null == sub)
                            continue;
                        out.writeStruct(7, sub);
                    }
                }
                // Only -1 is omitted; the 0 set by clear() is written.
                if (-1 != this.server_update_time) {
                    out.writeInt64(8, this.server_update_time);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        public int computeSaveSize() throws Exception {
            int data_size = 0;
            if (-1 != this.server_id)
                data_size += CodedOutputStream.computeRawVarint32Size(1, this.server_id);
            if (!TextUtils.isEmpty(this.app_name)) {
                data_size += CodedOutputStream.computeStringSize(2, this.app_name);
            }
            if (null != this.root_path) {
                for (GByteArray bytes : this.root_path) {
                    if (null == bytes)
                        continue;
                    data_size += CodedOutputStream.computeGByteArraySize(3, bytes);
                }
            }
            if (null != this.pkg_names) {
                for (String name : this.pkg_names) {
                    if (null == name)
                        continue;
                    data_size += CodedOutputStream.computeStringSize(4, name);
                }
            }
            if (null != this.attr) {
                data_size += CodedOutputStream.computeStructSize(5, this.attr);
            }
            if (null != this.exts) {
                for (StringPair ext : exts) {
                    if (null == ext)
                        continue;
                    data_size += CodedOutputStream.computeStructSize(6, ext);
                }
            }
            if (null != this.sub_datas) {
                for (SubData sub : sub_datas) {
                    if (null == sub)
                        continue;
                    data_size += CodedOutputStream.computeStructSize(7, sub);
                }
            }
            if (-1 != this.server_update_time) {
                data_size += CodedOutputStream.computeRawVarint64Size(8, this.server_update_time);
            }
            return data_size;
        }

        public int server_id;
        public String app_name;
        public RootAttr attr;
        public long server_update_time;
        public List<StringPair> exts;
        public List<GByteArray> root_path;
        public List<String> pkg_names;
        public List<SubData> sub_datas;
        private Map<GByteArray, GByteArray> mBytesCache = null;
        private Map<String, String> mStringCache = null;
    }

    /**
     * Four int32 fields numbered 1 to 4, where -1 marks a member as unset and keeps it out of the
     * stream.
     */
    public static class RootAttr implements GPBCStruct {
        public static final boolean DEBUG = false;

        public RootAttr() {
            clear();
        }

        public void clear() {
            app_type = -1;
            file_type = -1;
            clean_type = -1;
            suggestion = -1;
        }

        /**
         * Does the same as clear(); there are no references to release.
         */
        public void cleanup() {
            app_type = -1;
            file_type = -1;
            clean_type = -1;
            suggestion = -1;
        }

        /**
         * Returns an empty string, which makes the attr part of RootData.logInfo blank.
         */
        public String log() {
            return "";
        }

        @Override
        public boolean GPBC_Load(CodedInputStream in, boolean check_valid)  throws Exception {
            if (check_valid && in == null) return false;
            try {
                boolean done = false;
                int tag;
                while(!done) {
                    tag = in.readTag();
                    switch(CodedInputStream.getTagFieldNumber(tag)) {
                        case 0:
                            done = tag == 0;
                            break;
                        case 1:
                            this.app_type = in.readInt32();
                            break;
                        case 2:
                            this.file_type = in.readInt32();
                            break;
                        case 3:
                            this.clean_type = in.readInt32();
                            break;
                        case 4:
                            this.suggestion = in.readInt32();
                            break;
                        default:
                            in.skipField(tag);
                    }
                }
            } catch (Exception e) {
                if (!check_valid) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }

            return true;
        }

        @Override
        public boolean GPBC_Save(CodedOutputStream out) {
            try {
                if (-1 != this.app_type)
                    out.writeInt32(1, this.app_type);
                if (-1 != this.file_type) {
                    out.writeInt32(2, this.file_type);
                }
                if (-1 != this.clean_type) {
                    out.writeInt32(3, this.clean_type);
                }
                if (-1 != this.suggestion) {
                    out.writeInt32(4, this.suggestion);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        public int computeSaveSize() throws Exception {
            int data_size = 0;
            if (-1 != this.app_type)
                data_size += CodedOutputStream.computeRawVarint32Size(1, this.app_type);
            if (-1 != this.file_type) {
                data_size += CodedOutputStream.computeRawVarint32Size(2, this.file_type);
            }
            if (-1 != this.clean_type) {
                data_size += CodedOutputStream.computeRawVarint32Size(3, this.clean_type);
            }
            if (-1 != this.suggestion) {
                data_size += CodedOutputStream.computeRawVarint32Size(4, this.suggestion);
            }
            return data_size;
        }

        public int app_type;
        public int file_type;
        public int clean_type;
        public int suggestion;
    }

    /**
     * Field numbers: 1 server_id, 2 each 16-byte sub_path entry, 3 desc, 4 attr, 5 each ext pair,
     * 6 uninstalled_advice.
     */
    public static class SubData implements GPBCStruct {
        public static final boolean DEBUG = false;

        public SubData() {
            clear();
        }
        public void setBytesCache(Map<GByteArray, GByteArray> cache) {
            mBytesCache = cache;
        }
        public void setStringCache(Map<String, String> cache) {
            mStringCache = cache;
        }

        /**
         * server_id and uninstalled_advice start at 0, not -1, so a loaded record that lacks them
         * still writes them as 0 when saved; only cleanup() sets the -1 that omits them.
         */
        public void clear() {
            sub_path = new ArrayList<>();
            exts = new ArrayList<>();
            attr = new SubAttr();
            desc = "";
            server_id = 0;
            uninstalled_advice = 0;
        }

        /**
         * Like RootData.cleanup(), it empties the lookup maps, which are shared with the parent
         * and with every other record that received them.
         */
        public void cleanup() {
            server_id = -1;
            desc = null;
            uninstalled_advice = -1;
            if (null != attr) {
                attr.cleanup();
                attr = null;
            }
            if (null != sub_path) {
                sub_path.clear();
                sub_path = null;
            }
            if (null != exts) {
                for (StringPair pair : exts) {
                    pair.cleanup();
                }
                exts.clear();
                exts = null;
            }
            if (null != mBytesCache) {
                mBytesCache.clear();
                mBytesCache = null;
            }
            if (null != mStringCache) {
                mStringCache.clear();
                mStringCache = null;
            }
        }

        /**
         * A null tag means no prefix. The attr text is computed before the exts but appended after
         * them, so the output order is server_id, sub_path, description, exts, attr,
         * uninstalled_advice.
         */
        public String logInfo(String tag) {
            String prefix = (null != tag ? tag : "");
            String log = prefix + "sub_data item {";
            log += "server_id = [" + this.server_id + "]";
            log += " sub_path = " + GPBC.TraceByteList(this.sub_path);
            log += " description = [" + this.desc + "]";
            String exts = "";
            if (null != this.exts) {
                for (StringPair ext : this.exts) {
                    if (null == ext) continue;
                    exts += "," + ext.log();
                }
                // Drops the leading comma left by the join, for example ",a,b" becomes "a,b".
                if (exts.length() > 0) {
                    exts = exts.substring(1);
                }
            }
            log += " exts = [";
            String attr = (null != this.attr ? this.attr.log() : "[]");
            log += exts + "]";
            log += " attr = " + attr;
            log += " uninstalled_advice = [" + this.uninstalled_advice + "]";
            log += "}";
            return log;
        }

        @Override
        public boolean GPBC_Load(CodedInputStream in, boolean check_valid)  throws Exception {
            // Same loop and error rules as the other loaders; clear() resets the fields first, so
            // server_id and uninstalled_advice read as 0 when absent.
            if (check_valid && in == null) return false;
            try {
                this.clear();
                boolean done = false;
                int tag;
                while(!done) {
                    tag = in.readTag();
                    switch(CodedInputStream.getTagFieldNumber(tag)) {
                        case 0:
                            done = tag == 0;
                            break;
                        case 1:
                            this.server_id = in.readInt32();
                            break;
                        case 2:
                            GByteArray bytes = in.readBytes();
                            // Same 16-byte rule as RootData root_path entries: any other length
                            // fails the whole SubData and, through it, its parents.
                            if (null == bytes || bytes.length() != 16) {
                                throw GPBCException.invalidMember();
                            }
                            if (null == this.sub_path) {
                                this.sub_path = new ArrayList<>();
                            }
                            this.sub_path.add(GPBC.getCacheGByteArray(bytes, mBytesCache));
                            break;
                        case 3:
                            this.desc = in.readString();
                            this.desc = Utils.getCacheString(this.desc, mStringCache);
                            break;
                        case 4:
                            // A fresh SubAttr is used because SubAttr.GPBC_Load does not reset
                            // itself, so any member missing from the stream stays -1.
                            this.attr = new SubAttr();
                            in.readStruct(this.attr);
                            break;
                        case 5:
                            StringPair ext = new StringPair();
                            in.readStruct(ext);
                            if (null == this.exts) {
                                this.exts = new ArrayList<>();
                            }
                            this.exts.add(ext);
                            break;
                        case 6:
                            this.uninstalled_advice = in.readInt32();
                            break;
                        default:
                            in.skipField(tag);
                    }
                }
            } catch (Exception e) {
                if (!check_valid) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }

            return true;
        }

        @Override
        public boolean GPBC_Save(CodedOutputStream out) {
            try {
                System.currentTimeMillis();
                if (-1 != this.server_id)
                    out.writeInt32(1, this.server_id);
                if (null != this.sub_path) {
                    for (GByteArray bytes : this.sub_path) {
                        if (null == bytes)
                            continue;
                        out.writeBytes(2, bytes);
                    }
                }
                if (!TextUtils.isEmpty(this.desc)) {
                    out.writeString(3, this.desc);
                }
                if (null != this.attr) {
                    out.writeStruct(4, this.attr);
                }

                if (null != this.exts) {
                    for (StringPair ext : this.exts) {
                        if (null == ext)
                            continue;
                        out.writeStruct(5, ext);
                    }
                }
                // Only -1 is omitted, so the 0 set by clear() is written.
                if (-1 != this.uninstalled_advice) {
                    out.writeInt32(6, uninstalled_advice);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        public int computeSaveSize() throws Exception {
            int data_size = 0;
            if (-1 != this.server_id)
                data_size += CodedOutputStream.computeRawVarint32Size(1, this.server_id);
            if (null != this.sub_path) {
                for (GByteArray bytes : this.sub_path) {
                    if (null == bytes)
                        continue;
                    data_size += CodedOutputStream.computeGByteArraySize(2, bytes);
                }
            }
            if (!TextUtils.isEmpty(this.desc)) {
                data_size += CodedOutputStream.computeStringSize(3, this.desc);
            }
            if (null != this.attr) {
                data_size += CodedOutputStream.computeStructSize(4, this.attr);
            }

            if (null != this.exts) {
                for (StringPair ext : this.exts) {
                    if (null == ext)
                        continue;
                    data_size += CodedOutputStream.computeStructSize(5, ext);
                }
            }
            if (-1 != this.uninstalled_advice) {
                data_size += CodedOutputStream.computeRawVarint32Size(6, uninstalled_advice);
            }
            return data_size;
        }

        public int server_id;
        public List<GByteArray> sub_path;
        public String desc;
        public List<StringPair> exts;
        public SubAttr attr;
        public int uninstalled_advice;
        private Map<GByteArray, GByteArray> mBytesCache = null;
        private Map<String, String> mStringCache = null;
    }

    /**
     * Three int32 fields numbered 1 to 3, with -1 as unset; unlike RootAttr it has no app_type, so
     * file_type is field 1 here but field 2 in RootAttr.
     */
    public static class SubAttr implements GPBCStruct {
        public static final boolean DEBUG = false;

        public SubAttr() {
            clear();
        }

        public void clear() {
            file_type = -1;
            clean_type = -1;
            suggestion = -1;
        }

        public void cleanup() {
            file_type = -1;
            clean_type = -1;
            suggestion = -1;
        }

        public String log() {
            return "";
        }

        @Override
        public boolean GPBC_Load(CodedInputStream in, boolean check_valid)  throws Exception {
            if (check_valid && in == null) return false;
            try {
                boolean done = false;
                int tag;
                while(!done) {
                    tag = in.readTag();
                    switch(CodedInputStream.getTagFieldNumber(tag)) {
                        case 0:
                            done = tag == 0;
                            break;
                        case 1:
                            this.file_type = in.readInt32();
                            break;
                        case 2:
                            this.clean_type = in.readInt32();
                            break;
                        case 3:
                            this.suggestion = in.readInt32();
                            break;
                        default:
                            in.skipField(tag);
                    }
                }
            } catch (Exception e) {
                if (!check_valid) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }

            return true;
        }

        @Override
        public boolean GPBC_Save(CodedOutputStream out) {
            try {
                if (-1 != this.file_type) {
                    out.writeInt32(1, this.file_type);
                }
                if (-1 != this.clean_type) {
                    out.writeInt32(2, this.clean_type);
                }
                if (-1 != this.suggestion) {
                    out.writeInt32(3, this.suggestion);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        public int computeSaveSize() throws Exception {
            int data_size = 0;
            if (-1 != this.file_type) {
                data_size += CodedOutputStream.computeRawVarint32Size(1, this.file_type);
            }
            if (-1 != this.clean_type) {
                data_size += CodedOutputStream.computeRawVarint32Size(2, this.clean_type);
            }
            if (-1 != this.suggestion) {
                data_size += CodedOutputStream.computeRawVarint32Size(3, this.suggestion);
            }
            return data_size;
        }

        public int file_type;
        public int clean_type;
        public int suggestion;
    }

    /**
     * A list of strings under field 1 plus a 64-bit value under field 100, where 0 means unset.
     */
    public static class TypeTable implements GPBCStruct {
        public static final boolean DEBUG = false;

        public TypeTable() {
            clear();
        }

        public void clear() {
            values = new ArrayList<>();
            timestamp = 0L;
        }

        public void cleanup() {
            timestamp = 0L;
            if (null != values) {
                values.clear();
                values = null;
            }
        }

        @Override
        public boolean GPBC_Load(CodedInputStream in, boolean check_valid)  throws Exception {
            if (check_valid && in == null) return false;
            try {
                this.values = new ArrayList<>();
                boolean done = false;
                int tag;
                while(!done) {
                    tag = in.readTag();
                    switch(CodedInputStream.getTagFieldNumber(tag)) {
                        case 0:
                            done = tag == 0;
                            break;
                        case 1:
                            String value = in.readString();
                            // Null strings are skipped, so the list holds only non-null entries.
                            if (null != value) {
                                this.values.add(value);
                            }
                            break;
                        case 100:
                            this.timestamp = in.readInt64();
                            break;
                        default:
                            in.skipField(tag);
                    }
                }
            } catch (Exception e) {
                if (!check_valid) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }

            return true;
        }

        @Override
        public boolean GPBC_Save(CodedOutputStream out) {
            try {
                if (null != this.values) {
                    for (String value : this.values) {
                        if (null == value)
                            continue;
                        out.writeString(1, value);
                    }
                }
                // A zero timestamp is omitted, and on reload it comes back as 0 from the
                // constructor, so the round trip is unchanged.
                if (0 != this.timestamp) {
                    out.writeInt64(100, this.timestamp);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        public int computeSaveSize() throws Exception {
            int data_size = 0;
            if (null != this.values) {
                for (String value : this.values) {
                    if (null == value)
                        continue;
                    data_size += CodedOutputStream.computeStringSize(1, value);
                }
            }
            if (0 != this.timestamp) {
                // Sized as a 64-bit varint for field 100, matching writeInt64.
                data_size += CodedOutputStream.computeRawVarint64Size(100, this.timestamp);
            }
            return data_size;
        }

        public List<String> values;
        public long timestamp;
    }

    /**
     * A single signed int under field 1, with -1 as unset; inside CacheDbData it is not nested
     * directly but encoded to bytes and carried in a field-3 pair.
     */
    public static class PkgData implements GPBCStruct {
        public static final boolean DEBUG = false;

        public PkgData() {
            clear();
        }

        public void clear() {
            apptype = -1;
        }

        public String log(String tag) {
            return "";
        }

        @Override
        public boolean GPBC_Load(CodedInputStream in, boolean check_valid)  throws Exception {
            if (check_valid && in == null) return false;
            try {
                boolean done = false;
                int tag;
                while(!done) {
                    tag = in.readTag();
                    switch(CodedInputStream.getTagFieldNumber(tag)) {
                        case 0:
                            done = tag == 0;
                            break;
                        case 1:
                            // Read as a zigzag-encoded signed value, so it must be written with
                            // writeSInt32 and sized with encodeZigZag32 to match.
                            this.apptype = in.readSInt32();
                            break;
                        default:
                            in.skipField(tag);
                    }
                }
            } catch (Exception e) {
                if (!check_valid) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }

            return true;
        }

        @Override
        public boolean GPBC_Save(CodedOutputStream out) {
            try {
                if (-1 != this.apptype) {
                    // -1 is skipped, so an apptype of -1 and an absent field are indistinguishable
                    // after reload.
                    out.writeSInt32(1, this.apptype);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        public int computeSaveSize() throws Exception {
            int data_size = 0;
            if (-1 != this.apptype) {
                // The value is zigzag-encoded before its varint size is taken, matching
                // writeSInt32; for example -2 encodes to 3 and 5 encodes to 10, each one varint
                // byte.
                data_size += CodedOutputStream.computeRawVarint32Size(1, CodedOutputStream.encodeZigZag32(this.apptype));
            }
            return data_size;
        }

        public int apptype;
    }

    public void Trace(String tag) {
    }

    /**
     * Keys come from the pair key after Utils.getCacheString; values are decoded PkgData. The map
     * is null after cleanup().
     */
    public Map<String, PkgData> pkg_datas;
    public List<RootData> root_datas;
    public TypeTable type_tables;
    /**
     * Boxed so that null, set only by cleanup(), can be told apart from the 0 set by clear().
     */
    public Long net_update_count;

    /**
     * Shared by reference with every RootData and SubData built during GPBC_Load, and emptied by
     * any of their cleanup() calls.
     */
    private Map<GByteArray, GByteArray> mBytesCache = null;
    private Map<String, String> mStringCache = null;
}
