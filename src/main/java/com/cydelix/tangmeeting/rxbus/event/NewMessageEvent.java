/*
 * Both fields are fixed at construction; the user id tells a receiver which participant's unread
 * mark the flag applies to.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * Whether there is an unread private message from the participant userId.
 */
public class NewMessageEvent {

    private final long userId;
    private final boolean newMessage;

    public NewMessageEvent(long userId, boolean newMessage) {
        this.userId = userId;
        this.newMessage = newMessage;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isNewMessage() {
        return newMessage;
    }
}
