/*
 * Works out and caches the CPU architecture string for the running process. getCPUArch first
 * requires that at least one reported ABI, from android.os.SystemProperties via reflection or from
 * Build.CPU_ABI, begins with armeabi or arm64. It then reads /proc/self/maps and reports arm64-v8a
 * if the lowercased text contains /system/lib64/, otherwise armeabi. The result, including an
 * empty string for unknown, is computed only once, under the class lock.
 */
package com.dratetor.cleansdk.sdk.utils;

import android.os.Build;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Get arch info of system.
 */
public class ArchUtils {
    private static final boolean DEBUG = false;
    private static final String TAG = "ArchUtils";

    /**
     * Null means not yet computed, and empty means computed but unknown, so after a failed check
     * later calls return the empty string without retrying.
     */
    private static String sCUPArch;

    /**
     * Get CPU arch.
     * @return CPU arch: armeabi, arm64-v8a, or empty if unknown.
     */
    public static synchronized String getCPUArch() {
        if (sCUPArch == null) {
            sCUPArch = "";
            String abi = getSystemProperties("ro.product.cpu.abi", "unknown");
            String abi2 = getSystemProperties("ro.product.cpu.abi2", "unknown");
            String buildAbi = Build.CPU_ABI;
            // The maps file is read only if some ABI source is ARM; for example, if all three
            // report x86_64, the result stays empty.
            if (!isValidABI(abi) && !isValidABI(abi2) && !isValidABI(buildAbi))
                return sCUPArch;
            String mapsInfo = getProcessMapsInfo();
            if (mapsInfo == null || mapsInfo.length() == 0)
                return sCUPArch;
            String lowerMapsInfo = mapsInfo.toLowerCase(Locale.US);
            // The presence of the 64-bit system library directory in the process mappings is what
            // chooses arm64-v8a over armeabi.
            int index = lowerMapsInfo.indexOf("/system/lib64/");
            if (index >= 0)
                sCUPArch = "arm64-v8a";
            else
                sCUPArch = "armeabi";
        }
        return sCUPArch;
    }


    /**
     * Check the cpu abi valid or not.
     *
     * @param str The abi string to check.
     * @return true or false.
     */
    private static boolean isValidABI(String str) {
        // A null ABI counts as not ARM, and so does an empty one, since it starts with neither
        // prefix.
        if (str == null)
            return false;
        String lowerAbi = str.toLowerCase(Locale.US);

        if (lowerAbi.startsWith("armeabi"))
            return true;

        if (lowerAbi.startsWith("arm64"))
            return true;
        return false;
    }

    /**
     * Read the memory maps of the current process.
     * @return Content of /proc/self/maps, or empty on failure.
     */
    private static String getProcessMapsInfo() {
        FileInputStream stream = null;
        try  {
            stream = new FileInputStream("/proc/self/maps");
            try {
                // The text is capped at 131072 bytes and read in 4096-byte chunks. A chunk that
                // would overflow is trimmed to the room left, and the loop stops once the buffer
                // is full, so mappings past the cap are never searched.
                byte[] buffer = new byte[131072];
                byte[] chunk = new byte[4096];
                int total = 0;
                while (true) {
                    int read = stream.read(chunk);
                    if (read <= 0)
                        break;
                    if (total + read > buffer.length)
                        read = buffer.length - total;
                    System.arraycopy(chunk, 0, buffer, total, read);
                    total += read;
                    if (total >= buffer.length)
                        break;
                }
                if (total > 0) {
                    return new String(buffer, 0, total, "UTF-8");
                }
            } catch (Throwable readError) {
            }
        } catch (Throwable openError) {
        }  finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (Exception closeError) {
                }
        }
        // Any failure to open or read is swallowed and yields the empty string, which getCPUArch
        // treats as unknown.
        return "";
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection. If the class or
     * method cannot be reached or the call throws, it returns the empty string, which isValidABI
     * rejects.
     */
    private static String getSystemProperties(String property, String defaultValue) {
        String result = "";
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            if (get != null) {
                get.setAccessible(true);
                result = (String) get.invoke(null, property, defaultValue);
            }
        } catch (Throwable t) {

        }
        return result;
    }
}
