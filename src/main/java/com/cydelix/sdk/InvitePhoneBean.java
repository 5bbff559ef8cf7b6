/*
 * Filled only through its two setters, then passed on in a list through
 * SdkInvitationCallImpl.invitePhoneListCallback.
 */
package com.cydelix.sdk;

/**
 * A phone number picked on the dial page, handed to the caller's invitation callback.
 */
public class InvitePhoneBean {

    private String name;
    private String phoneNumber;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
