/*
 * Forwards proximity-sensor readings to one listener as a near or far flag. The constructor starts
 * sensor updates right away, but events are dropped until registerListener stores a listener;
 * unregisterListener clears it and stops updates.
 */
package com.cydelix.tangmeeting.meeting.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;

public class ProximitySensor implements SensorEventListener {
    private static final String TAG = "ProximitySensor";
    private ProximityListener proximityListener;
    private SensorManager sensorManager;
    private Sensor sensor;

    public ProximitySensor() {
        sensorManager = (SensorManager) TangSdkApp.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void registerListener(ProximityListener listener) {
        // Ignored for a null listener or a device without a proximity sensor.
        if (listener != null && isValid()) {
            this.proximityListener = listener;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterListener() {
        this.proximityListener = null;
        if (isValid()) {
            sensorManager.unregisterListener(this);
        }
    }

    private boolean isValid() {
        return sensorManager != null && sensor != null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (this.proximityListener == null) {
            return;
        }

        if (event != null) {
            // Only the first value is read, which is where the proximity sensor reports its
            // distance.
            float value = event.values[0];
            LogUtil.i(TAG, "onProximalChanged: " + value);
            // Only an exact reading of 0 counts as near; any positive distance, however small,
            // reports false.
            if (value == 0.0) {
                this.proximityListener.onProximalChanged(true);
            } else {
                this.proximityListener.onProximalChanged(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
