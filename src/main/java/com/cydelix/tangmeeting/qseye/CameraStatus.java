/*
 * Pairs a camera's description with an online flag and the time of its last heartbeat; all three
 * are set from outside, and nothing here changes them by itself.
 */
package com.cydelix.tangmeeting.qseye;

/**
 * A scanned camera and whether its heartbeats still arrive.
 */
public class CameraStatus {
    private CameraInfo cameraInfo;
    private boolean online;
    private long heartBeatTime;

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setHeartBeatTime(long heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }
}
