/*
 * Initializes the meeting SDK once per process and keeps its global state in static fields, so
 * other code reads the context, configuration, managers and host urls from here. initSdk sets the
 * application context first and then runs the meeting, environment, configuration, phone, power,
 * headset and skin setup, because several of those steps read that context. Host urls start as
 * defaults, can be replaced by manifest meta-data, and are then chosen from a saved environment
 * index until setHostUrls or setUniformDomain fixes them explicitly. A changed master domain
 * triggers a request for the other interface domains, whose answer overwrites the remaining urls.
 * Activity start and stop callbacks keep a running count and post a foreground or background event
 * when the count moves between zero and one.
 */
package com.cydelix;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.config.QsDefaultConfiguration;
import com.cydelix.db.DatabaseManager;
import com.cydelix.http.biz.resp.GetInterfaceDomainResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.http.resp.bean.LoginResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.SkinConfig;
import com.cydelix.reference.skin.manager.attr.AppBarAttr;
import com.cydelix.reference.skin.manager.attr.CheckBoxAttr;
import com.cydelix.reference.skin.manager.attr.ProgressBarAttr;
import com.cydelix.reference.skin.manager.attr.SwitchViewAttr;
import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.SDKConfig;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.bean.CmdlineBean;
import com.cydelix.tangmeeting.bean.EnvBean;
import com.cydelix.tangmeeting.bean.HostUrls;
import com.cydelix.tangmeeting.chat.emoji.EmojiManager;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.rxbus.event.BackstageEvent;
import com.cydelix.tangmeeting.share.ShareManger;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.util.CLogCatConfig;
import com.cydelix.tangmeeting.util.CrashHandler;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.tang.gnettangsdk.GNetTangSDKWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Application entry point: initializes the meeting SDK and holds the global state
 * (context, host urls, environments, managers and caches).
 */
public class TangSdkApp extends MultiDexApplication {

    private final static String TAG = "TangSdkApp";
    /**
     * Environment identifiers; ONLINE matches index 0, which isOnlineServer treats as the online
     * environment.
     */
    public static final int ONLINE = 0;
    public static final int BETA = 1;
    public static final int OFFLINE = 3;
    /**
     * Number of activities started but not yet stopped, changed only by the lifecycle callbacks
     * registered in registerActivityLifeCycle.
     */
    public static int count = 0;
    private static Context mAppContext;
    private static CmdlineBean mCmdLine;
    private static List<EnvBean> envBeanList;
    /**
     * Once true, getUniformHostUrl and getMeetserviceHostUrl return the configured urls directly
     * and ignore the saved environment index.
     */
    private static boolean hasSetHostUrl = false;

    /**
     * 电话状态监听（接电话，拔电话，电话状态改变）
     */
    private static PhoneStateListener phoneStateListener;
    /**
     * 电源提醒系统服务的引用
     */
    private static PowerManager powerManager;
    /**
     * Screen-dim wake lock created in initPowerManager and toggled by enableKeepScreenOn, which
     * both need initSdk to have run first.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * 电话管理器。主要用来获取电话状态
     */
    private static TelephonyManager telephonyManager;
    /**
     * Created in initConfiguration during initSdk; read by getQsConfig and
     * setQQWechatInviteEnabled.
     */
    private static QsDefaultConfiguration qsConfig;
    /**
     * 数据库管理类
     */
    private static DatabaseManager dbManager;
    /**
     * 分享管理类
     */
    private static ShareManger mShareManger;
    /**
     * Custom log export path; when empty, getLogPath builds a default under the external root
     * directory.
     */
    private static String logPath;
    private static LoginResp mLoginData;
    /**
     * 共享参数缓存，以键值对形式保存
     */
    private static ContentValues paramCache = new ContentValues();
    /**
     * Started in initMeeting and stopped in onTerminate.
     */
    private static SdkBroadcastPreProcess mSdkPreProcess = new SdkBroadcastPreProcess();
    public static Map<String, Long> timeMap;

    /**
     * Null until initSdk has run initEnvBeanList.
     */
    public static List<EnvBean> getEnvBeanList() {
        return envBeanList;
    }

    public static boolean isOnlineServer() {
        // Reads the saved environment index; a missing value defaults to 0, so a fresh install
        // counts as online.
        int index = (int) SharedUtils.get(getAppContext(), "envs", 0);
        return index == 0;
    }

    public static String getUniformHostUrl() {
        if (hasSetHostUrl) {
            return customConfigUniformHostUrl;
        }

        // The saved index picks an entry from envBeanList; an index past the end, for example 25
        // with the 20 entries built in initEnvBeanList, falls back to the configured uniform url.
        int index = (int) SharedUtils.get(mAppContext, "envs", 0);
        String tempCustomConfigUniformHostUrl = customConfigUniformHostUrl;
        if (index < envBeanList.size()) {
            tempCustomConfigUniformHostUrl = envBeanList.get(index).url;
        }
        return tempCustomConfigUniformHostUrl;
    }

    public static String getMeetserviceHostUrl() {
        if (hasSetHostUrl) {
            return customConfigMeetServiceHostUrl;
        }

        // Same index lookup as getUniformHostUrl, but returns the entry's meet-service url; index
        // 0 gives the entry built from the configured values at init time.
        int index = (int) SharedUtils.get(mAppContext, "envs", 0);
        String tempCustomConfigMeetServiceHostUrl = customConfigMeetServiceHostUrl;
        if (index < envBeanList.size()) {
            tempCustomConfigMeetServiceHostUrl = envBeanList.get(index).meetServiceUrl;

        }
        return tempCustomConfigMeetServiceHostUrl;
    }

    public static String getCydelixHostUrl() {
        return customConfigCydelixHostUrl;
    }

    public static String getMeetnowHostUrl() {
        return customConfigMeetnowHostUrl;
    }

    public static String getStatisticHostUrl() {
        return customConfigStatisticHostUrl;
    }


    /**
     * Default host urls; manifest meta-data in initEnvBeanList and later calls to setHostUrls can
     * replace each one separately.
     */
    private static String customConfigMeetServiceHostUrl = "https://uniform.meetingcloud.example";
    private static String customConfigMeetnowHostUrl = "https://meetnow.meetingcloud.example";
    private static String customConfigCydelixHostUrl = "https://www.meetingcloud.example";
    private static String customConfigStatisticHostUrl = "https://statis.meetingcloud.example";
    private static String customConfigUniformHostUrl = "https://uniform.meetingcloud.example";
    /**
     * Holds the most recent non-empty array passed to setUniformDomain.
     */
    private static String[] masterDomianHostUrl = new String[]{"https://uniform.meetingcloud.example"};
    /**
     * Set by setUniformDomain when the master domain differs from the current uniform url, and
     * cleared only when getInterfaceDomain receives a non-null response.
     */
    private static boolean needGetInterfaceDomain = false;
    /*
     * 初始化环境列表
     * */

    private static void initEnvBeanList(Context context) {
        try {
            // GET_META_DATA is needed here, because without that flag the returned ApplicationInfo
            // carries no meta-data.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An empty Bundle lets the getString calls below return null instead of failing when
            // the manifest declares no meta-data.
            if (ai.metaData == null) {
                ai.metaData = new Bundle();
            }

            // Each key overrides its url only when present and non-empty, so a missing key keeps
            // the built-in default.
            String uniformHostUrl = ai.metaData.getString("gnet.uniformHostUrl");
            if (!TextUtils.isEmpty(uniformHostUrl)) {
                customConfigUniformHostUrl = uniformHostUrl;
            }

            String meetServiceHostUrl = ai.metaData.getString("gnet.meetserviceHostUrl");
            if (!TextUtils.isEmpty(meetServiceHostUrl)) {
                customConfigMeetServiceHostUrl = meetServiceHostUrl;
            }

            String cydelixHostUrl = ai.metaData.getString("gnet.cydelixHostUrl");
            if (!TextUtils.isEmpty(cydelixHostUrl)) {
                customConfigCydelixHostUrl = cydelixHostUrl;
            }

            String meetnowHostUrl = ai.metaData.getString("gnet.meetnowHostUrl");
            if (!TextUtils.isEmpty(meetnowHostUrl)) {
                customConfigMeetnowHostUrl = meetnowHostUrl;
            }


            String statisHostUrl = ai.metaData.getString("gnet.statisHostUrl");
            if (!TextUtils.isEmpty(statisHostUrl)) {
                customConfigStatisticHostUrl = statisHostUrl;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the defaults stay in place and the environment list
            // below is still built.
            Log.e(TAG, e.getMessage());
        }

        // The list is rebuilt on each call, and its position order is what the saved "envs" index
        // refers to.
        envBeanList = new ArrayList<>();
        // This first entry is built after the meta-data overrides, so index 0 carries the manifest
        // or default uniform and meet-service urls as they stood at init time.
        envBeanList.add(new EnvBean("", "线上", customConfigUniformHostUrl, customConfigMeetServiceHostUrl));
        envBeanList.add(new EnvBean("uniformmb", "Beta", "https://uniformmb.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("uniformq", "线下D单套部署", "https://uniformq.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("uniformm", "线下多套部署", "https://uniformm.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("uniformdev", "整合版开发环境", "https://uniformdev.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("uniformlab", "MAX39环境", "https://uniformlab.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("uniformc", "线下C单套部署", "https://uniformc.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("uniformsz", "uniformsz", "https://uniformsz.meetingcloud.example", "https://meetservicem.meetingcloud.example"));

        envBeanList.add(new EnvBean("8", "服务化西安01", "https://fwhxian01-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("9", "服务化西安02", "https://fwhxian-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("10", "服务化北京01", "https://fwhbj-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("11", "服务化苏州研发", "https://fwhsuzyafa-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("12", "去组播苏州easy", "https://easy-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("13", "去组播苏州fox", "https://fox-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("14", "去组播北京371", "https://bj371-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("15", "新录制西安", "https://xiannew-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("16", "新录制北京", "https://bjrec-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("17", "新录制灾备", "https://bakrec-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));

        envBeanList.add(new EnvBean("tangtest-aws-uniform", "平台-aws环境", "https://tangtest-aws-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));
        envBeanList.add(new EnvBean("tangyun-uniform", "tangyun环境", "https://tangyun-uniform.meetingcloud.example", "https://meetservicem.meetingcloud.example"));

    }


    /**
     * call when master domain back
     */
    public static void setUniformDomain(String[] masterHostUrls) {
        Log.i(TAG, "setDomain");

        // A null or empty array leaves every url and flag unchanged.
        if (masterHostUrls == null || masterHostUrls.length <= 0) {
            return;
        }
        Log.i(TAG, "setDomain masterHostUrls:" + StringUtils.join(masterHostUrls, ","));
        masterDomianHostUrl = masterHostUrls;
        // Only the first master url becomes the uniform host; the whole array is still stored
        // above.
        String uniformHostUrl = masterHostUrls[0];
        // This comparison runs before setHostUrls replaces the configured uniform url, so the
        // interface domains are fetched only when the master domain differs from the url already
        // in use.
        if (!TextUtils.equals(customConfigUniformHostUrl, uniformHostUrl)) {
            needGetInterfaceDomain = true;
        }

        // The other four slots are null, and setHostUrls skips empty values, so only the uniform
        // url changes; hasSetHostUrl still becomes true.
        HostUrls hostUrls = new HostUrls(uniformHostUrl, null, null, null, null);
        TangSdkApp.setHostUrls(hostUrls);

        // Does nothing unless the comparison above set the flag, or an earlier request failed and
        // left it set.
        getInterfaceDomain();
    }

    public static void getInterfaceDomain() {
        // Returns at once when no master-domain change is pending, so repeated calls do not send
        // repeated requests.
        if (!needGetInterfaceDomain) {
            return;
        }

        HttpMethods.getInstance().getInterfaceDomain(new BaseSubscriber<GetInterfaceDomainResp>() {
            @Override
            public void onSuccess(GetInterfaceDomainResp resp) {
                if (resp != null) {
                    // The flag is cleared only here; a failure or a null response leaves it set,
                    // so a later call sends the request again.
                    needGetInterfaceDomain = false;

                    String meetserviceUrl = null;
                    // Each domain takes the first array element; a null or empty array leaves the
                    // value null, which setHostUrls skips, so that url keeps its previous value.
                    if (resp.getMeetserviceDomain() != null && resp.getMeetserviceDomain().length > 0) {
                        meetserviceUrl = resp.getMeetserviceDomain()[0];
                    }

                    String cydelixUrl = null;
                    if (resp.getOfficialWebSiteDomain() != null && resp.getOfficialWebSiteDomain().length > 0) {
                        cydelixUrl = resp.getOfficialWebSiteDomain()[0];
                    }

                    String meetnowUrl = null;
                    if (resp.getMeetnowDomain() != null && resp.getMeetnowDomain().length > 0) {
                        meetnowUrl = resp.getMeetnowDomain()[0];
                    }

                    String statisUrl = null;
                    if (resp.getStatisDomain() != null && resp.getStatisDomain().length > 0) {
                        statisUrl = resp.getStatisDomain()[0];
                    }

                    // Uniform is passed as null, so the master domain set by setUniformDomain is
                    // kept.
                    HostUrls hostUrls = new HostUrls(null, meetserviceUrl, cydelixUrl, meetnowUrl, statisUrl);
                    TangSdkApp.setHostUrls(hostUrls);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg, Object subData) {
            }
        });
    }

    public static void setHostUrls(HostUrls hostUrls) {
        // A null argument is ignored completely and does not set hasSetHostUrl.
        if (hostUrls != null) {
            String uniformHostUrl = hostUrls.getUniformHostUrl();
            String meetServiceHostUrl = hostUrls.getMeetServiceHostUrl();
            String cydelixHostUrl = hostUrls.getQsHostUrl();
            String meetnowHostUrl = hostUrls.getMeetnowHostUrl();
            String statisticHostUrl = hostUrls.getStatisticHostUrl();
            // Each url is replaced only when non-empty. For example, HostUrls(u, null, null, null,
            // null) changes only the uniform url, yet it also switches the meet-service getter
            // from the environment list to the stored value.
            if (!TextUtils.isEmpty(uniformHostUrl)) {
                customConfigUniformHostUrl = uniformHostUrl;
            }
            if (!TextUtils.isEmpty(meetServiceHostUrl)) {
                customConfigMeetServiceHostUrl = meetServiceHostUrl;
            }
            if (!TextUtils.isEmpty(cydelixHostUrl)) {
                customConfigCydelixHostUrl = cydelixHostUrl;
            }
            if (!TextUtils.isEmpty(meetnowHostUrl)) {
                customConfigMeetnowHostUrl = meetnowHostUrl;
            }
            if (!TextUtils.isEmpty(statisticHostUrl)) {
                customConfigStatisticHostUrl = statisticHostUrl;
            }

            // From here on the environment index no longer affects the uniform and meet-service
            // getters.
            hasSetHostUrl = true;
        }
    }

    public static void initSdk(Context context){
        // The null check on mAppContext makes this run once per process; later calls, including
        // the one from onCreate after an earlier call, do nothing.
        if (context != null && mAppContext == null) {
            mCmdLine = new CmdlineBean();
            // Must be set before the steps below, because initPhoneStateListener, initPowerManager
            // and the lazy getters read mAppContext.
            mAppContext = context;
            initMeeting(context);
            initEnvBeanList(context);
            initConfiguration();
            initPhoneStateListener();
            initPowerManager();
            mHeadsetManager = new HeadsetManager(context);
            // The default true is written only when no value exists, so a value the user saved
            // earlier is kept.
            if (!SharedUtils.contains(context, "showNetworkTip")) {
                SharedUtils.put(context, "showNetworkTip", true);
            }

            initSkin(context);

            // Lifecycle callbacks can only be registered on an Application; any other context type
            // skips foreground and background tracking.
            if (context instanceof Application) {
                registerActivityLifeCycle((Application) context);
            }
        }
    }


    private static void registerActivityLifeCycle(final Application application) {
        // The null check keeps the callbacks from being registered twice, since both initSdk and
        // onCreate call this.
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Example: A starts (0 to 1, posts foreground), B starts (2), A stops (1), B
                    // stops (0, posts background). Switching between activities of the app moves
                    // the count only between 1 and 2 and posts nothing.
                    if (count == 0) {
                        LogUtil.i(TAG, "切到前台--->" + activity.getLocalClassName());
                        EventBus.getDefault().post(new BackstageEvent(false));
                    }
                    count++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    count--;

                    if (count == 0) {
                        LogUtil.i(TAG, "切到后台--->" + activity.getLocalClassName());
                        EventBus.getDefault().post(new BackstageEvent(true));
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        // When initSdk already ran from another caller, this call is skipped, so the network-tip
        // default and lifecycle registration below are repeated here to make sure they happen;
        // both are guarded and add nothing when already done.
        initSdk(this);

        if (!SharedUtils.contains(this, "showNetworkTip")) {
            SharedUtils.put(this, "showNetworkTip", true);
        }

        registerActivityLifeCycle(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes stored there can be loaded
        // during initialization.
        MultiDex.install(TangSdkApp.this);
    }

    /**
     * 整体初始化会议环境
     */
    private static void initMeeting(Context context) {
        LogUtil.i(TAG, "LogPath--->" + getLogPath());
        // The log path is read once here; a later setLogPath does not reach this init call.
        MainBusiness.getInstance().init(context, getLogPath());
        EmojiManager.getInstance().loadEmojiPackage(context);
        mSdkPreProcess.start();
        HttpErrorCode.init(context);
        // The crash handler is installed only when the SDK configuration enables it.
        if (TangInterface.config().enableCrashHandler()) {
            LogUtil.i(TAG, "init crash handler");
            CrashHandler.getInstance().init(context);
        }
        TangSdkApp.printVersionInfo();
    }

    public static void printVersionInfo() {
        // Builds a single log line with the device maker, model, API level, native platform
        // version, app version, package name and SDK version.
        StringBuffer sb = new StringBuffer("").append("---> android.os.Build.MANUFACTURER :").append(android.os.Build.MANUFACTURER).append(", model:").append(android.os.Build.MODEL)
                .append(", sdk:").append(android.os.Build.VERSION.SDK_INT).append(",platform sdk version: ")
                .append(GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion());
        LogUtil.i(TAG, sb.append(",app version:").append(SystemUtils.getAppVersion()).append(",appId:").append(SystemUtils.getAppPackname()).append(",tangsdk version:").append(SDKConfig.SDK_VERSION).toString());
    }


    /**
     * 初始化电源服务
     */
    private static void initPowerManager() {
        powerManager = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock keeps the screen on, possibly dimmed, while it is held.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Gnet:gent");
    }

    public static void enableKeepScreenOn(boolean shouldKeepScreenOn) {
        if (shouldKeepScreenOn) {
            // Checking isHeld keeps calls balanced: wake locks are reference-counted by default,
            // so two acquires would otherwise need two releases before the screen could turn off.
            if (!wakeLock.isHeld()) {
                LogUtil.i(TAG, "--> keep screen on");
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                LogUtil.i(TAG, "--> cancel keep screen on");
                wakeLock.release();
            }
        }
    }

    /**
     * 初始化电话状态监听服务
     */
    private static void initPhoneStateListener() {
        telephonyManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new QsPhoneStateListener();
        // Subscribes to call-state and data-connection changes; QsPhoneStateListener forwards each
        // change as a broadcast.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    /**
     * 初始化所有配置参数
     */
    private static void initConfiguration() {
        qsConfig = new QsDefaultConfiguration();
    }

    public static QsDefaultConfiguration getQsConfig() {
        return qsConfig;
    }


    @Override
    public void onTerminate() {
        // Stops the pre-processor started in initMeeting.
        mSdkPreProcess.stop();
        super.onTerminate();
    }

    /**
     * @return appContext
     */
    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the application,
     * which is the main thread.
     */
    private Handler handler = new Handler();

    public Handler getHandler() {
        return handler;
    }

    //------------------------------------- 清理缓存部分 start -----------------------------------

    @Override
    public void onTrimMemory(int level) {
        LogUtil.i(TAG, "onTrimMemory-> level =" + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        // Besides logging, the only memory work is the GC request in clearCache.
        LogUtil.i(TAG, "onLowMemory-> will clear memory cache...");

        clearCache();

        super.onLowMemory();
    }

    /**
     * 获取全局参数，参数保存在内存中，数据处理优先级高主流程时使用，方便从内存中取回
     */
    public static ContentValues getGlobalParams() {
        // The field initializer creates the cache, so this double-checked branch applies only if
        // the field has become null; the second check stops two threads from each creating a new
        // instance.
        if (paramCache == null) {
            synchronized (mAppContext) {
                if (paramCache == null) {
                    LogUtil.i(TAG, "getGlobalParams->param cache is null, will create a new one");

                    paramCache = new ContentValues();
                }
            }
        }
        return paramCache;
    }

    /**
     * 清理缓存：内存缓存
     */
    public void clearCache() {
        // Only logs and asks the runtime to collect garbage; no cache object is cleared.
        LogUtil.i(TAG, "clearCache->");

        System.gc();
    }

    /**
     * 清理用户使用过程中的缓存，包括但不限于以下数据：
     * <ul>
     * <li>application缓存中的数据</li>
     * <li>
     * 数据缓存，存储在文件中的数据
     * </li>
     * <li>
     * 内存中的缓存数据
     * </li>
     * </ul>
     */
    public void clearUserCache() {
        Log.i(TAG, "clearUserCache");
        // The elapsed time covers clearDataCache and the key removals, and is logged in
        // milliseconds.
        long nowTime = System.currentTimeMillis();

        // 清理原数据缓存
        clearDataCache();

        if (paramCache != null) {
            // 注意，如果此处已进行了相应的缓存，需要在此进行注册处理,清理用户相关参数
            paramCache.remove("global_user_dbname");
            // Only these four user keys are removed; other global parameters stay in the cache.
            paramCache.remove("global_user_key");
            paramCache.remove("global_user_prefname");
            paramCache.remove("global_user_logintime");
        }

        long useTime = System.currentTimeMillis() - nowTime;

        LogUtil.i(TAG, "clearUserCache->use time: %dms", useTime);
    }

    @Override
    protected void finalize() throws Throwable {
        LogUtil.i(TAG, "finalize");

        // Clears the user cache when the application object is finalized.
        clearUserCache();

        super.finalize();
    }

    /**
     * 清理数据缓存数据，注意，子类可自行扩展
     */
    public void clearDataCache() {

    }

    //----------------------------------- 清理缓存部分 end -----------------------------------

    /**
     * 创建本地数据库管理类
     */
    public static DatabaseManager getDbManager() {
        // Created on first use with the application context, so initSdk must have run first; later
        // calls return the same instance.
        if (dbManager == null) {
            dbManager = new DatabaseManager(mAppContext);
        }
        return dbManager;
    }

    /**
     * 获取分享管理类
     */
    public static ShareManger getShareManger() {
        // Created lazily like the database manager and depends on mAppContext in the same way.
        if (mShareManger == null) {
            mShareManger = new ShareManger(mAppContext);
        }
        return mShareManger;
    }

    public static CmdlineBean getmCmdLine() {
        return mCmdLine;
    }

    static class QsPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The call-state broadcast is limited to this app's own package and carries the state
            // and the incoming number as extras.
            Intent intent = new Intent("phoneState");
            intent.setPackage(mAppContext.getPackageName());
            intent.putExtra("phoneState", state);
            intent.putExtra("phoneNum", incomingNumber);
            mAppContext.sendBroadcast(intent);
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            // The data state is sent as the "dataState" extra under the "dataStateChange" action.
            Intent intent = new Intent("dataStateChange");
            intent.putExtra("dataState", state);
            mAppContext.sendBroadcast(intent);
        }
    }

    public static boolean isShowNetworkTip() {
        // Returns false when the key is missing, but initSdk writes true whenever the key is
        // absent.
        return (boolean) SharedUtils.get(getAppContext(), "showNetworkTip", false);
    }

    private static void initSkin(Context context) {
        // The skin manager must be initialized before the attribute handlers are registered and
        // before the default-skin check.
        SkinManager.getInstance().init(context);
        // Maps custom view attribute names to the handlers that re-apply them when the skin
        // changes.
        SkinConfig.addSupportAttr("gnet_stateOnColor", new SwitchViewAttr());
        SkinConfig.addSupportAttr("gnet_rightTextColor", new AppBarAttr());
        SkinConfig.addSupportAttr("indeterminateDrawable", new ProgressBarAttr());
        SkinConfig.addSupportAttr("button", new CheckBoxAttr());

        // When the default skin is selected, restoring the default theme discards any applied
        // skin.
        if (SkinConfig.isDefaultSkin(context)) {
            //如果使用默认主题则restoreDefaultTheme，切肤失效
            SkinManager.getInstance().restoreDefaultTheme();
        }
    }

    public void setQQWechatInviteEnabled(boolean qqInviteEnabled, boolean wechatInviteEnabled) {
        // Needs initSdk to have created qsConfig.
        qsConfig.setQQWechatInviteEnabled(qqInviteEnabled, wechatInviteEnabled);
    }

    private static ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * 获取headsetManager
     *
     * @return the single headsetManager object
     */
    public static HeadsetManager getHeadsetManager() {
        return mHeadsetManager;
    }

    private static HeadsetManager mHeadsetManager;

    /**
     * @return the log export file path
     */
    public static String getLogPath() {
        // An unset or empty path falls back to the "log" directory under the external root
        // directory.
        if (TextUtils.isEmpty(logPath))
            return  CLogCatConfig.getExternalRootDir() + "log";

        return logPath;
    }

    /**
     * To configure the log file export path.
     *
     * @param path saving log file path
     */
    public static void setLogPath(Context context, String path) {
        LogUtil.i(TAG, "setLogPath: " + path);
        logPath = path;

        // Passes the new path to the conference context along with the caller's context.
        ConferenceContext.getInstance().setLogPath(context, path);
    }

    public static boolean isDebugMode() {
        // Returns a fixed true; nothing in this class changes it.
        return true;
    }

}
