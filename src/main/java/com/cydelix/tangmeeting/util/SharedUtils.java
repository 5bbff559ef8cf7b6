/*
 * Reads and writes one private preference file. The two-argument forms use TangSdkApp's
 * application context, and the others use the context passed in. put picks the typed editor call
 * from the value's runtime class, and get picks the typed getter from the default's class. A key
 * must therefore be read back with a default of the type it was written with. Writes go through
 * apply, so they reach disk asynchronously but are visible to later reads in the same process.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelix.TangSdkApp;

/**
 * Typed values in the module's preference file. get returns a value of the default's type, so the
 * default decides how the stored value is read.
 */
public class SharedUtils {

    private static final String FILE_NAME = "gnet_share_data";

    public static void put(String key, Object value) {
        put(TangSdkApp.getAppContext(), key, value);
    }

    public static Object get(String key, Object defaultValue) {
        return get(TangSdkApp.getAppContext(), key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString, so a Double 1.5 becomes "1.5". A null
            // value writes a null string, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof String) {
            // A key written with another type makes SharedPreferences throw ClassCastException
            // here; for example, an Integer put read back with a String default.
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null or unsupported default reads the key as a string with a null fallback, matching
        // how put stores other types.
        return sp.getString(key, null);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context keeps it one file whichever activity or service is
        // passed.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
