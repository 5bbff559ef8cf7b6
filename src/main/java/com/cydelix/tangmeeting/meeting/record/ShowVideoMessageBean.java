/*
 * Record message whose type, maxvideo, says everything, so customMessage adds nothing.
 */
package com.cydelix.tangmeeting.meeting.record;

/**
 * The main speaker's video is shown at full size; the message carries no more than its type.
 */
public class ShowVideoMessageBean extends RecordMessageBaseBean {

    public ShowVideoMessageBean() {
        setType("maxvideo");
    }

    @Override
    public String customMessage() {
        return "";
    }
}
