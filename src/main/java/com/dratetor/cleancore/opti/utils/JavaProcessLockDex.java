package com.dratetor.cleancore.opti.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cross-process lock: a ReentrantLock orders threads in this process, and an exclusive FileLock on
 * a file under files/process_lockers orders processes.
 */
public class JavaProcessLockDex {
    protected static final boolean DEBUG = false;

    protected static final String TAG = "JavaProcessLockDex";
    protected static final String PARENT_DIR_NAME = "process_lockers";

    private final ReentrantLock mThreadLock = new ReentrantLock();

    private final String mName;
    private FileOutputStream mFileOutputStream;
    private FileChannel mFileChannel;
    private FileLock mFileLock;

    public JavaProcessLockDex(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Takes the thread lock, then tries to take the file lock until the timeout runs out.
     *
     * @param ctx context used to locate the lock file
     * @param reentry if true, only the thread lock is taken
     * @param timeout milliseconds to wait for the file lock; values below 100 are raised to 100
     * @return true if the lock was taken
     */
    public final boolean timedLock(Context ctx, boolean reentry, int timeout) {
        // The thread lock is taken before any file work, so threads of this process wait here and
        // not on the file.
        mThreadLock.lock();
        if (reentry) return true;

        if (!initProcessLock(ctx)) return false;

        if (timeout < 100) timeout = 100;
        // Polls every 100 ms. Timeout 250 tries at waited 0, 100 and 200, so there are three
        // attempts and up to 300 ms of sleep.
        return timedLock(timeout, 100);
    }

    /**
     * Releases in reverse order of taking. Each field is nulled even if closing throws, so the
     * next lock opens a fresh stream and channel.
     */
    public final void unlock() {
        // An inner hold of a nested lock gives back only the thread lock; the outer holder keeps
        // the file lock.
        if (mThreadLock.getHoldCount() > 1) {
            mThreadLock.unlock();
            return;
        }
        if (mFileLock != null) {
            try {
                mFileLock.release();
            } catch (Throwable e) {
            } finally {
                mFileLock = null;
            }
        }
        if (mFileChannel != null) {
            try {
                mFileChannel.close();
            } catch (Throwable e) {
            } finally {
                mFileChannel = null;
            }
        }
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.close();
            } catch (Throwable e) {
            } finally {
                mFileOutputStream = null;
            }
        }
        // Failures here are ignored, including a call from a thread that does not hold the lock.
        try {
            mThreadLock.unlock();
        } catch (Throwable e) {
        }
    }

    private boolean initProcessLock(Context ctx) {
        boolean ok = false;
        if (ctx == null) return false;
        try {
            mFileOutputStream = openFileOutput(ctx, mName, Context.MODE_PRIVATE);
            if (mFileOutputStream != null) {
                mFileChannel = mFileOutputStream.getChannel();
            }
            ok = (mFileChannel != null);
        } catch (java.lang.Throwable e) {
        }

        return ok;
    }

    private final boolean timedLock(int timeout, int interval) {
        boolean result = false;
        for (int waited = 0; waited <= timeout; waited += interval) {
            try {
                try {
                    // tryLock returns null while another process holds the lock. An IOException
                    // also leaves mFileLock null and costs one more wait.
                    mFileLock = mFileChannel.tryLock();
                } catch (IOException e) {
                }
                if (mFileLock != null) {
                    result = true;
                    break;
                } else {
                    try {
                        Thread.sleep(interval, 0);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (java.lang.Throwable e) {
                // Any other failure ends the wait and returns false.
                break;
            }
        }
        return result;
    }

    static void setFilePermissionsFromMode(String name, int mode,
                                           int extraPermissions) {
        // rw for owner and group
        int perms = 0660 | extraPermissions;
        FileUtils.setPermissions(name, perms, -1, -1);
    }

    public FileOutputStream openFileOutput(Context ctx, String name, int mode)
            throws FileNotFoundException {
        File dir = new File(ctx.getFilesDir(), PARENT_DIR_NAME);
        if (!dir.isDirectory()) {
            dir.mkdir();
            // rwx for owner and group, x for others
            FileUtils.setPermissions(dir.getPath(), 0771, -1, -1);
        }
        File file = new File(dir, name);
        // append=false truncates the file. Only the lock on it is used, not its contents.
        FileOutputStream fos = new FileOutputStream(file, false);
        setFilePermissionsFromMode(file.getPath(), mode, 0);
        return fos;
    }
}
