/*
 * Posted by the scan screen when the user taps a camera; identifies it by address only.
 */
package com.cydelix.tangmeeting.qseye.event;

/**
 * Asks QsEyeService to take the camera at this address for this device.
 */
public class CameraUseEvent {
    private String ip;

    public CameraUseEvent(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
