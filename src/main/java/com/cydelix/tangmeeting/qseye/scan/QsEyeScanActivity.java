/*
 * Shows the cameras found by QsEyeService and lets the user take one. Starting the service in
 * initViewsAndEvents begins the flow, and the scanned, offline and online events arrive through
 * the event bus. The scanned and offline handlers keep the serial-keyed map that the container
 * displays. A tap posts a use request and arms a ten-second timeout; a matching online event sets
 * the result and closes the screen a second later, and cancel posts a release. All handlers run on
 * the main thread, so the map and the connection fields need no locking.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.qseye.event.CameraOfflineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraOnlineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraReleaseEvent;
import com.cydelix.tangmeeting.qseye.event.CameraScannedEvent;
import com.cydelix.tangmeeting.qseye.event.CameraUseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Finds the QsEye cameras on the network (QsEyeService scans) and connects the one the user taps.
 * A connected camera is the result (code 10, extras qseye_ip, qseye_sn, qseye_model); the
 * service keeps watching it for the meeting.
 */
public class QsEyeScanActivity extends BaseToolbarActivity {

    public static final int RESULT_CONNECTED = 10;
    private static final long CONNECT_TIMEOUT = 10000L;

    /**
     * Keyed by serial number and handed to the container as the same object, so both see every put
     * and remove; positions follow the map's own ordering, which need not be the order in which
     * cameras were found.
     */
    private final SimpleArrayMap<String, CameraInfo> cameras = new SimpleArrayMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HardwareContainer container;
    private HardwareConnectLayout connectLayout;
    private CameraInfo connecting;
    /**
     * Set only by the first matching online event; it blocks a second result and keeps the service
     * running in onDestroy.
     */
    private boolean connected = false;

    /**
     * Only changes the shown status: connecting stays set, so an online event that arrives after
     * the ten seconds can still complete the connection.
     */
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            connectLayout.updateConnectStatus(2);
        }
    };

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_qseye_scan;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        ((AppBar) findViewById(R.id.gnet_qseye_scan_appbar)).setTitle(getString(R.string.gnet_qseye_scan_title));
        container = (HardwareContainer) findViewById(R.id.gnet_qseye_scan_container);
        container.setCameras(cameras);
        container.setPageView((ImageView) findViewById(R.id.gnet_qseye_scan_page_down),
                (ImageView) findViewById(R.id.gnet_qseye_scan_page_up));
        container.setCallback(new HardwareContainer.Callback() {
            @Override
            public void onViewClicked(CameraInfo cameraInfo, String name) {
                connect(cameraInfo, name);
            }
        });
        connectLayout = (HardwareConnectLayout) findViewById(R.id.gnet_qseye_scan_connect);
        connectLayout.setActionListener(new HardwareConnectLayout.ActionListener() {
            @Override
            public void cancelClicked() {
                // The timeout is removed first so it cannot update a layout being hidden; clearing
                // connecting afterwards makes a late online event for that camera fail the check
                // in onCameraOnline.
                handler.removeCallbacks(connectTimeout);
                if (connecting != null) {
                    EventBus.getDefault().post(new CameraReleaseEvent(connecting.getIpAddress()));
                }
                connecting = null;
                connectLayout.setVisibility(View.GONE);
            }
        });
        startService(new Intent(this, QsEyeService.class));
    }

    private void connect(CameraInfo cameraInfo, String name) {
        // Tapping another camera while one is pending replaces connecting, and the removeCallbacks
        // below restarts the ten-second window instead of leaving the old timer running.
        connecting = cameraInfo;
        connectLayout.setVisibility(View.VISIBLE);
        connectLayout.startConnect(name);
        EventBus.getDefault().post(new CameraUseEvent(cameraInfo.getIpAddress()));
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraScanned(CameraScannedEvent event) {
        CameraInfo info = event.getCameraInfo();
        // A camera announced again with the same serial keeps its first entry and is not added to
        // the container twice.
        if (!cameras.containsKey(info.getSerialNumber())) {
            cameras.put(info.getSerialNumber(), info);
            container.addHardware(info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOffline(CameraOfflineEvent event) {
        // The position is read before the removal because the container is told where the camera
        // sat.
        int index = cameras.indexOfKey(event.getSerialNumber());
        if (index >= 0) {
            cameras.remove(event.getSerialNumber());
            container.onHaredwareRemoved(event.getSerialNumber(), index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOnline(CameraOnlineEvent event) {
        final CameraInfo info = event.getCameraInfo();
        // Acts only for the awaited camera and only once; TextUtils.equals treats two null serials
        // as equal and a null against a value as different.
        if (connecting == null || connected
                || !TextUtils.equals(connecting.getSerialNumber(), info.getSerialNumber())) {
            return;
        }
        connected = true;
        handler.removeCallbacks(connectTimeout);
        connectLayout.updateConnectStatus(1);
        Intent data = new Intent();
        data.putExtra("qseye_ip", info.getIpAddress());
        data.putExtra("qseye_sn", info.getSerialNumber());
        data.putExtra("qseye_model", info.getModelName());
        setResult(RESULT_CONNECTED, data);
        // The one-second delay keeps status 1 visible; the result is already set, so it is in
        // place however the screen ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops both the timeout and the pending finish, so neither runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // The service stops with the screen unless a camera was connected here or
        // TangInterface.isJoinHardware() is true, in which case it keeps running after the screen
        // closes.
        if (!connected && !TangInterface.isJoinHardware()) {
            stopService(new Intent(this, QsEyeService.class));
        }
        super.onDestroy();
    }
}
