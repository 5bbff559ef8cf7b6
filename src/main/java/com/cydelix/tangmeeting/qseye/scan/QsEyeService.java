/*
 * Finds cameras on the local network over UDP on one port, keeps a cache of the ones this device
 * may use, and reports their state through EventBus. A receive thread parses pipe-separated
 * replies, and a timer broadcasts a scan message every few seconds. A code-1 reply adds a new
 * camera and starts HTTP requests to set its resolution; a code-5 heartbeat keeps a known camera
 * online. A main-thread Handler runs a 10-second timeout for each serial number, and the timeout
 * drops cameras that stop sending heartbeats. Use and release requests from other components
 * arrive as EventBus events and go out as broadcasts on the same socket.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.qseye.CameraStatus;
import com.cydelix.tangmeeting.qseye.event.CameraOfflineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraOnlineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraReleaseEvent;
import com.cydelix.tangmeeting.qseye.event.CameraScannedEvent;
import com.cydelix.tangmeeting.qseye.event.CameraUseEvent;
import com.cydelix.tangmeeting.util.NetworkUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QsEyeService extends Service {
    private static final String TAG = "QsEyeService";
    private static final String MSG_CAM = "CAM";
    /**
     * The receive socket binds to this port, and the scan, use and release broadcasts are sent to
     * it.
     */
    private static final int SERVER_PORT = 5555;
    /**
     * 标志是否循环
     */
    private boolean looping = true;

    /**
     * Set by the receive thread once it starts and cleared when that thread ends, so a later
     * onStartCommand can start a new server.
     */
    private boolean isServerRunning = false;
    // 缓存扫描到的摄像机，以序列号为键
    private SimpleArrayMap<String, CameraStatus> cameras;
    /**
     * Holds the pending heartbeat timeout for each serial number, so that a new heartbeat can
     * cancel the old timeout before it fires.
     */
    private SimpleArrayMap<String, HeartbeatTimeoutRunnable> runnableMap = new SimpleArrayMap<>();
    /**
     * Counts the resolution requests sent for each serial number. It starts at 0 when the camera
     * is first seen and goes back to 0 after an "OK" reply.
     */
    private Map<String, Integer> retryTimeMap = new HashMap<>();
    /**
     * The highest retry count that still allows another request. set720p gives up once the count
     * exceeds this.
     */
    int tryTime = 10;

    /**
     * 扫描定时器
     */
    private Timer scanTimer = new Timer();
    /**
     * UDP Server, 发广播
     */
    private DatagramSocket server;

    /**
     * 心跳超时检测
     */
    private Handler handler;

    private WifiStateReceiver wifiStateReceiver;

    /**
     * Services are built on the main thread, so handler posts to the main looper, and the timeouts
     * and request setup all run there. The EventBus registration made here is undone in onDestroy.
     */
    public QsEyeService() {
        // TODO: 多线程应该加锁
        cameras = new SimpleArrayMap<>();
        handler = new Handler();
        wifiStateReceiver = new WifiStateReceiver();
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand()， isServerRunning:" + isServerRunning);
        // Only the first start opens the socket, the scan timer and the receiver. A later start
        // only empties the cache, so cameras must be discovered again.
        if (!isServerRunning) {
            startServer();
            startScan();
            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(wifiStateReceiver, wifiFilter);
        } else {
            cameras.clear();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "service onDestroy()");
        EventBus.getDefault().unregister(this);
        unregisterReceiver(wifiStateReceiver);
        stopScan();
        stopServer();
        super.onDestroy();
    }

    public void startScan() {
        LogUtil.i(TAG, "startScan()");
        // Runs on the Timer's own thread: the first scan goes out after 1 s and the next ones
        // every 5 s.
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InetAddress broadcastAddress;
                try {
                    broadcastAddress = getBroadcastAddress();
                    DatagramPacket broadcastPacket = new DatagramPacket(MSG_CAM.getBytes(), MSG_CAM.length(), broadcastAddress, SERVER_PORT);
                    if (null != server && server.isConnected()) {
                        server.send(broadcastPacket);
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, 1000, 5000);
    }

    public void stopScan() {
        LogUtil.i(TAG, "stopScan()");
        if (null != scanTimer) {
            // A cancelled Timer cannot take new tasks, so startScan cannot be called again on this
            // instance after this.
            scanTimer.cancel();
        }
    }

    private void startServer() {
        LogUtil.i(TAG, "startServer()");
        if (isServerRunning) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create a socket to listen on the port.
                    isServerRunning = true;
                    // While the device hosts a hotspot, the socket is bound explicitly to the
                    // wildcard address; otherwise the one-argument constructor binds the port on
                    // all local addresses.
                    if (NetworkUtil.isWifiApOpen(QsEyeService.this)) {
                        server = new DatagramSocket(SERVER_PORT, InetAddress.getByName("0.0.0.0")); // 热点打开时绑定在0.0.0.0
                    } else {
                        server = new DatagramSocket(SERVER_PORT);
                    }

                    // stopServer sets looping to false and closes the socket. The close makes the
                    // blocked receive() throw, which ends the loop through the catch blocks.
                    while (looping && null != server) {
                        // Datagrams longer than 300 bytes are cut to this size.
                        byte[] data = new byte[300];
                        DatagramPacket packet = new DatagramPacket(data, data.length);
                        server.receive(packet);
                        String strMsg = new String(packet.getData(), 0, packet.getLength());
                        LogUtil.i(TAG, "Server receive: " + strMsg);
                        InetAddress address = packet.getAddress();
                        if (strMsg.contains("|")) {
                            String[] splits = strMsg.split("\\|");
                            // Drops replies with fewer than two fields or a non-numeric first
                            // field. Both cases would otherwise fail at parseInt or at splits[1].
                            if (splits.length < 2 || splits[0].isEmpty() || !Character.isDigit(splits[0].charAt(0))) { //处理第一位不是数字的情况
                                continue;
                            }
                            int eventCode;
                            try {
                                eventCode = Integer.parseInt(splits[0]);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            // Fields that name a user of the camera are compared with this value:
                            // "N" means free, and a match means this device is the user.
                            String ip = getIpAddress();
                            if (5 == eventCode) {
                                // A heartbeat counts only if it has at least four fields, a serial
                                // number, and "N" or this device in the fourth field. For example,
                                // "5|SN1|x|N" passes, and "5|SN1|x|42" passes only if
                                // getIpAddress() returns "42".
                                boolean isFree = looping && splits.length > 3 && (splits.length <= 2 || !TextUtils.isEmpty(splits[1])) &&
                                        (TextUtils.equals(splits[3], "N") || TextUtils.equals(splits[3], ip));
                                if (isFree) { //空闲
                                    String serialNum = splits[1];
                                    if (cameras.containsKey(serialNum)) { //已经记录过该摄像机
                                        //通知Activity有摄像机在线
                                        CameraStatus status = cameras.get(serialNum);
                                        if (!status.isOnline()) {
                                            status.setOnline(true);
                                            status.setHeartBeatTime(System.currentTimeMillis());
                                            LogUtil.i(TAG, "--> push new camera online: " + serialNum);
                                            // Restarting the timeout is what keeps a camera in the
                                            // cache. Without a heartbeat within 10 s it is
                                            // removed.
                                            startTimeout(serialNum);
                                        } else { // 已在线，刷新心跳
                                            status.setHeartBeatTime(System.currentTimeMillis());
                                            startTimeout(serialNum);
                                        }
                                        // CameraOnlineEvent is posted only when the heartbeat
                                        // names this device as the user, not when the camera is
                                        // merely free.
                                        if (TextUtils.equals(getIpAddress(), splits[3])) {
                                            EventBus.getDefault().post(new CameraOnlineEvent(status.getCameraInfo()));
                                        }
                                    } else { // 未记录过，重新发送扫描广播
                                        // A heartbeat from an uncached camera triggers another
                                        // scan broadcast, so that the camera answers with a code-1
                                        // reply and gets added.
                                        try {
                                            InetAddress broadcastAddress = getBroadcastAddress();
                                            DatagramPacket broadcastPacket = new DatagramPacket(MSG_CAM.getBytes(), MSG_CAM.length(), broadcastAddress, SERVER_PORT);
                                            if (null != server) {
                                                server.send(broadcastPacket);
                                            }
                                        } catch (UnknownHostException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                        } catch (IOException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                        }
                                    }
                                }
                            } else if (1 == eventCode) { // Ip被占用或不被占用
                                // Three or more fields with an empty serial number are skipped.
                                if (splits.length > 2 && TextUtils.isEmpty(splits[1])) { //U盘没ID
                                    continue;
                                }
                                // Field layout is code|serial|model|firmware|user. For example,
                                // "1|SN1|M|v2|N" has five fields and "N" as user, so it qualifies
                                // as free.
                                boolean isFreeIp = splits.length > 4 && (TextUtils.equals("N", splits[4]) || TextUtils.equals(splits[4], ip));
                                // A serial number that is already cached is not re-added, which
                                // also avoids restarting its resolution retries.
                                if (isFreeIp && !cameras.containsKey(splits[1])) { //Ip类型为N或是当前使用中的摄像机
                                    CameraInfo info = new CameraInfo();
                                    info.setFw_version(splits[3]);
                                    info.setIpAddress(address.getHostAddress());
                                    info.setModelName(splits[2]);
                                    info.setSerialNumber(splits[1]);
                                    info.setLastIp(splits[4]);
                                    CameraStatus status = new CameraStatus();
                                    status.setCameraInfo(info);
                                    cameras.put(info.getSerialNumber(), status);
                                    retryTimeMap.put(info.getSerialNumber(), 0);
                                    // The camera is cached at once, but CameraScannedEvent is
                                    // posted only after the resolution request succeeds.
                                    set720p(address.getHostAddress(), info);
                                } else {
                                    String serialNum = splits[1];
                                    // A cached camera whose reply names a user other than "N" or
                                    // this device has been taken by another device. It is removed
                                    // and its timeout cancelled.
                                    if (splits.length > 4 && cameras.containsKey(serialNum) && !TextUtils.equals("N", splits[4]) && !TextUtils.equals(splits[4], ip)) {
                                        cameras.remove(serialNum);
                                        Runnable runnable = runnableMap.remove(serialNum);
                                        handler.removeCallbacks(runnable);
                                        LogUtil.i(TAG, "--> camera occupied:" + serialNum);
                                        //通知Activity有摄像机离线
                                        EventBus.getDefault().post(new CameraOfflineEvent(serialNum));
                                    }
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    isServerRunning = false;
                    LogUtil.e(TAG, e.getMessage(), e);
                } catch (IOException e) {
                    isServerRunning = false;
                    LogUtil.e(TAG, e.getMessage(), e);
                } finally {
                    // The socket is closed on every exit path of the receive thread, normal or
                    // not.
                    if (null != server) {
                        server.close();
                    }
                    isServerRunning = false;
                }
            }
        }).start();
    }

    private void stopServer() {
        LogUtil.i(TAG, "stopServer()");
        // Both flags are cleared before the close, so the loop condition stops even if receive()
        // returns one more packet.
        looping = false;
        isServerRunning = false;
        if (null != server) {
            server.close();
        }
    }

    /**
     * Broadcasts "USE|" followed by the value NetworkUtil.getIpAddressLastNumber gives for ip.
     * Cameras then report that value as their user, which the receive loop compares with
     * getIpAddress().
     */
    private void sendUsePacket(final String ip) {
        final String ipLastNumber = NetworkUtil.getIpAddressLastNumber(ip);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = "USE" + "|" + ipLastNumber; // 占用摄像机
                    InetAddress broadcastAddress = getBroadcastAddress();
                    DatagramPacket broadcastPacket = new DatagramPacket(content.getBytes(), content.length(), broadcastAddress, SERVER_PORT);
                    if (null != server) {
                        server.send(broadcastPacket);
                    }
                } catch (UnknownHostException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    private void sendReleasePacket(final String ip) {
        final String ipLastNumber = NetworkUtil.getIpAddressLastNumber(ip);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same format as the use message, with "RELEASE" as the command, so cameras
                    // can report "N" again.
                    String content = "RELEASE" + "|" + ipLastNumber; // 释放摄像机
                    InetAddress broadcastAddress = getBroadcastAddress();
                    DatagramPacket broadcastPacket = new DatagramPacket(content.getBytes(), content.length(), broadcastAddress, SERVER_PORT);
                    if (null != server) {
                        server.send(broadcastPacket);
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Keeps at most one live timeout per serial number. The old one is removed from the Handler,
     * and it is also flagged off in case it is already running.
     */
    private void startTimeout(String serialNum) {
        if (runnableMap.containsKey(serialNum)) { //之前的timeout取消
            HeartbeatTimeoutRunnable runnable = runnableMap.remove(serialNum);
            handler.removeCallbacks(runnable);
            runnable.setNeedCheck(false);
        }
        HeartbeatTimeoutRunnable runnable = new HeartbeatTimeoutRunnable(serialNum);
        handler.postDelayed(runnable, 10000); // 10s内未收到心跳则视为离线
        runnableMap.put(serialNum, runnable);
    }

    /**
     * Runs on the main looper 10 s after the last heartbeat. It removes the camera only if its
     * check is still enabled and the camera is still cached.
     */
    private class HeartbeatTimeoutRunnable implements Runnable {
        private String sn;
        private boolean needCheck = true;

        public HeartbeatTimeoutRunnable(String sn) {
            this.sn = sn;
        }

        public void setNeedCheck(boolean need) {
            this.needCheck = need;
        }

        @Override
        public void run() {
            if (needCheck && cameras.containsKey(sn)) {
                cameras.remove(sn);
                runnableMap.remove(sn);
                LogUtil.i(TAG, "--> camera offline:" + sn);
                //通知Activity有摄像机离线
                EventBus.getDefault().post(new CameraOfflineEvent(sn));
            }
        }
    }

    /**
     * Sends the resolution request for a new camera and calls itself again on failure or on any
     * reply message other than "OK". The counter goes 0→1 before the first request, so with
     * tryTime 10 at most 11 requests are sent before the camera is dropped from the cache.
     */
    private void set720p(final String ip, final CameraInfo cameraInfo) {
        final String serialNumber = cameraInfo.getSerialNumber();
        int times = retryTimeMap.get(serialNumber);
        LogUtil.i(TAG, serialNumber + ", set720P time: " + times);
        if (times > tryTime) {
            LogUtil.i(TAG, "serialNumber" + ", set720P 10 times, return");
            cameras.remove(serialNumber);
            retryTimeMap.remove(serialNumber);
        } else {
            retryTimeMap.put(serialNumber, ++times);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The request is built on the main thread, and enqueue() runs it on OkHttp's
                    // own threads, so the callbacks and any retry start from there.
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .get()
                            .url("http://" + ip + "/setting/cgi-bin/fd_control_client?func=fd_set_stream_resolution&data=4")
                            .build();
                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.i(TAG, serialNumber + ", set 720P error : " + e.getMessage());
                            set720p(ip, cameraInfo);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            LogUtil.i(TAG, serialNumber + ", set 720P : " + response.message());
                            // Only the HTTP reason phrase is checked, not the status code or the
                            // body.
                            if (TextUtils.equals("OK", response.message())) {
                                EventBus.getDefault().post(new CameraScannedEvent(cameraInfo));
                                retryTimeMap.put(serialNumber, 0);
                            } else {
                                set720p(ip, cameraInfo);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 用于获取广播地址
     */
    private InetAddress getBroadcastAddress() {
        // Returns null only when name resolution fails.
        try {
            if (NetworkUtil.isWifiApOpen(this)) { //打开热点
                // With the hotspot on, a fixed broadcast address is used instead of the DHCP
                // values.
                return InetAddress.getByName("192.168.43.255");
            } else {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcp = wifiManager.getDhcpInfo();
                if (dhcp == null) {
                    return InetAddress.getByName("255.255.255.255");
                }
                int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
                byte[] quads = new byte[4];
                for (int k = 0; k < 4; k++) {
                    // DhcpInfo holds the first octet in the lowest byte, so byte k of the address
                    // is taken from bits 8k to 8k+7.
                    quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
                }
                return InetAddress.getByAddress(quads);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getIpAddress() {
        return NetworkUtil.getIpAddressLastNumber(NetworkUtil.getIpAddress(QsEyeService.this));
    }

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    info.isAvailable();
                }
            }
        }
    }

    /**
     * Subscribers run on the main thread, so the send methods start a new thread each time to keep
     * socket I/O off it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraUse(CameraUseEvent event) {
        sendUsePacket(event.getIp());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraRelease(CameraReleaseEvent event) {
        sendReleasePacket(event.getIp());
    }

}
