/*
 * Application object for the main process. On creation it parses the app config, runs
 * MainApplicationDelegate and stores the singleton. Only when external-storage read permission is
 * already granted does it call initApp, which sets up crash reporting, SQLCipher, the shared
 * databases, the recent-chat providers, the network receiver and the timer service. initApp also
 * starts the IM service when saved credentials exist but no local data does. The instance is both
 * runner and listener on the AndroidEventManager bus: it turns login, URL-reset and SMS-code
 * events into intents for GCIMSystem, and it handles results such as vCards, notification
 * settings, keywords, call requests and roaming-sync progress. Much state is kept in static fields
 * that other classes read, and the audio/video settings accessors depend on the SharedPreferences
 * files that initApp opens.
 */
package com.garbenor.gocom;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.crashlytics.android.Crashlytics;
import com.huawei.android.hms.agent.HMSAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garbenor.base.MainApplicationDelegate;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.base.utils.CrashHandlerFiles;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.DatabaseManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.agora_media.BaseEngineHandlerAgora;
import com.garbenor.gocom.activity.agora_media.MeetingWindowService;
import com.garbenor.gocom.activity.agora_media.WebRTCFloatingWindowService;
import com.garbenor.gocom.activity.agora_media.WebRTCView;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.Depart;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.Mail;
import com.garbenor.gocom.improtocol.News;
import com.garbenor.gocom.improtocol.Notify;
import com.garbenor.gocom.improtocol.Post;
import com.garbenor.gocom.improtocol.Record;
import com.garbenor.gocom.improtocol.SyncModel;
import com.garbenor.gocom.improtocol.Sysmsg;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.parampool.IMStatus;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.qrcode.MessageHandler;
import com.garbenor.gocom.service.GoComNetWorkStatesReceiver;
import com.garbenor.gocom.service.TimerTaskService;
import com.garbenor.gocom.utils.AppConfigXmlParserHandler;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.ConfigManager;
import com.garbenor.im.IMDatabaseManager;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.StatusBarManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.recentchatprovider.BulletinRecentChatProvider;
import com.garbenor.recentchatprovider.EmailRecentChatProvider;
import com.garbenor.recentchatprovider.NewsRecentChatProvider;
import com.garbenor.recentchatprovider.SysmsgRecentChatProvider;
import com.garbenor.recentchatprovider.XMessageRecentChatProvider;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.GoComMeeting;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.CustomDialog;

import io.agora.rtc.RtcEngine;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements both event interfaces so that initApp can pass this same instance to
 * registerEventRunner and to addEventListener.
 */
public class GCApplication extends XApplication implements EventManager.OnEventRunner,
        EventManager.OnEventListener {

    /**
     * Fallback values returned by getFrame, getRate, getResolution and getVolume when the settings
     * preferences hold no entry for that key.
     */
    private static final int EXTRA_FRAME_DEFAULT = 1;
    private static final int EXTRA_RATE_DEFAULT = 2;
    private static final int EXTRA_RESOLUTION_DEFAULT = 1;
    private static final int EXTRA_VOLUME_DEFAULT = 2;
    public static final String appSeeKey = "test";
    public static Activity meeting_activity;
    /**
     * Emptied by clearSyncDataParameter on logout.
     */
    public static List<RecentChat> serverRecentChatList = new ArrayList<>();
    /**
     * Ordered work list for roaming-message sync. getSyncMessage pushes the entry at index, and
     * the SyncRoamMessage branch of onEventRunEnd moves index forward through it.
     */
    public static List<SyncModel> syncList = new ArrayList<>();
    /**
     * Sync state as used here: 0 after a reset, 1 while the sync loop may keep fetching, 3 after a
     * failed step and 4 after completion. The 3 and 4 values are saved through
     * SharedPreferencesUtils and sent with SyncRoamMessageError.
     */
    public static int syncDataType;
    public static String uuid;
    /**
     * Set to true by loginOut. Nothing in this class sets it back to false.
     */
    public static boolean isLogout;
    /**
     * Width of the default display, read once in initApp.
     */
    public static int displayWidth;
    public static String Cookies;
    public static int brandOfPhone;
    public static boolean cancelTopTag;
    public static boolean topTag;
    /**
     * kl and wl are assigned by powerAndWakeLockManageOpen. Each call replaces the previous lock
     * and keyguard handle.
     */
    public static KeyguardManager.KeyguardLock kl;
    public static PowerManager.WakeLock wl;
    /**
     * Holds the local user's vCard. It is set only when an IM_LoadVCard result carries the local
     * user's id.
     */
    public static GoComVCard myVcard;
    /**
     * smartOrg, smartOrgRead and supplierUrl are filled from event results, with %httptoken%
     * replaced by the current HTTP token.
     */
    public static String smartOrg;
    public static String smartOrgRead;
    public static String supplierUrl;
    /**
     * Last accepted sync result. A later result whose index is not greater than this one is
     * ignored.
     */
    public static SyncModel syncModel;
    /**
     * Gates both the Fabric/Crashlytics start in initApp and the Crashlytics user identifier set
     * in userLogined.
     */
    public static boolean mFabricAndCrashHandlerToggle = true;
    public static boolean isOpenTestModel;
    public static int currentGroupIsdisabled = 0;
    public static List<Depart> deperts = new ArrayList<Depart>();
    public static ImageLoader imageLoader;
    /**
     * index is the cursor into syncList. It and MaxProgress are reset to 0 by
     * clearSyncDataParameter.
     */
    public static int MaxProgress = 0;
    public static int index = 0;
    public static boolean isjoin = false;
    public static boolean isShowSysnDataDialog;
    /**
     * Timestamp stamped on every SyncModel that getSyncMessage pushes. It is saved as the sync
     * time when the sync completes.
     */
    public static long selectTime;
    public static ArrayList<String> strFileSavePathList;
    public static ArrayList<String> strDownloadUrlList;
    /**
     * While true, incoming WEBRTC_VA_RECEIVE call requests are ignored.
     */
    public static boolean localerTalkingPeriod = false;
    /**
     * Replaced only by a successful GC_GetWhitelist result with a non-null list.
     */
    public static ArrayList<User> whitelist;
    public static final int LOCATIONRESULT = 8;
    public static final String meizuAppId = "YOUR_MEIZU_APP_ID";
    public static final String meizuAppKey = "YOUR_MEIZU_APP_KEY";
    public static String qrcode_baseurl;
    /**
     * Schema version passed to IMDatabaseManager when per-user storage is initialised.
     */
    public static final int DATABASE_VERSION = 8;
    /**
     * app and sInstance are both assigned in onCreate. Static helpers that dereference sInstance,
     * such as getGoComIMConfig, loginOut and isLocalUser, need onCreate to have run first.
     */
    private static GCApplication app;
    private static String talkingGroupId;
    private static String dismissGroupId;
    private static String quiteGroupId;
    public Handler specialHandler = null;
    public String mStrKey = "YOUR_MAP_KEY";
    public boolean m_bKeyRight = true; //鉴权结果
    public Timer timer;
    /**
     * Holder for external-login parameters; see OtherLogin.
     */
    public OtherLogin dhLogin = new OtherLogin();
    private boolean isEnableBaiduMap = true; //启动百度地图分享和收藏功能
    /**
     * The single permission dialog for incoming calls. While it is showing, further call requests
     * return without stacking another dialog.
     */
    private CustomDialog normalDialog = null;

    public static int isFirstGetMessage;
    /**
     * Overwritten by getRecentChatLastSeqId and getMessageLastSeqId.
     */
    public static long lastSeqId;
    /**
     * keys and keyVersion are parsed lazily from the stored keyword string by setKeyWord.
     */
    private List<String> keys;
    private String keyVersion = null;

    // 主界面
    public static MainActivity mainActivity;
    /**
     * Updated by the lifecycle callbacks. It is set to null when any activity is destroyed, so
     * dialogs fall back to mainActivity when it is null.
     */
    public static Activity current_activity;
    private static String mdeiaType;
    public static int loginType;
    private Bitmap bitmap;
    /**
     * Created in initApp and holds the login credentials. It is null until initApp runs.
     */
    private GoComIMConfig mGoComIMConfig;
    private static GCApplication sInstance;
    /**
     * User whose per-user managers were initialised last. userLogined compares against it to avoid
     * initialising them again.
     */
    private String mLastLoginUser;

    /**
     * Null until setRtcEngine creates it. The network test in initApp therefore runs only if an
     * engine already exists at that point.
     */
    private RtcEngine rtcEngine;
    private MessageHandler messageHandler;
    /**
     * The four preference files and their editors are opened in initApp. Every setter below calls
     * apply(), which writes to disk asynchronously.
     */
    private SharedPreferences user;
    private SharedPreferences.Editor userEditor;
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;
    private SharedPreferences call;
    private SharedPreferences.Editor callEditor;
    private SharedPreferences record;
    private SharedPreferences.Editor recordEditor;
    private boolean isInChannel;
    private int channelTime;
    /**
     * Filled by initRecordsList, which only appends, so entries from earlier calls stay in the
     * list.
     */
    private ArrayList<Record> recordsList = new ArrayList<>();
    private boolean onceCheckFlag;
    public Handler getSpecialHandler() {
        return specialHandler;
    }

    public void setSpecialHandler(Handler specialHandler) {
        this.specialHandler = specialHandler;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Config parsing and the delegate run before sInstance and app are assigned, so getInstance()
     * returns null during those two steps.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("zck_GCApplication", "主进程开始启动");
        AppConfigXmlParserHandler configParser = new AppConfigXmlParserHandler(this);
        configParser.getConfig();

        initConfigAndSupporter();
        sInstance = this;
        app = this;
        // Without the storage permission nothing in initApp runs here. initApp is public, and
        // nothing else in this class calls it.
        if (AndPermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            initApp();
        }
    }

    /**
     * Order matters. mGoComIMConfig must exist before canLogin and userLogined. SQLCipher
     * libraries must be loaded before any encrypted database is opened. messageHandler must exist
     * before setRtcEngine or setEngineHandlerActivity are called.
     */
    public void initApp() {
        GoComNetWorkStatesReceiver networkStateReceiver = new GoComNetWorkStatesReceiver();
        IntentFilter netWorkFilter = new IntentFilter();
        netWorkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netWorkFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered at runtime for connectivity-change broadcasts with the
        // default category.
        registerReceiver(networkStateReceiver, netWorkFilter);
        uuid = CommonUtils.getUUID();
        LogUtil.log("uuid", uuid);
        // 初始化SQLcipher
        SQLiteDatabase.loadLibs(this);

        // 初始化华为
        String phoneBrand = CommonUtils.getPhoneBrand();
        // The comparison is case-sensitive against the exact lowercase brand string that
        // CommonUtils returns.
        if ("huawei".equals(phoneBrand)) {
            HMSAgent.init(this);
        }

        mGoComIMConfig = new GoComIMConfig();

        CrashHandlerFiles.getInstance().init(this);
        if (mFabricAndCrashHandlerToggle) {
            Fabric.with(this, new Crashlytics());
        }

        StatusBarManager.getInstance().initial();
        PublicDatabaseManager.getInstance().initial(this);
        VCardProvider.getInstance().initial();
        GCUserBaseInfoProvider.getInstance();

        // Each provider is registered under the fully qualified class name of one message type.
        // For example, GCMessage's class name maps to XMessageRecentChatProvider, and Sysmsg's
        // maps to SysmsgRecentChatProvider.
        RecentChatManager.getInstance().registerRecentChatProvider(GCMessage.class.getName(),
                new XMessageRecentChatProvider());
        RecentChatManager.getInstance().registerRecentChatProvider(Post.class.getName(),
                new BulletinRecentChatProvider());
        RecentChatManager.getInstance().registerRecentChatProvider(Mail.class.getName(),
                new EmailRecentChatProvider());
        RecentChatManager.getInstance().registerRecentChatProvider(News.class.getName(),
                new NewsRecentChatProvider());
        RecentChatManager.getInstance().registerRecentChatProvider(Sysmsg.class.getName(),
                new SysmsgRecentChatProvider());// 系统消息

        FolderManager.getInstance().initial();

        // With saved credentials, the per-user managers are set up immediately, before any network
        // login happens.
        if (mGoComIMConfig.canLogin(this)) {
            userLogined();
            // The per-user database file is named after the username and located through
            // getDatabasePath.
            String dbPath = getDatabasePath(mGoComIMConfig.getUsername()).getAbsolutePath();

            File file = new File(dbPath);
            if (!file.exists()) { // 如果不存在数据库，就直接运行IM进程进行登录和同步数据
                // 判断最近会话表是否存在
                if (!isRecentChatTableExist()) {
                    Intent intent = (new Intent(this, GCIMSystem.class));
                    intent.putExtra("login", true);
                    intent.putExtra("reconnect", true);
                    AppUtils.startGCIMSystemService(this, intent);

                }
            }
        }

       //判断TimerTaskService进程是否在运行
        if(!AppUtils.isServiceRunning(
                GCApplication.getInstance(), TimerTaskService.class.getName())) {
            LogUtil.log("zck_GCApplication","主进程开始启动TimerTaskService");
            AppUtils.startTimerService(this);
        }

        // This class both runs GC_Login (starting the IM service) and listens for its end; the end
        // of IM_Login, once the IM connection is up, loads the local vCard.
        AndroidEventManager.getInstance().registerEventRunner(EventCode.GC_Login, this);
        AndroidEventManager.getInstance().addEventListener(EventCode.GC_Login, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.IM_Login, this, false);

        // Listeners for result events. Their handling happens in onEventRunEnd, dispatched on the
        // event code.
        AndroidEventManager.getInstance().addEventListener(EventCode.GC_GetReciveMessageSetting,
                this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.GC_GetKeyWords, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.IM_LoadVCard, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.GET_ORG_READ_URL, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.GET_ORG_TOOLS_URL, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.WEBRTC_VA_RECEIVE, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.IM_SelfKickedDiscussion, this,
                false);
        // GC_GET_URL and getLoginSmsCode are run by this class in onEventRun, where each becomes
        // an intent to GCIMSystem.
        AndroidEventManager.getInstance().registerEventRunner(EventCode.GC_GET_URL, this);

        AndroidEventManager.getInstance().registerEventRunner(EventCode.getLoginSmsCode, this);

        AndroidEventManager.getInstance().addEventListener(EventCode.refreshDomain, this, false);
        //开始创建或加入会议服务
        AndroidEventManager.getInstance().addEventListener(EventCode.START_MEETING_SERVICE, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.SyncRoamMessage, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.GC_GetWhitelist, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.get_supplier_url, this, false);
        AndroidEventManager.getInstance().addEventListener(EventCode.GET_READ_STATUS, this, false);
        // Used as the RtcEngine event handler in setRtcEngine. setEngineHandlerActivity forwards
        // handlers to it.
        messageHandler = new MessageHandler();
        //音视频
        user = getSharedPreferences("user", Context.MODE_PRIVATE);
        settings = getSharedPreferences("settings",Context.MODE_PRIVATE);
        call = getSharedPreferences("call",Context.MODE_PRIVATE);
        record = getSharedPreferences("records",Context.MODE_PRIVATE);
        userEditor = user.edit();
        settingsEditor = settings.edit();
        callEditor = call.edit();
        recordEditor = record.edit();
        if(rtcEngine!=null) {
            rtcEngine.enableNetworkTest();
        }
        WindowManager wm = (WindowManager) this.getApplication().getSystemService(WINDOW_SERVICE);
        displayWidth = wm.getDefaultDisplay().getWidth();
        // Lifecycle tracking is registered after the remaining setup, so current_activity is only
        // tracked from that point on.
        initGlobeActivity();
        GoComMeeting.initMeeting(this);
    }

    /**
     * refCount counts activities that have started but not yet stopped. For example, A starts (1),
     * B starts (2), A stops (1), B stops (0), and the background line is logged only at that last
     * step.
     */
    private void initGlobeActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int refCount =0;
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                current_activity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared regardless of which activity is destroyed. The next onActivityResumed or
                // onActivityCreated sets it again.
                current_activity = null;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if(refCount ==0){
                    LogUtil.e("zck_login_status", "zck_login_status：应用在前台了");
                }
                refCount ++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current_activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                refCount --;
                if(refCount ==0){
                    LogUtil.e("zck_login_status", "在后台了app");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    /** 个性化配置和支持者 */
    public void initConfigAndSupporter() {
        // The delegate is constructed for its side effects, and no reference to it is kept.
        new MainApplicationDelegate(this);
    }

    public static void setLocalerTalkingPeriod(boolean localerTalkingPeriod) {
        GCApplication.localerTalkingPeriod = localerTalkingPeriod;
    }

    public static boolean isLocalerTalkingPeriod() {
        return localerTalkingPeriod;
    }

    public static String getTalkingGroupId() {
        return talkingGroupId;
    }

    /**
     * Resolves a display name for the local user id through GCUserBaseInfoProvider.
     */
    public static String getLocalUserName() {
        return GCUserBaseInfoProvider.getInstance().loadUserName(getLocalUser());
    }

    public static void setDismissGroupId(String id) {
        dismissGroupId = id;
    }

    public static void setQuitGroupId(String id) {
        quiteGroupId = id;
    }

    public static String getDismissGroupId() {
        return dismissGroupId;
    }

    public static String getQuitGroupId() {
        return quiteGroupId;
    }

    public static void setTalkingGroupId(String id) {
        talkingGroupId = id;
    }

    public static void setMediaType(String type) {
        mdeiaType = type;
    }

    public static String getMediaType() {
        return mdeiaType;
    }

    public static GCApplication getApp() {
        return app;
    }

    public static GCApplication getInstance() {
        return sInstance;
    }

    /**
     * Returns null until initApp has created the config.
     */
    public static GoComIMConfig getGoComIMConfig() {
        return sInstance.mGoComIMConfig;
    }

    /**
     * Tears down the session in order: it resets flags and drafts, cancels pending bus events,
     * clears the stored password, stops the IM service, clears notifications, clears both
     * image-loader caches, stops push, and resets sync state.
     */
    public static void loginOut() {
        syncDataType = 0;
        isLogout = true;
        RecentChatManager.getInstance().clearDraftText();
        AndroidEventManager.getInstance().cancelAllEvent();
        sInstance.mGoComIMConfig.clearPwd();
        Intent intent = new Intent(sInstance, GCIMSystem.class);
        sInstance.stopService(intent);
        StatusBarManager.getInstance().clearStatusBar();
        ApplicationPresenter.mImageLoader.clearMemoryCache();
        ApplicationPresenter.mImageLoader.clearDiskCache();
        // A push-stop failure is caught so that clearSyncDataParameter still runs.
        try {
            PushManager.stopWork(GCApplication.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearSyncDataParameter();
    }

    /**
     * Returns the sync loop to its idle state. Because syncList is emptied and index is 0,
     * getSyncMessage pushes nothing until the list is filled again.
     */
    public static void clearSyncDataParameter() {
        index = 0;
        MaxProgress = 0;
        syncDataType = 0;
        serverRecentChatList.clear();
        syncList.clear();
        selectTime = 0;
        isShowSysnDataDialog = false;
    }

    /**
     * Every name passed to getSPValue ends with the local user id, so each account keeps its own
     * value. For user u1, the names are gesturePsw_encryptu1 and gesturePswu1, with an
     * empty-string default.
     */
    public static String getLockPwd() {
        String defaultValue = "gesturePsw" + GCApplication.getLocalUser();
        return (String) SharedPreferenceManager.getSPValue(
                "gesturePsw_encrypt" + GCApplication.getLocalUser(), defaultValue, "");
    }

    /**
     * getIsLocked and getIsBackGround read per-user flags, suffixed with the user id, and default
     * to false.
     */
    public static boolean getIsLocked() {
        return (Boolean) SharedPreferenceManager.getSPValue(null,
                "getislocked" + GCApplication.getLocalUser(), false);
    }

    public static boolean getIsBackGround() {
        return (Boolean) SharedPreferenceManager.getSPValue(null,
                "GET_ISBACKGROUND" + GCApplication.getLocalUser(), false);
    }

    /**
     * Reads the per-user value directly as a long, with 0 when it has never been stored.
     */
    public static Long getBackGroundTime() {
        return SharedPreferenceManager.getSharedPreferences(getInstance()).getLong(
                "GET_BACKGROUNDTIME" + GCApplication.getLocalUser(), 0);
    }

    /**
     * A null id, which is possible for system messages, never counts as the local user.
     */
    public static boolean isLocalUser(String userId) {
        if (userId == null) { // 系统消息可能不带id
            return false;
        }
        return userId.equals(sInstance.mGoComIMConfig.getUsername());
    }

    public static String getLocalUser() {
        return getGoComIMConfig().getUsername();
    }

    /**
     * runEvent executes synchronously and fills the passed IMStatus, so its login flag can be read
     * straight after the call.
     */
    public static boolean isIMConnectionSuccess() {
        IMStatus status = new IMStatus();
        AndroidEventManager.getInstance().runEvent(EventCode.IM_StatusQuery, status);
        return status.mIsLogined;
    }

    /**
     * Both queries return the success flag of a synchronously run event.
     */
    public static boolean isInAddressBooks(String chatType, String userId) {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_IsInAddressBooks,
                chatType, userId);
        return event.isSuccess();
    }

    public static boolean isMessageSending(String id) {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.IM_MessageIsSending, id);
        return event.isSuccess();
    }

    /**
     * Each upload URL builder runs GC_GetUploadURLPrefix and appends a fixed path. A prefix P
     * gives Pupcustompic.php here. If the event returns no prefix, string concatenation yields
     * text beginning with "null".
     */
    public static String getUploadPhotoUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upcustompic.php";
    }

    public static String getUploadEmotionUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upemoticon.php";
    }

    /**
     * Differs from getUploadPhotoUrl only in the suffix: there is no .php, which gives the
     * download directory.
     */
    public static String getPhotoUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upcustompic";
    }

    public static String getUploadMomentPhotoUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upblogpics.php";
    }

    public static String getMomentPhotoUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "blogpics";
    }

    /**
     * Uses the last IP recorded by MomentsManager instead of running the prefix event.
     */
    public static String getLastMomentPhotoUrl() {
        return MomentsManager.getInstance().getLastIp() + "blogpics";
    }

    public static String getUploadVoiceUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upaudio.php";
    }

    public static String getUploadVideoUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upvideo.php";
    }

    public static String getUploadVideoThumbUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upthumb.php";
    }

    public static String getUploadFileUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upofflinefile.php";
    }

    public static String getUploadGrpFileUrl() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0) + "upgroupfile.php";
    }

    // /////////上面是url/////////
    public static String getVideoThumbDownloadUrl(XMessage message) {
        if (!TextUtils.isEmpty(message.getUserId())) {
            if (message.getUserId().equals("channel")) {
                return message.getVideoThumb();
            }
        }
        AndroidEventManager.getInstance()
                .runEvent(EventCode.GC_GetUploadURLPrefix);
        // 自己发的消息
        if (message.getFromType() == 5) {
            return message.getVideoThumb();
        } else { // 来自别人的消息
            if((Boolean)SharedPreferenceManager.getSPValue(null, "iffromchannel",false)){
                return message.getVideoThumb();
            }else{
                return message.getVideoThumb();
            }
        }
    }

    /**
     * Returns the stored channel file URL, or an empty string when nothing is stored.
     */
    public static String getChannelVideoDownloadUrl() {
        String channelmsg_url = "";
        String channel_data = (String) SharedPreferenceManager.getSPValue("channelfileurl_encrypt", "channelfileurl", "");
        channelmsg_url = channel_data;
        return channelmsg_url;
    }

    /**
     * Returns the first return parameter of GC_GetAsURLPrefix unchanged, or null if there is none.
     */
    public static String getAsUrlPrefix() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetAsURLPrefix);
        return (String) event.getReturnParamAtIndex(0);
    }

    /**
     * 获取url
     */
    public static String getUrlPrefix() {
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GC_GetUploadURLPrefix);
        return (String) event.getReturnParamAtIndex(0);
    }

    /**
     * Runs the events this class registered as runner. Each branch starts GCIMSystem with a
     * different extra: login, reset, or sms plus mobile.
     */
    public void onEventRun(Event event) {
        int eventCode = event.getEventCode();
        if (eventCode == EventCode.GC_Login) {
            // Parameters are positional: user, password, key, and an Integer type at index 3. A
            // missing type fails when unboxed to int.
            String user = (String) event.getParamAtIndex(0);
            String pwd = (String) event.getParamAtIndex(1);
            String key = (String) event.getParamAtIndex(2);
            int type = (Integer) event.getParamAtIndex(3);
            // The config is updated on the calling thread before the post, so it already holds the
            // new credentials when the main-thread Runnable starts the service.
            mGoComIMConfig.set(user, pwd, key, type);
            // Posting to the main thread means the service is always started from there, whatever
            // thread runEvent was called on.
            getMainThreadHandler().post(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(GCApplication.this, GCIMSystem.class);
                    intent.putExtra("login", true);
                    AppUtils.startGCIMSystemService(getInstance(), intent);
                }
            });
        } else if (eventCode == EventCode.GC_GET_URL) {
            getMainThreadHandler().post(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(GCApplication.this, GCIMSystem.class);
                    intent.putExtra("reset", true);
                    AppUtils.startGCIMSystemService(getInstance(), intent);
                }
            });
        } else if (eventCode == EventCode.getLoginSmsCode) {
            // Declared final so the Runnable can capture it.
            final String mobile = (String) event.getParamAtIndex(0);
            getMainThreadHandler().post(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(GCApplication.this, GCIMSystem.class);
                    intent.putExtra("sms", true);
                    intent.putExtra("mobile", mobile);
                    AppUtils.startGCIMSystemService(getInstance(), intent);
                }
            });
        }
    }

    /**
     * Handles the end of every event this class listens to, dispatched on the event code. Most
     * branches act only when the event reports success.
     */
    public void onEventRunEnd(Event event) {
        int eventCode = event.getEventCode();
        if (eventCode == EventCode.GC_Login) {
            // userLogined initialises the per-user managers again only when the username has
            // changed since the last call.
            userLogined();

        } else if (eventCode == EventCode.IM_Login) {
            // 登录成功之后加载自己的名片
            if (event.isSuccess()) {
                AndroidEventManager.getInstance().pushEvent(EventCode.IM_LoadVCard, getLocalUser());
            }

        } else if (eventCode == EventCode.refreshDomain) {
            userLogined();
            // 登录成功之后加载自己的名片
            AndroidEventManager.getInstance().pushEvent(EventCode.IM_LoadVCard, getLocalUser());

        } else if (eventCode == EventCode.GC_GetKeyWords) {
            // The raw keyword string is saved first. setKeyWord then reads it back from
            // preferences and parses it.
            if (event.isSuccess()) {
                SharedPreferenceManager.putSPValue("keywords_encrypt", (String)event.getReturnParamAtIndex(0));
                setKeyWord();
            }
        } else if (eventCode == EventCode.IM_LoadVCard) {
            if (event.isSuccess()) {
                GoComVCard card = (GoComVCard) event.getReturnParamAtIndex(0);
                // The vCards of other users pass through this listener too, but only the local
                // user's card is kept.
                if (card.mId.equals(GCApplication.getLocalUser())) {
                    myVcard = card;
                }
            }
        } else if (eventCode == EventCode.GC_GetReciveMessageSetting) {
            // Builds the mute string global#users$groups%group2s with comma-separated ids and no
            // trailing commas. For example, global true, users [a, b], groups [g1] and no group2
            // ids give "true#a,b$g1%".
            if (event.isSuccess()) {
                Notify notify = (Notify) event.getReturnParamAtIndex(0);
                if (notify != null) {
                    ConfigManager.getInstance().setReceiveNewMessageNotify(notify.mGlobal);
                    StringBuilder builder = new StringBuilder();
                    builder.append(notify.mGlobal ? "true" : "false");
                    builder.append("#");
                    // user部分
                    for (int i = 0; i < notify.getUserids().size(); i++) {
                        if (i == notify.getUserids().size() - 1) {
                            builder.append(notify.getUserids().get(i));
                        } else {
                            builder.append(notify.getUserids().get(i) + ",");
                        }
                    }
                    builder.append("$");
                    // group部分
                    for (int i = 0; i < notify.getGroupids().size(); i++) {
                        if (i == notify.getGroupids().size() - 1) {
                            builder.append(notify.getGroupids().get(i));
                        } else {
                            builder.append(notify.getGroupids().get(i) + ",");
                        }

                    }
                    builder.append("%");
                    // group2部分
                    for (int i = 0; i < notify.getGroup2ids().size(); i++) {
                        if (i == notify.getGroup2ids().size() - 1) {
                            builder.append(notify.getGroup2ids().get(i));
                        } else {
                            builder.append(notify.getGroup2ids().get(i) + ",");
                        }

                    }
                    ConfigManager.getInstance().setDontReceiveNewMessageNotify(builder.toString());
                }
            }
        }


        else if(eventCode == EventCode.WEBRTC_VA_RECEIVE){
            String type = (String)event.getParamAtIndex(0);
            String vatype = (String)event.getParamAtIndex(1);
            String otheruserid = (String)event.getParamAtIndex(2);
            String otherusername = (String)event.getParamAtIndex(3);
            String localuserid = (String)event.getParamAtIndex(4);
            String sdp = (String)event.getParamAtIndex(5);
            String sdptype = (String)event.getParamAtIndex(6);
            String chatid = (String)event.getParamAtIndex(11);
            String tag = (String)event.getParamAtIndex(12);
            String videoSharePath = (String)event.getParamAtIndex(13);

            String mylocaluserid = getLocalUser();
            if(type.equals("request")){
                if(WebRTCView.mUniqueTalking || WebRTCView.isTelephoneStatus(this) || GCApplication.isLocalerTalkingPeriod() || otheruserid.equals(mylocaluserid)){
                    return;
                }
                if(!(AndPermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA))){
                    ToastManager.getInstance(this).show("视频或语音电话申请，有请开启麦克风和相机权限");
                    return;
                }
               // The dialog is anchored to current_activity, or to mainActivity when
               // current_activity is null.
               if(!AppUtils.canShowOverlays(this)){ // 没有获取到悬浮窗权限的处理
                   if(normalDialog!=null && normalDialog.isShowing()){
                       return;
                   }
                   CustomDialog.Builder builder = new CustomDialog.Builder(current_activity==null ? mainActivity : current_activity,1);
                   builder.setMessage("您有音视频通话，当前应用没有悬浮窗权限，是否去开启");
                   //设置你的操作事项
                   builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                           AndPermissionUtils.getAppDetailSettingIntent(current_activity == null ? mainActivity : current_activity);
                       }
                   });
                   builder.setNegativeButton("取消",
                           new android.content.DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.cancel();
                               }
                           });
                   // The dialog cannot be cancelled by touching outside or pressing back. Only its
                   // two buttons close it.
                   normalDialog = builder.create();
                   normalDialog.setCanceledOnTouchOutside(false);
                   normalDialog.setCancelable(false);
                   normalDialog.show();
                   return;
               }
                // When do-not-disturb access is missing, only the dialog is shown and the call
                // window is not started for this request.
                if(!AppUtils.getDoNotDisturb(this)){
                    // 没有获取到免打扰权限的处理
                    if(normalDialog!=null && normalDialog.isShowing()){
                            return;
                    }
                    CustomDialog.Builder builder = new CustomDialog.Builder(current_activity==null ? mainActivity : current_activity,1);
                    builder.setMessage("您有音视频通话，当前应用没有控制手机音量权限，是否去开启");
                    //设置你的操作事项
                    builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from
                            // the Application context, which has no task of its own.
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            // 从Application上下文启动需要新任务栈
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    normalDialog = builder.create();
                    normalDialog.setCanceledOnTouchOutside(false);
                    normalDialog.setCancelable(false);
                    normalDialog.show();
                }else{
                    // 如果拿到权限，则显示音视频通话界面
                    Intent floatintent = new Intent(this, WebRTCFloatingWindowService.class);

                    String localname = GCUserBaseInfoProvider.getInstance().loadUserName(getLocalUser());
                    floatintent.putExtra("localUserId",localuserid);
                    floatintent.putExtra("localUserName",localname);
                    floatintent.putExtra("otheruserid",otheruserid);
                    floatintent.putExtra("vatype",vatype);
                    floatintent.putExtra("type",type);
                    floatintent.putExtra("sdp",sdp);
                    floatintent.putExtra("sdptype",sdptype);
                    floatintent.putExtra("uuid",tag);
                    // From API 26 on, a service started from the background must be started with
                    // startForegroundService.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        startForegroundService(floatintent);
                    }else{
                        startService(floatintent);
                    }
                    // After the call window starts, mUniqueTalking is true, so further requests
                    // return at the first check for as long as it stays true.
                    WebRTCView.mUniqueTalking = true;
                    WebRTCView.tagVA = tag;
                    LogUtil.e("zck_video_va", ("type=====" + type) + "======tag====" + tag);
                    // 点亮屏幕并解除锁屏
                    powerAndWakeLockManageOpen();
                }
            }


        }
        else if(eventCode == EventCode.GET_ORG_TOOLS_URL){
            // When the URL contains %httptoken%, it is replaced by the live connection token, or
            // by the stored httptoken when the live one is empty. For example, a?t=%httptoken%
            // with token abc becomes a?t=abc.
            smartOrg = (String) event.getReturnParamAtIndex(0);
            if (smartOrg != null && smartOrg.contains("%httptoken%")) {
                String httpToken = GoComConnection.getHttpToken();
                if (TextUtils.isEmpty(httpToken)) {
                    httpToken = (String) SharedPreferenceManager.getSPValue("httptoken", "", "");
                }

                smartOrg = smartOrg.replace("%httptoken%", httpToken);
            }
        } else if (eventCode == EventCode.GET_ORG_READ_URL) {
            smartOrgRead = (String) event.getReturnParamAtIndex(0);
            if (smartOrgRead != null && smartOrgRead.contains("%httptoken%")) {

                String httpToken = GoComConnection.getHttpToken();
                if (TextUtils.isEmpty(httpToken)) {
                    httpToken = (String) SharedPreferenceManager.getSPValue("httptoken", "", "");
                }

                smartOrgRead = smartOrgRead.replace("%httptoken%", httpToken);
            }
        } else if (eventCode == EventCode.IM_SelfKickedDiscussion) { // 清空草稿
            String recentchat = (String) event.getParamAtIndex(0);
            RecentChat mChat = RecentChatManager.getInstance().getRecentChat(recentchat);
            if (mChat != null && !TextUtils.isEmpty(mChat.getDraftText())) {
                mChat.setDraftText("");
                AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteMessage, recentchat,
                        "draftid", null, "false");
                AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, mChat,
                        "draft");// Save
            }
        } else if (eventCode == EventCode.START_MEETING_SERVICE) {
            // 如果服务没有启动，就启动服务
            if(!AppUtils.isServiceRunning(getInstance(), MeetingWindowService.class.getName())&&!GoComMeeting.isMeetingCreated()){
                String VATitle = (String) event.getParamAtIndex(0);
                String VAUrl = (String) event.getParamAtIndex(1);
                Intent intententMeeting = new Intent(this, MeetingWindowService.class);
                intententMeeting.putExtra("title", VATitle);
                intententMeeting.putExtra("url",VAUrl);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    startForegroundService(intententMeeting);
                }else{
                    startService(intententMeeting);
                }

            }
        }
        else if(eventCode == EventCode.SyncRoamMessage){
            try {

                if(event.isSuccess()){
                    // Drops stale or repeated results. If the stored model has index 3, a result
                    // with index 3 or lower returns immediately.
                    if(syncModel != null){
                        SyncModel syncModelData = (SyncModel)event.getParamAtIndex(0);
                        if(syncModelData.getIndex() <= syncModel.getIndex()){
                            return;
                        }
                    }
                    syncModel = (SyncModel)event.getParamAtIndex(0);
                    boolean isSameSid = false;
                    index = syncModel.getIndex();
                    // A first return value of 1 makes the loop scan every later entry and advance
                    // index once per entry sharing this sid. For example, with sids [A, B, B, C],
                    // a result for index 1 (sid B) sets index to 2.
                    if(event.getReturnParamAtIndex(0) != null && (int)event.getReturnParamAtIndex(0) ==1){
                        for(int i = syncModel.getIndex()+1 ;i<syncList.size(); i++){
                            SyncModel syncModelList = syncList.get(i);
                            if(syncModel.getSid().equals(syncModelList.getSid())){
                                isSameSid = true;
                                index++;
                            }
                        }
                    }

                    if(isSameSid){
                        // In the same-sid case, the entry at the advanced index is pushed as long
                        // as it is still inside the list.
                        if(index < syncList.size()){
                            if(syncDataType == 1){
                                LogUtil.e("zck_sync_index",(index+""));
                                getSyncMessage();
                            }
                        }else{
                            // Completion path. The selected time and type 4 are persisted, and a
                            // "success" progress event is pushed after the error event.
                            syncDataType = 4;
                            SharedPreferencesUtils.getInstance().setSynchronousTime(selectTime);
                            SharedPreferencesUtils.getInstance().setSynchronousType(syncDataType);
                            String message = StringUitls.getSyncTipMessage(SharedPreferencesUtils.getInstance().getSynchronousTime());
                            ToastManager.getInstance(this).show(message);
                            SharedPreferencesUtils.getInstance().setSynchronousMessage(message);
                            AndroidEventManager.getInstance().pushEvent(EventCode.SyncRoamMessageError, syncDataType);
                            AndroidEventManager.getInstance().pushEvent(EventCode.RefreshSyncRoamMessageProgress,"success");
                        }
                    }else{
                        // Otherwise, the loop continues only if at least one entry remains after
                        // index. For example, with 4 entries and index 3, the sync completes
                        // instead.
                        if(index < syncList.size()-1){
                            if(syncDataType == 1){
                                index++;
                                LogUtil.e("zck_sync_index",(index+""));
                                getSyncMessage();
                            }
                        }else{
                            syncDataType = 4;
                            SharedPreferencesUtils.getInstance().setSynchronousTime(selectTime);
                            SharedPreferencesUtils.getInstance().setSynchronousType(syncDataType);
                            String message = StringUitls.getSyncTipMessage(SharedPreferencesUtils.getInstance().getSynchronousTime());
                            ToastManager.getInstance(this).show(message);
                            SharedPreferencesUtils.getInstance().setSynchronousMessage(message);
                            AndroidEventManager.getInstance().pushEvent(EventCode.SyncRoamMessageError, syncDataType);
                        }
                    }
                }else{
                    syncDataType = 3;
                    SharedPreferencesUtils.getInstance().setSynchronousType(syncDataType);
                    SharedPreferencesUtils.getInstance().setSynchronousMessage("聊天记录同步中断 请重试");
                    AndroidEventManager.getInstance().pushEvent(EventCode.SyncRoamMessageError, syncDataType);
                    ToastManager.getInstance(this).show("聊天记录同步中断 请重试");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (eventCode == EventCode.GC_GetWhitelist) {
            if (event.isSuccess()) {
                if (((ArrayList<User>)event.getReturnParamAtIndex(0)) == null) {
                    return;
                }
                whitelist = (ArrayList<User>)event.getReturnParamAtIndex(0);
            }
            }else if(eventCode == EventCode.get_supplier_url){
            supplierUrl = (String) event.getReturnParamAtIndex(0);
            if (supplierUrl != null && supplierUrl.contains("%httptoken%")) {
                String httpToken = GoComConnection.getHttpToken();
                if (TextUtils.isEmpty(httpToken)) {
                    httpToken = (String) SharedPreferenceManager.getSPValue("httptoken", "", "");
                }

                supplierUrl = supplierUrl.replace("%httptoken%", httpToken);
            }
        }
        else if(eventCode == EventCode.GET_READ_STATUS){
            // An empty or null result is stored as "false", so isReadStatusOpen reports it as
            // closed.
            String readStatus = (String)event.getReturnParamAtIndex(0);
            if(!TextUtils.isEmpty(readStatus)){
                SharedPreferencesUtils.getInstance().setReadStatus(readStatus);
            }else{
                SharedPreferencesUtils.getInstance().setReadStatus("false");
            }
        }
    }

   /**
    * Stamps the entry at index with its position, the list size and selectTime, then pushes it
    * asynchronously. This class listens for SyncRoamMessage, so the result comes back through
    * onEventRunEnd, which may call this method again. An index past the end pushes nothing.
    */
   public static void getSyncMessage(){
       if(index <= syncList.size()-1){
           SyncModel sync = syncList.get(index);
           sync.setIndex(index);
           sync.setMax(syncList.size());
           sync.setTime(selectTime);
           AndroidEventManager.getInstance().pushEvent(EventCode.SyncRoamMessage,sync);
       }
   }
    /**
     * 点亮屏幕并解除锁屏
     */
    public void powerAndWakeLockManageOpen(){

        // SCREEN_DIM_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when
        // acquired. acquire() with no timeout holds the lock until release is called.
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");

        //点亮屏幕
        wl.acquire();

        // The keyguard is disabled through a new KeyguardLock, whose handle is kept in kl.
        KeyguardManager km= (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("unLock");

        //解锁
        kl.disableKeyguard();
    }
    /**
     * Does nothing without a username. Database, file-path, recent-chat and moments managers are
     * initialised again only when the user differs from mLastLoginUser. For example, u1 then u1
     * initialises once, while a later u2 initialises again.
     */
    protected void userLogined() {
        String user = mGoComIMConfig.getUsername();
        if (user == null) {
            return;
        }
        if (!user.equals(mLastLoginUser)) {
            IMDatabaseManager.getInstance().initial(this, user, DATABASE_VERSION);
            IMFilePathManager.getInstance().initial(this, user);
            RecentChatManager.getInstance().initial();
            // 刷新好友圈
            MomentsManager.getInstance().initial("getUnRead");
            mLastLoginUser = user;
        }

        // The crash-report identifier is set on every call, even when the user is unchanged.
        if (mFabricAndCrashHandlerToggle) {
            Crashlytics.setUserIdentifier(user);
        }
    }

    /**
     * Parses the stored keyword string. For example, "3!~~~~!a,b" sets version "3" and keys [a,
     * b]. A string without the separator sets neither value, so keys stays null and each getKeys
     * call parses again.
     */
    private void setKeyWord() {
        String keyword = (String)SharedPreferenceManager.getSPValue("keywords_encrypt", "keywords", "");
        if (keyword != null) {
//      keyword 的格式为keyversion!~~~~!key1,key2,key3...
            String[] KeyArr = keyword.split("!~~~~!");
            if (KeyArr.length > 1) {
                setKeyVersion(KeyArr[0]);
            }
            if (KeyArr.length > 1) {
                String keys1 = KeyArr[1];
                String[] keyArr = keys1.split(",");
                // Arrays.asList returns a fixed-size list, so callers cannot add keywords to it.
                setKeys(Arrays.asList(keyArr));
            }
        }

    }

    /**
     * Loads keys lazily from preferences on first use. The result may still be null if nothing
     * parseable is stored.
     */
    public List<String> getKeys() {
        if (keys == null) { // keys为空的话就去共享偏好中读取
            setKeyWord();
        }
        return keys;
    }

    public String getKeyVersion() {
        if (keyVersion == null) {
            setKeyWord();
        }
        return keyVersion;
    }

    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    /**
     * Returns the stored rights string, or an empty string when none is stored.
     */
    public static String getRights() {
        String rights = (String) SharedPreferenceManager.getSPValue("rights_encrypt", "rights", "");
        return rights;
    }

    // 音视频通话

    public void setRtcEngine(String vendorKey){
        if(rtcEngine != null) {
            rtcEngine = null;
        }
        rtcEngine = RtcEngine.create(getApplicationContext(), vendorKey, messageHandler);
    }

    public RtcEngine getRtcEngine(){
        return rtcEngine;
    }

    /**
     * getVendorKey and getUsername read the user preference file and return an empty string when
     * the value is missing.
     */
    public String getVendorKey(){
        return user.getString("vendorKey", "");
    }

    public String getUsername() {
        return user.getString("username", "");
    }

    public void setIsInChannel(boolean flag){
        isInChannel = flag;
    }

    public boolean getIsInChannel(){
        return isInChannel;
    }

    public void setChannelTime(int num){
        channelTime = num;
    }

    public int getChannelTime(){
        return channelTime;
    }

    /**
     * The call-quality setters write to the settings file. Each getter falls back to its
     * EXTRA_*_DEFAULT constant.
     */
    public void setResolution(int resolution){
        settingsEditor.putInt("resolution",resolution);
        settingsEditor.apply();
    }

    public int getResolution() {
        return settings.getInt("resolution", EXTRA_RESOLUTION_DEFAULT);
    }

    public void setRate(int rate){
        settingsEditor.putInt("rate",rate);
        settingsEditor.apply();
    }

    public int getRate() {
        return settings.getInt("rate", EXTRA_RATE_DEFAULT);
    }

    public void setFrame(int frame){
        settingsEditor.putInt("frame",frame);
        settingsEditor.apply();
    }

    public int getFrame() {
        return settings.getInt("frame", EXTRA_FRAME_DEFAULT);
    }

    public void setVolume(int volume){
        settingsEditor.putInt("volume",volume);
        settingsEditor.apply();
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public int getVolume() {
        return settings.getInt("volume", EXTRA_VOLUME_DEFAULT);
    }

    public void setTape(boolean tape){
        settingsEditor.putBoolean("tape",tape);
        settingsEditor.apply();
    }

    public boolean getTape(){
        return settings.getBoolean("tape", false);
    }

    public void setPath(String path){
        settingsEditor.putString("path",path);
        settingsEditor.apply();
    }

    /**
     * The default is built from getExternalFilesDir(null) on every call, even when a path is
     * already stored.
     */
    public String getPath(){
        return settings.getString("path",this.getApplicationContext().getExternalFilesDir(null).toString());
    }

    public void setFloat(boolean floatWindow){

        settingsEditor.putBoolean("float",floatWindow);
        settingsEditor.apply();
    }

    /**
     * A floating window is enabled unless it has been switched off explicitly.
     */
    public boolean getFloat(){
        return settings.getBoolean("float",true);
    }

    /*
     * 判断当前的应用是否处于后台状态
     */
    public static boolean isBackground(){
        ActivityManager activityManager = (ActivityManager) getApp().getSystemService(GCApplication.getApp().ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals("com.garbenor.gocom")) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        || appProcess.importance == 130
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The id is stored under itself as the key, so the key set of getAllCallIds is the set of
     * saved call ids.
     */
    public void setCallId(String callId){
        callEditor.putString(callId,callId);
        callEditor.apply();
    }

    /**
     * The default is the argument itself, so the returned value equals callId whether or not it
     * was saved.
     */
    public String getCallId(String callId){
        return call.getString(callId,callId);
    }

    /**
     * The record file maps a call id to its date string. getRecordDate returns an empty string for
     * an unknown id.
     */
    public void setRecordDate(String callId,String date){
        recordEditor.putString(callId,date);
        recordEditor.apply();
    }

    public String getRecordDate(String callId){
        return record.getString(callId,"");
    }

    public Map<String,?> getAllCallIds(){
        return call.getAll();
    }

    public Map<String,?> getAllRecords(){
        return record.getAll();
    }

    //通话记录匹配
    public void initRecordsList(){

        for (String key : this.getAllCallIds().keySet()) {
          for(String key2 : this.getAllRecords().keySet()){
              if(key2.equals(key)){
                  recordsList.add(new Record(key, (String) this.getAllRecords().get(key2)));
              }
          }

        }
    }
    public List<Record> getRecordsList(){

        return recordsList;
    }

    /**
     * Forwards the Agora handler to messageHandler, the handler that setRtcEngine passes to the
     * engine.
     */
    public void setEngineHandlerActivity(BaseEngineHandlerAgora handlers){

        messageHandler.setAgora(handlers);
    }

    /*
       判断现在手机是啥品牌
     */
    private void cellphoneIdentityInit(){
        String mTybe =android.os.Build.BRAND;
        if(mTybe.contains("meizu")){
            brandOfPhone = 1011;
        }

    }
    /**
     * Reads the top activity of the first task from getRunningTasks(1) and keeps only the part
     * after the last dot. For example, ".activity.MainActivity" becomes "MainActivity". Returns
     * null when there is no task info.
     */
    public String getClassName(Activity mainActivity) {
        ActivityManager mAM = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = mAM.getRunningTasks(1);
        String ShortClassName = null;
        if (taskInfo != null && taskInfo.size() > 0) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            ShortClassName = componentInfo.getShortClassName();
            if (!TextUtils.isEmpty(ShortClassName) && ShortClassName.contains(".")) {
                ShortClassName = ShortClassName.substring(ShortClassName.lastIndexOf(".") + 1);
            }
        }
        return ShortClassName;
    }

    /**
     * Counts sqlite_master rows of type table named recentchat in the shared encrypted database.
     * It returns true for a count above 0, and false for a null database or any exception. The
     * cursor is closed in finally.
     */
    public static boolean isRecentChatTableExist() {
        boolean result = false;
        Cursor cursor = null;
        String TABLE_RECENTCHAT = "recentchat";
        try {
             String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='" + TABLE_RECENTCHAT + "' ";
             SQLiteDatabase mSqLiteDatabase = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
                if (mSqLiteDatabase == null) {
                    return result;
                }
           cursor = mSqLiteDatabase.rawQuery(sql, null);
                // Only the first row is read, because the loop breaks after one pass.
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                    break;
                }
         }catch(Exception e){
         e.printStackTrace();
        } finally {
         if (cursor != null) {
             cursor.close();
         }
        }
        return result;
    }


    //获取本地messagelastid
    public static String getLastMessageId(){
        Event result = AndroidEventManager.getInstance().runEvent(EventCode.Read_RecentChat_lastId);
        if(result.getReturnParamAtIndex(0) != null){
            return (String)result.getReturnParamAtIndex(0);
        }
        return "0";
    }

    //通过Sid获取本地消息
    public static GCMessage getMessageByServerId(String serverId,String userId){
        Event result = AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageBySid,serverId,userId);
        if(result.getReturnParamAtIndex(0) != null){
            return (GCMessage)result.getReturnParamAtIndex(0);
        }
        return null;
    }
    public static GCMessage getMessageByTg(String tag,String userId){
        Event result = AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageByTag,tag,userId);
        if(result.getReturnParamAtIndex(0) != null){
            return (GCMessage)result.getReturnParamAtIndex(0);
        }
        return null;
    }

    /**
     * Requires the event to return a Long. The value is also cached in the static lastSeqId.
     */
    public static long getRecentChatLastSeqId(){
        Event result = AndroidEventManager.getInstance().runEvent(EventCode.Read_RecentChat_lastSeqId);
        lastSeqId = (Long)result.getReturnParamAtIndex(0);
        return lastSeqId;
    }

    //通过一对一的聊天窗口获取
    public static long getRecentChatLastSeqIdBySid(String chatId){
        long seqId = 1;
        try{
            Event result = AndroidEventManager.getInstance().runEvent(EventCode.Read_RecentChat_lastSeqId, chatId);
            if ("0".equals(String.valueOf(result.getReturnParamAtIndex(0)))) {
                return 1;
            }
            seqId = (Long) result.getReturnParamAtIndex(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seqId;
    }

    //通过一对一的聊天窗口获取
    public static long getMessageLastSeqId(String userId,String chatType,int isgroup,String sid){
        try{
            Event result = AndroidEventManager.getInstance().runEvent(EventCode.Read_Message_lastSeqId,userId,chatType,isgroup,sid);
            if ("0".equals(String.valueOf(result.getReturnParamAtIndex(0)))) {
                return 1;
            }
            lastSeqId = (Long) result.getReturnParamAtIndex(0);
        } catch (Exception e) {
            e.printStackTrace();
            lastSeqId = 1;
        }
        return  lastSeqId;
    }

    public String getDeviceid() {
        return CommonUtils.getDeviceIMEI(this);
    }

    /**
     * Badge keys join the prefix, the local user id and the app id. For example, user u1 and app 7
     * give lite_app_badgeu17. A missing badge reads as 0.
     */
    public void saveLiteAppBadge(String appId, int badge) {
        SharedPreferenceManager.putSPValue("lite_app_badge" + getLocalUser() + appId,
                badge);
    }

    public int getLiteAppBadge(String appId) {
        return (Integer) SharedPreferenceManager.getSPValue(null, "lite_app_badge"
                    + getLocalUser() + appId, 0);
    }


    /**
     * Only the exact user type "1" counts as a supplier.
     */
    public static boolean isSupplier(){
        String userType = SharedPreferencesUtils.getInstance().getUserType();
        if(userType.equals("1")){
            return true;
        }
        return false;
    }

    /**
     * Only the exact string "true" counts as open. The GET_READ_STATUS listener stores "false" for
     * empty results.
     */
    public boolean isReadStatusOpen(){
        String readStatus = SharedPreferencesUtils.getInstance().getReadStatus();
        if(readStatus.equals("true")){
            return true;
        }
        return false;
    }


    /**
     * Requests camera and microphone together only when either one is missing. The result
     * callbacks take no action.
     */
    public void requestCameraAndAudioPermission(Context context){
        if(!(AndPermissionUtils.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))){
            AndPermissionUtils.requestPermission(context, new AndPermissionUtils.PermissiontListener() {

                @Override
                public void onSuccess() {

                }

                @Override
                public String onReject() {
                    return null;
                }

                @Override
                public void onFail() {


                }
            },Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        }
    }


    /**
     * Plain inner holder for the parameters of a login coming from another source, kept in
     * dhLogin.
     */
    public class OtherLogin {
        public String otherUserId;
        public String otherPwd;
        public String sourceType;
        public String operationId;
        public String dhGroupId;
        public String dhGroupName;

        public void setLoginParm(String otheruserid, String otherpwd, String operationid, String sourcetype, String dhgroupid, String dhgroupname){
            otherUserId = otheruserid;
            otherPwd = otherpwd;
            operationId = operationid;
            sourceType = sourcetype;
            dhGroupId = dhgroupid;
            dhGroupName = dhgroupname;
        }
        public void setLoginParmNull() {
            otherUserId = null;
            otherPwd = null;
            sourceType = null;
            dhGroupId = null;
            dhGroupName = null;
        }

    }
}
