package com.garbenor.utils;

import android.content.Context;

import com.garbenor.gocom.glidemodule.AuthImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image loader set-up of the photo screens: cached in memory and on disk, fetched with the
 * login's http token.
 */
public class ImageLoader {

	public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.imageDownloader(new AuthImageDownloader(context.getApplicationContext()))
				.defaultDisplayImageOptions(options)
				.build();
	}
}
