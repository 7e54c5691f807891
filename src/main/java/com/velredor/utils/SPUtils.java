package com.velredor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to a named SharedPreferences file.
 */
public class SPUtils {

    private static SharedPreferences sp(String file, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void remove(String file, Context context, String key) {
        applyEditor(sp(file, context).edit().remove(key));
    }

    public static void clearKey(Context context, String file, String key) {
        remove(file, context, key);
    }

    /**
     * The boxed type of val picks the setter: Boolean, Integer, Long, otherwise String.
     */
    public static void put(String file, Context context, String key, Object val) {
        SharedPreferences.Editor editor = sp(file, context).edit();
        if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else {
            editor.putString(key, val == null ? null : val.toString());
        }
        applyEditor(editor);
    }

    /**
     * The boxed type of def picks the getter: Boolean, Integer, Long, otherwise String.
     */
    public static Object get(String file, Context context, String key, Object def) {
        SharedPreferences sp = sp(file, context);
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        }
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
