/*
 * Receives Baidu push callbacks and uses them to keep the IM side running. A successful bind
 * publishes the push channel id through AndroidEventManager. A pass-through message can raise a
 * local notification from its JSON description and then starts GCIMSystem and the timer service if
 * they aren't running. An arrived notification restarts GCIMSystem the same way. Tag callbacks
 * open MainActivity in a new task, and the static isServiceRunning helper checks the
 * running-services list.
 */
package com.garbenor.gocom.im;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.service.TimerTaskService;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.NotificationUtils;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度Push消息处理receiver。onBind用来处理绑定返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是解绑的返回值回调
 */
public class BaiDuPushMessageReceiver extends PushMessageReceiver
{
    /** TAG to Log */
    public static final String TAG = BaiDuPushMessageReceiver.class.getSimpleName();

    /** 使用通知提示 */
    private static final int NOTIFICATION_FLAG = 0x01;

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId)
    {
        // Only errorCode 0 counts as success; on any other code the channel id isn't published.
        if (errorCode == 0)
        {
            // 绑定成功
            AndroidEventManager.getInstance().runEvent(EventCode.IM_SendChannelId, channelId);
        }
    }

    /**
     * The notification step and the service checks are independent, so a message that isn't valid
     * JSON still leads to the service checks below.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMessage(Context context, String message, String customContentString)
    {
        String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;

        // 自定义内容的json串
        if (!TextUtils.isEmpty(customContentString))
        {
            JSONObject customJson = null;
            try
            {
                // A JSONException from malformed custom content is printed and ignored and doesn't
                // end the handler.
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey"))
                {
                    myvalue = customJson.getString("mykey");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        if ("debugStatus".equals("releaseStatus")) {
            StringUitls.saveLogFile(new StringBuffer().append("收到百度透传消息")
                    .append(message), "百度");
        }
        LogUtil.log("zck_push","=====baidu=====:"+ message);
        try {
            JSONObject bodyJsonObject = new JSONObject(message);
            // Only messages with a description key raise a notification; msgid and badge use the
            // opt getters, so if they are missing they become an empty string and 0.
            if (bodyJsonObject.has("description")) {
                String description= bodyJsonObject.getString("description");
                // 弹出通知
                NotificationUtils.getInstance().showNotification(description,false,bodyJsonObject.optString("msgid"),bodyJsonObject.optInt("badge"));
            }
        }catch (Exception e){
            // Any parse or notification error is swallowed so the service checks below still run.
            e.printStackTrace();
        }

        // If GCIMSystem isn't in the running-services list, it is started with login and reconnect
        // extras, so a push restarts the service.
        if(!AppUtils.isServiceRunning(GCApplication.getInstance(),GCIMSystem.class.getName())) {

            LogUtil.log("zck_push_GCIMSystem","=====baidu=====:"+ "服务未启动");
            Intent mIntent = new Intent(GCApplication.getInstance(), GCIMSystem.class);
            mIntent.putExtra("login", true);
            mIntent.putExtra("reconnect", true);
            AppUtils.startGCIMSystemService(GCApplication.getInstance(), mIntent);
        }else {
            LogUtil.log("zck_push_GCIMSystem","=====baidu=====:"+ "服务已启动");
        }


        // The timer service is checked on its own, so it is started even when GCIMSystem was
        // already running.
        if(!AppUtils.isServiceRunning(GCApplication.getInstance(),TimerTaskService.class.getName())){
            LogUtil.log("zck_push_TimerTaskService","=====baidu=====:"+ "定时服务开始启动");
            AppUtils.startTimerService(GCApplication.getInstance());

        }

    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString)
    {

        String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString))
        {
            JSONObject customJson = null;
            try
            {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey"))
                {
                    myvalue = customJson.getString("mykey");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the same GCIMSystem restart as onMessage, but with no local notification and no timer
     * service check.
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString)
    {
        String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
        if (!TextUtils.isEmpty(customContentString))
        {
            JSONObject customJson = null;
            try
            {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey"))
                {
                    myvalue = customJson.getString("mykey");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if ("debugStatus".equals("releaseStatus")) {
            StringUitls.saveLogFile(new StringBuffer().append("收到百度透传消息"), "百度");
            LogUtil.e("zck_push","=====baidu=====");
        }
        // Same extras as in onMessage, so the service starts the same way from either callback.
        if(!AppUtils.isServiceRunning(GCApplication.getInstance(),GCIMSystem.class.getName())) {
            Intent mIntent = new Intent(GCApplication.getInstance(), GCIMSystem.class);
            mIntent.putExtra("login", true);
            mIntent.putExtra("reconnect", true);
            AppUtils.startGCIMSystemService(GCApplication.getInstance(), mIntent);
        }
    }

    /**
     * Each tag callback builds a result string and passes it to updateContent, which ignores the
     * text and only opens MainActivity.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId)
    {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
        updateContent(context, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId)
    {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
        updateContent(context, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId)
    {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        updateContent(context, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId)
    {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because an Activity is started here from the application
     * context, which has no task of its own.
     */
    private void updateContent(Context context, String content)
    {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);

    }
    /**
     * 用来判断服务是否正常运行
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        // Checks up to 30 running services and compares each one's class name exactly with
        // className. An empty list returns false at once. On newer platforms the list holds only
        // the caller's own services.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceList = activityManager.getRunningServices(30);
        if (!(runningServiceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < runningServiceList.size(); i++) {
            // Stops at the first match.
            if (runningServiceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
