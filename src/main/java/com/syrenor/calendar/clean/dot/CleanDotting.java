/*
 * Forwards analytics events, error reports and trace messages to static methods of a class that is
 * looked up by name in the host's class loader through RePlugin and invoked by reflection. The
 * class object is loaded once and cached in a static field under a lock. Each call looks its
 * target method up again and catches every exception, so a missing class or method never reaches
 * the caller.
 */
package com.syrenor.calendar.clean.dot;

import com.belvetix.print.BLog;
import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CleanDotting {
    public static final String TAG = "tcleanner_CleanDotting";

    private static Class<?> clazz;

    /**
     * Passing false to forName defers the class's static initializer until the first invoke. If
     * loading throws, clazz stays null and the next call tries again.
     */
    private static synchronized Class<?> getReflectClass() throws ClassNotFoundException {
        if(clazz == null) {
            clazz = Class.forName("com.qihoo.browser.dotting.DottingUtil", false, RePlugin.getHostClassLoader());
        }
        return clazz;
    }

    public static void onEvent(String name){
        try {
            Class<?> cls = getReflectClass();
            // The Method is found again on every call rather than cached. invoke with a null
            // receiver only works for a static method; otherwise the exception is caught below.
            Method method = cls.getDeclaredMethod("onEvent", String.class);
            method.setAccessible(true);
            method.invoke(null, name);
        } catch (Exception e) {
            // Only this overload writes the message to BLog; the others only print the stack
            // trace.
            BLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    public static void onEvent(String name,final HashMap<String, String> dotMap) {
        try {
            Class<?> cls = getReflectClass();
            // The lookup uses Map.class, so it matches a method declared with a Map parameter, and
            // the HashMap argument passes through.
            Method method = cls.getDeclaredMethod("onEvent", String.class, Map.class);
            method.setAccessible(true);
            method.invoke(null, name, dotMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onError(String tag,String msg) {
        try {
            Class<?> cls = getReflectClass();
            Method method = cls.getDeclaredMethod("onError", String.class, String.class);
            method.setAccessible(true);
            method.invoke(null, tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void traceLog(String msg){
        try {
            Class<?> cls = getReflectClass();
            Method method = cls.getDeclaredMethod("traceLog", String.class);
            method.setAccessible(true);
            method.invoke(null, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
