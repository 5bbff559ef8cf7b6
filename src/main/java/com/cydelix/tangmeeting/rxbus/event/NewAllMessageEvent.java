/*
 * Carries one flag fixed at construction, so a receiver gets a state rather than a count.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * Whether there is an unread message in the public chat.
 */
public class NewAllMessageEvent {

    private final boolean hasMessage;

    public NewAllMessageEvent(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }
}
