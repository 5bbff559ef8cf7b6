/*
 * Record message for a speaker change: the type is fixed and the user id is tagged.
 */
package com.cydelix.tangmeeting.meeting.record;

/**
 * The main speaker changed to the local user.
 */
public class SpeakerChangedRecordMessageBean extends RecordMessageBaseBean {
    private long userId;

    public SpeakerChangedRecordMessageBean() {
        setType("speaker");
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String customMessage() {
        // User id 1001 gives <userid>1001</userid>; the id stays 0 if setUserId was never called.
        return String.format("<userid>%d</userid>", userId);
    }
}
