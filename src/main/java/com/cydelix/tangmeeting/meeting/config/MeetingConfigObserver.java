/*
 * Every subclass must handle watermark and video-control changes; onVideoStandardSetChanged has an
 * empty default that a subclass may override.
 */
package com.cydelix.tangmeeting.meeting.config;

/**
 * Told by MeetingConfigManager when a published setting changes, with its old and new value.
 */
public abstract class MeetingConfigObserver {

    public abstract void onWaterMarkChanged(int oldVal, int newVal);

    public abstract void onVideoControlChanged(int oldVal, int newVal);

    public void onVideoStandardSetChanged(int oldVal, int newVal) {
    }
}
