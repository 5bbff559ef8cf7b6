/*
 * Implemented by callers that need to react to how a single load ended.
 */
package com.sellelor.imageloader;

/**
 * Told when an image load ended: loaded, or failed.
 */
public interface LoaderListener {

    void onResourceReady();

    void onException();
}
