/*
 * Watches the system's connectivity broadcasts between start and stop, and reports a lost network
 * during a meeting only once for each loss. A broadcast that finds a network clears the flag
 * again. The report goes straight to MainBusiness.broadcastConf, not through its left-handling, so
 * the conference object is kept for the reconnect. Call start and stop once each, in that order.
 */
package com.cydelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cydelix.client.tangsdkwapper.ISdkConfListener;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

/**
 * Turns the system's network broadcasts into the conference callback the meeting screens act on:
 * losing every network while in a meeting is reported once as leaving it through a network
 * disconnect, which starts their reconnect.
 */
public class SdkBroadcastPreProcess {

    private static final String TAG = "SdkBroadcastPreProcess";

    /**
     * True from a reported loss until a broadcast finds the network connected again; shared only
     * between onReceive calls, which the system makes on the main thread.
     */
    private boolean networkLost = false;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isConnected(context)) {
                networkLost = false;
            } else if (!networkLost && MainBusiness.getInstance().isInConf()) {
                networkLost = true;
                LogUtil.i(TAG, "network lost in the meeting");
                MainBusiness.getInstance().broadcastConf(ISdkConfListener.onCbConfLeft,
                        TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT);
            }
        }
    };

    public void start() {
        TangSdkApp.getAppContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Unregistering a receiver that start never registered throws IllegalArgumentException on
     * Android.
     */
    public void stop() {
        TangSdkApp.getAppContext().unregisterReceiver(receiver);
    }
}
