/*
 * Passes the status string through unchanged; receivers compare it with the values the class
 * comment lists.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * The meeting's scale status the host published (customized data 66): "1" Max, "2" Max+.
 */
public class MeetingStatusEvent {

    private final String status;

    public MeetingStatusEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
