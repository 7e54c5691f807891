/*
 * Encodes and decodes structs in the protobuf wire format. A struct implements GPBCStruct;
 * saveStruct drives its GPBC_Save over a CodedOutputStream into a byte array, and loadStruct
 * drives GPBC_Load over a CodedInputStream. A nested struct is written behind a length taken from
 * computeSaveSize. On reading, the input stream narrows its limit to that length, so the nested
 * load stops at the struct's end. The compute*Size helpers must agree byte for byte with what the
 * write methods emit.
 */
package com.dratetor.cleancore.cacheclear.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Protocol Buffers wire format for the cache DB and cloud query structs: tag = field << 3 | wire
 * type; int32/int64/bool as varints (negative int32 as 10 bytes), sint32 zigzag, strings, bytes and
 * sub-structs length-delimited. A zero tag ends a message.
 */
public class GPBC {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Wire types are kept in the low three bits of each tag; skipField handles only these four.
     */
    private static final int WT_VARINT = 0, WT_FIXED64 = 1, WT_LENGTH = 2, WT_FIXED32 = 5;

    /** A struct that reads and writes itself as a message body; with noThrow, failure gives false. */
    public interface GPBCStruct {
        /**
         * noThrow is true from loadStruct and false from readStruct, which turns a false result
         * into an exception.
         */
        boolean GPBC_Load(CodedInputStream in, boolean noThrow) throws Exception;

        boolean GPBC_Save(CodedOutputStream out);

        /**
         * Must return the exact number of bytes GPBC_Save will write, since writeStructNoTag puts
         * it in front of the body as the length.
         */
        int computeSaveSize() throws Exception;
    }

    public static class GPBCException extends IOException {
        public GPBCException(String msg) {
            super(msg);
        }

        public static GPBCException invalidMember() {
            return new GPBCException("invalid member");
        }

        public static GPBCException notImplementMethod() {
            return new GPBCException("method not implemented");
        }
    }

    /** A bytes field; equal content means equal, so it can key a map. */
    public static class GByteArray {
        private final byte[] mBytes;

        public GByteArray(byte[] bytes) {
            mBytes = bytes;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        public int length() {
            return mBytes.length;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GByteArray && Arrays.equals(mBytes, ((GByteArray) o).mBytes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(mBytes);
        }
    }

    /** The struct as a message body, null on failure. */
    public static byte[] saveStruct(GPBCStruct s) {
        return saveStruct(s, 256);
    }

    public static byte[] saveStruct(GPBCStruct s, int initialBuf) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(initialBuf);
        // When GPBC_Save returns false, whatever was buffered is discarded and the result is null.
        return s.GPBC_Save(new CodedOutputStream(bos)) ? bos.toByteArray() : null;
    }

    /** As saveStruct, for a known size; null when the body does not have exactly that size. */
    public static byte[] saveStructDirect(GPBCStruct s, int exactSize) {
        byte[] bytes = saveStruct(s, exactSize);
        // A body whose length differs from exactSize, for example 40 bytes against an expected 38,
        // gives null, as does a failed save.
        return bytes != null && bytes.length == exactSize ? bytes : null;
    }

    public static boolean loadStruct(GPBCStruct s, byte[] buf, int off, int len) {
        try {
            // Decodes only buf[off, off+len); any exception, including a truncated message,
            // becomes false.
            return s.GPBC_Load(new CodedInputStream(new ByteArrayInputStream(buf, off, len)), true);
        } catch (Exception e) {
            return false;
        }
    }

    /** The instance equal to v already in the cache, else v (stored in the cache when there is one). */
    public static GByteArray getCacheGByteArray(GByteArray v, Map<GByteArray, GByteArray> cache) {
        if (cache == null || v == null) {
            return v;
        }
        // Interns byte arrays: when two fields carry equal content, the second lookup returns the
        // first instance, so memory holds one array for both.
        GByteArray old = cache.get(v);
        if (old != null) {
            return old;
        }
        cache.put(v, v);
        return v;
    }

    /** Debug output only, as Utils.TraceByteList. */
    public static String TraceByteList(List<GByteArray> vals) {
        return "";
    }

    public static class CodedInputStream {
        private final InputStream mIn;
        /**
         * mPos counts bytes consumed since construction; mLimit is the absolute position where the
         * current nested struct ends, or Integer.MAX_VALUE at top level.
         */
        private int mPos;
        private int mLimit = Integer.MAX_VALUE;

        public CodedInputStream(InputStream in) {
            // isAtEnd peeks with mark and reset, so a stream without mark support is wrapped in a
            // BufferedInputStream.
            mIn = in.markSupported() ? in : new BufferedInputStream(in);
        }

        public static int getTagFieldNumber(int tag) {
            return tag >>> 3;
        }

        public boolean isAtEnd() throws IOException {
            if (mPos >= mLimit) {
                return true;
            }
            mIn.mark(1);
            int b = mIn.read();
            mIn.reset();
            return b < 0;
        }

        /** The next tag, 0 at the end of the input or of the current struct. */
        public int readTag() throws IOException {
            if (isAtEnd()) {
                // Input that ends before a nested struct's declared length is an error. Reaching
                // the limit exactly, or the end of top-level input, returns 0, so a loader that
                // loops until tag 0 stops at the struct's end.
                if (mPos < mLimit && mLimit != Integer.MAX_VALUE) {
                    throw new GPBCException("truncated message");
                }
                return 0;
            }
            int tag = (int) readRawVarint64();
            // Field number 0 is rejected: tag 0x0A is field 1 with wire type 2, while tag 0x02
            // gives field 0.
            if (getTagFieldNumber(tag) == 0) {
                throw new GPBCException("invalid tag");
            }
            return tag;
        }

        public String readString() throws IOException {
            return new String(readRawBytes(readRawVarint32()), UTF8);
        }

        public GByteArray readBytes() throws IOException {
            return new GByteArray(readRawBytes(readRawVarint32()));
        }

        public int readInt32() throws IOException {
            return readRawVarint32();
        }

        public long readInt64() throws IOException {
            return readRawVarint64();
        }

        public int readSInt32() throws IOException {
            int n = readRawVarint32();
            // ZigZag decode: 4 becomes 2, and 3 becomes 1 ^ -1 = -2, so odd values map to
            // negatives.
            return (n >>> 1) ^ -(n & 1);
        }

        public boolean readBool() throws IOException {
            return readRawVarint64() != 0;
        }

        /** A length-prefixed struct. */
        public void readStruct(GPBCStruct s) throws Exception {
            int len = readRawVarint32();
            // The declared length must fit within the enclosing limit; a length that truncates to
            // a negative int is refused too.
            if (len < 0 || len > mLimit - mPos) {
                throw new GPBCException("truncated message");
            }
            int oldLimit = mLimit;
            // Narrows the limit to this struct's end so the nested load cannot read past it, then
            // restores the outer limit after a successful load.
            mLimit = mPos + len;
            if (!s.GPBC_Load(this, false)) {
                throw GPBCException.invalidMember();
            }
            mLimit = oldLimit;
        }

        public void skipField(int tag) throws IOException {
            // Skips an unknown field by its wire type: one varint, 8 or 4 raw bytes, or a varint
            // length followed by that many bytes; wire types 3, 4, 6 and 7 throw.
            switch (tag & 7) {
                case WT_VARINT:
                    readRawVarint64();
                    break;
                case WT_FIXED64:
                    skipRawBytes(8);
                    break;
                case WT_LENGTH:
                    skipRawBytes(readRawVarint32());
                    break;
                case WT_FIXED32:
                    skipRawBytes(4);
                    break;
                default:
                    throw new GPBCException("invalid wire type");
            }
        }

        public void close() {
            com.dratetor.cleancore.opti.utils.Utils.closeSilent(mIn);
        }

        private int readRawByte() throws IOException {
            // A read at or beyond the limit is treated like the end of input, so both surface as a
            // truncated message.
            int b = mPos < mLimit ? mIn.read() : -1;
            if (b < 0) {
                throw new GPBCException("truncated message");
            }
            mPos++;
            return b;
        }

        /** A varint of up to 10 bytes; int32 keeps the low 32 bits. */
        private int readRawVarint32() throws IOException {
            // Casting keeps the low 32 bits, so a negative int32 written as 10 bytes reads back as
            // its original value.
            return (int) readRawVarint64();
        }

        private long readRawVarint64() throws IOException {
            long result = 0;
            // Takes 7 bits per byte, least significant group first, for at most 10 bytes: 0xAC
            // 0x02 gives 0x2C | 2 << 7 = 300. A tenth byte that still has its high bit set is
            // malformed.
            for (int shift = 0; shift < 64; shift += 7) {
                int b = readRawByte();
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new GPBCException("malformed varint");
        }

        private byte[] readRawBytes(int len) throws IOException {
            if (len < 0) {
                throw new GPBCException("negative size");
            }
            if (len > mLimit - mPos) {
                throw new GPBCException("truncated message");
            }
            // The initial buffer is capped by the bytes currently available, so a large declared
            // length does not allocate ahead of the data behind it.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(len, Math.max(mIn.available(), 0)));
            for (int i = 0; i < len; i++) {
                bytes.write(readRawByte());
            }
            return bytes.toByteArray();
        }

        private void skipRawBytes(int len) throws IOException {
            for (int i = 0; i < len; i++) {
                readRawByte();
            }
        }
    }

    public static class CodedOutputStream {
        private final OutputStream mOut;

        public CodedOutputStream(OutputStream out) {
            mOut = out;
        }

        public void writeString(int field, String value) throws IOException {
            writeTag(field, WT_LENGTH);
            byte[] bytes = value.getBytes(UTF8);
            writeRawVarint64(bytes.length);
            mOut.write(bytes);
        }

        public void writeBytes(int field, GByteArray value) throws IOException {
            writeTag(field, WT_LENGTH);
            writeRawVarint64(value.length());
            mOut.write(value.getBytes());
        }

        public void writeInt32(int field, int value) throws IOException {
            writeTag(field, WT_VARINT);
            writeRawVarint64(value);
        }

        public void writeInt64(int field, long value) throws IOException {
            writeTag(field, WT_VARINT);
            writeRawVarint64(value);
        }

        public void writeSInt32(int field, int value) throws IOException {
            writeInt32(field, encodeZigZag32(value));
        }

        public void writeStruct(int field, GPBCStruct s) throws Exception {
            writeTag(field, WT_LENGTH);
            writeStructNoTag(s);
        }

        /** A length-prefixed struct. */
        public void writeStructNoTag(GPBCStruct s) throws Exception {
            // This length comes from computeSaveSize before the body is written; if it differs
            // from what GPBC_Save emits, readers misplace every following field.
            writeRawVarint64(s.computeSaveSize());
            if (!s.GPBC_Save(this)) {
                throw GPBCException.invalidMember();
            }
        }

        public void flush() throws IOException {
            mOut.flush();
        }

        public void close() {
            com.dratetor.cleancore.opti.utils.Utils.closeSilent(mOut);
        }

        private void writeTag(int field, int wireType) throws IOException {
            // Field 1 with wire type 2 gives (1 << 3) | 2 = 10, written as the single byte 0x0A.
            writeRawVarint64((field << 3) | wireType);
        }

        /** An int is sign-extended, so a negative one takes 10 bytes. */
        private void writeRawVarint64(long value) throws IOException {
            // Emits 7 bits per byte, setting the high bit while more remain, so 300 is written as
            // 0xAC 0x02. The unsigned shift lets a negative value end after 10 bytes.
            while ((value & ~0x7fL) != 0) {
                mOut.write((int) (value & 0x7f) | 0x80);
                value >>>= 7;
            }
            mOut.write((int) value);
        }

        private static int varintSize(long value) {
            // Counts bytes with the same loop as writeRawVarint64: 127 takes 1, 300 takes 2 and -1
            // takes 10.
            int n = 1;
            while ((value & ~0x7fL) != 0) {
                value >>>= 7;
                n++;
            }
            return n;
        }

        private static int tagSize(int field) {
            return varintSize(field << 3);
        }

        /** Sizes include the tag. A null string is sized as "", which is what the structs write for it. */
        public static int computeStringSize(int field, String value) {
            int len = value == null ? 0 : value.getBytes(UTF8).length;
            return tagSize(field) + varintSize(len) + len;
        }

        /** A null value is not written, so its size is 0. */
        public static int computeGByteArraySize(int field, GByteArray value) {
            return value == null ? 0 : tagSize(field) + varintSize(value.length()) + value.length();
        }

        public static int computeRawVarint32Size(int field, int value) {
            // The int widens to a long with its sign, so a negative value is sized at 10 bytes,
            // matching writeInt32.
            return tagSize(field) + varintSize(value);
        }

        public static int computeRawVarint64Size(int field, long value) {
            return tagSize(field) + varintSize(value);
        }

        public static int computeStructSize(int field, GPBCStruct s) throws Exception {
            int len = s.computeSaveSize();
            return tagSize(field) + varintSize(len) + len;
        }

        public static int encodeZigZag32(int n) {
            // ZigZag encode: 2 becomes 4, and -2 becomes -4 ^ -1 = 3, so small negatives stay
            // short as varints.
            return (n << 1) ^ (n >> 31);
        }
    }
}
