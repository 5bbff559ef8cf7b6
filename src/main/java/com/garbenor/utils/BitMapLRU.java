/*
 * Decodes a moment picture through ImageResizer, scaled for the requested size, and stores the
 * result in the shared BitmapUtil.bmp field.
 */
package com.garbenor.utils;

import android.graphics.Bitmap;

/**
 * The pictures of a moment: each decoded no larger than needed for the size given.
 */
public class BitMapLRU {

	/** the picture for width x height, also kept in BitmapUtil.bmp; null when not a picture */
	public static Bitmap createBitmap(String path, int width, int height) {
		// Overwrites BitmapUtil.bmp, so only the latest picture stays reachable there.
		BitmapUtil.bmp = ImageResizer.decodeScaledBitmapFromFile(path, width, height, false);
		return BitmapUtil.bmp;
	}
}
