/*
 * Filled only by JSON parsing, with getters and no setters. An absent field reads as null for
 * status and 0 for isSign and currentTime, so a missing isSign means not signed.
 */
package com.cydelix.http.biz.resp;

/**
 * The roll call state of the meeting ("1" open) and whether this attendee signed in (1).
 */
public class AttendeeSignResp {

    private String status;
    private int isSign;
    private long currentTime;

    public String getStatus() {
        return status;
    }

    public int getIsSign() {
        return isSign;
    }

    /**
     * The server's time, in the unit the roll call start time uses.
     */
    public long getCurrentTime() {
        return currentTime;
    }
}
