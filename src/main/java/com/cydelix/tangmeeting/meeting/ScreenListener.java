/*
 * Wraps one broadcast receiver, registered in code, for the screen-on, screen-off and user-present
 * broadcasts, and forwards each one to the current ScreenStateListener. Calling begin again swaps
 * the listener without registering a second receiver. unregisterListener drops both the receiver
 * and the listener, so a later begin starts over.
 */
package com.cydelix.tangmeeting.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells whether the screen goes on or off or is unlocked, from begin() until unregisterListener();
 * unregistering while not listening does nothing.
 */
public class ScreenListener {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final Context context;
    private ScreenStateListener listener;
    private BroadcastReceiver receiver;

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void begin(ScreenStateListener listener) {
        // The listener is replaced even when a receiver already exists, so a second begin only
        // changes who hears the events.
        this.listener = listener;
        // Registering another receiver here would deliver each broadcast twice, so the existing
        // one is kept.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The field is read on every event, so the listener that the latest begin set is
                // the one called; if it is null, the event is ignored.
                if (ScreenListener.this.listener == null) {
                    return;
                }
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    ScreenListener.this.listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    ScreenListener.this.listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    ScreenListener.this.listener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen-on and screen-off broadcasts reach only receivers registered in code, not
        // receivers declared in the manifest.
        context.registerReceiver(receiver, filter);
    }

    public void unregisterListener() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that a second unregister skips unregisterReceiver, which throws for a
            // receiver that is not registered.
            receiver = null;
        }
        listener = null;
    }
}
