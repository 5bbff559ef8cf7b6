/*
 * Callback telling whether something is now near the proximity sensor.
 */
package com.cydelix.tangmeeting.meeting.sensor;

public interface ProximityListener {
    void onProximalChanged(boolean isProximal);
}
