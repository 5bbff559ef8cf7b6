/*
 * Turns an emotion icon into an image address by joining a bare name onto the server prefix from
 * GCApplication.
 */
package com.garbenor.utils;

import com.garbenor.gocom.GCApplication;

/**
 * Where the image of an emotion (sticker) is: its icon names a file the file server keeps with
 * the uploaded emoticons, unless the icon is already an address.
 */
public class EmotionUtil {

	public static String getEmotionUrl(String icon) {
		// Any value starting with "http", https included, is returned as it is.
		if (icon != null && icon.startsWith("http")) {
			return icon;
		}
		return GCApplication.getUrlPrefix() + "custompics/" + icon;
	}
}
