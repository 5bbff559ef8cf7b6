/*
 * Subclassed by the host; the static slot belongs to the class and is shared, not per instance.
 */
package com.cydelix.sdk;

import java.util.List;

/**
 * The caller's invitation hooks: the dial page hands picked numbers to invitePhoneListCallback, and
 * the attendee count reaches the object set as TangInterface.mInvitationCall.
 */
public abstract class SdkInvitationCallImpl {

    /**
     * Null until assigned; assigning it replaces any earlier callback.
     */
    public static TangCallback<List<InvitePhoneBean>> invitePhoneListCallback;

    public abstract void onHadAttendCountChanged(int count);
}
