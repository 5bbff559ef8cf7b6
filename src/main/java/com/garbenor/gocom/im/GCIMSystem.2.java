package com.garbenor.gocom.im;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.runner.RunnerUtils;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.GoComOutputStream;

/***
 * 服务启动xmpp登录，异常时重联。</br>
 * 全局事件监听，xmpp状态回调(异常断开类型，网络连接断开)。</br>
 *
 */
public class GCIMSystem extends Service implements ConnectionListener, EventManager.OnEventListener, PacketListener {
    private static boolean uniqueGCTag = true;//确保安全拒绝登录只弹一次。

    public static boolean mIsConnectionAvailable;
    public static GoComConnection mConnection;
    public static SharedPreferences sp;

    protected static boolean mIsReConnect;

    private AndroidEventManager mEventManager;
    private MainService service_1;
    String mobile;


    static public SparseArray<EventManager.OnEventRunner> mMapCodeToRunners = new SparseArray<EventManager.OnEventRunner>();
    public static ConcurrentHashMap<String, XMessage> mMapSendingMessageId = new ConcurrentHashMap<String, XMessage>(); // 正在发送的请求

    private BroadcastReceiver mTimeChangeReceiver;

    @Override
    public IBinder onBind(Intent arg0) {
        return (IBinder) service_1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = AppUtils.createNotificationChannel(GCIMSystem.this);
        if (notification != null) {
            // Without a notification the service is not moved to the foreground.
            startForeground(2, notification);
        }
        sp = XApplication.getApplication().getSharedPreferences("Gocom", 0);
        // Packet replies time out after 10 s, and keep-alive is sent every 30 s.
        SmackConfiguration.setPacketReplyTimeout(10000);
        SmackConfiguration.setKeepAliveInterval(1000 * 30);
        mEventManager = AndroidEventManager.getInstance();
        addSingleEventListener();
        initRunner();
        initEventListener();
        initReceiver();
    }

    public void initReceiver() {
        registerReceiver(mTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    //全局事件监听
    public void initEventListener() {
        mEventManager.addEventListener(EventCode.IM_Login, this, false);
        mEventManager.addEventListener(EventCode.ISSUE_SUCEED_FROMGROUP, this, false);
        mEventManager.addEventListener(EventCode.DownloadChatFile, this, false);
        mEventManager.addEventListener(EventCode.TOKEN_GETACCESS, this, false);
        mEventManager.addEventListener(EventCode.GC_GetAddressBooks, this, false);
        mEventManager.addEventListener(EventCode.Service_UpdateMeun, this, false);
        mEventManager.addEventListener(EventCode.ENHANCED_SEARCH, this, false);
        mEventManager.addEventListener(EventCode.GROUP_MANAGER_CHANGED, this, false);
        mEventManager.addEventListener(EventCode.IM_LoadVCardBatEnd, this, false);

    }

    /**
     * Events registered here are meant to run one at a time; a repeated push while one is running
     * should not start a second run.
     */
    public void addSingleEventListener() {
        mEventManager.registerSingleRunningEventCode(EventCode.IM_Login);
        mEventManager.registerSingleRunningEventCode(EventCode.getLoginSmsCode);
        mEventManager.registerSingleRunningEventCode(EventCode.GC_GetORG);
        mEventManager.registerSingleRunningEventCode(EventCode.GC_GetDomain);
        mEventManager.registerSingleRunningEventCode(EventCode.GC_GetAddressBooks);
        mEventManager.registerSingleRunningEventCode(EventCode.GC_GetWhitelist);
        mEventManager.registerSingleRunningEventCode(EventCode.IM_GetGroup);
        mEventManager.registerSingleRunningEventCode(EventCode.GetMessage);
        mEventManager.registerSingleRunningEventCode(EventCode.IM_GetSessionList);
        mEventManager.registerSingleRunningEventCode(EventCode.GET_OFFLINE_ADD_MEMBER_CHECK_LIST);
    }

    /**
     * Each runner is recorded in mMapCodeToRunners so onDestroy can unregister it;
     * RunnerUtils.initRunner is expected to register through managerRegisterRunner.
     */
    public void initRunner() {
        managerRegisterRunner(EventCode.IM_Login, new LoginRunner());
        RunnerUtils.initRunner();
    }

    /**
     * Key and IV are two overlapping 16-character slices of one random UUID string: characters
     * 0–15 and 5–20 of the 36-character form.
     */
    private void initValueOfAES() {
        String key_str = UUID.randomUUID().toString();
        String iv_str = key_str;
        key_str = key_str.substring(0, 16);
        iv_str = iv_str.substring(5, 21);
        GoComOutputStream.KEY = key_str;
        GoComOutputStream.IV = iv_str;

    }

    /**
     * Returns true if any running process has exactly this name. A null or empty process list
     * gives false.
     */
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        if (lists != null && lists.size() != 0) {
            for (ActivityManager.RunningAppProcessInfo info : lists) {
                if (info.processName.equals(proessName)) {
                    isRunning = true;
                }
            }
        } else {
            return false;
        }

        return isRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mTimeChangeReceiver);
        mEventManager.removeEventListener(EventCode.IM_Login, this);
        mEventManager.removeEventListener(EventCode.TOKEN_GETACCESS, this);
        mEventManager.removeEventListener(EventCode.DownloadChatFile, this);
        mEventManager.removeEventListener(EventCode.GC_GetAddressBooks, this);
        mEventManager.removeEventListener(EventCode.GET_OFFLINE_ADD_MEMBER_CHECK_LIST, this);
        // Unregisters every runner added through managerRegisterRunner, including those added by
        // RunnerUtils.
        for (int i = 0, size = mMapCodeToRunners.size(); i < size; i++) {
            int keyas = mMapCodeToRunners.keyAt(i);
            mEventManager.removeEventRunner(keyas, mMapCodeToRunners.get(keyas));
        }
        // Reconnect is switched off before disconnecting, so the resulting connectionClosed
        // callback does not start a new login.
        mIsReConnect = false;
        if (mIsConnectionAvailable) {
            try {
                mConnection.loginOut();
                mConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
    }

    /**
     * Registers with the event manager and remembers the pair. A second call with the same code
     * replaces the entry in mMapCodeToRunners.
     */
    public static void managerRegisterRunner(int eventcode, EventManager.OnEventRunner runner) {
        AndroidEventManager.getInstance().registerEventRunner(eventcode, runner);
        mMapCodeToRunners.put(eventcode, runner);
    }

    /**
     * The extras are checked in priority order: login, then reset, then sms. Only the plain login
     * path updates mIsReConnect. START_STICKY lets the system restart the service with a null
     * intent, which is then ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean isLogin = intent.getBooleanExtra("login", false);
            boolean isEditPasswod = intent.getBooleanExtra("reset", false);
            boolean isSms = intent.getBooleanExtra("sms", false);
            if (isLogin) {
                mIsReConnect = intent.getBooleanExtra("reconnect", false);
                mEventManager.pushEvent(EventCode.IM_Login);//登录
            } else if (isEditPasswod) {
                mEventManager.pushEvent(EventCode.IM_Login, 0, "reset");
            } else if (isSms) {
                mobile = intent.getStringExtra("mobile");
                mEventManager.pushEvent(EventCode.IM_Login, 0, "sms");
            }
            boolean isEmp = intent.getBooleanExtra("smartdid", false);
        }
        return START_STICKY;

    }

    private long lastClickTime;

    @Override
    public void onEventRunEnd(Event event) {
        final int eventcode = event.getEventCode();
        if (eventcode == EventCode.IM_Login) {
            final String type = (String) event.getParamAtIndex(1);
            // A null or empty type counts as a plain login, the same as "login"; "reset" and "sms"
            // logins skip this follow-up work.
            if (event.isSuccess() && (TextUtils.isEmpty(type) || "login".equals(type))) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Guards the follow-up burst against back-to-back login successes: a second
                // success within 5000 ms of the last one that got through pushes none of these
                // events again.
                if (currentTime - lastClickTime > 5000) {
                    lastClickTime = currentTime;
                    mEventManager.pushEvent(EventCode.getBaseQrCodeUrl);
                    mEventManager.pushEvent(EventCode.get_supplier_url);
                    mEventManager.pushEvent(EventCode.GET_READ_STATUS);
                    mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
                    mEventManager.pushEvent(EventCode.IM_GetGroup);

                    mEventManager.pushEvent(EventCode.IFWHITELISTOPEN);
                    mEventManager.pushEvent(EventCode.GET_RIGHTS);
                    mEventManager.pushEvent(EventCode.GET_ORG_TOOLS_URL);
                    mEventManager.pushEvent(EventCode.GET_ORG_READ_URL);
                    String lastMsgId = GCApplication.getLastMessageId();
                    // Long.parseLong throws NumberFormatException if the stored last message id is
                    // empty, null or not numeric; the value is parsed only to be turned back into
                    // a string for GetMessage.
                    long gerMsgId = Long.parseLong(lastMsgId);
                    mEventManager.pushEvent(EventCode.GetMessage,0,String.valueOf(gerMsgId));
                    // The session list is fetched 1500 ms after login and the timestamp check 4000
                    // ms after.
                    mEventManager.pushEventDelayed(EventCode.IM_GetSessionList, 1500);
                    mEventManager.pushEventDelayed(EventCode.CHECK_TIMEPSTAMP, 1000 * 4);
                    String check = (String) SharedPreferenceManager.getSPValue("offline_add_member_check_encrypt" +
                                    GCApplication.getLocalUser(),
                            "offline_add_member_check" + GCApplication.getLocalUser(), "0");
                    mEventManager.pushEvent(EventCode.GET_OFFLINE_ADD_MEMBER_CHECK_LIST, check);
                }

                // Runs on every successful login, not only those that pass the 5-second window, so
                // offline moments are requested after every successful login, three seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidEventManager.getInstance().pushEvent(EventCode.IM_GetOfflineMoments);
                    }
                }, 3000);

                MomentsManager.getInstance().initMomentSendTask();
                MomentsManager.getInstance().setLastIp("http://"+mConnection.getHttpIp()+":"+mConnection.getHttpPort()+"/");
            } else if ("login".equals(type) || TextUtils.isEmpty(type)) {
                if (mIsReConnect) {
                    String errString = event.getFailMessage();
                    // Only this exact failure message leads to IM_Pwd_Error and the service
                    // stopping. Any other failure during reconnect sets mIsReConnect to false, so
                    // connectionClosed will no longer start a new login.
                    if ("user or password error".equals(errString)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEventManager.runEvent(EventCode.IM_Pwd_Error);
                            }
                        }, 3000);

                        GCIMSystem.this.stopSelf();
                        setOnCloseAction();
                    } else {//其他失败时停止自动重连
                        mIsReConnect = false;
                    }
                } else {
                    // uniqueGCTag is static, so this toast is shown at most once per process, even
                    // if the service is recreated.
                    if (uniqueGCTag) {
                        Toast.makeText(GCIMSystem.this,"安全原因，只能登陆公司网络才能正常使用软件",1).show();
                        uniqueGCTag = false;
                    }
                }
            } else if ("reset".equals(type)) {
                mEventManager.pushEvent(EventCode.GET_RESETPWD_URL);
            }
        } else if (eventcode == EventCode.DownloadChatFile) {
            event.isSuccess();
        } else if (eventcode == EventCode.IM_LoadVCardBatEnd) {
            // The group and message are read from parameters 1 and 2 only when parameter 0 is
            // "updategroupmanagers".
            if ("updategroupmanagers".equals(event.getParamAtIndex(0))) {
                UpdateGrpManager((Grp) event.getParamAtIndex(1), (GCMessage) event.getParamAtIndex(2));
            }
        } else if (eventcode == EventCode.TOKEN_GETACCESS) {
            // The connection is marked unavailable whenever a TOKEN_GETACCESS result arrives,
            // whatever the result; on "ok" with a non-empty token, IM_Login is pushed again.
            mIsConnectionAvailable = false;
            Sys sys = (Sys) event.getReturnParamAtIndex(0);
            if (sys == null)
                return;
            String result = sys.mAttris.getAttributeValue("result");
            if ("ok".equals(result)) {
                String accesstoken = sys.mAttris.getAttributeValue("accesstoken");
                if (!TextUtils.isEmpty(accesstoken)) {
                    SharedPreferenceManager.putSPValue("accesstoken", accesstoken);
                    mEventManager.pushEvent(EventCode.IM_Login);
                }

            } else {
                String reason = sys.mAttris.getAttributeValue("reason");
                if (!TextUtils.isEmpty(reason)) {
                    // Only this exact reason clears the first-login flag, logs out and relaunches
                    // the app's launch activity. Other failure reasons are ignored here.
                    if (reason.equals("refreshtoken has expired")) {
                        Toast.makeText(this, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
                        SharedPreferenceManager.putSPValue("ifnotfirstlogin_encrypt", "");

                        GCApplication.loginOut();

                        // getLaunchIntentForPackage can return null, in which case the addFlags
                        // call below throws.
                        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);


                    }
                }
            }

        }
    }

    @Override
    public void connectionClosed() {
        LogUtil.e("zck_xmpp", "============connectionClosed");
        mIsConnectionAvailable = false;
        // The listener is removed before any relogin, so a new connection made by IM_Login does
        // not report back through a stale registration.
        mConnection.removeConnectionListener(this);
        // A normal close triggers relogin only when reconnect mode is on; connectionClosedOnError
        // instead relogs on any unrecognised error.
        if (mIsReConnect) {
            onHandleConnectionClosedOnError();
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {//连接异常断开回调
        e.printStackTrace();
        LogUtil.e("zck_xmpp", "============connectionClosedOnError");
        mIsConnectionAvailable = false;
        boolean isHandled = false;
        // Only stream errors carried by an XMPPException are mapped to conflicts: 1 for a changed
        // password, 2 for a login elsewhere, 3 for the account-information error. Every other
        // error falls through to the relogin path.
        if (e instanceof XMPPException) {
            XMPPException xmppex = (XMPPException) e;
            StreamError error = xmppex.getStreamError();
            if (error != null) {
                String errorcode = error.getCode();
                if ("update password".equals(errorcode)) {
                    onConflict(1);
                    isHandled = true;
                } else if ("conflict".equals(errorcode) || "other login".equals(errorcode)) {
                    onConflict(2);
                    isHandled = true;
                } else if ("个人信息异常 请联系管理员".equals(errorcode)) {
                    onConflict(3);
                    isHandled = true;
                }
            }
        }
        if (!isHandled) {
            onHandleConnectionClosedOnError();
        }
    }

    /**
     * Order matters: interrupt listeners run synchronously before IM_Login is queued. Pending
     * sending messages are dropped, so their replies are no longer tracked.
     */
    protected void onHandleConnectionClosedOnError() {
        mEventManager.runEvent(EventCode.IM_ConnectionInterrupt);
        mConnection.removeConnectionListener(this);
        mEventManager.pushEvent(EventCode.IM_Login);
        mMapSendingMessageId.clear();
    }

    /**
     * Logs the user out first, then notifies IM_Conflict listeners synchronously with the conflict
     * type.
     */
    protected void onConflict(int conflictType) {
        GCApplication.loginOut();
        mEventManager.runEvent(EventCode.IM_Conflict, conflictType);
    }

    @Override
    public void reconnectingIn(int seconds) {
        LogUtil.e("zck_xmpp", "============reconnectingIn");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        LogUtil.e("zck_xmpp", "============reconnectionFailed");
    }

    @Override
    public void reconnectionSuccessful() {
        LogUtil.e("zck_xmpp", "============reconnectionSuccessful");
    }
}
