/*
 * Checks that JavaProcessLockDex counts nested holds: two lock objects on the same file name
 * contend, and the file stays locked until the holder has unlocked as often as it locked.
 */
package com.dratetor.cleancore.opti.utils;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The lock that the rule, update and folder files are shared under. */
public class JavaProcessLockDexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void innerUnlockOfANestedHoldKeepsTheFileLock() {
        // Points getFilesDir at the temporary folder; other Context calls would reach the null
        // base.
        Context ctx = new ContextWrapper(null) {
            @Override
            public File getFilesDir() {
                return tmp.getRoot();
            }
        };
        JavaProcessLockDex lock = new JavaProcessLockDex("t.locker");
        JavaProcessLockDex other = new JavaProcessLockDex("t.locker"); // another holder of the same file
        assertTrue(lock.timedLock(ctx, false, 100));
        assertTrue(lock.timedLock(ctx, true, 100));
        lock.unlock();
        // After one of the two unlocks the file is still held, so the other holder times out after
        // 100 ms.
        assertFalse(other.timedLock(ctx, false, 100));
        other.unlock();
        lock.unlock();
        // The second unlock releases the file, and the other holder now gets it.
        assertTrue(other.timedLock(ctx, false, 100));
        other.unlock();
    }
}
