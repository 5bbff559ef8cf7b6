/*
 * Callback receiving a new screen orientation as an int.
 */
package com.cydelix.tangmeeting.meeting.sensor;

public interface OrientationListener {
    void onOrientationChanged(int orientation);
}
