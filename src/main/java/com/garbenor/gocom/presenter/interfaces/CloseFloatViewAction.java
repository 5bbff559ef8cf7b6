/*
 * Single-method callback interface invoked to close a floating view while disconnecting.
 */
package com.garbenor.gocom.presenter.interfaces;

public interface CloseFloatViewAction {

    void closeFloatViewDisconnectting();
}
