/*
 * Reads the starting wired and Bluetooth flags from AudioManager when constructed. After that it
 * keeps them current from headset-plug and Bluetooth connection broadcasts, on a receiver
 * registered with the application context. isHeadsetOn is true when either flag is on, and
 * listeners are told only when that combined value flips, not on every broadcast.
 */
package com.cydelix.tangmeeting.meeting.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.cydelix.net.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows whether a wired or Bluetooth headset is plugged in, for the whole app's life, and tells
 * the registered listeners when that changes.
 */
public class HeadsetManager {
    private static final String TAG = "HeadsetManager";

    public interface OnHeadsetStateChangedListener {
        void onHeadsetStateChanged(boolean isHeadsetOn);
    }

    private final List<OnHeadsetStateChangedListener> listeners = new ArrayList<>();
    private boolean wiredOn;
    private boolean bluetoothOn;

    public HeadsetManager(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager, both flags keep their default false until the first broadcast.
        if (audioManager != null) {
            wiredOn = audioManager.isWiredHeadsetOn();
            // At start, either A2DP or SCO routing counts as a Bluetooth headset.
            bluetoothOn = audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Registered on the application context, so the receiver is not tied to the activity whose
        // context was passed in.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The combined value before the update. For example, with a wired headset already
                // on, a Bluetooth device connecting gives true before and after, so no listener is
                // told.
                boolean before = isHeadsetOn();
                if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    // The plug broadcast's state extra is 1 when a headset is plugged in; any
                    // other value, or a missing extra, counts as unplugged.
                    wiredOn = intent.getIntExtra("state", 0) == 1;
                } else {
                    // Only STATE_CONNECTED turns the flag on; connecting, disconnecting or a
                    // missing extra turn it off.
                    bluetoothOn = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                            BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
                }
                if (before != isHeadsetOn()) {
                    LogUtil.i(TAG, "headset on: " + isHeadsetOn());
                    // Loops over a copy, so a listener may unregister itself while it is being
                    // told.
                    for (OnHeadsetStateChangedListener listener : new ArrayList<>(listeners)) {
                        listener.onHeadsetStateChanged(isHeadsetOn());
                    }
                }
            }
        }, filter);
    }

    public boolean isHeadsetOn() {
        return wiredOn || bluetoothOn;
    }

    public void registerStateChangeListener(OnHeadsetStateChangedListener listener) {
        // A listener added twice is still told only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterStateChangeListener(OnHeadsetStateChangedListener listener) {
        listeners.remove(listener);
    }
}
