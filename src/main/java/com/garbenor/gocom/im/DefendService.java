/*
 * Keep-alive service that runs in the foreground when AppUtils supplies a notification and checks
 * once a minute whether the app's process is running. The minute tick comes from ACTION_TIME_TICK,
 * which reaches only receivers registered in code. If the process named by Process_Name isn't
 * found, the service starts GCIMSystem through the same binder stub it returns to bound clients.
 * The stub can also stop GCIMSystem, and the receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.garbenor.gocom.im;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.garbenor.gocom.utils.AppUtils;

import java.util.List;

public class DefendService extends Service {
    private String TAG = getClass().getName();
    /**
     * Compared exactly against RunningAppProcessInfo.processName in isProessRunning.
     */
    private String Process_Name = "com.garbenor.gocom";

    @Override
    public void onCreate() {
        Notification notification = AppUtils.createNotificationChannel(this);
        if (notification != null) {

            // Id 2 identifies this service's foreground notification; stopForeground(true) in
            // onDestroy removes it.
            startForeground(2, notification);
        }

        registerReceiver(this.mTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, redelivering a
        // null intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) defend_service;
    }

    /**
     * AIDL stub; the time receiver calls it directly, in this process, so its methods then run on
     * the receiver's thread.
     */
    private DefendServiceInterface defend_service = new DefendServiceInterface.Stub() {

        @Override
        public void stopService() throws RemoteException {
            Intent service = new Intent(DefendService.this, GCIMSystem.class);
            DefendService.this.stopService(service);
        }

        @Override
        public void startService() throws RemoteException {
            Intent mServiceIntent = new Intent(DefendService.this, GCIMSystem.class);
            mServiceIntent.putExtra("login", true);
            mServiceIntent.putExtra("reconnect", true);
            AppUtils.startGCIMSystemService(DefendService.this, mServiceIntent);
        }
    };

    /**
     * 监听手机时间改变的广播
     */
    private BroadcastReceiver mTimeChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // ACTION_TIME_TICK is delivered each minute on the main thread.
            if (action.equals(Intent.ACTION_TIME_TICK))
            {
                // When the process isn't found, GCIMSystem is started with the same login and
                // reconnect extras the binder uses.
                boolean isRun = isProessRunning(DefendService.this, Process_Name);
                if (!isRun) {
                    try {
                        defend_service.startService();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 判断进程是否运行
     *
     * @param context
     * @param proessName：进程名
     * @return 是否运行
     */
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = activityManager
                .getRunningAppProcesses();
        // Every process is checked, even after a match; the result is true if any name equals
        // proessName exactly. On newer platforms only the caller's own processes are listed.
        for (ActivityManager.RunningAppProcessInfo process : lists) {
            if (process.processName.equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mTimeChangeReceiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//前台service 需要通知才生效
            stopForeground(true);
        }
    }


}
