/*
 * Single-method listener interface; callers invoke it and implementers supply the reaction.
 */
package com.garbenor.gocom.presenter.interfaces;

public interface RefreshNetOnMainForegroundListener {

    void onMainForegroundListener();
}
