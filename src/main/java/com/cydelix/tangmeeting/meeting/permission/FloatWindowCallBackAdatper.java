/*
 * Empty implementation of IFloatWindowCallback, so a subclass overrides only success or viewClick
 * and inherits a no-op for the other.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.content.Context;

/**
 * IFloatWindowCallback that does nothing, for callers that need only one of the two calls.
 */
public class FloatWindowCallBackAdatper implements IFloatWindowCallback {
    @Override
    public void success() {
    }

    @Override
    public void viewClick(Context context) {
    }
}
