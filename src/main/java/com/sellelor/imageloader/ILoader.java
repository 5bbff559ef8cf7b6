/*
 * ImageLoader.getLoader hands out one implementation, and each built LoaderConfig is passed to
 * request.
 */
package com.sellelor.imageloader;

import android.content.Context;

/**
 * An image loading engine that carries out the loads described by LoaderConfig.
 */
public interface ILoader {

    void init(Context context);

    void request(LoaderConfig config);
}
