/*
 * Record message for a desktop share: the type is fixed and the instance id is wrapped in a tag.
 */
package com.cydelix.tangmeeting.meeting.record;

/**
 * The local user started sharing the desktop.
 */
public class DesktopRecordMessageBean extends RecordMessageBaseBean {
    private long instanceId;

    public DesktopRecordMessageBean() {
        setType("desktop");
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public String customMessage() {
        // Instance id 42 gives <instanceid>42</instanceid>; without setInstanceId the id stays 0.
        return String.format("<instanceid>%d</instanceid>", instanceId);
    }
}
