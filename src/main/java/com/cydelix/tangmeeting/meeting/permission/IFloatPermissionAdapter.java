package com.cydelix.tangmeeting.meeting.permission;

import android.content.Context;

/**
 * Checks and asks for the overlay permission on one kind of system.
 */
public interface IFloatPermissionAdapter {
    /**
     * True when the overlay permission is held.
     */
    boolean check(Context context);

    /**
     * Opens the page where the user grants the permission.
     */
    void apply(Context context);

    /**
     * True when this adapter is the one for the running system.
     */
    boolean isVaild();
}
