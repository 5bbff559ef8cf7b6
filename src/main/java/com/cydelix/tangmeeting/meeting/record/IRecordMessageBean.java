/*
 * Implementations produce the full text of one record layout message.
 */
package com.cydelix.tangmeeting.meeting.record;

/**
 * A layout message for the cloud recording, sent as customer message 800.
 */
public interface IRecordMessageBean {
    String toMesssage();
}
