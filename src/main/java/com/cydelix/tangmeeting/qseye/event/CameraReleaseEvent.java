/*
 * Posted on the event bus by the scan screen when the user cancels a pending connection.
 */
package com.cydelix.tangmeeting.qseye.event;

/**
 * Asks QsEyeService to give the camera at this address back.
 */
public class CameraReleaseEvent {
    private String ip;

    public CameraReleaseEvent(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
