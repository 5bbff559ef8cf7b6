/*
 * Callback pair: success once the overlay is up, and viewClick with the tapped view's context.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.content.Context;

/**
 * Told when the overlay permission is there and the float window is up, and when the user taps
 * the float window.
 */
public interface IFloatWindowCallback {
    void success();

    void viewClick(Context context);
}
