/*
 * Carries the new attendee count, fixed at construction, rather than the difference from the old
 * count.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * The number of attendees in the meeting changed.
 */
public class UserListChangeEvent {

    private final int joinUserCount;

    public UserListChangeEvent(int joinUserCount) {
        this.joinUserCount = joinUserCount;
    }

    public int getJoinUserCount() {
        return joinUserCount;
    }
}
