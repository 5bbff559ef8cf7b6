/*
 * A plain bean holding three int settings with getters and setters; all three start at 0 until
 * set, and toString lists them.
 */
package com.cydelix.tangmeeting.meeting.config;

/**
 * Per-meeting settings the host publishes as JSON in customized data 74: watermark (1 on),
 * videoControl (1 host controls the videos, 2 free) and videoStandardSet.
 */
public class MeetingConfig {
    private int watermark;
    /**
     * The default 0 is neither of the two values named above.
     */
    private int videoControl;
    private int videoStandardSet;

    public int getWatermark() {
        return watermark;
    }

    public void setWatermark(int watermark) {
        this.watermark = watermark;
    }

    public int getVideoControl() {
        return videoControl;
    }

    public void setVideoControl(int videoControl) {
        this.videoControl = videoControl;
    }

    public int getVideoStandardSet() {
        return videoStandardSet;
    }

    public void setVideoStandardSet(int videoStandardSet) {
        this.videoStandardSet = videoStandardSet;
    }

    @Override
    public String toString() {
        return "MeetingConfig{watermark=" + watermark + ", videoControl=" + videoControl
                + ", videoStandardSet=" + videoStandardSet + "}";
    }
}
