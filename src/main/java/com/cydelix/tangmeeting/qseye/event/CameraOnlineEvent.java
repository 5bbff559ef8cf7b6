/*
 * Carries the full camera description, so the scan screen can compare its serial with the awaited
 * camera and return its address.
 */
package com.cydelix.tangmeeting.qseye.event;

import com.cydelix.tangmeeting.qseye.CameraInfo;

/**
 * A camera taken by this device answers its heartbeat.
 */
public class CameraOnlineEvent {
    private CameraInfo cameraInfo;

    public CameraOnlineEvent(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
