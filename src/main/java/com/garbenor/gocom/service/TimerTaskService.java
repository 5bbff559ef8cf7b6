/*
 * Keeps the IM connection alive by running a repeating timer and, on each tick, repeating the same
 * recovery that GoComNetWorkStatesReceiver performs on a broadcast. onCreate stores the static
 * instance and, on Android O and later, goes foreground with the notification from
 * AppUtils.createNotificationChannel. onStartCommand then creates the ReconnectUtils timer, once
 * only, and registers this service for its onTick and onTimeOut callbacks. The reconnectUtils
 * field is the shared state: null means no timer. stopService and onTimeOut stop the timer and
 * reset it to null, so a later onStartCommand can start a fresh one.
 */
package com.garbenor.gocom.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.NetWorkUtil;
import com.garbenor.utils.ReconnectUtils;

/**
 * 设置定时器，防止登陆异常，connection did lost
 */
public class TimerTaskService extends Service implements ReconnectUtils.OnTimeListener {
    /**
     * Set in onCreate and returned by getTimerTaskService, so callers get null until the service
     * has been created once.
     */
    private static TimerTaskService instance;
    /**
     * Null means no timer is running; startTimer, stopService and onTimeOut all test it, so
     * repeated starts or stops do nothing extra.
     */
    ReconnectUtils reconnectUtils;

    public static TimerTaskService getTimerTaskService() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        LogUtil.log("TimerTaskService", "TimerTaskService开始启动：onCreate");
        super.onCreate();
        // Below Android O the helper returns null and the service stays a plain background
        // service; on O and later a service begun with startForegroundService must call
        // startForeground soon after.
        Notification notification = AppUtils.createNotificationChannel(TimerTaskService.this);
        if (notification!=null){
            startForeground(2,notification);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("TimerTaskService", "TimerTaskService开始启动：onStartCommand");
        startTimer();
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, so onStartCommand runs and startTimer builds a new timer.
        return START_REDELIVER_INTENT;
    }

    private void startTimer() {
        // Both the receiver and AppUtils.startTimerService may start this service many times; the
        // null check keeps it to one timer.
        if (reconnectUtils == null) {
            LogUtil.log("TimerTaskService", "TimerTaskService：开启启动检测链接");
            // 每30秒检测一次连接
            reconnectUtils = new ReconnectUtils(1471228928L, 30 * 1000);
            // The static instance is this same object by now, because onCreate runs before
            // onStartCommand.
            reconnectUtils.setOnTimeListener(instance);
            reconnectUtils.startTime();
        }
    }

    /**
     * Stops the timer before stopSelf, so no tick can fire after the service has been asked to
     * stop.
     */
    public void stopService(){
        if (reconnectUtils != null) {
            LogUtil.log("TimerTaskService", "TimerTaskService：关闭定时服务");
            reconnectUtils.stopTime();
            reconnectUtils = null;
        }
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * After a timeout no ticks arrive until another onStartCommand finds the field null and starts
     * a new timer.
     */
    @Override
    public void onTimeOut() {
        if (reconnectUtils != null) {
            LogUtil.log("TimerTaskService", "TimerTaskService：已超时链接");
            reconnectUtils.stopTime();
            reconnectUtils = null;
        }
    }

    @Override
    public void onTick() {
        LogUtil.log("TimerTaskService", "TimerTaskService：开始定时任务");
        // Without a network connection the tick does nothing, so no login attempt is made offline.
        if (NetWorkUtil.isNetworkConnected(TimerTaskService.this)) {
            LogUtil.log("TimerTaskService", "TimerTaskService：网络链接正常");
            if (GCApplication.getGoComIMConfig().canLogin(TimerTaskService.this)) {
                LogUtil.log("TimerTaskService", "TimerTaskService：账号信息正常");
                // The order matters: start the IM service if it is down, else request a login if
                // it has no connection, else only log that it is connected.
                if (!AppUtils.isServiceRunning(GCApplication.getInstance(), GCIMSystem.class.getName())) {
                    LogUtil.log("TimerTaskService", "TimerTaskService：服务未开启，开始开启服务");
                    Intent intent = new Intent(GCApplication.getInstance(), GCIMSystem.class);
                    intent.putExtra("login", true);
                    intent.putExtra("reconnect", true);
                    AppUtils.startGCIMSystemService(GCApplication.getInstance(),intent);
                } else if (!GCIMSystem.mIsConnectionAvailable) {
                    LogUtil.log("TimerTaskService", "TimerTaskService：服务已开启，开始登陆");
                    AndroidEventManager.getInstance().pushEvent(EventCode.IM_Login);
                } else {
                    LogUtil.log("TimerTaskService", "TimerTaskService：已连接服务器");
                }
            } else {
                LogUtil.log("TimerTaskService", "TimerTaskService：账号信息不全");
            }
        }
    }
}
