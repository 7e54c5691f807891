/*
 * Wraps a few low-level system calls: two reach hidden framework methods
 * (ActivityManager.forceStopPackage and ServiceManager.getService) through reflection, one scans
 * /proc/mounts for a mount entry, and one forces a file's data to disk. The methods are
 * independent and keep no state. They report failures by logging, returning null or ignoring them,
 * rather than throwing.
 */
package com.dratetor.cleancore.opti.utils;

import android.app.ActivityManager;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.SyncFailedException;
import java.lang.reflect.Method;

/**
 * 辅助系统管理 API utility class...
 */
public class SystemApiUtils {
    private static final String TAG = "SystemApiUtils";

    /**
     * Calls the hidden ActivityManager.forceStopPackage(String) via reflection.
     */
    public static void forceStopPackage(ActivityManager am, String packageName) {
        // The method is looked up on every call and any failure is swallowed, so the caller cannot
        // tell whether the package was stopped.
        try {
            Method m = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
            m.invoke(am, packageName);
        } catch (Throwable t) {
        }
    }

    @SuppressWarnings("unchecked")
    public static IBinder getServiceManager(String service) {
        IBinder binder = null;
        try {
            Method methodService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            // getService is static, so null is passed as the receiver; null is returned when the
            // class or method cannot be reached.
            binder = (IBinder) methodService.invoke(null, service);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return binder;
    }

    /**
     * Returns {device, mountPoint} from the first /proc/mounts line containing forKey, or null
     * when no line matches, the file cannot be read, or the matching line lacks either token.
     */
    public static final String[] getMountPoint(String forKey) {
        String res[] = null;
        String line;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            while ((line = reader.readLine()) != null) {
                if (line.contains(forKey)) {
                    res = new String[2];
                    res[0] = res[1] = null;

                    // Fields are split on runs of spaces, and a token starting with /dev is taken
                    // as the device even if it contains forKey. For the line "/dev/block/x /data
                    // ext4 rw 0 0" and key "/data" the result is {"/dev/block/x", "/data"}.
                    for (String tok : line.split(" +")) {
                        if (tok.startsWith("/dev"))
                            res[0] = tok;
                        else if (tok.contains(forKey))
                            res[1] = tok;
                    }

                    if (res[0] == null || res[1] == null)
                        res = null;

                    // Only the first matching line is considered, even when it was rejected above.
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read mountpoint err", e);
        } finally {
            try {
                reader.close();
            } catch (Exception ignore) {
            }
        }

        return res;
    }

    /**
     * Flushes the file's contents to the storage device.
     */
    public static void syncFile(String file) {
        FileOutputStream os = null;
        try {
            // Append mode opens the file without truncating it, so its contents survive while the
            // descriptor is synced; an absent file is created.
            os = new FileOutputStream(file, true);
            // sync blocks until the system reports the file's buffered data written to the device;
            // failures are logged, never thrown.
            os.getFD().sync();
        } catch (FileNotFoundException e) {
            Log.w(TAG, "file " + file + " not found: " + e);
        } catch (SyncFailedException e) {
            Log.w(TAG, "file " + file + " sync failed: " + e);
        } catch (IOException e) {
            Log.w(TAG, "IOException trying to sync " + file + ": " + e);
        } catch (RuntimeException e) {
            Log.w(TAG, "exception while syncing file: ", e);
        } finally {
            // Once opened, the stream is closed on every path, and errors from closing are also
            // only logged.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "IOException while closing synced file: ", e);
            } catch (RuntimeException e) {
                Log.w(TAG, "exception while closing file: ", e);
            }
        }
    }

}
