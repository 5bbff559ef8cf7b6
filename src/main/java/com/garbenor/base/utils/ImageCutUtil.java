/*
 * Inserts an empty JPEG row into the media store's external images, named after the current
 * millis, and returns its uri for the crop screen to write into.
 */
package com.garbenor.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Where the crop screen writes the picture it cuts.
 */
public class ImageCutUtil {

	/** the picture being cut, set by createImagePathUri */
	public static Uri cropImageUri;

	/** a new entry in the media store for the cut picture */
	public static Uri createImagePathUri(Context context) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "crop_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// insert can return null when the row cannot be made.
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
