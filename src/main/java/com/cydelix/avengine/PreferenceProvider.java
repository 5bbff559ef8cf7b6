/*
 * Stores typed values in one private SharedPreferences file and serves them through a content
 * provider, with the value type and the key carried in the URI path. Writers go through update or
 * insert, which pick the typed put from the type segment. Readers get a one-column cursor from
 * query. The helpers key and type parse the URI on every call, and prefs looks the file up from
 * the provider's context each time.
 */
package com.cydelix.avengine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Preferences the conferencing engine reads and writes through PrefAccessor, so that any process
 * of the app sees the same values. A URI names the value: content://<package>.gnet.preference/<type>/<key>,
 * type 1 boolean, 2 string, 3 int, 4 long. A query answers one row with the column "value", or no
 * row when the key is not set; update stores the "value" of the values given; delete removes the key.
 */
public class PreferenceProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".gnet.preference";
    private static final String PREF_NAME = "gnet_engine_prefs";
    private static final String COLUMN_VALUE = "value";
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_INT = 3;
    private static final int TYPE_LONG = 4;

    static Uri buildUri(String packageName, String key, int type) {
        return new Uri.Builder().scheme("content").authority(packageName + AUTHORITY_SUFFIX)
                .appendPath(String.valueOf(type)).appendPath(key).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_VALUE});
        String key = key(uri);
        SharedPreferences sp = prefs();
        // An unset key gives an empty cursor that still has the value column, so a reader can tell
        // an unset key from a stored default such as false or 0.
        if (!sp.contains(key)) {
            return cursor;
        }
        switch (type(uri)) {
            case TYPE_BOOLEAN:
                // Booleans go out as 1 or 0, so readers take them from an int column.
                cursor.addRow(new Object[]{sp.getBoolean(key, false) ? 1 : 0});
                break;
            case TYPE_INT:
                cursor.addRow(new Object[]{sp.getInt(key, 0)});
                break;
            case TYPE_LONG:
                cursor.addRow(new Object[]{sp.getLong(key, 0L)});
                break;
            case TYPE_STRING:
            // Type 2 and any unknown type number are read as a string.
            default:
                cursor.addRow(new Object[]{sp.getString(key, null)});
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String key = key(uri);
        SharedPreferences.Editor editor = prefs().edit();
        switch (type(uri)) {
            case TYPE_BOOLEAN:
                editor.putBoolean(key, values.getAsBoolean(COLUMN_VALUE));
                break;
            case TYPE_INT:
                editor.putInt(key, values.getAsInteger(COLUMN_VALUE));
                break;
            case TYPE_LONG:
                editor.putLong(key, values.getAsLong(COLUMN_VALUE));
                break;
            case TYPE_STRING:
            default:
                editor.putString(key, values.getAsString(COLUMN_VALUE));
                break;
        }
        // apply writes to disk in the background, but the preferences in memory already hold the
        // value, so a query right after sees it. One row is always reported as changed.
        editor.apply();
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert is the same write as update and answers with the URI it was given.
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        prefs().edit().remove(key(uri)).apply();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String key(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // The last path segment, decoded; buildUri puts the key after the type.
        return segments.get(segments.size() - 1);
    }

    private static int type(Uri uri) {
        return Integer.parseInt(uri.getPathSegments().get(0));
    }
}
