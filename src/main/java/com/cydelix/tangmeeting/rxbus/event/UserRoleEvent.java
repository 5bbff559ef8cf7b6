/*
 * Carries the chat permission as one flag fixed at construction, so receivers get the new state
 * rather than a toggle.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * The host allowed (true) or forbade (false) this user to chat.
 */
public class UserRoleEvent {

    private final boolean allowChat;

    public UserRoleEvent(boolean allowChat) {
        this.allowChat = allowChat;
    }

    public boolean isAllowChat() {
        return allowChat;
    }
}
