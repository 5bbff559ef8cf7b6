/*
 * Holds one user id in place of a video view.
 */
package com.cydelix.tangmeeting.meeting.video;

/**
 * Stands for one of the two video places while the meeting is minimised: it only remembers whose
 * video the place holds (-1 for nobody), so the videos can be opened again on return.
 */
public class VideoViewReplacement {

    /**
     * -1 means no video; setUserId(-1) clears the place.
     */
    private long userId = -1;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
