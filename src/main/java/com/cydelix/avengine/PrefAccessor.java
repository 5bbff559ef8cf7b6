/*
 * Reads and writes single typed preference values for a package through the ContentResolver. Every
 * method first builds a URI from package, key and a type code with PreferenceProvider.buildUri.
 * Getters query that URI and take the "value" column of the first row, falling back to the
 * caller's default. Setters send key and value through update, and remove sends a delete.
 */
package com.cydelix.avengine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class PrefAccessor {

    // Value type passed to PreferenceProvider.buildUri: 1 boolean, 2 string, 3 int, 4 long
    public static boolean getBoolean (Context ctx, String packageName, String key, boolean defVal) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 1);
        Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
        int ret = defVal ? 1 : 0;
        if (c != null && c.moveToFirst()) {
            ret = c.getInt(c.getColumnIndex("value"));
        }
        // The cursor is closed on both the found and the not-found path, after its value has been
        // copied into ret.
        IOUtils.closeQuietly(c);
        return ret == 1 ? true : false;
    }

    public static int getInt (Context ctx, String packageName, String key, int defVal) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 3);
        Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
        // The default survives when the query gives null or a cursor with no first row.
        int ret = defVal;
        if (c != null && c.moveToFirst()) {
            ret = c.getInt(c.getColumnIndex("value"));
        }
        IOUtils.closeQuietly(c);
        return ret;
    }

    public static long getLong (Context ctx, String packageName, String key, long defVal) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 4);
        Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
        long ret = defVal;
        if (c != null && c.moveToFirst()) {
            ret = c.getLong(c.getColumnIndex("value"));
        }
        IOUtils.closeQuietly(c);
        return ret;
    }

    public static String getString (Context ctx, String packageName, String key, String defVal) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 2);
        Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
        String ret = defVal;
        if (c != null && c.moveToFirst()) {
            ret = c.getString(c.getColumnIndex("value"));
        }
        IOUtils.closeQuietly(c);
        return ret;
    }

    /**
     * This uses type code 2 whatever type the key was written with, and passes no selection, so
     * the URI alone picks the entry to delete.
     */
    public static void remove (Context ctx, String packageName, String key) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 2);
        ctx.getContentResolver().delete(uri, null, null);
    }

    /**
     * Setters carry the key in the ContentValues as well as in the URI, and write through update
     * rather than insert.
     */
    public static void setBoolean (Context ctx, String packageName, String key, boolean val) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 1);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        // The value is put as a Boolean here, whereas getBoolean reads the column back with getInt
        // and compares it with 1.
        cv.put("value", val);
        ctx.getContentResolver().update(uri, cv, null, null);
    }

    public static void setInt (Context ctx, String packageName, String key, int val) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 3);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", val);
        ctx.getContentResolver().update(uri, cv, null, null);
    }

    public static void setLong (Context ctx, String packageName, String key, long val) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 4);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", val);
        ctx.getContentResolver().update(uri, cv, null, null);
    }

    public static void setString (Context ctx, String packageName, String key, String val) {
        Uri uri = PreferenceProvider.buildUri(packageName, key, 2);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", val);
        ctx.getContentResolver().update(uri, cv, null, null);
    }

}
