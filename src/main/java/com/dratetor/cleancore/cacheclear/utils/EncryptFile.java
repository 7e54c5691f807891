/*
 * Reads and writes a file made of a 32-byte header followed by a compressed payload, checked by
 * two CRC32 values. The layout is: magic at 0 (little-endian); flags, patch and final versions at
 * 4–15 (big-endian); CRC of bytes 0–15 at 16; CRC of bytes 24 to the end at 20; and the format
 * version long at 24. Before its CRC is taken on save, everything from offset 24 on goes through
 * Utils.simpleEncryptData. On load that CRC is checked before simpleDecryptData reverses it. Both
 * directions share the header object and go through Utils under the same process lock.
 */
package com.dratetor.cleancore.cacheclear.utils;

import android.content.Context;

import com.dratetor.cleancore.opti.utils.JavaProcessLockDex;
import com.dratetor.plugin.clear.ClearModule;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

public class EncryptFile {
    public static final String TAG = "trashclear_native";
    public static final boolean DEBUG = false;

    /**
     * Offsets within the file: kV5HeaderSize covers the first four ints, kDataCrc32Pos is where
     * the transformed and checksummed region starts, and kHeaderSize is where the compressed
     * payload begins.
     */
    public static class Header {
        public static final int kPublicMagic = 0x66636374;
        public static final int kV5HeaderSize = 4 * 4;
        public static final int kDataCrc32Pos = 6 * 4;
        public static final int kHeaderSize = 8 * 4;

        public int magic = 0;
        public int flags = 0;
        public int patch_version = 0;
        public int final_version = 0;
        public int v5_header_crc = 0;
        public int data_crc = 0;
        /**
         * Expected format version: save writes it at offset 24 and load returns null unless the
         * stored long equals it.
         */
        public Long data_format_version = 1L;

        Header() {}
    }
    protected String filepath = "";
    /**
     * Load overwrites these fields from the file, and save writes flags and versions from them, so
     * values read by a load are carried into the next save.
     */
    protected Header header = new Header();

    public EncryptFile() {}

    public EncryptFile(String filepath) {
        setFilePath(filepath);
    }
    public void setFilePath(String filepath) {
        this.filepath = filepath;
    }
    public byte[] loadFileData() {
        byte[] encrypt =
                Utils.loadFileData(
                        this.filepath,
                        getProcessLocker(),
                        ClearModule.getInstance().getContext(),
                        false,
                        getLockTimeval(),
                        null);
        // Anything shorter than 32 bytes cannot hold the header, so it is rejected before any
        // read.
        if (encrypt == null || encrypt.length < Header.kHeaderSize) {
            return null;
        }
        byte[] tmp = encrypt;
        ByteBuffer byteBuffer = ByteBuffer.wrap(tmp);
        CRC32 crc32 = new CRC32();

        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // crc of the v5 header part
        crc32.update(tmp, 0, Header.kV5HeaderSize);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        header.magic = byteBuffer.getInt();
        if (header.magic != Header.kPublicMagic) {
            return null;
        }

        // Flags and versions are big-endian, unlike the other header ints.
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        header.flags = byteBuffer.getInt();
        header.patch_version = byteBuffer.getInt();
        header.final_version = byteBuffer.getInt();

        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        header.v5_header_crc = byteBuffer.getInt();
        // The cast keeps the low 32 bits so the CRC compares equal to the signed int read from the
        // file.
        int crc = (int) crc32.getValue();
        crc32.reset();
        if (crc != header.v5_header_crc) {
            return null;
        }

        // The buffer position is now 24, where the version long will be read after decryption.
        header.data_crc = byteBuffer.getInt();
        // crc of everything after the data crc field
        crc32.update(
                tmp,
                EncryptFile.Header.kDataCrc32Pos,
                tmp.length - EncryptFile.Header.kDataCrc32Pos);
        crc = (int) crc32.getValue();
        if (header.data_crc != crc) {
            return null;
        }

        // Decrypting must follow the data CRC check, because save computed that CRC over the
        // transformed bytes; since the buffer wraps tmp, getLong then sees the decrypted version.
        Utils.simpleDecryptData(
                tmp, Header.kDataCrc32Pos, tmp.length - Header.kDataCrc32Pos);
        long verison = byteBuffer.getLong();
        if (verison != header.data_format_version) {
            return null;
        }

        // For a 100-byte file, size is 100 − 32 = 68 compressed bytes.
        int size = tmp.length - Header.kHeaderSize;
        if (size <= 0) {
            return null;
        }

        // The compressed length is passed as both the length and the limit argument.
        return JZlib.uncompress(
                tmp, EncryptFile.Header.kHeaderSize, size, size, false);
    }

    public boolean saveFileData(byte[] data) {
        boolean rc = false;

        try {
            byte[] compress_data = null;

            if (data != null) {
                compress_data = JZlib.compress(data, 0, data.length, false);
            }

            // With null data or a null result from compress, data_len is 0 and a header-only
            // 32-byte file is written, which loadFileData later rejects because size is 0.
            int data_len = (compress_data != null) ? compress_data.length : 0;
            int file_len = EncryptFile.Header.kHeaderSize + data_len;
            ByteBuffer byteBuffer = ByteBuffer.allocate(file_len);

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(EncryptFile.Header.kPublicMagic);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.putInt(header.flags);
            byteBuffer.putInt(header.patch_version);
            byteBuffer.putInt(header.final_version);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // crc of the v5 header part
            CRC32 crc32 = new CRC32();
            crc32.update(
                    byteBuffer.array(), 0, EncryptFile.Header.kV5HeaderSize);
            // This CRC is taken over bytes 0–15, which are already in the array.
            header.v5_header_crc = (int) crc32.getValue();
            crc32.reset();
            byteBuffer.putInt(header.v5_header_crc);
            // The current data_crc value only fills offset 20 for now; that offset is outside the
            // transformed region and is overwritten once the real CRC is known.
            byteBuffer.putInt(header.data_crc);
            byteBuffer.putLong(header.data_format_version);

            if (compress_data != null) {
                byteBuffer.put(compress_data);
            }

            // The transform runs before the CRC so the checksum matches the bytes loadFileData
            // verifies before decrypting.
            Utils.simpleEncryptData(
                    byteBuffer.array(),
                    Header.kDataCrc32Pos,
                    byteBuffer.array().length - Header.kDataCrc32Pos);
            crc32.update(
                    byteBuffer.array(),
                    EncryptFile.Header.kDataCrc32Pos,
                    byteBuffer.array().length - EncryptFile.Header.kDataCrc32Pos);
            header.data_crc = (int) crc32.getValue();
            // data crc field sits right before kDataCrc32Pos (offset 20)
            byteBuffer.putInt(20, header.data_crc);

            // Any exception on the way skips the save and returns false.
            rc =
                    Utils.saveFileData(
                            filepath,
                            byteBuffer.array(),
                            getProcessLocker(),
                            ClearModule.getInstance().getContext(),
                            false,
                            getLockTimeval());
            return rc;
        } catch (Exception e) {
        }

        return rc;
    }

    /**
     * 加密默认锁
     */
    private final JavaProcessLockDex sLocker = new JavaProcessLockDex("dex_default_entryptfile.locker"); // locker name

    /**
     * Subclasses can override the lock and its wait value, which are both passed to Utils on load
     * and save.
     */
    protected JavaProcessLockDex getProcessLocker() {
        return sLocker;
    }
    protected int getLockTimeval() {
        return 1000;
    }
}
