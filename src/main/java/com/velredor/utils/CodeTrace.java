/*
 * Measures elapsed wall-clock milliseconds between begin() and end() and logs the span via
 * LogUtils.d, so begin must run before end for time() to mean anything.
 */
package com.velredor.utils;

public class CodeTrace {
    private long beginTime;
    private long endTime;
    private static String TAG = "CodeTrace";

    public CodeTrace() {
        super();
    }

    public long begin() {
        this.beginTime = System.currentTimeMillis();
        return this.beginTime;
    }

    public long end() {
        this.endTime = System.currentTimeMillis();
        return this.endTime;
    }

    public long time() {
        // If only begin ran, endTime is still 0 and the result is negative; if only end ran, it is
        // the raw timestamp.
        return this.endTime - this.beginTime;
    }

    public void print(String flag, String message) {
        LogUtils.d(flag, message + " " + time() + "ms");
    }

    public void print(String message) {
        print(TAG, ProcessUtils.getCurrentProcessName() + " - " + message);
    }
}
