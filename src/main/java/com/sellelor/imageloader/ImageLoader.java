/*
 * with returns a fresh builder on every call, while getLoader lazily creates a single GlideLoader
 * that all callers share.
 */
package com.sellelor.imageloader;

import android.content.Context;

/**
 * Entry point of image loading: ImageLoader.with(context).load(url)...into(imageView). The loads
 * are carried out by Glide.
 */
public class ImageLoader {

    private static ILoader sLoader;

    public static LoaderConfig.ConfigBuilder with(Context context) {
        return new LoaderConfig.ConfigBuilder(context);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ILoader getLoader() {
        if (sLoader == null) {
            sLoader = new GlideLoader();
        }
        return sLoader;
    }
}
