/*
 * The tag and the user id are fixed at construction; the button state can be changed with
 * setBtnState before the event is handled.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * Sets the state of a video control button on the meeting screen: tag 1 the left one, 2 the right
 * one, for the video of userId.
 */
public class VideoBtnCtrlEvent {

    /**
     * Not final, unlike the other two fields, so the same instance can carry a different state.
     */
    private int btnState;
    private final long userId;
    private final int tag;

    public VideoBtnCtrlEvent(int btnState, long userId, int tag) {
        this.btnState = btnState;
        this.userId = userId;
        this.tag = tag;
    }

    public int getBtnState() {
        return btnState;
    }

    public void setBtnState(int btnState) {
        this.btnState = btnState;
    }

    public long getUserId() {
        return userId;
    }

    public int getTag() {
        return tag;
    }
}
