/*
 * Runs when this receiver gets a broadcast and tries to bring instant messaging back online, then
 * makes sure the periodic checker is running. When the app's IM config exists and allows login, it
 * starts the GCIMSystem service with "login" and "reconnect" extras if that service is not
 * running. If the service is running but GCIMSystem.mIsConnectionAvailable is false, it pushes an
 * IM_Login event instead. After that, and whatever the login check gave, it starts
 * TimerTaskService if it is not already running. Any exception is printed and swallowed, so the
 * broadcast never fails.
 */
package com.garbenor.gocom.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.LogUtil;

public class GoComNetWorkStatesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtil.log("TimerTaskService_net_chaged", "TimerTaskService_net_chaged：切换网络后开始登陆");
            // The null check comes first so canLogin is never called on a missing config; with no
            // config or no login allowed, only the timer step below runs.
            if (GCApplication.getGoComIMConfig() != null && GCApplication.getGoComIMConfig().canLogin(GCApplication.getInstance())) {
                LogUtil.log("TimerTaskService_net_chaged", "TimerTaskService_net_chaged：账号信息正常");
                if (!AppUtils.isServiceRunning(GCApplication.getInstance(), GCIMSystem.class.getName())) {
                    LogUtil.log("TimerTaskService_net_chaged", "TimerTaskService_net_chaged：服务未开启，开始开启服务");
                    Intent intentGC = new Intent(GCApplication.getInstance(), GCIMSystem.class);
                    intentGC.putExtra("login", true);
                    intentGC.putExtra("reconnect", true);
                    AppUtils.startGCIMSystemService(GCApplication.getInstance(), intentGC);
                } else if (!GCIMSystem.mIsConnectionAvailable) {
                    LogUtil.log("TimerTaskService_net_chaged", "TimerTaskService_net_chaged：服务已开启，开始登陆");
                    AndroidEventManager.getInstance().pushEvent(EventCode.IM_Login);
                } else {
                    LogUtil.log("TimerTaskService_net_chaged", "TimerTaskService_net_chaged：已连接服务器");
                }
            }
            // This step sits outside the login check, so the 30-second checker starts even when no
            // account can log in yet.
            if (!AppUtils.isServiceRunning(GCApplication.getInstance(), TimerTaskService.class.getName())) {
                LogUtil.log("TimerTaskService_net_chaged", "==========:定时服务开始启动");
                AppUtils.startTimerService(GCApplication.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
