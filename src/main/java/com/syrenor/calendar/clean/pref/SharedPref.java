/*
 * Reads and writes typed values in named private-mode SharedPreferences files. Every method
 * resolves the file through ContextUtils.getApplicationContext(), so the Context parameter is
 * never used and callers may pass any context. The uri parameter is the preference key. Writes go
 * through commit(), which writes synchronously and blocks the calling thread. Only
 * setBooleanPrivate reports whether the write succeeded.
 */
package com.syrenor.calendar.clean.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.velredor.utils.ContextUtils;

@Deprecated
public class SharedPref {

    /**
     * Returns def when the key is absent; a value stored under the same key with another type
     * makes SharedPreferences throw ClassCastException.
     */
    public static long getLongPrivate(final Context context, final String uri, final long def, String filename) {
        return ContextUtils.getApplicationContext().getSharedPreferences(filename,
                Context.MODE_PRIVATE).getLong(uri, def);
    }

    public static void setLongPrivate(final Context context, final String uri, final long value, String filename) {
        final SharedPreferences.Editor editor = ContextUtils.getApplicationContext().getSharedPreferences(filename,
                Context.MODE_PRIVATE).edit();
        editor.putLong(uri, value);
        // commit's boolean result is dropped, so a failed write goes unnoticed by the caller.
        editor.commit();
    }

    public static int getIntPrivate(final Context context, final String uri, final int def, String filename) {
        return ContextUtils.getApplicationContext().getSharedPreferences(filename,
                Context.MODE_PRIVATE).getInt(uri, def);
    }

    public static void setIntPrivate(final Context context, final String uri, final int value, String filename) {
        final SharedPreferences.Editor editor = ContextUtils.getApplicationContext().getSharedPreferences(filename,
                Context.MODE_PRIVATE).edit();
        editor.putInt(uri, value);
        editor.commit();
    }

    public static boolean getBooleanPrivate(final Context context, final String uri, final boolean def, String filename) {
        return ContextUtils.getApplicationContext().getSharedPreferences(filename,
                Context.MODE_PRIVATE).getBoolean(uri, def);
    }

    public static boolean setBooleanPrivate(final Context context, final String uri, final boolean value, String filename) {
        final SharedPreferences.Editor editor = ContextUtils.getApplicationContext().getSharedPreferences(filename,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(uri, value);
        // true only if the change reached storage; callers can check this, unlike the other
        // setters.
        return editor.commit();
    }

    public static String getStringPrivate(final Context context, final String uri, String fileName) {
        // Passes null as the default, so a missing key yields null.
        return getStringPrivate(context, uri, null, fileName);
    }

    public static String getStringPrivate(final Context context, final String uri, final String def, String fileName) {
        return ContextUtils.getApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE).getString(uri, def);
    }

    public static void setStringPrivate(final Context context, final String uri, final String value, String fileName) {
        final SharedPreferences.Editor editor = ContextUtils.getApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE).edit();
        // Storing a null value through putString removes the key, as SharedPreferences does.
        editor.putString(uri, value);
        editor.commit();
    }

    public static void removeKeyPrivate(final Context context, final String uri, String filename) {
        final SharedPreferences.Editor editor = ContextUtils.getApplicationContext().getSharedPreferences(filename,
                Context.MODE_PRIVATE).edit();
        // Removing an absent key still commits and leaves the file unchanged.
        editor.remove(uri);
        editor.commit();
    }

}
