/*
 * Static helpers for reading and writing typed preference values. Each getter and setter comes in
 * pairs: the short form fills in the file "pref_clean_main", and the long form takes a file name
 * and hands everything straight to the matching SharedPref method. Getters return the caller's
 * default when the key is absent. The one exception is the fileName-first getString, which returns
 * null for a missing key.
 */
package com.syrenor.calendar.clean.pref;

import android.content.Context;

/**
 * 主App的SharedPreferences读写操作
 */
public class MainPref {

    /**
     * Preferences file used by every overload that takes no file name; renaming it would leave
     * values saved under the old file unread.
     */
    public static final String CLEAR_DEFAULT_FILE_NAME = "pref_clean_main";

    /**
     * Delegates with the default file; removing a key that does not exist is harmless.
     */
    public final static void removeKey(final Context context, final String key) {
        removeKey(context, key, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final void removeKey(final Context context, final String key, String filename) {
        SharedPref.removeKeyPrivate(context, key, filename);
    }

    /**
     * Example: getInt(ctx, "k", 5) reads "k" from pref_clean_main and returns 5 if it was never
     * set.
     */
    public static final int getInt(final Context context, final String key, final int def) {
        return getInt(context, key, def, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final int getInt(final Context context, final String key, final int def, String filename) {
        return SharedPref.getIntPrivate(context, key, def, filename);
    }

    public static final void setInt(final Context context, final String key, final int value) {
        setInt(context, key, value, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final void setInt(final Context context, final String key, final int value, String filename) {
        SharedPref.setIntPrivate(context, key, value, filename);
    }

    public static final long getLong(final Context context, final String key, final long def) {
        return getLong(context, key, def, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final long getLong(final Context context, final String key, final long def, String filename) {
        return SharedPref.getLongPrivate(context, key, def, filename);
    }

    public static final void setLong(final Context context, final String key, final long value) {
        setLong(context, key, value, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final void setLong(final Context context, final String key, final long value, String filename) {
        SharedPref.setLongPrivate(context, key, value, filename);
    }

    public static final boolean getBoolean(final Context context, final String key, final boolean def) {
        return getBoolean(context, key, def, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final boolean getBoolean(final Context context, final String key, final boolean def, String filename) {
        return SharedPref.getBooleanPrivate(context, key, def, filename);
    }

    public static final void setBoolean(final Context context, final String key, final boolean value) {
        setBoolean(context, key, value, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final void setBoolean(final Context context, final String key, final boolean value, String filename) {
        SharedPref.setBooleanPrivate(context, key, value, filename);
    }

    /**
     * Defaults to the empty string, so a missing key yields "" rather than null.
     */
    public static final String getString(final Context context, final String key) {
        return getString(context, key, "");
    }

    /**
     * Parameter order is (fileName, context, key), which keeps this signature distinct from
     * getString(context, key, def). It uses SharedPref's null-default overload, so a missing key
     * returns null here.
     */
    public final static String getString(String fileName, final Context context, final String key) {
        return SharedPref.getStringPrivate(context, key, fileName);
    }

    public static final String getString(final Context context, final String key, final String def) {
        return getString(context, key, def, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final String getString(final Context context, final String key, final String def, String filename) {
        return SharedPref.getStringPrivate(context, key, def, filename);
    }

    /**
     * Persists through SharedPref.setStringPrivate, which commits synchronously on the calling
     * thread.
     */
    public static final void setString(final Context context, final String key, final String value) {
        setString(context, key, value, CLEAR_DEFAULT_FILE_NAME);
    }

    public static final void setString(final Context context, final String key, final String value, String filename) {
        SharedPref.setStringPrivate(context, key, value, filename);
    }


}
