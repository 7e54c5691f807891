/*
 * Keeps CodeTrace timers in a static map so timing can start and stop at different call sites. The
 * no-argument begin, end and print key the timer by the current thread's id as a string. Every
 * method is synchronized on the class, and when LogUtils.isDebug() is false nothing is stored or
 * logged.
 */
package com.velredor.utils;

import java.util.HashMap;
import java.util.Map;

public class CodeTraceTS {
    private static Map<Long, CodeTrace> cts;
    private static Map<String, CodeTrace> strcts;
    static {
        cts = new HashMap();
        strcts = new HashMap();
    }

    public CodeTraceTS() {
        super();
    }

    public synchronized static CodeTrace begin() {
        return begin(Thread.currentThread().getId() + "");
    }

    public synchronized static CodeTrace end() {
        return end(Thread.currentThread().getId() + "");
    }

    public synchronized static CodeTrace begin(String key) {
        if (!LogUtils.isDebug()) {
            // A fresh timer that is not registered is returned, and begin is not called on it.
            return new CodeTrace();
        }
        CodeTrace ct = strcts.get(key);
        if (ct == null) {
            ct = new CodeTrace();
            strcts.put(key, ct);
        }
        ct.begin();
        return ct;
    }

    public synchronized static CodeTrace end(String key) {
        if (!LogUtils.isDebug()) {
            return new CodeTrace();
        }
        // Gives null when no begin was recorded for the key; the removal means a second end for
        // the same key also gives null.
        CodeTrace ct = strcts.get(key);
        if (ct != null) {
            ct.end();
            strcts.remove(key);
        }
        return ct;
    }

    public synchronized static void print(String message) {
        print(message, message);
    }

    public synchronized static void print(String flag, String message) {
        if (!LogUtils.isDebug()) {
            return;
        }
        long id = Thread.currentThread().getId();
        // Only a timer begun with the no-argument begin on this thread is found here.
        CodeTrace ct = strcts.get(id + "");
        if (ct != null)
            ct.print(message);
    }
}
