/*
 * Uses accelerometer callbacks only as a trigger to poll the display rotation, and reports each
 * change to one listener as one of four ORIENTATION constants. currentRotation holds the last
 * reported rotation and is shared by onSensorChanged and isLeftOrRightUp. A listener must be set
 * through registerListener to receive callbacks, and unregisterListener drops it and stops sensor
 * updates.
 */
package com.cydelix.tangmeeting.meeting.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;

/**
 * <pre>
 *     desc   :  在加速度传感器回调时检查屏幕旋转方向，方向变化时通知监听者。
 * </pre>
 */

public class OrientationSensor implements SensorEventListener {
    private final static String TAG = "OrientationSensor";
    private SensorManager sensorManager;
    private Sensor sensor;
    private OrientationListener orientationListener;
    public final static int ORIENTATION_TOP_UP = 1;
    public final static int ORIENTATION_BOTTOM_UP = 2;
    public final static int ORIENTATION_RIGHT_UP = 3;
    public final static int ORIENTATION_LEFT_UP = 4;
    /**
     * Starts equal to Surface.ROTATION_0, so a device that is already at rotation 0 produces no
     * callback until it rotates away.
     */
    private int currentRotation = 0;

    private final Display mDisplay;

    public OrientationSensor() {
        sensorManager = (SensorManager) TangSdkApp.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registration happens in the constructor and again in registerListener; unregisterListener
        // stops the sensor until a listener is registered again.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        WindowManager wm = (WindowManager) TangSdkApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mDisplay = wm.getDefaultDisplay();
    }

    public void registerListener(OrientationListener listener) {
        // Ignored for a null listener or a device without an accelerometer, and any earlier
        // listener stays in place.
        if (listener != null && isValid()) {
            this.orientationListener = listener;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterListener() {
        this.orientationListener = null;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    private boolean isValid() {
        return sensorManager != null && sensor != null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The event's readings are never used; each callback only compares the current display
        // rotation with the last one reported.
        if (currentRotation == mDisplay.getRotation()) {
            return;
        }
        // currentRotation is not updated while no listener is set, so a rotation that happens in
        // that time is reported on the first sensor event after a listener is registered.
        if (this.orientationListener == null) {
            return;
        }
        currentRotation = mDisplay.getRotation();
        switch (mDisplay.getRotation()) {
            case Surface.ROTATION_0:
                LogUtil.i(TAG, "---> orientation changed: top up");
                this.orientationListener.onOrientationChanged(ORIENTATION_TOP_UP);
                break;
            // Display rotation 90 maps to RIGHT_UP (3), 270 maps to LEFT_UP (4), and 180 maps to
            // BOTTOM_UP (2).
            case Surface.ROTATION_90:
                LogUtil.i(TAG, "---> orientation changed: right up");
                this.orientationListener.onOrientationChanged(ORIENTATION_RIGHT_UP);
                break;
            case Surface.ROTATION_180:
                LogUtil.i(TAG, "---> orientation changed: bottom up");
                this.orientationListener.onOrientationChanged(ORIENTATION_BOTTOM_UP);
                break;
            case Surface.ROTATION_270:
                LogUtil.i(TAG, "---> orientation changed: left up");
                this.orientationListener.onOrientationChanged(ORIENTATION_LEFT_UP);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Reflects the last rotation recorded while a listener was set, which may differ from the live
     * display rotation.
     */
    public boolean isLeftOrRightUp() {
        return currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270;
    }
}
