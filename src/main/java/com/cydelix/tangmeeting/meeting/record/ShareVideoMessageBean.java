/*
 * Record message for a video share: the type is fixed to video and the id is wrapped in a tag.
 */
package com.cydelix.tangmeeting.meeting.record;

/**
 * The main speaker started sharing the video instance of the given id.
 */
public class ShareVideoMessageBean extends RecordMessageBaseBean {
    private long id;

    public ShareVideoMessageBean() {
        setType("video");
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String customMessage() {
        // Id 7 gives <id>7</id>; the id stays 0 until setId is called.
        return String.format("<id>%d</id>", id);
    }
}
