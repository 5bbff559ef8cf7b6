/*
 * Holds one app-wide callback slot that any code may set or read; it stays null until assigned,
 * and each assignment replaces the last.
 */
package com.cydelix.tangmeeting.invitation;

import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.TangCallback;

import java.util.List;

/**
 * The invitation page's hook: the dial page opened from it (extra checkFrom) hands the dialled
 * number to invitePhoneListCallback.
 */
public class GnetInvitationCallImpl {

    public static TangCallback<List<InvitePhoneBean>> invitePhoneListCallback;
}
