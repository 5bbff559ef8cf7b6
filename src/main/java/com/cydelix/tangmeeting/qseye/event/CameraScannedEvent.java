/*
 * Carries the description of one found camera; the scan screen adds it to its list once per serial
 * number.
 */
package com.cydelix.tangmeeting.qseye.event;

import com.cydelix.tangmeeting.qseye.CameraInfo;

/**
 * A free camera was found and set to stream 720p.
 */
public class CameraScannedEvent {
    private CameraInfo cameraInfo;

    public CameraScannedEvent(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
