package com.syrenor.calendar.clean.impl.process;

import android.net.LocalServerSocket;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Cross-process lock: holding it means owning the abstract local socket of that name, which only
 * one process can bind at a time.
 */
public class SocketLock {

    private final String mName;
    private LocalServerSocket mSocket;

    public SocketLock(String name) {
        mName = name;
    }

    /**
     * Tries every 50 ms until the timeout; returns false if the lock could not be taken.
     */
    public boolean timedLock(int timeoutMs) {
        long end = SystemClock.uptimeMillis() + timeoutMs;
        while (true) {
            try {
                mSocket = new LocalServerSocket(mName);
                return true;
            } catch (IOException e) {
                if (SystemClock.uptimeMillis() >= end) {
                    return false;
                }
                SystemClock.sleep(50);
            }
        }
    }

    public void release() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
            mSocket = null;
        }
    }
}
