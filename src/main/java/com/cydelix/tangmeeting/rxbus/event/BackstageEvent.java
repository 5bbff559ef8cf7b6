/*
 * Posted when the app moves between background and foreground; the flag is fixed at construction.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * The app went to the background (true) or came back (false).
 */
public class BackstageEvent {

    private final boolean backstage;

    public BackstageEvent(boolean backstage) {
        this.backstage = backstage;
    }

    public boolean isBackstage() {
        return backstage;
    }
}
