/*
 * Immutable; the no-argument constructor gives the unconfirmed form, so only code that passes true
 * marks the user's acknowledgement.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * The meeting switched to the large-meeting mode; confirmed is true once the user acknowledged it.
 */
public class BigConfEvent {

    private final boolean confirmed;

    public BigConfEvent() {
        this(false);
    }

    public BigConfEvent(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
