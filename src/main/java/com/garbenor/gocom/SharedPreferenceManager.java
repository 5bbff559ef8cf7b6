/*
 * Reads and writes single values of one private preferences file through the running application.
 * getSPValue falls back from a new key to an old one, and putSPValue picks the typed setter by the
 * value's class.
 */
package com.garbenor.gocom;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.XApplication;

import java.util.Map;

/**
 * The app's settings file ("Gocom"), the one the screens also open by name.
 */
public class SharedPreferenceManager {

	private static final String NAME = "Gocom";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The value stored under key; when there is none, the one stored under oldKey (the name an
	 * older version used); else defaultValue. Either key may be null or empty.
	 */
	public static Object getSPValue(String key, String oldKey, Object defaultValue) {
		// getAll is fetched on every read; a missing key and a stored null look the same, and both
		// fall through.
		Map<String, ?> values = getSharedPreferences(XApplication.getApplication()).getAll();
		if (!TextUtils.isEmpty(key) && values.get(key) != null) {
			return values.get(key);
		}
		if (!TextUtils.isEmpty(oldKey) && values.get(oldKey) != null) {
			return values.get(oldKey);
		}
		return defaultValue;
	}

	public static void putSPValue(String key, Object value) {
		SharedPreferences.Editor editor = getSharedPreferences(XApplication.getApplication()).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Other types are stored as text: putSPValue(k, 5L) stores "5", which getSPValue later
			// returns as a String. commit writes before returning.
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.commit();
	}
}
