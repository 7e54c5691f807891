/*
 * Static helpers for the update and cleaning code. They cover file copying, reset and lookup
 * guarded by one shared locker, and probes for free disk space, CPU speed and network type. They
 * also convert between bytes and strings, parse length prefixes from ByteBuffers and format dates.
 * updateFile, resetFile and the switch-on branch of openLatestInputFile each take sLocker with
 * DEFAULT_WAIT, do their file work and release it in finally. openLatestInputFile picks between
 * the copy in the app files directory and the bundled asset by comparing their recorded
 * timestamps.
 */
package com.dratetor.cleancore.update;

import android.content.Context;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.JavaProcessLockDex;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.plugin.clear.ClearModule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class V5FileUtils {
    public static final String TAG = "V5FileUtils";
    public static final boolean DEBUG = false;
    public static final int NET_UNKNOWN = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    /**
     * Passed as the wait argument to every timedLock call in this class.
     */
    public static final int DEFAULT_WAIT = 30000;

    /**
     * One locker, named by a lock file, shared by every locked method here, so copy, reset and
     * read of update files do not interleave while it is held.
     */
    private static final JavaProcessLockDex sLocker = new JavaProcessLockDex("clearSDK_FileUpdate.locker");
    /**
     * Suffix of the companion file, copied from assets next to each data file, that
     * openLatestInputFileImpl seeds alongside the data.
     */
    private static final String TIMESTAMP_EXT = ".timestamp";

    public static JavaProcessLockDex getProcessLocker() {
        return sLocker;
    }

    /**
     * Copies srcFile over dstFile under the shared lock and, only when the copy succeeds, records
     * timestamp for dstFile's name. A null argument, a lock timeout (turned into an exception) or
     * any copy failure all give false.
     */
    public static boolean updateFile(Context context, File srcFile, File dstFile, long timestamp) {
        if (context == null || srcFile == null || dstFile == null) {
            return false;
        }

        final String existPath = srcFile.getAbsolutePath();
        final String newPath = dstFile.getAbsolutePath();

        JavaProcessLockDex locker = null;
        try {
            locker = getProcessLocker();
            if (!locker.timedLock(context, false, DEFAULT_WAIT)) {
                throw new RuntimeException();
            }

            boolean ret = Utils.copyFile(existPath, newPath);
            if (ret) {
                Utils.setFileTimestamp(context, dstFile.getName(), timestamp);
            }
            return ret;
        } catch (Throwable e) {
            return false;
        } finally {
            if (locker != null) {
                locker.unlock();
            }
        }
    }

    /**
     * Lock timeouts and errors from Utils.resetFile are swallowed, so callers get no signal that
     * the reset did not happen.
     */
    public static void resetFile(Context context, String file, boolean delete) {
        JavaProcessLockDex locker = null;
        try {
            locker = getProcessLocker();
            if (!locker.timedLock(context, false, DEFAULT_WAIT)) {
                throw new RuntimeException();
            }

            Utils.resetFile(context, file, delete);
        } catch (Throwable ignored) {
        } finally {
            if (locker != null) {
                locker.unlock();
            }
        }
    }

    /**
     * Gets input stream of the latest version of the given file.
     * @return InputStream with no exception, otherwise NULL returned.
     */
    public static InputStream openLatestInputFile(Context context, String name) {
		ClearModule cm = ClearModule.getInstance();
		// With the V5 switch off, the lock is skipped and the lookup is delegated entirely to
		// Utils.
		if (!cm.isV5UpdateSwitch()) {
			return Utils.openLatestInputFile(context, name);
		} else {
	        JavaProcessLockDex locker = null;
	        try {
	            locker = getProcessLocker();
	            if (!locker.timedLock(context, false, DEFAULT_WAIT)) {
	                throw new RuntimeException();
	            }
	
	            // The in-memory branch reads the whole file while the lock is held; the returned
	            // stream is used by the caller after unlock.
	            return openLatestInputFileImpl(context, name);
	        } catch (Throwable e) {
	            return null;
	        } finally {
	            if (locker != null) {
	                locker.unlock();
	            }
	        }
		}
    }

    /**
     * Assumes the caller holds the lock. Missing data and timestamp files are first seeded from
     * assets, and failures there are ignored. The local copy is used only when its recorded
     * timestamp is at least the bundled one; otherwise, or if it cannot be opened, the asset
     * itself is returned. The result may be null if even the asset is absent.
     */
    public static InputStream openLatestInputFileImpl(Context context, String name) {
        File file = new File(context.getFilesDir(), name);

        try {
            if (!file.exists()) {
                Utils.copyAssetsFile(context, name, file);
            }

            String timestampName = name + TIMESTAMP_EXT;
            File timestampFile = new File(context.getFilesDir(), timestampName);
            if (!timestampFile.exists()) {
                Utils.copyAssetsFile(context, timestampName, timestampFile);
            }
        } catch (Throwable ignored) {
        }
     
        InputStream ips = null;
        long fileLocal = Utils.getFileTimestamp(context, name);
        long fileAssets = Utils.getBundleTimestamp(context, name);
        // Equal timestamps favour the local copy, so a freshly seeded file is read from the files
        // directory rather than from assets.
        if (fileLocal >= fileAssets) {
            byte[] data = loadFileData(file.getAbsolutePath(), null);
            if (data != null) {
                ips = new ByteArrayInputStream(data);
            }
             // loadFileData yields null for empty files and files over 256 KB, so those are
             // streamed with openFileInput instead of held in memory.
             if (ips == null) {
                try {
                    ips = context.openFileInput(name);
                } catch (Throwable ignored) {
                }
            }
        }
        if (ips == null) {
            try {
                ips = context.getAssets().open(name);
            } catch (Exception ignored) {
            }
        }
        return ips;
    }

    /**
     * Reads the whole file into memory. Empty files and files larger than 256 KB yield null.
     * @param success If not null, success[0] is set to true when the file was handled without error.
     */
    private static byte[] loadFileData(String path, boolean[] success) {
        FileInputStream fis = null;
        try {
            if (success != null) {
                success[0] = false;
            }
            if (path == null) {
                return null;
            }

            File file = new File(path);
            if (!file.isFile()) {
                return null;
            }

            // Out-of-range sizes count as success with no data. This lets callers passing success
            // tell "too big or empty" apart from a read error.
            if (file.length() == 0 || file.length() > 256 * 1024) {
                if (success != null) {
                    success[0] = true;
                }
                return null;
            }

            int size = (int) file.length();
            byte[] data = new byte[size];
            fis = new FileInputStream(path);
            int offset = 0;
            // read may return fewer bytes than asked, so the loop keeps filling from offset. If
            // the file shrinks meanwhile, EOF stops it and the tail of data stays zero.
            do {
                int read = fis.read(data, offset, size - offset);
                if (read == -1) {
                    break;
                }
                offset += read;
            } while (offset < size);

            if (success != null) {
                success[0] = true;
            }
            return data;
        } catch (Throwable ignored) {
            return null;
        } finally {
            Utils.closeSilent(fis);
        }
    }

    private static boolean isAssetsFileExist(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            return true;
        } catch (Throwable ignored) {
             return false;
        } finally {
            Utils.closeSilent(is);
        }
    }

    /**
     * 获取磁盘的剩余空间大小
     * @param dir Directory which to check
     * @return If any error occurred, -1 is returned.
     */
    public static long checkDiskFreeSize(String dir) {
        if (dir == null) {
            return -1;
        }

        try {
            StatFs stat = new StatFs(dir);
            long blocSize = stat.getBlockSize();
            long availableBlock = stat.getAvailableBlocks();
            // Both factors are long, so a large volume does not overflow. For example, 1,000,000
            // blocks of 4096 bytes give 4,096,000,000.
            return availableBlock * blocSize;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 获取CPU最大频率<p>
     *<p>
     * "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" 存储最大频率的文件的路径<p>
     *<p>
     * 读取失败时改用 /proc/cpuinfo 中的 BogoMIPS 值
     * @return If any error occurred, -1 is returned.
     */
    public static long readCPUMaxSpeed() {
        long maxCpuSpeed = -1;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String line = reader.readLine();
            if (line != null) {
                maxCpuSpeed = Long.valueOf(line);
                // The sysfs value is in kHz, so dividing by 1000 gives MHz. For example, 1800000
                // becomes 1800.
                maxCpuSpeed /= 1000;
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }

        // Runs only when the first read failed, was empty or did not parse.
        if (maxCpuSpeed < 0) {
            try {
                reader = new RandomAccessFile("/proc/cpuinfo", "r");
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("BogoMIPS")) {
                        String[] args = line.split(":");
                        if (args.length > 1) {
                            String bogoStr = args[1].trim();
                            float bogoMips = Float.valueOf(bogoStr);
                            // The first BogoMIPS line decides: "BogoMIPS : 38.40" becomes 38. A
                            // malformed value stops the scan and leaves -1.
                            maxCpuSpeed = Math.round(bogoMips);
                        }
                        break;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return maxCpuSpeed;
    }

    public static int queryNetworkType(Context context) {
        int type = NET_UNKNOWN;
        // Wi-Fi wins over any cellular connection.
        if (Utils.isWifiConnected(context)) {
            return NET_WIFI;
        }

        TelephonyManager sys = (TelephonyManager) Utils.getSystemService(context, Context.TELEPHONY_SERVICE);
        if (sys != null) {
            switch (sys.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    type = NET_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    type = NET_3G;
                    // Types not listed, including newer ones such as LTE, stay NET_UNKNOWN.
                    break;
            }
        }
        return type;
    }

    /**
     * Returns null for a null source or an unsupported charset. With zero set, one 0 byte is
     * appended, so "ab" in UTF-8 yields 3 bytes.
     */
    public static byte[] stringToBytes(String source, String charset, boolean zero) {
        byte[] data = null;
        try {
            data = source.getBytes(charset);
        } catch (Throwable ignored) {
        }

        if (data != null && zero) {
            ByteBuffer buf = ByteBuffer.allocate(data.length + 1);
            buf.put(data);
            buf.put((byte) 0);
            data = buf.array();
        }
        return data;
    }

    /**
     * Returns null instead of throwing on bad ranges or an unknown charset.
     */
    public static String bytesToString(byte[] data, int offset, int bytes, String charset) {
        String string = null;
        try {
            string = new String(data, offset, bytes, charset);
        } catch (Throwable ignored) {
        }
        return string;
    }

    public static boolean isBytesEqual(byte[] b1, byte[] b2) {
        if (b1 == b2) {
            return true;
        }
        if (b1 == null || b2 == null) {
            return false;
        }
        if (b1.length != b2.length) {
            return false;
        }
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads ASCII digits from the buffer's position up to the terminator ms and returns their
     * value. On success it moves the position past the terminator. For example, "12:rest" with ':'
     * returns 12 and leaves the position at 'r'. Reads through array(), so the buffer must be
     * array-backed.
     */
    public static int parseLengthInBytes(final ByteBuffer buffer, byte ms) {
        int len = 0;
        while (len < buffer.remaining()) {
            byte bt = buffer.array()[buffer.position() + len];
            if (bt == ms) {
                break;
            } else if (bt < '0' || bt > '9') {
                len = -1;
                break;
            } else {
                len++;
            }
        }
        // terminator not found
        if (len >= buffer.remaining()) {
            len = -1;
        }

        // An empty digit run (terminator first), a non-digit, or no terminator before the limit
        // all give -1, with the position unchanged.
        if (len <= 0) {
            return -1;
        }

        String str = bytesToString(buffer.array(), buffer.position(), len, "UTF-8");
        if (TextUtils.isEmpty(str)) {
            return -1;
        }

        int value = -1;
        try {
            value = Integer.parseInt(str, 10);
        } catch (Throwable ignored) {
        }
        // Digit strings too large for an int fail in parseInt, keep -1 and leave the position
        // where it was.
        if (value >= 0) {
            ((Buffer) buffer).position(buffer.position() + len + 1);
        }
        return value;
    }

    public static String getCurrentDate() {
        String pattern = "yyyy.MM.dd HH:mm:ss"; 
        // Uses the device's default locale and time zone.
        return (new SimpleDateFormat(pattern)).format(new Date());
    }

    /**
     * Parses an RFC 1123-style server date string, as in HTTP Date headers, and returns epoch
     * seconds. Empty or unparsable input falls back to the current device time.
     */
    public static long calcServerDateTime(String strDate) {
        Date sysDate;
        if (!TextUtils.isEmpty(strDate)) {
            try {
                // Locale.US keeps English day and month names parseable whatever the device
                // locale.
                SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
                sysDate = format.parse(strDate);
            } catch (Exception e) {
                sysDate = null;
            }
        } else {
            sysDate = null;
        }
        if (sysDate == null) {
            sysDate = new Date();
        }
        return (sysDate.getTime() / 1000);
    }
}
