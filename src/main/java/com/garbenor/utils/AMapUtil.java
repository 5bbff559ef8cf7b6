/*
 * Small helpers for the location screens. They convert between the map library's LatLng and the
 * search library's LatLonPoint, read trimmed input and format times.
 */
package com.garbenor.utils;

import android.widget.EditText;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the map's and the search's coordinates, for the location screens.
 */
public class AMapUtil {

	public static boolean IsEmptyOrNullString(String s) {
		// Text made only of whitespace counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/** the trimmed text of the field, "" when empty */
	public static String checkEditText(EditText editText) {
		if (editText == null || editText.getText() == null) {
			return "";
		}
		return editText.getText().toString().trim();
	}

	public static LatLng convertToLatLng(LatLonPoint point) {
		// point must not be null; the latitude and longitude are passed over directly.
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}

	public static String convertToTime(long time) {
		// A fresh SimpleDateFormat on each call keeps the calls independent; it formats in the
		// device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}
}
