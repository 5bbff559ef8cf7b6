/*
 * Carries the reason text to whoever closes the meeting screens; it cannot change after
 * construction.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * The meeting ended for this user; message says why.
 */
public class EndMeetingEvent {

    private final String message;

    public EndMeetingEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
