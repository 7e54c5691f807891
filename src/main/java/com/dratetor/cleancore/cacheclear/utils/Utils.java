/*
 * Static helpers for a cache database, covering path hashing, a reversible in-place byte
 * scrambler, whole-file load and save, asset copying, and reading first-line timestamps from
 * `.timestamp` companion files. Most file operations have an overload taking a JavaProcessLockDex.
 * That overload calls timedLock, runs the plain variant, and calls unlock in a finally block. A
 * lock that is not granted becomes a RuntimeException that is caught at once, so the caller just
 * sees false, null or zero. Errors are swallowed throughout and come back as those same default
 * results rather than exceptions.
 */
package com.dratetor.cleancore.cacheclear.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.JavaProcessLockDex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Not instantiable: the private constructor leaves only the static members below.
 */
public class Utils {

    protected static final String TAG = "cachedb.utils";

    public static final boolean DEBUG = false;

    /**
     * Suffix added to a data file's name to find its companion timestamp file, both in private
     * storage and in assets.
     */
    public static final String TIMESTAMP_EXT = ".timestamp";

    private static final int max_int_bits = 32;

    private Utils() {
    }

    /**
     * Each byte becomes two lowercase hex digits, and Formatter treats a negative byte as
     * unsigned, so (byte) 0xAB gives "ab". An empty array gives "" and null gives null.
     */
    public static String toHex(final byte[] buf) {
        if (buf == null) {
            return null;
        }
        Formatter f = new Formatter();
        for (byte b : buf) {
            f.format("%02x", b);
        }
        String digest = f.toString();
        f.close();
        return digest;
    }

    /**
     * Expects an even-length string of hex digits, since each loop step reads characters i and
     * i+1. For example, "0aff" becomes {0x0a, (byte) 0xff}.
     */
    public static byte[] fromHex(final String s) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(
                    s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Returns the 16-byte digest, or null when the input is null or the platform has no MD5
     * provider.
     */
    public static byte[] MD5(byte[] data) {
        if (data == null) {
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        if (md != null) {
            md.update(data);
            return md.digest();
        }
        return null;
    }

    public static String MD5String(byte[] data) {
        byte[] digest = MD5(data);
        if (digest != null) {
            return toHex(digest);
        }
        return null;
    }

    /**
     * An empty or null segment gives null, which is how both path methods skip the empty pieces
     * that come from leading or doubled separators.
     */
    @SuppressWarnings("unused")
    public static byte[] GetPathPartMD5(String part) {
        if (TextUtils.isEmpty(part)) {
            return null;
        }
        byte[] md5 = null;
        try {
            // The segment gets a fixed prefix and is lowercased with Locale.US, so the hash
            // ignores case and does not depend on the device locale. Any encoding failure leaves
            // the result null.
            md5 = MD5(("__360__" + part).toLowerCase(Locale.US).getBytes("UTF-8"));
        } catch (Exception e) {
        }
        return md5;
    }

    /**
     * Concatenates the 16-byte digests of the non-empty segments in order, so "/data/app" yields
     * 32 bytes. A path with only separators yields an empty array, not null.
     */
    public static byte[] GetPathMD5(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        byte[] md5_pathce = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        try {
            String sep = File.separator;
            // split takes a regular expression, so the platform separator is used here as a
            // pattern.
            String[] vals = path.split(sep);
            for (String val : vals) {
                byte[] md5_part = GetPathPartMD5(val);
                if (md5_part != null) {
                    baos.write(md5_part);
                }
            }
            md5_pathce = baos.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                baos.close();
            } catch (Exception e1) {
            }
        }
        return md5_pathce;
    }

    /**
     * Same per-segment digests as GetPathMD5, but kept as separate list items. Returns null rather
     * than an empty list when no segment is non-empty.
     */
    public static List<byte[]> GetPathMD5List(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        List<byte[]> md5_list = null;
        String sep = File.separator;
        String[] vals = path.split(sep);
        for (String val : vals) {
            byte[] md5_part = GetPathPartMD5(val);
            if (md5_part != null) {
                if (md5_list == null) {
                    md5_list = new ArrayList<byte[]>();
                }
                md5_list.add(md5_part);
            }
        }
        return md5_list;
    }

    // 简单加密处理
    public static byte[] simpleEncryptData(final byte[] data, int index, int length) {
        // Scrambles data[index, index+length) in place and returns the same array, so index+length
        // must not pass data.length. Each full 4-byte little-endian word is rotated right by a
        // shift from the table and then inverted, and the 0–3 leftover bytes are XORed with 0xFF.
        if (data == null) {
            return null;
        }

        int[] rotateTimeTbl = new int[] {
                29, 13, 17, 11, 3, 13, 23, 31
        };
        int tblSize = rotateTimeTbl.length;

        // rotate shift
        int intCount = length / 4;
        for (int i = 0; i < intCount; i++) {
            int rec = index + i * 4;
            int val = (data[rec + 0] & 0xFF) | ((data[rec + 1] & 0xFF) << 8)
                    | ((data[rec + 2] & 0xFF) << 16) | ((data[rec + 3] & 0xFF) << 24);

            // Word i uses table entry i mod 8, so word 8 reuses the first shift. For example, word
            // 0 with value 1 is rotated right by 29 to 8, then inverted to 0xFFFFFFF7, and stored
            // as bytes F7 FF FF FF.
            int key = i % tblSize;
            int shift = rotateTimeTbl[key];

            val = (val >>> shift) | (val << (max_int_bits - shift));
            val = ~val;

            data[rec + 0] = (byte) ((val) & 0xFF);
            data[rec + 1] = (byte) ((val >>> 8) & 0xFF);
            data[rec + 2] = (byte) ((val >>> 16) & 0xFF);
            data[rec + 3] = (byte) ((val >>> 24) & 0xFF);
        }

        // flip
        int tail = index + length;
        // Example: with length 10, words cover bytes 0–7 after index, and bytes 8 and 9 are
        // flipped here.
        int restLen = length % 4;
        int start = tail - restLen;
        for (int i = 0; i < restLen; i++) {
            data[start + i] = (byte) ((data[start + i] ^ 0xFF) & 0xFF);
        }
        return data;
    }

    // 解密处理, 注意, 此函数只负责解密, 不负责合法性检查
    public static byte[] simpleDecryptData(final byte[] data, int index, int length) {
        // Undoes simpleEncryptData over the same index and length by applying the steps in reverse
        // order: invert first, then rotate left by the same table shift. The tail XOR is its own
        // inverse. Tracing the encrypt example, 0xFFFFFFF7 inverts to 8, and 8 rotated left by 29
        // gives 1 again.
        if (data == null) {
            return null;
        }

        int[] rotateTimeTbl = new int[] {
                29, 13, 17, 11, 3, 13, 23, 31
        };
        int tblSize = rotateTimeTbl.length;

        // rotate shift
        int intCount = length / 4;
        for (int i = 0; i < intCount; i++) {
            int rec = index + i * 4;
            int val = (data[rec + 0] & 0xFF) | ((data[rec + 1] & 0xFF) << 8)
                    | ((data[rec + 2] & 0xFF) << 16) | ((data[rec + 3] & 0xFF) << 24);
            val = ~val;

            int key = i % tblSize;
            int shift = rotateTimeTbl[key];

            // Java uses only the low 5 bits of an int shift count, so shifting by -shift equals
            // shifting by 32-shift, which completes the left rotation.
            val = (val << shift) | (val >>> -shift);

            data[rec + 0] = (byte) ((val) & 0xFF);
            data[rec + 1] = (byte) ((val >>> 8) & 0xFF);
            data[rec + 2] = (byte) ((val >>> 16) & 0xFF);
            data[rec + 3] = (byte) ((val >>> 24) & 0xFF);
        }

        // flip
        int tail = index + length;
        int restLen = length % 4;
        int start = tail - restLen;
        for (int i = 0; i < restLen; i++) {
            data[start + i] = (byte) ((data[start + i] ^ 0xFF) & 0xFF);
        }
        return data;
    }

    /**
     * Makes equal strings share one instance. The first string seen is stored as its own value,
     * and later equal strings are swapped for that stored instance. A null map or a null str
     * leaves str unchanged.
     */
    public static String getCacheString(String str, Map<String, String> cacheMap) {
        if (cacheMap != null) {
            String value = cacheMap.get(str);
            if (value == null) {
                if (str != null) {
                    cacheMap.put(str, str);
                }
            } else {
                str = value;
            }
        }
        return str;
    }

    /**
     * status, when given, must have at least one element. status[0] is set false first and true
     * only after a successful read or when the file is empty. An empty file therefore returns null
     * with status true, while a missing file or an I/O error returns null with status false.
     */
    public static byte[] loadFileData(String path, boolean[] status) {
        FileInputStream fis = null;
        byte[] data = null;

        try {
            if (status != null) {
                status[0] = false;
            }

            if (path == null) {
                return data;
            }

            File file = new File(path);
            if (!file.isFile()) {
                return data;
            }

            if (file.length() == 0) {
                if (status != null) {
                    status[0] = true;
                }
                return data;
            }

            int fileSize;
            // The length is cast to int for the buffer size, so this assumes files smaller than 2
            // GB.
            fileSize = (int) file.length();
            data = new byte[fileSize];
            fis = new FileInputStream(path);

            int read_size = 0;
            while (true) {
                // read may return fewer bytes than asked for, so the loop continues until the
                // buffer is full or the stream ends.
                int rd_size = fis.read(data, read_size, fileSize - read_size);
                if (rd_size == -1) {
                    break;
                }
                read_size = read_size + rd_size;
                if (read_size >= fileSize) {
                    break;
                }
            }
            if (status != null) {
                status[0] = true;
            }
        } catch (Exception e) {
            data = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                }
            }
        }
        return data;
    }

    /**
     * With no locker this is the plain loadFileData. Otherwise, a lock that is not granted, or any
     * exception, sets status[0] false and returns null. unlock runs in finally whenever the locker
     * is non-null.
     */
    @SuppressWarnings("unused")
    public static byte[] loadFileData(String path, JavaProcessLockDex oLocker, Context oContext,
            boolean isLoadDexProtect,
            int lockTimeoutMS, boolean[] oOpStatus) {
        if (oLocker == null) {
            return loadFileData(path, oOpStatus);
        }

        byte[] oData = null;
        boolean isLocked = false;
        try {
            isLocked = oLocker.timedLock(oContext, isLoadDexProtect, lockTimeoutMS);
            if (isLocked == false) {
                throw new RuntimeException();
            }
            oData = loadFileData(path, oOpStatus);
        } catch (Exception e) {
            if (oOpStatus != null) {
                oOpStatus[0] = false;
            }
        } finally {
            if (oLocker != null) {
                oLocker.unlock();
            }
        }
        return oData;
    }

    /**
     * Returns false only for a null path or an exception. Non-null data replaces the file's
     * contents.
     */
    public static boolean saveFileData(String path, byte[] data) {
        if (path == null) {
            return false;
        }
        FileOutputStream fos = null;
        boolean ret = true;
        try {
            if (data != null) {
                fos = new FileOutputStream(path);
                fos.write(data, 0, data.length);
                fos.flush();
            } else {
                // 清空数据, 就是删除文件
                File file = new File(path);
                // Null data leaves an existing, zero-length file at path, not a missing one.
                file.delete();
                file.createNewFile();
            }
        } catch (Exception e) {
            ret = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Locked form of saveFileData. A lock that is not granted, or an exception, returns false.
     */
    @SuppressWarnings("unused")
    public static boolean saveFileData(String path, byte[] data, JavaProcessLockDex oLocker,
            Context oContext, boolean isLoadDexProtect,
            int lockTimeoutMS) {
        if (oLocker == null) {
            return saveFileData(path, data);
        }

        boolean ret = false;
        boolean isLocked = false;
        try {
            isLocked = oLocker.timedLock(oContext, isLoadDexProtect, lockTimeoutMS);
            if (isLocked == false) {
                throw new RuntimeException();
            }

            ret = saveFileData(path, data);
        } catch (Exception e) {
        } finally {
            if (oLocker != null) {
                oLocker.unlock();
            }
        }

        return ret;
    }

    /**
     * Checks existence by opening the asset. Any failure, including a missing name, returns false,
     * and a stream that was opened is closed before returning.
     */
    public static boolean isAssetsFileExist(Context context, String file) {
        if (context == null) {
            return false;
        }

        InputStream is = null;

        try {
            is = context.getAssets().open(file);
        } catch (Exception e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }

        return true;
    }

    public static boolean extractAssetsFile(Context context, String file, String copyFile,
            JavaProcessLockDex oLocker, boolean isLoadDexProtect, int lockTimeoutMS) {
        if (context == null) {
            return false;
        }
        if (copyFile == null) {
            // The default destination is worked out before the locker check, so both the locked
            // and unlocked paths copy into the app's files directory under the asset's name.
            copyFile = context.getFilesDir().getAbsolutePath() + File.separator + file;
        }

        if (oLocker == null) {
            return extractAssetsFile(context, file, copyFile);
        }

        boolean ret = false;
        boolean isLocked = false;
        try {
            isLocked = oLocker.timedLock(context, isLoadDexProtect, lockTimeoutMS);
            if (isLocked == false) {
                throw new RuntimeException();
            }

            ret = extractAssetsFile(context, file, copyFile);
        } catch (Exception e) {
        } finally {
            if (oLocker != null) {
                oLocker.unlock();
            }
        }

        return ret;
    }

    /**
     * Has no default destination, so copyFile must be non-null. The asset stream is closed here,
     * because writeStreamToFile does not close its input.
     */
    public static boolean extractAssetsFile(Context context, String file, String copyFile) {
        if (context == null) {
            return false;
        }

        InputStream is = null;
        boolean rev = false;

        try {
            is = context.getAssets().open(file);
            rev = writeStreamToFile(is, new File(copyFile));
        } catch (Exception e) {
            rev = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }

        return rev;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. It returns true only after every chunk is
     * written and flushed. The caller owns and closes the input stream, and an existing file is
     * overwritten.
     */
    public static boolean writeStreamToFile(InputStream stream, File file) {
        FileOutputStream fos = null;
        boolean rev = false;

        try {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            while (true) {
                int len = stream.read(buffer);
                if (len == -1) {
                    break;
                }
                fos.write(buffer, 0, len);
            }
            fos.flush();
            rev = true;
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e2) {
                }
            }
        }
        return rev;
    }

    /**
     * Turns a lock name into a fixed-form name of "locker" plus 16 hex digits, derived from a
     * CRC32 of the package name, a fixed separator and lockName.
     */
    public static String createLockName(Context oContext, final String lockName) {
        String initName = "locker";
        try {
            String name = oContext.getApplicationInfo().packageName + "~!#@%$&*%()." + lockName;
            CRC32 crc32 = new CRC32();
            crc32.update(name.getBytes("UTF-8"));
            long crcval = crc32.getValue();
            int iLockName = (int) crcval;
            // rotate right by 17 bits
            int iLockName2 = (iLockName >>> 17) | (iLockName << 15);
            byte[] byteName = new byte[8];
            byteName[0] = (byte) ((iLockName) & 0xFF);
            byteName[1] = (byte) ((iLockName >>> 8) & 0xFF);
            byteName[2] = (byte) ((iLockName >>> 16) & 0xFF);
            byteName[3] = (byte) ((iLockName >>> 24) & 0xFF);
            byteName[4] = (byte) ((iLockName2) & 0xFF);
            byteName[5] = (byte) ((iLockName2 >>> 8) & 0xFF);
            byteName[6] = (byte) ((iLockName2 >>> 16) & 0xFF);
            byteName[7] = (byte) ((iLockName2 >>> 24) & 0xFF);
            initName += toHex(byteName);
        } catch (Exception e) {
            // Any failure, such as a null context, falls back to "locker" followed directly by the
            // raw lockName.
            initName = initName + lockName;
        }
        return initName;
    }

    /**
     * An empty language or "zh_cn" in any case keeps the plain name. Any other language is
     * appended, so "cache.db" with "en" gives "cache.db.en".
     */
    public static String getInterCacheDbFileName(final String dbName, final String lang) {
        if (TextUtils.isEmpty(lang)) {
            return dbName;
        }
        if (!lang.equalsIgnoreCase("zh_cn")) {
            return dbName + "." + lang;
        } else {
            return dbName;
        }
    }

    public static String TraceByteList(List<byte[]> vals) {
        return "";
    }

    public static String TraceStringList(List<String> vals) {
        return "";
    }

    /**
     * Formats bytes as comma-separated hex in groups of 16. Each full group becomes one list entry
     * ending in "\n", and any shorter remainder becomes a final entry without one. For example, 18
     * bytes give two entries, the second holding two values. A null buffer gives an empty list.
     */
    public static List<String> TraceByteHex(byte[] buf) {
        final int alignSize = 16;
        String digest = "";
        List<String> ret = new ArrayList<String>();
        if (buf == null) {
            return ret;
        }
        int i = 0;
        Formatter f = new Formatter();
        for (byte b : buf) {
            f.format(",%02x", b);
            i++;
            if ((i % alignSize) == 0) {
                digest = f.toString();
                f.close();
                // Every value is written with a leading comma, so substring(1) drops only the
                // first one.
                ret.add(digest.substring(1) + "\n");
                f = new Formatter();
            }
        }
        // remaining bytes that did not fill a whole line
        digest = f.toString();
        f.close();
        // A length that is an exact multiple of 16, or zero, leaves this formatter empty, so no
        // extra entry is added.
        if (!TextUtils.isEmpty(digest)) {
            ret.add(digest.substring(1));
        }
        return ret;
    }

    /**
     * Deletes under the optional lock and ignores every failure, including a lock that is not
     * granted. The caller gets no result either way.
     */
    public static void deleteFile(Context oContext, File file, JavaProcessLockDex dexLocker,
            boolean isLockProtect, int timeoutMS) {
        try {
            boolean isLocked = false;
            if (dexLocker != null) {
                isLocked = dexLocker.timedLock(oContext, isLockProtect, timeoutMS);
                if (!isLocked) {
                    throw new RuntimeException();
                }
            }
            if (file != null) {
                file.delete();
            }
        } catch (Throwable e) {
        } finally {
            if (dexLocker != null) {
                dexLocker.unlock();
            }
        }
    }

    /**
     * Reads the long stored in pathname + ".timestamp" in the app's private files. A missing file,
     * a lock that is not granted, an unparsable line, or any other Throwable yields 0.
     */
    public static long getFileTimestamp(Context oContext, String pathname,
            JavaProcessLockDex dexLocker, boolean isLockProtect, int timeoutMS) {
        long timeStamp = 0;
        FileInputStream fis = null;
        try {
            boolean isLocked = false;
            if (dexLocker != null) {
                isLocked = dexLocker.timedLock(oContext, isLockProtect, timeoutMS);
                if (!isLocked) {
                    throw new RuntimeException();
                }
            }

            String tmPathname = pathname + TIMESTAMP_EXT;
            // openFileInput takes a bare file name, so pathname must be a name within the private
            // files directory, not a full path.
            fis = oContext.openFileInput(tmPathname);
            DataInputStream dataInputStream = new DataInputStream(fis);
            timeStamp = getTimestampFromStream(dataInputStream);
        } catch (Throwable e) {
        } finally {
            if (dexLocker != null) {
                dexLocker.unlock();
            }

            com.dratetor.cleancore.opti.utils.Utils.closeSilent(fis);
        }

        return timeStamp;
    }

    /**
     * Same as getFileTimestamp, but reads the companion file from assets with no lock. Any
     * exception yields 0.
     */
    public static long getBundleTimestamp(Context oContext, String bundle_file) {

        InputStream fis = null;

        try {
            String tmPathname = bundle_file + TIMESTAMP_EXT;
            fis = oContext.getAssets().open(tmPathname);
            DataInputStream dataInputStream = new DataInputStream(fis);
            return getTimestampFromStream(dataInputStream);
        } catch (Exception e) {
        } finally {
            com.dratetor.cleancore.opti.utils.Utils.closeSilent(fis);
        }

        return 0;
    }

    /**
     * Only the first line is parsed. An empty stream makes readLine return null, so parseLong
     * throws NumberFormatException, which the callers turn into 0.
     */
    private static long getTimestampFromStream(DataInputStream ins) throws IOException {
        String tmVal = ins.readLine();
        return Long.parseLong(tmVal);
    }

    /**
     * Like isAssetsFileExist but with no explicit null-context check. A null context throws
     * NullPointerException, which the Throwable catch turns into false.
     */
    public static boolean isAssetFileExist(Context oContext, String fileName) {
        InputStream is = null;
        try {
            is = oContext.getAssets().open(fileName);
            if (null == is) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        } finally {
            com.dratetor.cleancore.opti.utils.Utils.closeSilent(is);
        }

        return true;
    }
}
