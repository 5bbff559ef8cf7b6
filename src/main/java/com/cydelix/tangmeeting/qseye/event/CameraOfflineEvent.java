/*
 * Carries only the serial number, which the scan screen uses to find the camera and drop it from
 * its list.
 */
package com.cydelix.tangmeeting.qseye.event;

/**
 * A camera stopped answering, or another device took it.
 */
public class CameraOfflineEvent {
    private String serialNumber;

    public CameraOfflineEvent(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
