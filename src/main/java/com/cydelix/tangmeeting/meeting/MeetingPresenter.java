/*
 * Runs the in-meeting screen. It takes the callbacks that MainBusiness delivers for joining,
 * sessions, users, audio, video, desktop, documents, chat and custom data, and turns them into
 * calls on the meeting view, the user-list presenter and a video view manager. meetingStatus (set
 * through setMeetingStatus, which also passes it to the view manager) decides whether UI work runs
 * now, is queued in fields such as videoIds and sessionErrors, or is skipped. SyncService's sync,
 * monitor and host-control state chooses between the local video rules and the synced sender list.
 * saveMediaContent swaps the view and view manager for replacement objects while minimized, and
 * parks alerts, events and video ids in fields for restoreMediaContent to replay.
 */
package com.cydelix.tangmeeting.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbAudioProperty;
import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.bean.WaterMarkParam;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.req.ClusterStatusReq;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.biz.resp.AttendeeSignResp;
import com.cydelix.http.biz.resp.ClusterStatusResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.SDKConfig;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.components.QsAlert;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.dialog.RollCallDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.market.MarketInfo;
import com.cydelix.tangmeeting.market.MarketService;
import com.cydelix.tangmeeting.meeting.audio.AudioService;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.config.MeetingConfig;
import com.cydelix.tangmeeting.meeting.config.MeetingConfigManager;
import com.cydelix.tangmeeting.meeting.config.MeetingConfigObserver;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.list.UserListViewReplacement;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.record.RecordManager;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.sensor.ProximitySensor;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncCallback;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.meeting.video.ViewManager;
import com.cydelix.tangmeeting.meeting.video.ViewManagerReplacement;
import com.cydelix.tangmeeting.rxbus.event.BigConfEvent;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.MeetingStatusEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRemovedEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRoleEvent;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.survey.SurveyService;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.AndroidVersion;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.SessionError;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The presenter is also the headset and proximity listener. Both are registered in the constructor
 * and released in stop, and both only switch the loudspeaker when the local audio is VoIP.
 */
public class MeetingPresenter extends MeetingBasePresenter implements MeetingContract.Presenter,
        HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {

    private static final String TAG = "MeetingPresenter";
    /**
     * Phone contacts to dial into the meeting. multiCall dials them when the audio session is
     * created; a null list dials nothing.
     */
    private List<BeanCollection> mContacts = null;
    private MeetingContract.View mMeetingView;
    private UserListPresenter mUserListPresenter;
    /**
     * Together with isUserDataReady this gates onCbSessionCreated. An audio or video session
     * created before both flags are true gets no handling there. Both flags are cleared when the
     * network drops.
     */
    private boolean isConfDataReady = false;
    /**
     * Stays false until the first chgUserDataReady after joining, or after a successful reconnect
     * (onCbConfReconnected clears it), so that event takes the first-time branch. While it is
     * false, onCbUserAdded drops users and onCbVideoInstanceAdded queues ids in videoIds.
     */
    private boolean isUserDataReady = false;
    private Gson gson = new Gson();
    /**
     * Value 2 also makes onCbSessionErrorHandle and the network-disconnect branch of onCbConfLeft
     * ignore their input, because leaving is already under way.
     */
    private int meetingStatus = -1; // 0: initLoading , 1:meeting ,2:left 3: end 4: disconnect
    /**
     * Set when the main speaker's video is closed by stopViewVideo, or when the user refuses
     * mobile data for it. While true, onCbVideoInstanceAdded does not open the main speaker's
     * video automatically. It is cleared whenever a user becomes main speaker.
     */
    private boolean isHandled = false;
    private IViewManager viewManager;
    /**
     * Ids whose video was requested while the mobile-data dialog was already showing. On the
     * positive button the first one that is still sharing is shown; both buttons clear the list.
     */
    private List<Long> tempVideoIds = new ArrayList<>();
    /**
     * Video user ids that arrived before user data was ready or while meetingStatus was not 1.
     * They are replayed through onCbVideoInstanceAdded on first user-data ready and in
     * onAudioAnimClosed. shareMyVideo also adds the own id here when the own list entry is
     * missing.
     */
    private List<Long> videoIds = new ArrayList<>();
    /**
     * Two slots holding the users whose video was showing when the network dropped, filled from
     * the view manager in onCbConfLeft. After reconnect each slot is reopened once and reset to
     * -1, which marks an empty slot.
     */
    private long[] videoUserIds = new long[]{-1, -1};
    /**
     * Ids stopped by saveMediaContent when minimizing. restoreMediaContent reopens them and resets
     * the pair to -1; checkMeetingStatus copies them into videoUserIds if the network dropped
     * meanwhile.
     */
    private long[] restoreVideos = new long[]{-1, -1};
    /**
     * Four-slot video list around a desktop share. It is saved at minimize, handed to the
     * replacement, and put back on restore.
     */
    private long[] desktopVideoList = {-1, -1, -1, -1};
    private int audioType; // 1:voip, 2:pstn, 0:nothing
    private boolean isReconnected = false;
    /**
     * Number dialed by startPstn. savePhoneNumber stores it once PSTN audio opens, and during
     * joining onCbSessionErrorHandle compares it with error descriptions to find errors for the
     * own call.
     */
    private String callNumber;
    /**
     * Decides how a failed own PSTN call is handled in onCbSessionErrorHandle: mode 1 falls back
     * to VoIP, mode 2 reopens the audio chooser. Only modes 1 and 2 let a hung-up phone call exit
     * the meeting in onPhoneStateChanged.
     */
    private int callMode;
    /**
     * When false, a host end or server stop closes the page directly instead of going through
     * onConferEnd.
     */
    private boolean needShowMeetingEndAlert = true;
    private boolean showHandupCancelAlert = false;
    /**
     * Set after the first cellular tip. After that, canShowCellularTip allows further tips only
     * while the user has not answered the mobile-data dialog.
     */
    private boolean hasShowCellularTip = false;
    /**
     * One-shot flag consumed by the next key 23 custom data, which then calls afterMeetingPlay;
     * set by checkAndSaveShareVideo.
     */
    private boolean firstJoinPlay;
    /**
     * The same object as viewManager after setViewManager. It plays the shared movie driven by
     * custom data keys 10, 21 and 23.
     */
    private IPlayerViewManager playerManager;
    /**
     * One-shot flag set by reconnected(); the next key 23 hands its status to
     * playerManager.reconnected.
     */
    private boolean reconnectPlay;
    /**
     * Lets the next key 23 sync playback through playVideo. It is set 3 s after
     * checkAndSaveShareVideo and re-armed 10 s after each use by checkVideoSync, so key 23 drives
     * playVideo at most once per 10 s.
     */
    private boolean afterEnterMeeting = false;
    /**
     * Counts key 23 arrivals. checkMainSpeakerNetworkDisconnect compares it with a snapshot to
     * detect silence.
     */
    private long afterMeetingCount;
    /**
     * True while a 4-second playback watchdog is pending, so key 23 never queues a second one.
     */
    private boolean check = false;
    /**
     * Set by the view when users lower their own speaker role. It suppresses the lost-role dialog
     * for that one change and is then cleared.
     */
    private boolean degradedMySelf = false;
    /**
     * Records that the own camera was sharing when someone else's desktop share started. Slot 1 of
     * the restore loop in onCbDesktopShareStopped then restarts the own share.
     */
    private boolean shareMyVideo = false;
    /**
     * Last non-null own user seen by getMyself or cached at user-data ready. It is returned when
     * the SDK has none, so it can hold stale data.
     */
    private CbTangUser mySelf;
    /**
     * Set with muteState before the audio type switches. The first own audio-open afterwards mutes
     * the user again if muteState is 1, then clears this flag.
     */
    private boolean audioTypeChanged = false;
    private int muteState = 0;
    /**
     * Set when a new main speaker appears while a remote desktop is showing, so
     * onCbDesktopShareStopped puts the speaker's video back.
     */
    private boolean speakerChangedWithDesktop = false;
    /**
     * Video requested while minimized, where the mobile-data dialog is not shown.
     * restoreMediaContent opens it if that user still shares video; -1 means none.
     */
    private long pushSpeakerId = -1L;
    /**
     * Static hooks for the hosting app. The first receives active speaker names; the second
     * receives RE_ONLINE, LEAVE, END, HOST_END_MEETING and OFFLINE meeting status events.
     */
    public static TangCallback<String> mAudioWhoisActiveCallBack;
    public static TangCallback<TangInterface.MeetingStatus> mMeetingStatusCallBack;
    /**
     * True between saveMediaContent and restoreMediaContent. Many handlers skip dialogs during
     * this time or store what they would show for the restore to replay.
     */
    private boolean minized = false;
    /**
     * Last loudspeaker state reported by the audio callback, reapplied to the user list on
     * restore.
     */
    private boolean isSpeakerOn = false;
    /**
     * Camera in use at minimize, set back before the own video is reshared on restore.
     */
    private int preCamera = 1;
    /**
     * Dialog for the running roll call. It is nulled on dismiss, cancel, status 2, host leave and
     * network drop, so the next status-1 data builds a new one.
     */
    private RollCallDialog currentRollCallDialog;
    /**
     * Start time of the last roll call data handled. Data with the same start time and no dialog
     * showing is treated as a repeat.
     */
    private long rollCallStartTime;
    private int showLoseRoleAlert = 0; // 1 : host, 2 : speaker
    /**
     * Document and whiteboard starts seen while minimized, replayed by restoreMediaContent and
     * then cleared.
     */
    private boolean hasDocSharing = false;
    private boolean hasWBSharing = false;
    /**
     * Set when the user cancels the roll-call dialog. Reconnect, restore and animation close then
     * skip the server check until new key 30 data clears it.
     */
    private boolean isCancelRollCall = false;
    /**
     * Broadcast chat received while minimized; restoreMediaContent posts a sticky
     * NewAllMessageEvent for it.
     */
    private boolean hasAllMessage;
    /**
     * Senders of private chat received while minimized, each posted as a sticky NewMessageEvent on
     * restore and then cleared.
     */
    private List<Long> senderId = new ArrayList<>();
    /**
     * Videos the user opened by hand. Automatic speaker switches (stopOtherClientVideo,
     * showSpeakerVideo, losing the speaker role) leave these open.
     */
    private List<Long> manualOpenVideos = new ArrayList<>();
    /**
     * Audio errors during joining that are not for the own call, keyed by description with the
     * status code as value. A repeated description keeps only the last code. onAudioAnimClosed
     * hands them to the user list and clears the map.
     */
    private Map<String, String> sessionErrors = new HashMap<>();
    public AudioService audioService;
    public RecordManager recordManager;
    private ProximitySensor proximitySensor;
    private ScreenListener screenListener;
    /**
     * Set by the host side for a hardware client. While true, startShareMyViedo refuses to start
     * the camera.
     */
    private boolean isHardwareOffline = false;
    /**
     * Makes onBigConfStart run its work once per presenter, however many times key 66 reports
     * big-conf mode.
     */
    private boolean hasShowBigConfDialog = false;
    /**
     * Set on each normal exit path (self left, host end, server stop, kick-out, phone hang-up).
     * Both the survey and the market page require it.
     */
    private boolean needShowSurvey = false;
    /**
     * Hand-up menu state saved at minimize. The last hand-up event seen while minimized goes in
     * handupItemEvent; both are replayed on restore when hand-up is enabled.
     */
    private BottomMenuItem.STATE handupItemState;
    private HandupEvent handupItemEvent;
    /**
     * Set when a user becomes speaker without the mobile-client document shortcut. The next key 0
     * start calls beforeDocStartView once and clears it.
     */
    private boolean startDocViewAfterSpeakerChanged = false;
    /**
     * Last conference-wide mute state; the view hears only about real changes.
     */
    private boolean isConfMute = false;
    /**
     * User count from onUserNumberChanged; a repeated value is ignored there.
     */
    private int currentUserNumber;
    /**
     * True while the mobile-data dialog is visible. Further requests are queued in tempVideoIds
     * instead of opening a second dialog.
     */
    private boolean showingAsk = false;
    /**
     * Ensures the no-video tip is hidden once, by the first video instance that arrives.
     */
    private boolean hasShowVideoTip = false;
    /**
     * Set when the speaker's video was skipped because a remote desktop was showing.
     * onCbDesktopShareStopped then puts the speaker's or box client's video back and clears it.
     */
    private boolean needPushMainSpeakerVideo = false;
    /**
     * Limits the self-mute suggestion to one showing per presenter.
     */
    private boolean hasShowSelfMuteTip = false;
    private int preState = -1; // 记录上一次的电话状态
    /**
     * -1 until the first phone event. The microphone-permission alert is shown only while this is
     * -1 or idle, so it does not pop up during a phone call.
     */
    private int currentPhoneState = -1;
    /**
     * True when ringing was seen since the last idle. Together with offhook as the previous state,
     * it marks a call that rang and was answered.
     */
    private boolean hasRinging = false;
    /**
     * Reapplies the loudspeaker after a phone call on newer Android, where one attempt may not
     * stick. The counter belongs to this single runnable instance and is never reset, so across
     * the presenter's life at most three runs do any work.
     */
    private Runnable enableSpeakerRunnable = new Runnable() {
        private int count = 0;

        @Override
        public void run() {
            count++;
            // From the fourth run on, it returns without rescheduling.
            if (count > 3) {
                return;
            }
            // The chain continues only while the SDK still reports the loudspeaker on.
            // enableLoudSpeaker reapplies it and the runnable reposts itself 500 ms later on the
            // main looper.
            if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                LogUtil.i(TAG, "enable speaker time: " + count);
                enableLoudSpeaker(true);
                new Handler(Looper.getMainLooper()).postDelayed(this, 500);
            }
        }
    };
    /**
     * Set by setChangingVoip during a switch to VoIP. While true, an own PSTN audio close does not
     * exit the meeting and own PSTN call errors are not handled. An own VoIP audio status change
     * clears it.
     */
    private boolean isStartingVoip = false;
    private boolean needStartAnnotation = false;

    /**
     * Field initializers, including meetingConfigObserver declared at the end of the class, run
     * before this body, so the observer registered here is not null. stop undoes the three
     * registrations.
     */
    public MeetingPresenter(MeetingContract.View meetingView) {
        mMeetingView = meetingView;
        mMeetingView.setPresenter(this);
        screenListener = new ScreenListener(TangSdkApp.getAppContext());
        audioService = new AudioService();
        recordManager = new RecordManager();
        // The proximity sensor is only used when MeetingContext does not manage the loudspeaker
        // itself; stop unregisters it only if it was created.
        if (!MeetingContext.context().isLoudspeakerHandled()) {
            proximitySensor = new ProximitySensor();
            proximitySensor.registerListener(this);
        }
        TangSdkApp.getHeadsetManager().registerStateChangeListener(this);
        MeetingConfigManager.getInstance().registConfigChanged(meetingConfigObserver);
    }

    /**
     * Called on every normal way out of the meeting, so the survey is offered only after a real
     * exit.
     */
    public void setNeedShowSurvey() {
        needShowSurvey = true;
    }

    public boolean isNeedShowSurvey() {
        // Requires both an exit path that set the flag and SurveyService allowing a survey.
        return needShowSurvey && SurveyService.canShowSurvey();
    }

    public boolean isNeedShowMarket() {
        // Refreshes MarketService's conditions from the command line before asking. The result
        // also needs needShowSurvey, so the market page appears only after a normal exit.
        MarketService.getInstance().udpateCheckCondition(
                TangSdkApp.getmCmdLine().isAfterConferenceMarketing(),
                TangSdkApp.getmCmdLine().getAfterConferenceMarketingMaxNumber(),
                TangSdkApp.getmCmdLine().isHasTimeBook());
        return needShowSurvey && MarketService.getInstance().needShowMarketInfo();
    }

    public void gatherMarketInfo() {
        // Fills a MarketInfo from three sources: the own user, saved meeting info and the command
        // line. Fields whose source is null stay unset.
        MarketInfo marketInfo = new MarketInfo();
        CbTangUser myself = mUserListPresenter.getMySelf();
        if (myself != null) {
            marketInfo.setName(myself.getUserName());
            marketInfo.setMobile(myself.getMobile());
            marketInfo.setEmail(myself.getEmail());
        }
        MeetingInfoResp meetingInfoResp = SpfUtil.getInstance(TangSdkApp.getAppContext())
                .getMeetingInfoData();
        if (meetingInfoResp != null) {
            marketInfo.setTitle(meetingInfoResp.getConferenceTitle());
            marketInfo.setBillingCode(meetingInfoResp.getBillingCode());
        }
        marketInfo.setUserId(TangSdkApp.getmCmdLine().getUmsUserId());
        marketInfo.setConferenceId(TangSdkApp.getmCmdLine().getConfId());
        marketInfo.setAppId(TangSdkApp.getmCmdLine().getFromProduct());
        marketInfo.setMarketUrl(TangSdkApp.getmCmdLine().getAfterConferenceMarketingUrl());
        if (MeetingContext.context().getSecondaryData() != null) {
            marketInfo.setRegistUrl(MeetingContext.context().getSecondaryData().getRegistUrl());
        }
        MarketService.getInstance().setMarketInfo(marketInfo);
    }

    public boolean needBigConfSurvey() {
        // True only when the command line enables the survey, the own user is host, and custom
        // data key 101 holds "1". onUserNumberChanged writes that "1" when the count reaches 15.
        if (!TangSdkApp.getmCmdLine().isConferencePartySurvey()) {
            return false;
        }
        if (mUserListPresenter.getMySelf() != null
                && mUserListPresenter.getMySelf().isRoleMaster()
                && TextUtils.equals("1", MainBusiness.getInstance().getCustomizedData(101L))) {
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        // Undoes what the constructor registered and resets the shared meeting config, so a later
        // presenter starts from defaults.
        super.stop();
        if (proximitySensor != null) {
            proximitySensor.unregisterListener();
        }
        TangSdkApp.getHeadsetManager().unregisterStateChangeListener(this);
        MeetingConfigManager.getInstance().unRegistConfigChanged(meetingConfigObserver);
        MeetingConfigManager.getInstance().resetMeetingConfig();
    }

    @Override
    public void setHandled(boolean handled) {
        this.isHandled = handled;
    }

    public void setViewManager(ViewManager viewManager) {
        // The same object serves as video view manager and movie player. It receives the current
        // mUserListPresenter, so setmUserListPresenter must have been called first or null is
        // passed on.
        this.viewManager = viewManager;
        this.playerManager = viewManager;
        this.viewManager.setUserListPresenter(mUserListPresenter);
    }

    public void setMeetingView(MeetingContract.View view) {
        mMeetingView = view;
    }

    @Override
    public void start() {
        // A nonzero result from enterConf ends the enter-meeting statistic at once with code
        // 15000. On success the statistic is ended later, when audio opens or on the no-audio path
        // in onCbSessionCreated.
        super.start();
        StatUtil.trackEnterMeetingEventBegin();
        int res = MainBusiness.getInstance().enterConf();
        if (res != 0) {
            StatUtil.trackEnterMeetingEventEnd(false, 15000);
        }
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    @Override
    public void setAudioTypeChanged(boolean audioTypeChanged, int muteState) {
        this.muteState = muteState;
        this.audioTypeChanged = audioTypeChanged;
    }

    public void setmContacts(List<BeanCollection> mContacts) {
        this.mContacts = mContacts;
    }

    public void setmUserListPresenter(UserListPresenter mUserListPresenter) {
        this.mUserListPresenter = mUserListPresenter;
    }

    @Override
    public void openUserList() {
        // The user list stays closed while disconnected.
        if (meetingStatus == 4) {
            return;
        }
        mMeetingView.showUserList();
    }

    @Override
    public void onCbConfJoined(TANG_JOINCONF_STATUS joinconfStatus) {
        // Success statuses need no handling here; the meeting continues through the property and
        // session callbacks. Each failure status maps to its own error code and string, and any
        // other status is ignored.
        if (joinconfStatus == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED || //加入成功
                joinconfStatus == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) {//会议重连成功
            return;
        } else if (joinconfStatus == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED) {//网络不通
            LogUtil.i(TAG, "Join conference failed, error: Network connect FAILED!");
            // A call-in join reports 15007 with no text, which onJoinConfFailed keeps out of the
            // statistics.
            if (TangSdkApp.getmCmdLine().isCallIn()) {
                onJoinConfFailed(15007, "");
            } else {
                onJoinConfFailed(15001,
                        TangSdkApp.getAppContext().getString(R.string.gnet_join_failed_network_connect_failed));
            }
        } else if (joinconfStatus == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKAUTHFAILED) {//网络被防火墙等挡住
            LogUtil.i(TAG, "Join conference failed, error: Network authority FAILED!");
            onJoinConfFailed(15002,
                    TangSdkApp.getAppContext().getString(R.string.gnet_join_failed_network_authority_failed));
        } else if (joinconfStatus == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED) {//获取会议信息失败
            LogUtil.i(TAG, "Join conference failed, error: Get conference info FAILED!");
            onJoinConfFailed(15003,
                    TangSdkApp.getAppContext().getString(R.string.gnet_join_failed_conference_info_failed));
        } else if (joinconfStatus == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETUSERINFOFAILED) {//用户信息获取失败
            LogUtil.i(TAG, "Join conference failed, error: Get user info FAILED!");
            onJoinConfFailed(15004,
                    TangSdkApp.getAppContext().getString(R.string.gnet_join_failed_get_user_info_failed));
        } else if (joinconfStatus == TANG_JOINCONF_STATUS.JOINCONFSTATUS_TOOMANYUSERS) { //多地参会地上会议人数超过上限
            LogUtil.i(TAG, "Join conference failed, error: Too many users");
            onJoinConfFailed(50715, TangSdkApp.getAppContext().getString(R.string.e50715));
        }
    }

    private void onJoinConfFailed(int errorCode, String msg) {
        // 15007 is the one code not recorded as an enter-meeting failure; the view still gets
        // every code.
        if (15007 != errorCode) {
            StatUtil.trackEnterMeetingEventEnd(false, errorCode);
        }
        mMeetingView.onJoinConfFailed(errorCode, msg);
    }

    @Override
    public void onCbSessionCreated(CbSessionCreated createdInfo) {
        // The document session is passed on at once. Audio and video sessions are handled only
        // once both conference and user data are ready.
        if (createdInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT) {
            //文档session创建成功
            viewManager.onDocSessionCreated();
        }
        if (isConfDataReady && isUserDataReady) {
            LogUtil.i(TAG, "onServiceStarted: " + createdInfo.getSessionType()
                    + " statusCode: " + createdInfo.getStatusCode());
            // Audio session: VoIP or PSTN join as chosen. Otherwise the phone user is bound from
            // the last saved number when selection type is 2 or the list layout is on, VoIP starts
            // silently and the join counts as successful.
            if (createdInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
                StatUtil.setAudioType(audioType);
                if (audioType == 1) {//voip
                    audioService.enterMeetingWithVoip();
                } else if (audioType == 2) {//pstn
                    startPstn();
                } else {//混链 or 无语音
                    if (TangSdkApp.getmCmdLine().checkAudioSelectType() == 2
                            || TangSdkApp.getQsConfig().listLayoutEnabled()) {
                        String number = getLatestPhoneNumber();
                        mUserListPresenter.bindPhoneUser(number);
                    }
                    startVoipSilently();
                    mMeetingView.closeAudioAnim();
                    StatUtil.trackEnterMeetingEventEnd(true, 0);
                }
                //多方通话
                multiCall(mContacts);
                //超大型 全员静音
                if (TangSdkApp.getmCmdLine().isMax() && getMyself() != null
                        && getMyself().isRoleMaster()) {
                    MainBusiness.getInstance().muteAll();
                    MainBusiness.getInstance().setCustomizeData(75L, "1");
                    LogUtil.i("tangphone", "--> conf is max , mute all");
                }
                // The current conference mute state goes to the user list before the audio menu is
                // built.
                mUserListPresenter.onGetConfMuteStatus(MainBusiness.getInstance().isConferMute());
                mMeetingView.initAudioMenu();
            } else if (createdInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
                // The no-video tip shows only when no video instance exists yet.
                long videoInstanceCount = MainBusiness.getInstance().getVideoInstanceCount();
                LogUtil.i(TAG, "----> video count = " + videoInstanceCount);
                if (videoInstanceCount > 0) {
                    mMeetingView.showVideoTip(false);
                } else {
                    mMeetingView.showVideoTip(true);
                }
            }
        }
    }

    private void startVoipSilently() {
        // On Marshmallow and newer the record-audio permission is checked on the current activity
        // first. A refusal is only logged, so VoIP does not start.
        if (AndroidVersion.hasMarshmallow()) {
            PermissionManager.checkRecordAudioPermission(
                    ActivityManager.getInstance().getCurrentActivity(),
                    new TangCallback<Boolean>() {
                        @Override
                        public void onCallback(BaseResp<Boolean> resp) {
                            if (resp.getData()) {
                                LogUtil.i(TAG, "start voip silently");
                                MainBusiness.getInstance().startVoipSilently();
                            } else {
                                LogUtil.i(TAG, "no audio permission");
                            }
                        }
                    });
        } else {
            MainBusiness.getInstance().startVoipSilently();
        }
    }

    @Override
    public void onCbSessionClosed(CbSessionClosed cbSessionClose) {
        // Closing the audio session stops VoIP; only audio closes take an action here.
        if (GNetTangSessionType.TMC_SESSIONTYPE_AUDIO == cbSessionClose.getSessionType()) {
            MainBusiness.getInstance().stopVoip();
        } else if (cbSessionClose.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
        }
        LogUtil.i(TAG, "onSessionClosed:  sessionType: " + cbSessionClose.getSessionType());
    }

    @Override
    public void onCbTimeout(String method) {
        // Join timeout reports 15006 to the view and the statistics, then detaches the sinks.
        // Leave or end timeout detaches and closes the page. Other method names are ignored.
        if (method.equals("onCbConfJoined")) {
            LogUtil.i(TAG, "onCbTimeout join time out, exitMeeting()");
            mMeetingView.onJoinConfFailed(15006,
                    TangSdkApp.getAppContext().getString(R.string.gnet_join_meeting_time_out));
            StatUtil.trackEnterMeetingEventEnd(false, 15006);
            removeAllSink();
        } else if (method.equals("onCbConfEnded") || method.equals("onCbConfLeft")) {
            LogUtil.i(TAG, "onCbTimeout left or end time out, releaseResource()");
            removeAllSink();
            mMeetingView.closePage();
        }
    }

    @Override
    public void onCbConfPropertyChanged(CbConfProperty cbConfProperty) {
        LogUtil.i(TAG, "---> conference property Changed:" + gson.toJson(cbConfProperty));
        CbConfProperty.ConfPropertyChangeType propChangeType = cbConfProperty.getPropChangeType();
        // Four change types are handled: conference data ready, lock, conference status and user
        // data ready.
        if (propChangeType == CbConfProperty.ConfPropertyChangeType.chgConfDataReady) {//会议资料是否同步成功
            isConfDataReady = cbConfProperty.isConfDataReady();
        } else if (propChangeType == CbConfProperty.ConfPropertyChangeType.chgConfLocked) {//会议锁定状态
            // Only lock values 0 and 1 change the list; other values are ignored.
            if (0 == cbConfProperty.getConfLocked()) {
                mUserListPresenter.onConfLockChanged(false);
            } else if (1 == cbConfProperty.getConfLocked()) {
                mUserListPresenter.onConfLockChanged(true);
            }
        } else if (propChangeType == CbConfProperty.ConfPropertyChangeType.chgConfStatus) {
            // Only the status change from 2 to 1 acts: hardware external share and every video are
            // stopped.
            if (cbConfProperty.getConfStatusOld() == 2L
                    && cbConfProperty.getConfStatus() == 1L) {//会议停止
                if (TangInterface.isJoinHardware()) {
                    MainBusiness.getInstance().stopExternalShare();
                }
                viewManager.stopAllVideo();
            }
        } else if (propChangeType == CbConfProperty.ConfPropertyChangeType.chgUserDataReady) {//用户资料同步完成
            // The CTS connect statistic ends only for the first user-data ready after joining, not
            // after a reconnect.
            if (!isReconnected && !isUserDataReady && cbConfProperty.isUserDataReady()) {
                StatUtil.trackCTSConnectEnd();
            }
            // First ready event since joining or since a reconnect cleared isUserDataReady.
            if (!isUserDataReady && cbConfProperty.isUserDataReady()) {
                mUserListPresenter.initUserList();
                mUserListPresenter.checkUserListStatus();
                mUserListPresenter.updateMenu();
                mMeetingView.updateAudioBtnAndMenu(null);
                // Caches the own user before the flag is set, so getMyself has a fallback
                // afterwards.
                mySelf = MainBusiness.getInstance().getconfMyUser();
                isUserDataReady = true;
                SurveyService.nikeName = getMyself() != null ? getMyself().getUserName() : "";
                // Reconnect path. With sync on, SyncService is re-read and the speaker re-sends
                // sync. Otherwise the two videos saved at disconnect are reopened.
                if (isReconnected) {
                    if (SyncService.get().isSyncOn()) {//同步
                        checkSyncAndMonitorStatus();
                        sendSpeakerSyncMessage();
                    } else {//非同步
                        // showVideoAfterReconnect runs while isReconnected is still true, so
                        // onCbVideoInstanceAdded takes its slot-matching path and clears the slot.
                        // That is why the flag is cleared only afterwards.
                        if (videoUserIds[0] != -1) {
                            showVideoAfterReconnect(videoUserIds[0]);
                        }
                        if (videoUserIds[1] != -1) {
                            showVideoAfterReconnect(videoUserIds[1]);
                        }
                    }
                    isReconnected = false;
                    if (!isCancelRollCall) {
                        checkRollcallStatus(false);
                    }
                    // Then the movie, documents, view manager and remote desktop view are
                    // restored, in that order.
                    reconnected();
                    checkDocAndWhiteBoard(true);
                    viewManager.onConfReconnected();
                    if (MainBusiness.getInstance().isDesktopSharing() &&
                            !MainBusiness.getInstance().isMyDesktopSharing()) {
                        MainBusiness.getInstance().startDesktopView();
                    }
                } else {//第一次接入会议
                    // The ids are copied and the list cleared before replaying.
                    // onCbVideoInstanceAdded may add ids back to videoIds, for example while
                    // meetingStatus is not 1, which would otherwise change the list during
                    // iteration.
                    if (videoIds.size() > 0) {
                        List<Long> receiverVideos = new ArrayList<>();
                        for (Long vid : videoIds) {
                            receiverVideos.add(vid);
                        }
                        videoIds.clear();
                        for (Long vid : receiverVideos) {
                            onCbVideoInstanceAdded(vid);
                        }
                    }
                    SyncService.get().init();
                }
            } else if (cbConfProperty.isUserDataReady()) {//离开房间重返
                if (SyncService.get().isSyncOn()) {//同步
                    long[] videos = viewManager.getShowingVideoIds();
                    mUserListPresenter.addShowingVideoUserId(videos[0]);
                    mUserListPresenter.addShowingVideoUserId(videos[1]);
                }
                mUserListPresenter.initUserList();
            }
        }
    }

    private void checkSyncAndMonitorStatus() {
        // Snapshots the sync and monitor flags, re-reads SyncService, then replays each change as
        // synthetic custom data. Sync turned off feeds key 72 "0"; sync on feeds the stored key
        // 71; monitor off feeds key 31 ""; monitor newly on feeds key 31 "start".
        boolean syncOn = SyncService.get().isSyncOn();
        boolean monitorOn = SyncService.get().isMonitorOn();
        SyncService.get().init();
        if (syncOn && !SyncService.get().isSyncOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(72, "0"));
        } else if (SyncService.get().isSyncOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(71,
                    MainBusiness.getInstance().getCustomizedData(71L)));
        }
        if (monitorOn && !SyncService.get().isMonitorOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(31, ""));
        } else if (!monitorOn && SyncService.get().isMonitorOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(31,
                    "start"));
        } else if (SyncService.get().isMonitorOn()) {
            if (!getMyself().isManualMonitor() && !getMyself().isVideoShare()) {
                shareMyVideo(false);
            }
        }
    }

    private void sendSpeakerSyncMessage() {
        // Only the main speaker in sync mode acts. It opens another client's video if its own
        // camera is off, then re-sends the sync layout.
        if (SyncService.get().isSyncOn() && getMyself() != null && getMyself().isRoleMainSpeaker()) {
            if (!getMyself().isVideoShare()) {
                pushSpeakerVideo(getMyself().getUserId(), getMyself().getUmsUserId());
            }
            viewManager.sendSyncMessage();
        }
    }

    private void showVideoAfterReconnect(long userId) {
        // Reopens a saved video after reconnect, skipping the own id and users who no longer share
        // video.
        CbTangUser cbTangUser = MainBusiness.getInstance().getUserByID(userId);
        if (cbTangUser != null) {
            if (userId == getMyself().getUserId()) {
                return;
            }
            if (cbTangUser.isVideoShare()) {
                onCbVideoInstanceAdded(userId);
            }
        }
    }

    @Override
    public void onCbCustomizedDataReceived(CbCustomizedData data) {
        // Dispatches on the custom data key. Several keys are also fed synthetic values by other
        // methods to reuse this handling. Fields are split on "|" and parsed with parseInt, so a
        // non-numeric number field throws NumberFormatException out of this method.
        LogUtil.i(TAG, "onCbCustomizedDataReceived : " + gson.toJson(data));
        if (data == null) return;
        switch (data.getKey()) {
            case 0:
                // Key 0 is "instance|type". For example, "5|1" focuses document session 5 and
                // starts the document view; "5|0" stops document sharing.
                String docData = data.getData();
                if (!TextUtils.isEmpty(docData)) {
                    String[] args = docData.split("\\|");
                    if (args.length >= 2) {
                        LogUtil.i(TAG, "current type:" + args[1]);
                        int type = Integer.parseInt(args[1]);
                        if (type == 0) {
                            onCbDocShareStopped(0);
                        } else if (type == 1) {
                            //start share
                            MainBusiness.getInstance().setDocSessionFocus(args[0]);
                            // Outside sync the document shows only when no speaker is known or the
                            // speaker is a PC. Returning here also leaves
                            // startDocViewAfterSpeakerChanged set for a later start.
                            if (!SyncService.get().isSyncOn()) {
                                CbTangUser speaker = mUserListPresenter.getMainSpeaker();
                                if (speaker != null && !speaker.isPC()) {
                                    LogUtil.i(TAG, "speaker is not PC, do not show document");
                                    return;
                                }
                                onCbDocShareStarted(0);
                                MainBusiness.getInstance().startViewDoc();
                            } else {
                                // In sync mode the share is marked started but startViewDoc is not
                                // called.
                                onCbDocShareStarted(0);
                            }
                            // One-shot: the first document start after a speaker change prepares
                            // the document view.
                            if (startDocViewAfterSpeakerChanged) {
                                viewManager.beforeDocStartView();
                                startDocViewAfterSpeakerChanged = false;
                            }
                        }
                    }
                }
                break;
            case 3:
                // Key 3 is "instance|page". For example, "5|3" sets the current page of instance 5
                // to 3.
                String datas = data.getData();
                if (!TextUtils.isEmpty(datas)) {
                    String[] args = datas.split("\\|");
                    if (args.length >= 2) {
                        LogUtil.i(TAG, "instanceId: " + args[0] + ", currentPage:" + args[1]);
                        viewManager.setCurrentDocPage(args[0], Integer.parseInt(args[1]));
                    }
                }
                break;
            case 31:
                // Key 31 starts the video monitor with "start" and ends it with any other value.
                if (!TangSdkApp.getQsConfig().monitorEnabled()) {
                    LogUtil.i(TAG, "--> monitor disabled");
                } else {
                    // While minimized the change is not applied. restoreMediaContent calls
                    // checkSyncAndMonitorStatus, which compares the flags against SyncService and
                    // replays it.
                    if (minized) {
                        // in replacement view, can't show preview
                        LogUtil.i(TAG, "--> minized, monitor changed");
                        return;
                    }
                    if (TextUtils.equals("start", data.getData())) {
                        LogUtil.i(TAG, "--> monitor on");
                        SyncService.get().onMonitorStart();
                        viewManager.onMonitorStart();
                        // Automatic monitoring opens the preview prompt through onMonitorOn.
                        // Manual monitoring, or an unknown own user, only shows an alert.
                        if (getMyself() != null && !getMyself().isManualMonitor()) {
                            onMonitorOn();
                        } else {
                            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start));
                        }
                    } else {
                        LogUtil.i(TAG, "--> monitor end");
                        SyncService.get().onMonitorEnd();
                        // When monitoring ends, an own camera that was forced open is stopped
                        // unless the user is on the white list.
                        if (getMyself() != null && getMyself().isVideoShare() && SyncService.get().isVideoForceOpen()) {
                            //is force open and is video sharing
                            if (!SyncService.get().isInWhiteList(getMyself().getUserId())) {
                                mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_end_stopshare));
                                stopShareMyVideo();
                            } else {
                                mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_end));
                            }
                        } else {
                            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_end));
                        }
                        // The forced-open mark is reset on every monitor end.
                        SyncService.get().setVideoForceOpen(false);
                    }
                    mUserListPresenter.onSyncChanged(SyncService.get().isSyncOn(), SyncService.get().isMonitorOn());
                }
                break;
            case 30:
                if (!TangSdkApp.getQsConfig().rollcallEnabled()) {
                    LogUtil.i(TAG, "--> roll call disabled");
                } else {
                    // New roll-call data clears any earlier cancel. -1 as user id makes the dialog
                    // fall back to the start time.
                    isCancelRollCall = false;
                    rollCall(data.getData(), -1);
                }
                break;
            case 4:
                // Key 4 holds the roles allowed to unmute themselves.
                onRoleOfEnableRelieveMuteChanged(data.getData());
                break;
            case 66:
                String status = data.getData();
                LogUtil.i(TAG, "STATUS==>" + status);
                // Every value is posted, but only "1" and "2" switch into big-conference mode.
                EventBus.getDefault().post(new MeetingStatusEvent(status));
                if ("1".equals(status) || "2".equals(status)) { //1:Max, 2:Max+
                    onBigConfStart();
                }
                break;
            case 70:
                // Key 70 is stored as the group state without further checks.
                ConferenceContext.getInstance().setGroupState(data.getData());
                LogUtil.i(TAG, "GROUP==>" + data.getData());
                break;
            case 74:
                // Key 74 carries the meeting config JSON that the host publishes in
                // onAudioAnimClosed. An empty value leaves the current config as it is.
                if (!TextUtils.isEmpty(data.getData())) {
                    MeetingConfigManager.getInstance().updateMeetingConfig(data.getData());
                }
                break;
            case 10:
                // Key 10 holds the movie URL. The URL is always set, so an empty value clears it;
                // only a non-empty URL prepares the player and may show the cellular tip.
                if (!TangSdkApp.getQsConfig().movieEnabled()) {
                    LogUtil.i(TAG, "--> movie share disabled");
                    return;
                }
                Log.i("Video", "key10-->" + data.getData());
                String videoUrl = data.getData();
                playerManager.setUrl(videoUrl);
                if (!TextUtils.isEmpty(videoUrl)) {
                    playerManager.initMediaPlayer();
                    showCelluarTip();
                }
                break;
            case 21:
                if (!TangSdkApp.getQsConfig().movieEnabled()) {
                    LogUtil.i(TAG, "--> movie share disabled");
                    return;
                }
                Log.i("Video", "key21-->" + data.getData());
                // Key 21 goes straight to the player. leaveConf feeds this key a fixed value as it
                // leaves.
                playerManager.playVideo(data.getData(), 21);
                break;
            case 23:
                if (!TangSdkApp.getQsConfig().movieEnabled()) {
                    LogUtil.i(TAG, "--> movie share disabled");
                    return;
                }
                // Key 23 is the playback status stream. The one-shot flags pick how this arrival
                // is used before the watchdog bookkeeping.
                String movieStatus = data.getData();
                if (reconnectPlay) {
                    reconnectPlay = false;
                    playerManager.reconnected(movieStatus);
                }
                if (firstJoinPlay) {
                    firstJoinPlay = false;
                    playerManager.afterMeetingPlay(movieStatus);
                }
                if (afterEnterMeeting) {
                    afterEnterMeeting = false;
                    checkVideoSync();
                    Log.i("Video", "key23-->" + data.getData());
                    playerManager.playVideo(data.getData(), 23);
                }
                // Trace: an arrival at t=0 sets the counter to 1 and starts a watchdog with
                // snapshot 1. Another at t=2 makes it 2 and returns, because check is set. At t=4
                // the watchdog sees 2 against 1 and re-arms with 2; if nothing arrives by t=8, the
                // video is paused.
                afterMeetingCount++;
                if (check) {
                    return;
                }
                checkMainSpeakerNetworkDisconnect();
                break;
            case 40:
                if (!TangSdkApp.getQsConfig().handupEnabled()) {
                    LogUtil.i(TAG, "--> handup disabled");
                    return;
                }
                // Key 40 switches hand-up and only affects common participants. "1" turns it on
                // and any other value turns it off.
                if (getMyself() != null && getMyself().isRoleCommon()) {
                    if (TextUtils.equals("1", data.getData())) {
                        //open
                        if (ActivityManager.getInstance().getCurrentActivity() instanceof MeetingActivity) {
                            mMeetingView.showTimerAlert(
                                    TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open),
                                    R.drawable.gnet_ic_handup);
                        } else {
                            QsAlert alert = new QsAlert.Builder(ActivityManager.getInstance().getCurrentActivity())
                                    .setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open))
                                    .setIcon(R.drawable.gnet_ic_handup)
                                    .create();
                            AlertManager.getInstance().showDialog(alert, 5000);
                        }
                        EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.ON));
                        // With own audio closed, raising a hand is disabled right after it is
                        // enabled.
                        if (!getMyself().isAudioOpen()) {
                            EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.DISABLE));
                        }
                    } else {
                        EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.OFF));
                    }
                }
                break;
            case 71:
                if (!TangSdkApp.getQsConfig().syncEnabled()) {
                    LogUtil.i(TAG, "--> sync disabled");
                    return;
                }
                // Key 71 holds the sync sender list. The callback rebuilds sync marks and shows,
                // in sender order, at most the first two senders who are sharing video.
                SyncService.get().onSyncChanged(data.getData(), new SyncCallback() {
                    @Override
                    public void callBack(boolean isShowVideo, List<Long> senderList) {
                        if (!isShowVideo) return;
                        List<Long> syncVideoList = new ArrayList<>();
                        mUserListPresenter.clearSyncStatus();
                        mUserListPresenter.updateSyncStatus(senderList);
                        for (int i = 0; i < senderList.size(); i++) {
                            CbTangUser user = MainBusiness.getInstance().getUserByID(senderList.get(i));
                            if (user != null && user.isVideoShare()) {
                                syncVideoList.add(senderList.get(i));
                            } else {
                                continue;
                            }
                            if (syncVideoList.size() == 2) {
                                break;
                            }
                        }
                        viewManager.showSyncVideos(syncVideoList);
                        // The cellular tip appears only if the user has not answered the data
                        // dialog, is on mobile data and at least one video is showing.
                        if (!hasAsked() && canShowNetworkTip() &&
                                viewManager.getVideoCount() > 0) {
                            showCelluarTip();
                        }
                    }
                });
                break;
            case 72:
                if (!TangSdkApp.getQsConfig().syncEnabled()) {
                    LogUtil.i(TAG, "--> sync disabled");
                } else {
                    // As with key 31, a change while minimized is skipped and replayed later by
                    // checkSyncAndMonitorStatus.
                    if (minized) {
                        // in replacement view, can't show preview
                        LogUtil.i(TAG, "--> minized, sync changed");
                        return;
                    }
                    String caption;
                    // "1" starts sync with a speaker-specific caption; any other value stops it.
                    if (TextUtils.equals("1", data.getData())) {
                        SyncService.get().onSyncStart();
                        if (getMyself().isRoleMainSpeaker()) {
                            caption = TangSdkApp.getAppContext().getString(R.string.gnet_sync_start_speaker);
                            mMeetingView.showAlert(caption);
                        } else {
                            caption = TangSdkApp.getAppContext().getString(R.string.gnet_sync_start);
                            mMeetingView.showAlert(caption);
                        }
                        viewManager.onSyncStart();
                    } else {
                        SyncService.get().onSyncEnd();
                        caption = TangSdkApp.getAppContext().getString(R.string.gnet_sync_stop);
                        viewManager.onSyncStop();
                        mMeetingView.showAlert(caption);
                        mUserListPresenter.onSyncEnd();
                        // After sync ends, a sharing own camera either continues or stops. With a
                        // remote desktop showing, it continues only when the speaker's video is
                        // not showing.
                        if (getMyself().isVideoShare()) {
                            if (viewManager.isDesktopShowing()) {
                                CbTangUser speaker = mUserListPresenter.getMainSpeaker();
                                if (!speaker.isShowVideo()) {
                                    LogUtil.i(TAG, "--> sync end, speaker not showing, show my video");
                                    startShareMyViedo();
                                } else {
                                    LogUtil.i(TAG, "--> sync end, speaker is showing, stop share my video");
                                    stopShareMyVideo();
                                }

                            } else {
                                LogUtil.i(TAG, "--> sync end, show my video");
                                startShareMyViedo();
                            }

                        }
                    }
                    mUserListPresenter.onSyncChanged(SyncService.get().isSyncOn(),
                            SyncService.get().isMonitorOn());
                }
                break;
            default:
                break;
        }
    }

    private void onRoleOfEnableRelieveMuteChanged(String roles) {
        // The value is a ";" list of role ids, and "16" anywhere allows self-unmute. For example,
        // "4;16" stores "1", while "4" or an empty value stores "0".
        boolean hasRelieveMuteRole = false;
        if (!TextUtils.isEmpty(roles)) {
            String[] args = roles.split(";");
            if (args.length > 0) {
                for (String role : args) {
                    if (TextUtils.equals(role, "16")) {
                        hasRelieveMuteRole = true;
                        break;
                    }
                }
            }
        }
        TangSdkApp.getmCmdLine().setAllowUserUnmute(hasRelieveMuteRole ? "1" : "0");
    }

    private void checkMainSpeakerNetworkDisconnect() {
        // The snapshot count is compared after 4 s. new Handler() binds to the calling thread's
        // Looper, so this must run on a thread that has one.
        check = true;
        final long count = afterMeetingCount;
        Log.i("AAAA", "first count->" + count);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                check = false;
                Log.i("AAAA", "afterMeetingCount:" + afterMeetingCount + "----count:" + count);
                if (afterMeetingCount == count) {
                    //4s内没有数据，则认为网络断开
                    playerManager.pauseVideo();
                } else {
                    // Data kept arriving, so a new 4-second window starts from the current count.
                    checkMainSpeakerNetworkDisconnect();
                }
            }
        }, 4000);
    }

    private void checkVideoSync() {
        // Re-arms afterEnterMeeting after 10 s, so the key 23 playback sync runs at most once per
        // window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                afterEnterMeeting = true;
            }
        }, 10000);
    }


    private void checkAndSaveShareVideo() {
        // Reads the current movie URL from key 10 on entry or restore; nothing happens when it is
        // empty. Otherwise the next key 23 calls afterMeetingPlay, and 3 s later playback sync is
        // allowed.
        String videoControl = MainBusiness.getInstance()
                .getCustomizedData(10L);
        Log.i("Video", "checkAndSaveShareVideo key10-->" + videoControl);
        if (TextUtils.isEmpty(videoControl)) {
            return;
        }
        showCelluarTip();
        playerManager.setUrl(videoControl);
        firstJoinPlay = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                afterEnterMeeting = true;
            }
        }, 3000);
    }

    private void reconnected() {
        // After reconnect an empty key 10 clears the player URL. Otherwise the player reconnects
        // and the next key 23 resumes it.
        String videoControl = MainBusiness.getInstance()
                .getCustomizedData(10L);
        Log.i("Video", "reconnected key10-->" + videoControl);
        if (TextUtils.isEmpty(videoControl)) {
            playerManager.setUrl("");
            return;
        }
        playerManager.reconnectedMediaPlayer();
        reconnectPlay = true;
    }

    private void checkDocAndWhiteBoard(boolean reDoc) {
        //使用自定义数据确定文档的状态
        MainBusiness.getInstance().setDocSync(reDoc);
        String docData = MainBusiness.getInstance().getCustomizedData(0L);
        if (!TextUtils.isEmpty(docData)) {
            String[] args = docData.split("\\|");
            if (args.length >= 2) {
                LogUtil.i(TAG, "current type:" + args[1]);
                int type = Integer.parseInt(args[1]);
                if (type == 0) {
                    onCbDocShareStopped(0);
                } else if (type == 1) {
                    //start share
                    if (!SyncService.get().isSyncOn()) {//不同步
                        CbTangUser speaker = mUserListPresenter.getMainSpeaker();
                        if (speaker == null || !speaker.isPC()) {
                            LogUtil.i(TAG, "speaker is not PC, do not show document");
                            return;
                        }
                        onCbDocShareStarted(0);
                    }
                }
            }
        }

        // If a document view is already visible it is prepared again for the restored session.
        if (viewManager.isDocShowing()) {
            viewManager.beforeDocStartView();
        }
    }


    @Override
    public void reconnect() {
        mMeetingView.reconnect();
    }

    private void rollCall(String rollcallInfo, long userId) {
        // The data format is "startTime|duration|status". For example, "1000|60|1" opens or
        // updates a dialog for start 1000 lasting 60, and status 2 hides it. Any parse error is
        // caught and only logged.
        if (minized) {
            LogUtil.i(TAG, "minimized, roll call return");
            return;
        }
        LogUtil.i(TAG, "--> rollcall : " + rollcallInfo);
        // in replacement view, can't show dialog
        if (minized) {
            LogUtil.i(TAG, "minized, roll call return");
            return;
        }
        if (!TextUtils.isEmpty(rollcallInfo)) {
            try {
                String[] args = rollcallInfo.split("\\|");
                if (args.length != 3) {
                    return;
                }
                int status = Integer.parseInt(args[2]);
                long startTime = Long.parseLong(args[0]);
                int duration = Integer.parseInt(args[1]);
                // No dialog showing and the same start time as last time means this roll call was
                // already seen, dismissed or canceled, so it is not reopened.
                if ((currentRollCallDialog == null || !currentRollCallDialog.isShowing()) &&
                        startTime == rollCallStartTime) {
                    LogUtil.i(TAG, "repeat roll call dialog");
                    return;
                }
                rollCallStartTime = startTime;
                // Locks on this, the same monitor used by showMobileAlert, showCelluarTip and
                // showSelfMuteAlert.
                synchronized (this) {
                    if (status == 1) {
                        if (currentRollCallDialog != null && currentRollCallDialog.isShowing()) {
                            currentRollCallDialog.updateRollCallInfo(startTime, duration);
                        } else {
                            currentRollCallDialog = new RollCallDialog(ActivityManager.getInstance()
                                    .getCurrentActivity());
                            // The third value is userId when positive, else the start time.
                            // checkRollcallStatus passes the server's current time here; key 30
                            // passes -1.
                            currentRollCallDialog.setRollCallInfo(startTime, duration,
                                    userId > 0 ? userId : startTime);
                            // Dismissal clears the reference, so the next status-1 data builds a
                            // new dialog.
                            currentRollCallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    currentRollCallDialog = null;
                                }
                            });
                            // Cancel also sets isCancelRollCall, which stops later automatic
                            // checks of the same roll call.
                            currentRollCallDialog.setRollCallDialogListener(new RollCallDialog.IRollCallDialogListener() {
                                @Override
                                public void cancelDialog() {
                                    isCancelRollCall = true;
                                    currentRollCallDialog = null;
                                }
                            });
                            AlertManager.getInstance().showDialogImmediately(currentRollCallDialog, -1);
                        }
                    } else if (status == 2) {
                        if (currentRollCallDialog != null) {
                            currentRollCallDialog.hide();
                            currentRollCallDialog = null;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "roll call exception:" + e.getMessage());
            }
        }

    }

    @Override
    public void onCbCustomizedMessageReceived(String message) {
        LogUtil.i(TAG, "onCbCustomizedMessageReceived: " + message);
        if (TextUtils.isEmpty(message)) return;
        // Comma messages are "command,argument"; a comma in the first position is not treated as a
        // separator. For example, "openVideoForShare,1" opens the share preview.
        // onUserNumberChanged sends "onConfModeChanged,1", which is only logged here.
        if (message.indexOf(",") > 0) {
            String[] messageArr = message.split(",");
            if (TextUtils.equals("openVideoForMonitor", messageArr[0])) {
                if (TangSdkApp.getQsConfig().monitorEnabled()) {
                    mMeetingView.previewVideoBeforeShare(
                            TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start_preview_seegle),
                            false, true);
                }
            } else if (TextUtils.equals("onConfModeChanged", messageArr[0])) {
                LogUtil.i(TAG, "onConfModeChanged:" + messageArr[1]);
            } else if (TextUtils.equals("openVideoForShare", messageArr[0])) {
                // Clears activities above MeetingActivity so the preview opens on the meeting
                // screen.
                if (!(ActivityManager.getInstance().getCurrentActivity() instanceof MeetingActivity)) {
                    ActivityManager.getInstance().clearAfter(MeetingActivity.class);
                }
                mMeetingView.previewVideoBeforeShare("", false, true);
            } else if (TextUtils.equals("closeVideoForShare", messageArr[0])) {
                QsToast.showLastShort(ActivityManager.getInstance().getCurrentActivity(),
                        TangSdkApp.getAppContext().getString(R.string.gnet_video_control_closed_by_host));
            }
        } else if (TextUtils.equals("synchronize", message)) {
            //synchronize
            viewManager.synchronize();
        }
    }

    private void onBigConfStart() {
        // Runs once per presenter. It marks the command line as a big conference and refreshes the
        // menu and list; a participant who is not speaker stops the own camera, matching
        // startShareMyViedo's refusal in this mode.
        if (!hasShowBigConfDialog) {
            hasShowBigConfDialog = true;
            TangSdkApp.getmCmdLine().setMax(true);
            EventBus.getDefault().post(new BigConfEvent());
            mMeetingView.updateAudioBtnAndMenu(null);
            mUserListPresenter.initUserList();
            if (getMyself() != null && !getMyself().isRoleMainSpeaker()) {
                if (getMyself().isVideoShare()) {
                    stopShareMyVideo();
                }
            }
            showBigConfAlert();
        }
    }

    private void showBigConfAlert() {
        // The host sees two bullet lines and other users three. The title is formatted with the
        // scale threshold, and the dialog cannot be dismissed without the button.
        QsAlertDialog.Builder builder =
                new QsAlertDialog.Builder(ActivityManager.getInstance().getCurrentActivity());
        if (getMyself() != null && getMyself().isRoleMaster()) {
            builder.setSpannableMessag(CommonUtil.addBulletSpan(
                    ContextCompat.getColor(TangSdkApp.getAppContext(),
                            R.color.gnet_alert_dialog_text_gray),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg1),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg2)));
        } else {
            builder.setSpannableMessag(CommonUtil.addBulletSpan(
                    ContextCompat.getColor(TangSdkApp.getAppContext(),
                            R.color.gnet_alert_dialog_text_gray),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg1),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg2),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg3)));
        }
        builder.setTitle(TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_title,
                        TangSdkApp.getmCmdLine().getScaleThreshold())
                )
                .setMessage("")
                .setPositiveButton(TangSdkApp.getAppContext().getString(R.string.gnet_alert_dialog_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertManager.getInstance().clearToast();
                                dialog.dismiss();
                                EventBus.getDefault().post(new BigConfEvent(true));
                            }
                        })
                .contentAlignCenter(false);
        QsAlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // During joining (status 0) the dialog is queued; otherwise it is shown now.
        if (meetingStatus == 0) {
            AlertManager.getInstance().addDialog(dialog, -1);
        } else {
            AlertManager.getInstance().showDialog(dialog, -1);
        }
    }

    private void onMonitorOn() {
        // Already sharing: only an alert. Otherwise the user is asked to preview and share the
        // camera.
        if (getMyself() != null && getMyself().isVideoShare()) {
            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start));
        } else {
            mMeetingView.previewVideoBeforeShare(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start_preview),
                    false, true);
        }
    }

    @Override
    public void onSyncVideoBtnClick(CbTangUser user) {
        // A user marked as in sync first gets a confirmation before the own share stops. Anyone
        // else has their video share stopped directly with the current camera.
        if (user == null) return;
        if (user.isSync()) {
            DialogConfig config = new DialogConfig();
            config.setTitle("")
                    .setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopshare_ask))
                    .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopshare_ask_pos))
                    .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            stopShareMyVideo();
                        }
                    })
                    .setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopshare_ask_neg))
                    .setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            config.setCancelable(false);
            mMeetingView.showQsAlertDialog(config);
        } else {
            MainBusiness.getInstance().stopVideoShare(user.getUserId(), viewManager.getCurrentCamera());
        }
    }

    @Override
    public void onVideoBtnClickWithVideoMonitor() {
        // While video monitoring is on, sync mode shows a toast and otherwise the user may choose
        // to view their own video. Without monitoring the button only explains that closing is
        // disabled.
        if (SyncService.get().isVideoMonitoring()) {
            if (SyncService.get().isSyncOn()) {
                QsToast.showLastShort(ActivityManager.getInstance().getCurrentActivity(),
                        TangSdkApp.getAppContext().getString(R.string.gnet_video_control_sync_see_myself));
            } else {
                showVideoViewDialog();
            }
        } else {
            QsToast.showLastShort(ActivityManager.getInstance().getCurrentActivity(),
                    TangSdkApp.getAppContext().getString(R.string.gnet_video_control_close_disabled));
        }
    }

    private void showVideoViewDialog() {
        // The positive button opens the own video in the layout and closes the user list.
        DialogConfig config = new DialogConfig();
        config.setTitle("")
                .setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_video_control_open_msg))
                .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_video_control_open_see_myself))
                .setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_video_control_open_got_it))
                .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startViewVideo(getMyself().getUserId());
                        mMeetingView.closeUserList(false);
                        dialog.dismiss();
                    }
                })
                .setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mMeetingView.showQsAlertDialog(config);
    }


    @Override
    public void onCbConfReconnected(TANG_JOINCONF_STATUS joinconfStatus) {
        LogUtil.i(TAG, "Meeting ReConnect：" + joinconfStatus.swigValue());
        // Only a reconnect from the disconnected state restores the session. It marks
        // isReconnected and clears isUserDataReady so the next user-data ready takes the reconnect
        // branch. From any other state the user list is just reloaded.
        if (joinconfStatus == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) { //会议断连后, 重连SDK成功。
            if (meetingStatus == 4) {
                if (mMeetingStatusCallBack != null) {
                    BaseResp<TangInterface.MeetingStatus> resp = new BaseResp<>();
                    resp.setReturn(true, 0, "", TangInterface.MeetingStatus.RE_ONLINE);
                    mMeetingStatusCallBack.onCallback(resp);
                }
                mMeetingView.onMeetingStateChanged(5);
                setMeetingStatus(1);
                isReconnected = true;
                isUserDataReady = false;
            } else {
                mUserListPresenter.initUserList();
            }
        }
    }

    @Override
    public void onCbUserPropertyChanged(CbTangUser cbTangUser) {
        LogUtil.i(TAG, "---> user property changed: " + cbTangUser.getPropertyChangeType() + ", data: "
                + gson.toJson(cbTangUser));
        // An own corridor change is handled as an audio status change, with audio status 6 while
        // in the corridor, so the audio branch below processes it.
        if (cbTangUser.getUserId() == MainBusiness.getInstance().getconfMyUserId()
                && cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgCorridor) {
            cbTangUser.setPropertyChangeType(CbTangUser.PropertyChangeType.chgAudioStatus);
            if (cbTangUser.isCorridor()) {
                cbTangUser.setAudioStatus(6);
            }
        }
        if (cbTangUser.getUserId() == MainBusiness.getInstance().getconfMyUserId()
                && cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus) {
            boolean isConferMute = MainBusiness.getInstance().isConferMute();
            CbTangUser mine = mUserListPresenter.getUserById(cbTangUser.getUserId());
            // Own audio opening for the first time, with no list entry or closed audio before: the
            // join counts as successful and the entry animation closes.
            if (mine == null || !mine.isAudioOpen()) {
                if (cbTangUser.isAudioOpen()) {
                    StatUtil.trackEnterMeetingEventEnd(true, 0);
                    mMeetingView.closeAudioAnim();
                    mMeetingView.updateAudioBtnAndMenu(CbTangUser.PropertyChangeType.chgAudioStatus);
                    CbTangUser myself = getMyself();
                    // A speaker who is muted while the whole conference is muted is unmuted at
                    // once.
                    if (myself != null && myself.isRoleMainSpeaker() && isConferMute && myself.isAudioMute()) {
                        //全员静音&设置自己为演讲者 -> 自己静音状态
                        LogUtil.i(TAG, "---> I'm speaker when conf is mute, unmute myself");
                        MainBusiness.getInstance().unMuteUser(myself.getUserId());
                    }
                    //voip login
                    if (cbTangUser.isAudioVoip()) {
                        enableLoudSpeaker(true);
                    }
                }
            }
            //pstn login
            if (cbTangUser.isAudioPstn()) {
                mMeetingView.hidePstnChanging();
                savePhoneNumber();
            }
            if (cbTangUser.isAudioVoip()) {
                //语音切换到voip
                enableLoudSpeaker(true);
                MeetingContext.context().setPstnCalling(false);
            }
            // && binds tighter than ||. The meeting exits either when there is no own list entry
            // while minimized, or when PSTN audio just closed and no switch to VoIP is under way,
            // which is treated as hanging up.
            if (mine == null && minized || mine != null && mine.isAudioPstn() && !cbTangUser.isAudioOpen() && !isStartingVoip) {
                //pstn logout in audio menu
                LogUtil.i(TAG, "---> pstn call off, exit meeting");
                setNeedShowSurvey();
                exitMeeting();
                return;
            }
            // 声音类型改变
            if (audioTypeChanged && cbTangUser.isAudioOpen()) {
                if (muteState == 1) {
                    if (!cbTangUser.isAudioMute()) {
                        MainBusiness.getInstance().muteUser(cbTangUser.getUserId());
                        LogUtil.i(TAG, "---> audio is mute, mute myself");
                    }
                }
                audioTypeChanged = false;
                LogUtil.i(TAG, "---> toggle audioTypeChanged: false");
            }
            // A shared movie gets its volume back once own audio has a nonzero status.
            if (playerManager.sharingVideo() && cbTangUser.getAudioStatus() != 0) {
                playerManager.openVolume();
            }
        }
        if (cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus
                && cbTangUser.getUserId() != MainBusiness.getInstance().getconfMyUserId()) {
            // Another user turning the camera on gives a tip with the name cut to 7 characters,
            // only for users canShowTip allows.
            if (cbTangUser.isVideoShare() && canShowTip(cbTangUser)) {
                String caption = String.format(TangSdkApp.getAppContext()
                        .getString(R.string.gnet_meeting_video_who_open), getShortName(cbTangUser.getUserName()));
                mMeetingView.showTip(3, caption);
            }
        }
        if ((cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus
                || cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus)
                && cbTangUser.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
            // The VoIP audio status ends the voip-switch guard.
            if (cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus
                    && cbTangUser.isAudioVoip() && isStartingVoip) {
                isStartingVoip = false;
            }
            mMeetingView.updateAudioBtnAndMenu(cbTangUser.getPropertyChangeType());
            if (cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus) {
                if (cbTangUser.isVideoShare()) {
                    // An own camera share that arrives while its id waits in a reconnect slot
                    // restarts the local share and frees that slot.
                    if (videoUserIds[0] == cbTangUser.getUserId()) {
                        startShareMyViedo();
                        videoUserIds[0] = -1;
                    } else if (videoUserIds[1] == cbTangUser.getUserId()) {
                        startShareMyViedo();
                        videoUserIds[1] = -1;
                    }
                } else {
                    // An own camera that stopped is removed from the layout only if it is among
                    // the showing ids.
                    long[] videoListWithDesktop = viewManager.getShowingVideoIds();
                    if (videoListWithDesktop[0] == cbTangUser.getUserId()
                            || videoListWithDesktop[1] == cbTangUser.getUserId()) {
                        LogUtil.i(TAG, "video share off, stop preview");
                        viewManager.removeVideoView(cbTangUser.getUserId());
                    }
                }
            }

        }
        if (cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgUserRoles) {
            CbTangUser cbTangUserOld = mUserListPresenter.getUserById(cbTangUser.getUserId());
            if (cbTangUserOld != null) {
                // Main speaker changes are found by comparing the cached old role with the new
                // one.
                boolean oldRole = cbTangUserOld.isRoleMainSpeaker();
                boolean newRole = cbTangUser.isRoleMainSpeaker();
                boolean isMyself = cbTangUserOld.getUserId() == getMyself().getUserId();
                // A new speaker on a mobile client while documents are shared stops the document
                // view. Otherwise the next document start prepares the view.
                if (!oldRole && newRole) {//变成演讲者
                    //自动打开本地pc文档&自动接收远端展示
                    if (!cbTangUser.isPC() && MainBusiness.getInstance().hasDocSharing()) {
                        viewManager.onDocShareStopped();
                    } else {
                        startDocViewAfterSpeakerChanged = true;
                    }
                }
                // Without sync, the old speaker's automatically opened video and one automatic
                // video of their other clients are closed. A speaker who was the local user also
                // stops desktop sharing, and in a big conference the camera.
                if (!SyncService.get().isSyncOn()) {
                    if (oldRole && !newRole) {
                        if (!isMyself && cbTangUserOld.isShowVideo() &&
                                !manualOpenVideos.contains(cbTangUserOld.getUserId())) {//显示过其视频
                            LogUtil.i(TAG, "user lose mainSpeaker, stopViewVideo:" + cbTangUserOld.getUserId());
                            viewManager.removeVideoView(cbTangUserOld.getUserId());
                        }
                        stopOtherClientVideo(cbTangUserOld);
                        if (isMyself) {
                            stopShareDesktop();
                            if (TangSdkApp.getmCmdLine().isMax() && cbTangUserOld.isVideoShare()) {
                                stopShareMyVideo();
                            }
                        }
                    } else if (!oldRole && newRole && !cbTangUserOld.isShowVideo()) {
                        LogUtil.i(TAG, "user get mainSpeaker, startViewVideo:" + cbTangUserOld.getUserId());
                        if (cbTangUserOld.isVideoShare()) {// 开过视频
                            if (isMyself) {// 本端vd共享
                                startShareMyViedo();
                            } else {
                                // 远端vd共享
                                startViewVideo(cbTangUserOld.getUserId());
                            }
                        } else {//没有开过视频
                            pushSpeakerVideo(cbTangUserOld.getUserId(), cbTangUserOld.getUmsUserId());
                        }
                        if (cbTangUserOld.isPC() && MainBusiness.getInstance().hasDocSharing()) {
                            //如果成为新的speaker后, 需要显示本地的文档
                            MainBusiness.getInstance().startViewDoc();
                        }
                    }
                } else {
                    // In sync mode the local user gaining the speaker role stops their own desktop
                    // share and sends the sync layout. Losing it stops the desktop share.
                    if (getMyself() != null && !cbTangUserOld.isRoleMainSpeaker() && getMyself().isRoleMainSpeaker()) {
                        if (MainBusiness.getInstance().isMyDesktopSharing()) {
                            stopShareDesktop();
                        }
                        viewManager.sendSyncMessage();
                    } else if (getMyself() != null && cbTangUserOld.isRoleMainSpeaker() && !getMyself().isRoleMainSpeaker()) {
                        stopShareDesktop();
                    }
                }
            }
            // handle
            if ((cbTangUserOld == null || !cbTangUserOld.isRoleMainSpeaker()) &&
                    cbTangUser.isRoleMainSpeaker()) {
                String caption =
                        String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_become_main_speaker),
                                cbTangUser.getUserName());
                mMeetingView.showTip(0, caption);
                setHandled(false);
                if (cbTangUser.getUserId() == getMyself().getUserId()) {
                    // Becoming speaker drops the own raised hand (role "20") without an alert,
                    // unmutes and tells the recorder.
                    if (MainBusiness.getInstance().isHandupEnabled() && getMyself().hasHandupRole()) {
                        MainBusiness.getInstance().removeUserCustomizedRole(getMyself().getUserId(),
                                "20");
                        EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.CANCEL, false));
                    }
                    //unmute myself when become main speaker
                    if (getMyself().isAudioMute()) {
                        LogUtil.i(TAG, "---> become speaker, unmute myself");
                        MainBusiness.getInstance().unMuteUser(getMyself().getUserId());
                    }
                    recordManager.onSpeakerChanged(cbTangUser.getUserId());
                }
                if (viewManager.isDesktopShowing()) {
                    speakerChangedWithDesktop = true;
                }
            }
            //失去主持人or演讲者角色
            if (cbTangUser.getUserId() == getMyself().getUserId() && TangSdkApp.getmCmdLine().isMyConf()) {//我的会议
                CbTangUser pcUser = mUserListPresenter.getPCUserByUmsId(getMyself().getUmsUserId());
                if (pcUser != null) {
                    if (cbTangUserOld.getRoles() == 6L && cbTangUser.getRoles() == 1L) {
                        //主持人降级为普通用户
                        showRolesLostDialog(true);
                        onLoseHostOrSpeakerRole();
                    } else if (cbTangUserOld.getRoles() == 4L
                            && cbTangUser.getRoles() == 1L) {
                        //演讲者失去身份(自己降级时不弹出提示框)
                        if (degradedMySelf) {
                            degradedMySelf = false;
                            LogUtil.i(TAG, "--> degrade, don't show dialog");
                        } else {
                            showRolesLostDialog(false);
                            onLoseHostOrSpeakerRole();
                        }
                    }
                }
            }
            mMeetingView.updateAudioBtnAndMenu(CbTangUser.PropertyChangeType.chgUserRoles);
        } else if (cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgUserCustomizedRoles
                && cbTangUser.getUserId() == getMyself().getUserId()) {//自定义角色变化
            CbTangUser oldUser = mUserListPresenter.getUserById(cbTangUser.getUserId());
            if (oldUser == null) return;
            //显示&隐藏人员列表
            if (cbTangUser.hasShowUserListRole() ^ oldUser.hasShowUserListRole()) {
                if (cbTangUser.hasShowUserListRole()) {
                    mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_hide_participants_close_tip));
                }
                mUserListPresenter.initUserList();
                return;
            }
            // Hand-up changes matter only for common participants with hand-up enabled. Each
            // combination posts SPEAK, HANDING or CANCEL; both roles true posts nothing. While
            // minimized the event is also kept for restore.
            if (MainBusiness.getInstance().isHandupEnabled() && getMyself().isRoleCommon()) {
                boolean newSpeakRole = cbTangUser.hasSpeakRole();
                boolean newHandupRole = cbTangUser.hasHandupRole();
                boolean oldSpeakRole = oldUser.hasSpeakRole();
                if (newHandupRole != oldUser.hasHandupRole() || newSpeakRole != oldSpeakRole) {//举手开关否变化
                    if (newSpeakRole && !newHandupRole) {//演讲角色
                        //unmuted
                        EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.SPEAK));
                        if (minized) {
                            handupItemEvent = new HandupEvent(HandupEvent.TYPE.SPEAK);
                        }
                    } else if (newHandupRole && !newSpeakRole) {//正在举手角色
                        //mute, show menu handup alert
                        EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.HANDING));
                        if (minized) {
                            handupItemEvent = new HandupEvent(HandupEvent.TYPE.HANDING);
                        }
                    } else if (!newSpeakRole && !newHandupRole) {//举手关闭
                        //mute, hide menu handup alert
                        HandupEvent handupEvent = new HandupEvent(HandupEvent.TYPE.CANCEL, showHandupCancelAlert);
                        // A hand lowered from raised uses the cancel text. Losing the speak role
                        // instead forces an alert saying the host closed it.
                        if (oldUser.hasHandupRole()) {
                            handupEvent.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_cancle));
                        } else if (oldUser.hasSpeakRole()) {
                            handupEvent.setShowAlert(true);
                            handupEvent.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_close_by_host));
                        }
                        EventBus.getDefault().post(handupEvent);
                        if (minized) {
                            handupItemEvent = handupEvent;
                        }
                    }
                }
            }
            // This local isMyConf is true when getmCmdLine().isMyConf() is false, so the block
            // below runs only in that case.
            boolean isMyConf = !TangSdkApp.getmCmdLine().isMyConf();
            Log.i("MeetingPresenter", "isMyMeeting -->" + isMyConf);
            if (isMyConf) {
                //分享视频权限开关
                boolean oldShareVideoRole = oldUser.hasShareVideoRole();
                boolean newShareVideoRole = cbTangUser.hasShareVideoRole();
                // Toasts about the share-video permission appear only during the meeting. Losing
                // the permission also stops the own camera.
                if (!oldShareVideoRole && newShareVideoRole) {
                    if (meetingStatus == 1) {
                        if (!cbTangUser.isRoleMaster()) {
                            AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_share_video_allow));
                        }
                    }
                    mMeetingView.updateAudioBtnAndMenu(null);
                } else if (oldShareVideoRole && !newShareVideoRole) {
                    if (meetingStatus == 1) {
                        AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_share_video_forbidden));
                    }
                    mMeetingView.updateAudioBtnAndMenu(null);
                    mMeetingView.stopShareMyVideo();
                }
                //是否允许用户聊天
                boolean oldChatRole = oldUser.hasChatRole();
                boolean newChatRole = cbTangUser.hasChatRole();
                // Chat permission changes go out as UserRoleEvent true or false.
                if (!oldChatRole && newChatRole) {
                    EventBus.getDefault().post(new UserRoleEvent(true));
                } else if (oldChatRole && !newChatRole) {
                    EventBus.getDefault().post(new UserRoleEvent(false));
                }
            }
        }
        mUserListPresenter.onUserPropertyChanged(cbTangUser);
    }

    private void pushSpeakerVideo(long mainSpeakerId, long umsId) {
        // Returns early when video is disabled or the network is down. Otherwise it opens the
        // first other client of the same account that shares video but is not showing; in sync
        // mode only a client marked sync is opened. The loop stops at that client either way.
        if (!TangSdkApp.getQsConfig().videoEnabled()) {
            LogUtil.i(TAG, "--> video function disabled ");
            return;
        }
        if (meetingStatus == 4) {
            LogUtil.i(TAG, "--> push speaker video return for net disconnect");
            return;
        }
        CbTangUser[] users = mUserListPresenter.getOtherClient(mainSpeakerId, umsId);
        for (CbTangUser user : users) {
            if (user != null && user.isVideoShare()) {
                if (!user.isShowVideo()) {
                    LogUtil.i(TAG, "--> Speaker is not sharing video, view other client's video:" + user.getUserId());
                    if (SyncService.get().isSyncOn()) {//同步
                        if (user.isSync()) {
                            startViewVideo(user.getUserId());
                        }
                    } else {
                        startViewVideo(user.getUserId());
                    }
                    break;
                }
            }
        }
    }

    // stop the first shown, not manually opened video of the user's other clients
    private void stopOtherClientVideo(CbTangUser user) {
        // getOtherClient may return null entries. At most one video is closed, and videos in
        // manualOpenVideos are kept.
        CbTangUser[] users = mUserListPresenter.getOtherClient(user.getUserId(), user.getUmsUserId());
        for (CbTangUser tangUser : users) {
            if (tangUser != null && tangUser.isShowVideo()
                    && !manualOpenVideos.contains(tangUser.getUserId())) {
                stopViewVideo(tangUser.getUserId());
                break;
            }
        }
    }

    private void onLoseHostOrSpeakerRole() {
        // The showing ids are recorded before the list is rebuilt; otherwise the rebuilt entries
        // would lose their showing state.
        long[] ids = viewManager.getShowingVideoIds();
        if (ids[0] != -1) {
            mUserListPresenter.addShowingVideoUserId(ids[0]);
        }
        if (ids[1] != -1) {
            mUserListPresenter.addShowingVideoUserId(ids[1]);
        }
        // must init this users showing video status
        mUserListPresenter.initUserList();
    }

    @Override
    public void setShowHandupCancelAlert(boolean showHandupCancelAlert) {
        this.showHandupCancelAlert = showHandupCancelAlert;
    }

    @Override
    public void onCbUserAdded(CbTangUser cbTangUser) {
        // Users added before user data is ready are dropped; initUserList loads the full list when
        // data becomes ready.
        if (!isUserDataReady) {
            LogUtil.i(TAG, "meeting not ready, user add aborted");
            return;
        }
        LogUtil.i(TAG, "---> user add:" + gson.toJson(cbTangUser));
        mUserListPresenter.addUser(cbTangUser);
        if (canShowTip(cbTangUser)) {
            if (notShowAddRemoveTips(cbTangUser)) {
                return;
            }
            String caption = String.format(TangSdkApp.getAppContext()
                    .getString(R.string.gnet_meeting_who_join_meeting), getShortName(cbTangUser.getUserName()));
            mMeetingView.showTip(0, caption);
        }
    }

    @Override
    public void onCbUserRemoved(CbTangUser cbTangUser) {
        LogUtil.i(TAG, "---> user remove:" + gson.toJson(cbTangUser));
        long userid = MainBusiness.getInstance().getconfMyUserId();
        // An own id of 0, meaning not yet joined, or the own user being removed is ignored.
        if (userid == 0 || cbTangUser.getUserId() == userid) {
            return;
        }
        mUserListPresenter.removeUser(cbTangUser);
        mMeetingView.onUserRemoved(cbTangUser.getUserId());
        if (canShowTip(cbTangUser)) {
            // When the tip is suppressed the method returns here, so onConfHostLeft and
            // UserRemovedEvent are not reached for that user.
            if (notShowAddRemoveTips(cbTangUser)) {
                return;
            }
            String caption = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_who_leave_meeting),
                    getShortName(cbTangUser.getUserName()));
            mMeetingView.showTip(1, caption);
        }
        if (cbTangUser.isRoleMaster()) { // 主持人退出
            onConfHostLeft();
        }
        EventBus.getDefault().post(new UserRemovedEvent(cbTangUser.getUserId()));
    }

    private void onConfHostLeft() {
        // The host leaving closes any open roll-call dialog.
        LogUtil.i(TAG, "--> conf host left");
        if (currentRollCallDialog != null) {
            LogUtil.i(TAG, "--> conf host left, rollcall close");
            currentRollCallDialog.hide();
            currentRollCallDialog = null;
        }

    }

    @Override
    public void exitMeeting() {
        LogUtil.i(TAG, "MeetingPresenter, exitMeeting()");
        // Status 2 is set before leaving, so disconnect and session errors that arrive during the
        // leave are ignored.
        setMeetingStatus(2);
        mMeetingView.onMeetingStateChanged(meetingStatus);
        leaveConf();
    }

    @Override
    public void endMeeting() {
        LogUtil.i(TAG, "MeetingPresenter, endMeeting()");
        // Like exitMeeting but ends the meeting for everyone through endConf.
        setMeetingStatus(2);
        mMeetingView.onMeetingStateChanged(meetingStatus);
        endConf();
    }

    @Override
    public void startShareMyViedo() {
        // In a big conference only the main speaker may share the camera.
        if (TangSdkApp.getmCmdLine().isMax()) {
            if (!getMyself().isRoleMainSpeaker()) { //超大会议中仅演讲者共享摄像头
                LogUtil.i(TAG, "confer is max, don't share video after reconnect");
                return;
            }
        }
        if (TangInterface.isJoinHardware() && isHardwareOffline) {
            LogUtil.i(TAG, "hardware offline, can't start share video");
            return;
        }
        // A soft client outside sync and monitor on mobile data asks first. Cancel stops a share
        // and preview that are already running.
        if (!TangInterface.isJoinHardware() && !SyncService.get().isSyncOn() &&
                !SyncService.get().isMonitorOn() && !hasAsked() && canShowNetworkTip()) {
            showMobileAlert(getMyself().getUserId(), new CallBack() {
                @Override
                public void positive() {
                    shareMyVideo(true);
                }

                @Override
                public void negative() {
                    // to stop myvideo preview and video share when press cancel
                    CbTangUser user = getMyself();
                    if (user != null && user.isVideoShare()) {
                        MainBusiness.getInstance().stopVideoShare(user.getUserId(), viewManager.getCurrentCamera());
                        MainBusiness.getInstance().stopVideoPreview(viewManager.getCurrentCamera());
                    }
                }
            });
        } else {
            shareMyVideo(true);
            showCelluarTip();
        }
    }

    /**
     * When host video control leaves no free slot, a soft-camera (non-hardware) client still starts
     * the share at 640x360 but keeps it hidden locally. me may be null in that branch and is
     * checked first.
     */
    private void shareMyVideo(boolean deleteOldVideo) {
        // getMyself must be non-null here. deleteOldVideo goes to the view manager, and a missing
        // own list entry puts the own id in videoIds for replay.
        CbTangUser me = mUserListPresenter.getUserById(getMyself().getUserId());
        shareMyVideo = false;
        //主持人設置視頻控制, 導致沒有空餘視頻的位置可以分享
        if (SyncService.get().isHostControl() && !viewManager.hasSpaceToShowMyVideo()) {
            if (!TangInterface.isJoinHardware()) {   //视频硬件盒子
                MainBusiness.getInstance().startVideoShare(getMyself().getUserId(), 1, 640L, 360L);
            }
            if (me != null) {
                me.setShowVideo(false);
                mUserListPresenter.notifyDataChanged(me.getUserId());
            }
        } else {
            viewManager.shareMyVideo(deleteOldVideo);
            if (me != null) {
                if (!SyncService.get().isSyncOn()) {//非同步设置为true
                    me.setShowVideo(true);
                    mUserListPresenter.notifyDataChanged(me.getUserId());
                }
            } else {//初进会议没有userid, 之后添加share
                LogUtil.i(TAG, "--> start share my video, user init not ready, add into videoIds");
                videoIds.add(getMyself().getUserId());
            }
        }
    }

    @Override
    public void stopShareMyVideo() {
        // Also clears the mark that restarts the camera after a remote desktop share.
        viewManager.stopMyVideo();
        shareMyVideo = false;
    }

    @Override
    public void multiCall(List<BeanCollection> contacts) {
        // Spaces are removed from each phone, for example " 12 34 56 " becomes "123456". All
        // numbers go in one pstnCall, even an empty list.
        if (contacts != null) {
            List<String> contactPhones = new ArrayList<>();
            for (BeanCollection collection : contacts) {
                String phone = collection.getPhone().trim().replaceAll(" ", "");
                contactPhones.add(phone);
                LogUtil.i(TAG, "pstn call : " + phone);
                LogUtil.i("TAG", "Name: " + collection.getName());
            }
            MainBusiness.getInstance().pstnCall(contactPhones);
        }
    }

    @Override
    public void startVoip() {
        LogUtil.i(TAG, "--> startVoip");
        // Does nothing when audio is already VoIP.
        if (getMyself().isAudioVoip()) return;
        MainBusiness.getInstance().startVoip();
    }

    @Override
    public void startPstn() {
        LogUtil.i(TAG, "--> startPstn");
        // Dials callNumber for the own user and marks PSTN calling, which onPhoneStateChanged
        // needs to detect a hang-up; VoIP audio or a call error clears the mark.
        MainBusiness.getInstance().pstnCall(getMyself().getUserId(), callNumber);
        MeetingContext.context().setPstnCalling(true);
    }

    @Override
    public void onCbAudioPropertyChanged(CbAudioProperty audioProperties) {
        // Conference mute: XOR detects a real change, so the view hears once per change, while the
        // list and menu refresh each time.
        if (audioProperties.getChangeType() == CbAudioProperty.AudioPropertyChangeType.conferMuteStatus) {
            LogUtil.i(TAG, "confer mute status change:" + audioProperties.getConferMuteStatus());
            mUserListPresenter.initUserList();
            if (isConfMute ^ audioProperties.getConferMuteStatus()) {
                isConfMute = audioProperties.getConferMuteStatus();
                mMeetingView.onConfMuteStatusChanged(isConfMute);
            }
            mUserListPresenter.updateMenu();
            mMeetingView.updateAudioBtnAndMenu(null);
        } else if (audioProperties.getChangeType() == CbAudioProperty.AudioPropertyChangeType.devicePermission) {
            boolean permission = audioProperties.getDevicePermission();
            LogUtil.i(TAG, "device permission : " + permission);
            // Losing the microphone permission during joining leaves with a call error. In the
            // meeting VoIP stops, and the alert waits out any phone call.
            if (!permission) {//无录音权限
                if (meetingStatus == 0) {
                    CallErrorBean errorBean = new CallErrorBean(1,
                            TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_micro_error), "");
                    mMeetingView.exitMeetingWithCallError(errorBean);
                } else {
                    MainBusiness.getInstance().stopVoip();
                    if (currentPhoneState == -1 ||
                            currentPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                        mMeetingView.showPermissionAlert(TangSdkApp.getAppContext().
                                getString(R.string.gnet_meeting_audio_micro_error_info));
                    }
                }
            }
        } else if (audioProperties.getChangeType() == CbAudioProperty.AudioPropertyChangeType.loudSpeakerStatus) {
            LogUtil.i(TAG, "--> loudspeaker on : " + audioProperties.isLoudSpeakerStatus());
            // Cached for restoreMediaContent.
            isSpeakerOn = audioProperties.isLoudSpeakerStatus();
            mUserListPresenter.updateLoudspeakerStatus(isSpeakerOn);
        } else if (audioProperties.getChangeType() == CbAudioProperty.AudioPropertyChangeType.phoneConfRecording) {
            LogUtil.i(TAG, "--> phoneConfRecording changed: " + audioProperties.isPhoneConfRecording());
            mUserListPresenter.updateMenu();
        }
    }

    /**
     * 说话人改变
     */
    @Override
    public void onCbSpeakingIdsChanged(String changed) {
        // The input is a comma list of user ids. Names are kept only for users the own user may
        // see and joined with "、". For example, ids "12,34" for users A and B give "A、B". Empty
        // input clears the tip, and a non-numeric id throws NumberFormatException.
        String speakers = "";
        if (!TextUtils.isEmpty(changed)) {
            String[] speakersId = changed.split(",");
            StringBuffer stringBuffer = new StringBuffer();
            for (String speakerId : speakersId) {
                if (!TextUtils.isEmpty(speakerId)) {
                    long id = Long.parseLong(speakerId);
                    CbTangUser user = MainBusiness.getInstance().getUserByID(id);
                    if (user != null) {
                        if (getMyself() == null || getMyself().hasShowUserListRole() ||
                                user.isRoleMaster() || user.isRoleMainSpeaker() ||
                                user.getUserId() == getMyself().getUserId() ||
                                (user.getUmsUserId() > 0
                                        && user.getUmsUserId() == mySelf.getUmsUserId())) {
                            // user is phoneUser, we should match name in contact list
                            String userName;
                            // A phone user is named from the multi-call list first, then from a
                            // local contact with that number, else the raw user name.
                            if (user.isPhoneUser()) {
                                userName = mUserListPresenter.matchMultiCallName(user);
                                if (TextUtils.isEmpty(userName)) {
                                    BeanContact contact = DaoContactLocal.getInstance()
                                            .getContactByPhoneNumber(user.getUserName());
                                    userName = contact != null ? contact.getName() : user.getUserName();
                                }
                            } else {
                                userName = user.getUserName();
                            }
                            if (!TextUtils.isEmpty(userName)) {
                                stringBuffer.append(userName);
                                stringBuffer.append("、");
                            }
                        }
                    }
                }
            }

            if (stringBuffer.length() > 0) {
                // Removes the separator after the last name.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            speakers = stringBuffer.toString();
        }

        mMeetingView.showTip(2, speakers);
    }

    /**
     * 对外开放的说话人改变
     */
    @Override
    public void onCbSpeakingNamesChanged(String names) {
        // Empty names are not forwarded, and nothing is sent without a registered callback.
        if (mAudioWhoisActiveCallBack != null && !TextUtils.isEmpty(names)) {
            BaseResp<String> resp = new BaseResp<>();
            resp.setReturn(true, 0, "", names);
            mAudioWhoisActiveCallBack.onCallback(resp);
        }
    }

    @Override
    public void onCbVideoInstanceAdded(Long videoInstanceId) {
        // The id is a user id; it is compared with the own user id below.
        LogUtil.i(TAG, "--> video instance add: " + videoInstanceId);
        if (!TangSdkApp.getQsConfig().videoEnabled()) {
            LogUtil.i(TAG, "--> video function disabled ");
            return;
        }
        // The own video only updates the recorder. As speaker outside sync and monitor, it also
        // closes one automatically opened video of the own other clients.
        if (videoInstanceId == MainBusiness.getInstance().getconfMyUserId()) {
            hasShowVideoTip = true;
            CbTangUser me = getMyself();
            recordManager.onShareVideo(me);
            if (me.isRoleMainSpeaker() && !SyncService.get().isSyncOn()
                    && !SyncService.get().isMonitorOn()) {
                stopOtherClientVideo(me);
            }
            return;
        }
        if (!hasShowVideoTip) {
            mMeetingView.showVideoTip(false);
            hasShowVideoTip = true;
        }
        // Before user data is ready the id is queued, which also happens repeatedly during
        // reconnect.
        if (!isUserDataReady) {//断线重连会多次进入
            videoIds.add(videoInstanceId);
            return;
        }
        CbTangUser user = mUserListPresenter.getUserById(videoInstanceId);
        if (user == null) {
            return;
        }
        // In sync mode the key 71 sender list decides which videos show, so the instance is not
        // opened here.
        if (SyncService.get().isSyncOn()) { //同步
            LogUtil.i(TAG, "--> sync on, return");
            return;
        }
        // While reconnect slots are filled only those ids open, each freeing its slot, and any
        // other id is ignored. Once both slots are -1 the flag clears and the normal rules follow.
        if (isReconnected) {//回话断连重连
            if (videoUserIds[0] != -1 || videoUserIds[1] != -1) {
                if (videoInstanceId == videoUserIds[0]) {
                    startViewVideo(videoInstanceId);
                    videoUserIds[0] = -1;
                } else if (videoInstanceId == videoUserIds[1]) {
                    startViewVideo(videoInstanceId);
                    videoUserIds[1] = -1;
                }
                return;
            }
            isReconnected = false;
        }
        if (user.isRoleMainSpeaker()) {
            if (isHandled) {
                LogUtil.i(TAG, "--> isHandled, return");
                return;
            }
            // With a remote desktop on screen the speaker is marked not showing and put back when
            // the desktop stops.
            if (viewManager.isDesktopShowing() && !MainBusiness.getInstance().isMyDesktopSharing()) {//特殊处理演讲者桌面共享
                LogUtil.i(TAG, "--> desktop is showing, needPushMainSpeakerVideo");
                mUserListPresenter.getUserById(videoInstanceId).setShowVideo(false);
                mUserListPresenter.notifyDataChanged(videoInstanceId);
                needPushMainSpeakerVideo = true;
            } else {
                // Before the meeting is active the id waits in videoIds for onAudioAnimClosed.
                if (meetingStatus != 1) {
                    LogUtil.i(TAG, "--> anim is showing, add into videoIds");
                    videoIds.add(videoInstanceId);
                } else {
                    if (!hasAsked() && canShowNetworkTip()) {
                        showMobileAlert(videoInstanceId, new CallBack() {
                            @Override
                            public void positive() {
                                showSpeakerVideo(videoInstanceId);
                            }

                            @Override
                            public void negative() {

                            }
                        });
                    } else {
                        showSpeakerVideo(videoInstanceId);
                        showCelluarTip();
                    }
                }
            }
        } else {
            // A client with an ums id that shares the speaker's account opens only while the
            // speaker's own camera is off.
            if (user.getUmsUserId() > 0) //box
            {
                CbTangUser speaker = mUserListPresenter.getMainSpeaker();
                if (speaker != null && speaker.getUmsUserId() == user.getUmsUserId() && !speaker.isVideoShare()) { //speaker is box
                    //更新图标信息
                    CbTangUser[] users = mUserListPresenter.getOtherClient(speaker.getUserId(), speaker.getUmsUserId());
                    int index = -1;
                    //find the instance id index
                    for (int j = 0; j < 3; j++) {
                        if (users[j] == null) continue;
                        if (user.getUserId() == users[j].getUserId()) {
                            index = j;
                            break;
                        }
                    }
                    // From that index on, the first showing client that is not the local user is
                    // closed.
                    for (int i = index; i < 3; i++) {
                        if (users[i] != null && users[i].isShowVideo()) {
                            if (users[i].getUserId() != getMyself().getUserId()) {
                                stopViewVideo(users[i].getUserId());
                                break;
                            }
                        }
                    }
                    //find showing video in box user
                    for (int j = index; j >= 0; j--) {
                        if (users[j] == null) continue;
                        if (users[j].isShowVideo()) {
                            return;
                        }
                    }
                    LogUtil.i(TAG, "--> box user's other client is speaker, show video:" + user.getUserId());
                    if (meetingStatus != 1) {
                        LogUtil.i(TAG, "--> anim is showing, add into videoIds");
                        videoIds.add(videoInstanceId);
                    } else {
                        if (viewManager.isDesktopShowing() && !MainBusiness.getInstance().isMyDesktopSharing()) {//特殊处理演讲者桌面共享
                            LogUtil.i(TAG, "--> desktop is showing, needPushMainSpeakerVideo");
                            mUserListPresenter.getUserById(videoInstanceId).setShowVideo(false);
                            mUserListPresenter.notifyDataChanged(videoInstanceId);
                            needPushMainSpeakerVideo = true;
                        } else {
                            startViewVideo(user.getUserId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCbVideoInstanceRemoved(Long videoInstanceId) {
        LogUtil.i(TAG, "--> video remove: " + videoInstanceId);
        CbTangUser user = mUserListPresenter.getUserById(videoInstanceId);
        // The manual mark goes first; a removed remote video leaves the layout outside sync.
        removeManualVideo(videoInstanceId);
        if (user != null) {
            if (videoInstanceId != MainBusiness.getInstance()
                    .getconfMyUserId() && !SyncService.get().isSyncOn()) {
                viewManager.removeVideoView(videoInstanceId);
            }
            //去掉视频, 演讲者角色用户 (是否有其它代表继续上传)
            if (user.isRoleMainSpeaker()) {
                pushSpeakerVideo(user.getUserId(), user.getUmsUserId());
            }
        }
        // In sync mode the stored key 71 is replayed so the synced layout is recomputed.
        if (SyncService.get().isSyncOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(71,
                    MainBusiness.getInstance().getCustomizedData(71L)));
        }
    }

    private void showSpeakerVideo(long videoInstanceId) {
        // An unknown user is only recorded as showing, so the list marks it when it is loaded.
        CbTangUser user = mUserListPresenter.getUserById(videoInstanceId);
        if (user == null) {
            mUserListPresenter.addShowingVideoUserId(videoInstanceId);
            return;
        }
        if (SyncService.get().isHostControl()) {
            viewManager.showSyncVideoView(videoInstanceId);
        } else {
            viewManager.showVideoView(videoInstanceId);
        }
        mUserListPresenter.getUserById(videoInstanceId).setShowVideo(true);
        mUserListPresenter.notifyDataChanged(videoInstanceId);
        // Opening the speaker closes one automatically opened video of their other clients, but
        // not a manual one or the local user.
        CbTangUser[] users = mUserListPresenter.getOtherClient(user.getUserId(), user.getUmsUserId());
        for (CbTangUser tangUser : users) {
            if (tangUser != null && tangUser.isShowVideo() &&
                    !manualOpenVideos.contains(tangUser.getUserId()) &&
                    tangUser.getUserId() != getMyself().getUserId()) {
                stopViewVideo(tangUser.getUserId());
                break;
            }
        }
    }

    @Override
    public void stopViewVideo(long userId) {
        // Closing the speaker's video sets isHandled, so onCbVideoInstanceAdded does not reopen it
        // automatically.
        viewManager.removeVideoView(userId);
        CbTangUser user = mUserListPresenter.getUserById(userId);
        if (user != null && user.isRoleMainSpeaker()) {
            isHandled = true;
        }
    }

    @Override
    public void startViewVideo(final long userId) {
        if (!TangSdkApp.getQsConfig().videoEnabled()) {
            LogUtil.i(TAG, "--> video function disabled ");
            return;
        }
        // Outside sync, monitor and host control, mobile data needs consent. The positive button
        // checks again that the user still shares before opening.
        if (!SyncService.get().isSyncOn() && !SyncService.get().isMonitorOn()
                && !SyncService.get().isHostControl() && !hasAsked()
                && canShowNetworkTip()) {
            showMobileAlert(userId, new CallBack() {
                @Override
                public void positive() {
                    CbTangUser user = mUserListPresenter.getUserById(userId);
                    if (user != null && user.isVideoShare()) {
                        viewManager.showVideoView(userId);
                        mUserListPresenter.getUserById(userId).setShowVideo(true);
                        mUserListPresenter.notifyDataChanged(userId);
                    }
                }

                @Override
                public void negative() {
                }
            });
        } else {
            CbTangUser user = mUserListPresenter.getUserById(userId);
            if (SyncService.get().isHostControl()) {
                viewManager.showSyncVideoView(userId);
            } else {
                viewManager.showVideoView(userId);
            }
            // The view opens even for an unknown user; only the showing mark needs the list entry.
            if (user != null) {
                user.setShowVideo(true);
            }
            mUserListPresenter.notifyDataChanged(userId);
        }
    }

    @Override
    public void onHeadsetStateChanged(boolean isHeadsetOn) {
        LogUtil.i(TAG, "---> headset state changed: " + isHeadsetOn);
        // Plugging a headset turns the loudspeaker off and remembers to turn it back on.
        if (isHeadsetOn) {
            if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                MeetingContext.context().setNeedRecoveryLoudspeaker(true);
                MainBusiness.getInstance().disableLoudSpeaker();
                mUserListPresenter.updateMenu();
            }
        } else {
            CbTangUser user = mUserListPresenter.getMySelf();
            // Unplugging turns it on for VoIP when it is not managed externally, when a restore is
            // pending, or when the stored setting is on. The pending restore clears either way.
            if (!MainBusiness.getInstance().isLoudSpeakerOn() && user != null && user.isAudioVoip() &&
                    (!MeetingContext.context().isLoudspeakerHandled() ||
                            MeetingContext.context().isNeedRecoveryLoudspeaker() ||
                            MeetingContext.context().getLoudspeakerStatus())) {
                MainBusiness.getInstance().enableLoudSpeaker();
                mUserListPresenter.updateMenu();
            }
            MeetingContext.context().setNeedRecoveryLoudspeaker(false);
        }
    }

    @Override
    public void onProximalChanged(boolean isNear) {
        CbTangUser user = mUserListPresenter.getMySelf();
        if (user == null) {
            LogUtil.i(TAG, "onProximalChanged, myself is null");
            return;
        }
        // Acts only without a headset, without external loudspeaker management, and on VoIP. Near
        // turns the loudspeaker off and far turns it on.
        if (!TangSdkApp.getHeadsetManager().isHeadsetOn() &&
                !MeetingContext.context().isLoudspeakerHandled() && user.isAudioVoip()) {
            if (isNear) {
                if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                    MainBusiness.getInstance().disableLoudSpeaker();
                    mUserListPresenter.updateMenu();
                }
            } else {
                if (!MainBusiness.getInstance().isLoudSpeakerOn()) {
                    MainBusiness.getInstance().enableLoudSpeaker();
                    mUserListPresenter.updateMenu();
                }
            }
        }
    }

    private void enableLoudSpeaker(boolean enable) {
        // Without external management the speaker turns on only for VoIP without a headset. With
        // external management the stored setting also has to be on, and every other case turns it
        // off.
        if (!MeetingContext.context().isLoudspeakerHandled()) {
            if (enable) {
                if (getMyself() != null && getMyself().isAudioVoip() &&
                        !TangSdkApp.getHeadsetManager().isHeadsetOn()) {
                    MainBusiness.getInstance().enableLoudSpeaker();
                    mUserListPresenter.updateMenu();
                }
            } else {
                if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                    MainBusiness.getInstance().disableLoudSpeaker();
                    mUserListPresenter.updateMenu();
                }
            }
        } else {
            LogUtil.i(TAG, "loudspeaker is handled");
            if (enable) {
                if (MeetingContext.context().getLoudspeakerStatus() &&
                        (getMyself() != null && getMyself().isAudioVoip()) &&
                        !TangSdkApp.getHeadsetManager().isHeadsetOn()) {
                    MainBusiness.getInstance().enableLoudSpeaker();
                } else {
                    MainBusiness.getInstance().disableLoudSpeaker();
                }
            } else {
                MainBusiness.getInstance().disableLoudSpeaker();
            }
            mUserListPresenter.updateMenu();
        }
    }

    private void showMobileAlert(final long videoInstanceId, final CallBack callBack) {
        // not show mobile ask during min replacement view
        if (minized) {
            pushSpeakerId = videoInstanceId;
            return;
        }
        synchronized (this) {
            // A dialog already showing queues the id for the positive button.
            if (showingAsk) {
                tempVideoIds.add(videoInstanceId);
                return;
            }
            // Checked again under the lock, because hasAsked or the network may have changed since
            // the caller's check.
            if (!hasAsked() && canShowNetworkTip()) {
                showingAsk = true;
                DialogConfig config = new DialogConfig();
                config.setTitle("").setMessage(TangSdkApp.getAppContext()
                        .getString(R.string.gnet_meeting_video_flow_message))
                        .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_video_flow_yes))
                        .setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_video_flow_no))
                        .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Stores consent in shared preferences, so no later presenter asks
                                // again.
                                setAsked();
                                showingAsk = false;
                                int size = tempVideoIds.size();
                                for (int i = 0; i < size; i++) {
                                    CbTangUser user = mUserListPresenter.getUserById(tempVideoIds.get(i));
                                    if (user != null && user.isVideoShare()) {
                                        viewManager.showVideoView(tempVideoIds.get(i));
                                        break;
                                    }
                                }
                                tempVideoIds.clear();
                                callBack.positive();
                            }
                        })
                        .setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showingAsk = false;
                                tempVideoIds.clear();
                                // handle video speaker alert is showing status
                                CbTangUser user = mUserListPresenter.getUserById(videoInstanceId);
                                // Refusing the speaker's video sets isHandled, so it is not
                                // offered again automatically.
                                if (user != null && user.isRoleMainSpeaker()) {
                                    isHandled = true;
                                }
                                callBack.negative();
                            }
                        });
                config.setCancelable(false);
                // Shown at once rather than queued, and the dialog cannot be canceled.
                config.setShowInQueue(false);
                mMeetingView.showQsAlertDialog(config);
            }
        }
    }

    private void showCelluarTip() {
        synchronized (this) {
            // After the first tip, later tips show only while the user has not answered the data
            // dialog.
            if (canShowNetworkTip() && canShowCellularTip()) {
                mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_use_cellular_tip_msg));
                setHasShowCellularTip(true);
            }
        }
    }

    private void showRolesLostDialog(boolean isHost) {
        LogUtil.i(TAG, "---> showRolesLostDialog, speaker:" + isHost);
        // While minimized the alert type is recorded for restore (1 host, 2 speaker). The method
        // still goes on and tries to show the dialog now.
        if (minized) {
            showLoseRoleAlert = isHost ? 1 : 2;
        }
        final Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity == null) {
            LogUtil.i(TAG, "---> activity is null than no dialog");
            return;
        }
        QsAlertDialog.Builder builder;
        // A finishing activity cannot host the dialog, so its parent is used.
        if (activity.isFinishing()) {
            LogUtil.i(TAG, "---> activity is isFinishing than no dialog");
            builder = new QsAlertDialog.Builder(activity.getParent());
        } else {
            builder = new QsAlertDialog.Builder(activity);
        }

        LogUtil.i(TAG, "---> show roles Lost Dialog");
        String hostTips = TangSdkApp.getAppContext().getString(R.string.gnet_meeting_lost_host_msg);
        // isHost chooses the lost_host_speaker_msg text; otherwise the lost_host_msg text is used.
        String speakerTips = isHost ? TangSdkApp.getAppContext()
                .getString(R.string.gnet_meeting_lost_host_speaker_msg) : hostTips;
        QsAlertDialog dialog = builder.setTitle("")
                .setMessage(speakerTips)
                .setNegativeButton(TangSdkApp.getAppContext().getString(R.string.gnet_alert_dialog_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming from another screen returns to the meeting screen.
                                if (!(activity instanceof MeetingActivity)) {
                                    ActivityManager.getInstance().clearAfter(MeetingActivity.class);
                                }
                            }
                        }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AlertManager.getInstance().showDialog(dialog, -1);
    }


    @Override
    public void onCbVideoServiceReadyChanged(Boolean videoServiceReady) {
        LogUtil.i(TAG, "--> video onCbVideoServiceReadyChanged: " + videoServiceReady);
    }

    @Override
    public void onCbVideoInstancePropertyChanged(CbVideoPropertyChanged videoInstancePropertyChanged) {
        LogUtil.i(TAG, "--> video onCbVideoInstancePropertyChanged: "
                + gson.toJson(videoInstancePropertyChanged));
        String propName = videoInstancePropertyChanged.getPropName();
        // Property names are matched by substring. "showdataready" at 1 draws the video;
        // "channelAuthError" at 1 asks whether to reconnect the video.
        if (propName.contains("showdataready")) {
            if (videoInstancePropertyChanged.getNewValue() == 1) { //视频ready
                viewManager.showVideo(videoInstancePropertyChanged.getUserId());
            }
        } else if (propName.contains("channelAuthError")) {
            if (videoInstancePropertyChanged.getNewValue() == 1) {
                final long userId = videoInstancePropertyChanged.getUserId();
                DialogConfig config = new DialogConfig();
                config.setTitle("").setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_video_channel_auth_error))
                        .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_video_channel_auth_error_reconnect))
                        .setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_video_channel_auth_error_later))
                        .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Reconnect removes and re-adds the view; later just removes it.
                                viewManager.removeVideoView(userId);
                                viewManager.showVideoView(userId);
                            }
                        })
                        .setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                viewManager.removeVideoView(userId);
                                dialog.dismiss();
                            }
                        });
                config.setCancelable(false);
                config.setShowInQueue(true);
                mMeetingView.showQsAlertDialog(config);
            }
        }
    }

    @Override
    public void leaveConf() {
        // Leaving order: view manager, status 2, own camera or hardware external share, desktop,
        // then a fixed key 21 value for the player. After that come SDK leave and sink removal.
        viewManager.onConfLeft();
        setMeetingStatus(2);
        if (getMyself() != null && getMyself().isVideoShare()) {
            stopShareMyVideo();
        } else {
            //取消分享（硬件盒子分享时，退出会议，需要停止分享）
            if (TangInterface.isJoinHardware()) {
                MainBusiness.getInstance().stopExternalShare();
            }
        }
        // Status 2, not 4, is set by now, so stopShareDesktop proceeds.
        stopShareDesktop();
        onCbCustomizedDataReceived(new CbCustomizedData(21, "1|0|0"));
        MainBusiness.getInstance().leaveConf();
        removeAllSink();
    }

    @Override
    public void endConf() {
        // Same as leaveConf except for the view manager notice and the key 21 step, and it ends
        // the meeting.
        setMeetingStatus(2);
        if (getMyself() != null && getMyself().isVideoShare()) {
            stopShareMyVideo();
        } else {
            //取消分享（硬件盒子分享时，退出会议，需要停止分享）
            if (TangInterface.isJoinHardware()) {
                MainBusiness.getInstance().stopExternalShare();
            }
        }
        stopShareDesktop();
        MainBusiness.getInstance().endConf();
        removeAllSink();
    }

    @Override
    public void stopShareDesktop() {
        LogUtil.i(TAG, "--> phone desktop stop share");
        // Only the local user's own share is stopped, and not while disconnected.
        if (MainBusiness.getInstance().isMyDesktopSharing()) {
            if (meetingStatus == 4) {
                return;
            }
            MainBusiness.getInstance().stopShareDesktop();
            mMeetingView.onDesktopShareStopped();
        }
    }

    /**
     * remove all event sink
     */
    private void removeAllSink() {
        // After this no audio, media or user callbacks reach this presenter through these sinks.
        MainBusiness.getInstance().removeSinkAudio(this);
        MainBusiness.getInstance().removeSinkMedia(this);
        MainBusiness.getInstance().removeSinkUser(this);
    }

    @Override
    public void onCbConfLeft(TANG_LEFTCONF_REASON leavereason) {
        LogUtil.i(TAG, "Leave the meeting：" + leavereason);
        // Self leave reports LEAVE, sets status 3, closes the page and drops floating window 1
        // when minimize is enabled.
        if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT) {
            if (mMeetingStatusCallBack != null) {
                BaseResp<TangInterface.MeetingStatus> resp = new BaseResp<>();
                resp.setReturn(true, 0, "", TangInterface.MeetingStatus.LEAVE);
                mMeetingStatusCallBack.onCallback(resp);
            }
            setMeetingStatus(3);
            mMeetingView.closePage();
            if (SDKConfig.SHOW_MINIMZE) {
                FloatWindowManager.getInstance().dismissWindow(1);
            }
            setNeedShowSurvey();
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTENDMEETING
                || leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SERVERSTOPPED) { //会议结束
            if (mMeetingStatusCallBack != null) {
                BaseResp<TangInterface.MeetingStatus> resp = new BaseResp<>();
                resp.setReturn(true, 0, "", TangInterface.MeetingStatus.HOST_END_MEETING);
                mMeetingStatusCallBack.onCallback(resp);
            }
            if (SDKConfig.SHOW_MINIMZE) {
                FloatWindowManager.getInstance().dismissWindow(1);
            }
            setMeetingStatus(3);
            if (!needShowMeetingEndAlert) {
                mMeetingView.closePage();
            } else {
                onConferEnd(leavereason);
            }
            setNeedShowSurvey();
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTKICKOUT) {//给踢出非会议状态页面退出
            setMeetingStatus(3);
            onConferEnd(leavereason);
            setNeedShowSurvey();
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_UNKNOWN) {
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {//网络断开
            // The disconnect statistic is recorded before the status-2 check. The reconnect count
            // starts only on the first drop.
            StatUtil.setDisconnect(true);
            if (meetingStatus != 4) {
                StatUtil.trackMeetingReconnect(0);
            } else {
                LogUtil.i(TAG, "--> net is disconnect, current status is disconnect");
            }
            if (meetingStatus == 2) {
                LogUtil.i(TAG, "--> is leaving meeting, return");
                return;
            }
            if (mMeetingStatusCallBack != null) {
                BaseResp<TangInterface.MeetingStatus> resp = new BaseResp<>();
                resp.setReturn(true, 0, "", TangInterface.MeetingStatus.OFFLINE);
                mMeetingStatusCallBack.onCallback(resp);
            }
            playerManager.networkDisconnect();
            LogUtil.i(TAG, "onConfLeft reason: network disconnect.");
            mMeetingView.showTip(4, "");
            // The showing videos are saved for reconnect unless already disconnected or minimized.
            // When minimized, saveMediaContent already stopped them and checkMeetingStatus moves
            // restoreVideos into the slots.
            if (meetingStatus != 4 && !minized) {
                if (!TangInterface.isJoinHardware() &&
                        (SyncService.get().isSyncOn() || SyncService.get().isMonitorOn())) {
                    videoUserIds = viewManager.stopVideoSync();
                } else {
                    videoUserIds = viewManager.stopAllVideo();
                }
            }
            viewManager.onNetworkDisconnect();
            mMeetingView.onMeetingStateChanged(4);
            setMeetingStatus(4);
            if (currentRollCallDialog != null) {
                currentRollCallDialog.hide();
                currentRollCallDialog = null;
            }
            // 重置会议数据
            isUserDataReady = false;
            isConfDataReady = false;
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_TOOMANYUSERS) {
            //退出会议, too many users
            mMeetingView.closePage();
        }
    }

    @Override
    public void onCbConfEnded(TANG_LEFTCONF_REASON leavereason) {
        LogUtil.i(TAG, "break up：" + leavereason);
        // Mirrors onCbConfLeft, but self leave reports END. A network disconnect only reports
        // OFFLINE and shows the tip; meetingStatus is left unchanged.
        if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT) {
            if (mMeetingStatusCallBack != null) {
                BaseResp<TangInterface.MeetingStatus> resp = new BaseResp<>();
                resp.setReturn(true, 0, "", TangInterface.MeetingStatus.END);
                mMeetingStatusCallBack.onCallback(resp);
            }
            setMeetingStatus(3);
            mMeetingView.closePage();
            setNeedShowSurvey();
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTENDMEETING
                || leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SERVERSTOPPED) {
            if (mMeetingStatusCallBack != null) {
                BaseResp<TangInterface.MeetingStatus> resp = new BaseResp<>();
                resp.setReturn(true, 0, "", TangInterface.MeetingStatus.HOST_END_MEETING);
                mMeetingStatusCallBack.onCallback(resp);
            }
            setMeetingStatus(3);
            if (!needShowMeetingEndAlert) {
                mMeetingView.closePage();
            } else {
                onConferEnd(leavereason);
            }
            setNeedShowSurvey();
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTKICKOUT) {//给踢出非会议状态页面退出
            setMeetingStatus(3);
            onConferEnd(leavereason);
            setNeedShowSurvey();
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_UNKNOWN) {
        } else if (leavereason == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            if (mMeetingStatusCallBack != null) {
                BaseResp<TangInterface.MeetingStatus> resp = new BaseResp<>();
                resp.setReturn(true, 0, "", TangInterface.MeetingStatus.OFFLINE);
                mMeetingStatusCallBack.onCallback(resp);
            }
            LogUtil.i(TAG, "onConfEnd reason: network disconnect.");
            mMeetingView.showTip(4, "");
        }
    }

    private void onConferEnd(TANG_LEFTCONF_REASON reason) {
        // Host end and server stop post the end message, and kick-out posts the removed-by-host
        // message.
        if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTENDMEETING || reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SERVERSTOPPED) {
            EventBus.getDefault().post(new EndMeetingEvent(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_already_end)));
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTKICKOUT) {
            EventBus.getDefault().post(new EndMeetingEvent(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_exit_by_host)));
        }
        // When minimized the presenter shuts itself down and detaches from MainBusiness, since no
        // meeting screen is shown.
        if (mMeetingView instanceof MeetingViewReplacement) {
            FloatWindowManager.getInstance().dismissWindow(1);
            stop();
            MainBusiness.getInstance().setMeetingPresenter(null);
            MainBusiness.getInstance().setUserListPresenter(null);
        }
        //取消分享（硬件盒子分享时，会议结束，需要停止分享）
        if (TangInterface.isJoinHardware()) {
            MainBusiness.getInstance().stopExternalShare();
        }
    }

    @Override
    public void onNetworkDisconnect() {
        // Reuses the network-disconnect branch of onCbConfLeft.
        onCbConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT);
    }

    @Override
    public void setNeedShowMeetingEndAlert(boolean needShowMeetingEndAlert) {
        this.needShowMeetingEndAlert = needShowMeetingEndAlert;
    }

    @Override
    public void onCbDesktopViewStarted(CbDesktopViewStarted started) {
        LogUtil.i(TAG, "---> desktop view start : " + gson.toJson(started));
        // Closes the user list before the desktop view fills the screen. The cellular tip shows
        // only during the meeting.
        mMeetingView.closeUserList(true);
        viewManager.startViewDesktop();
        if (meetingStatus == 1) {
            showCelluarTip();
        }
    }

    @Override
    public void onCbDesktopShareStarted(final Long userId) {
        LogUtil.i(TAG, "---> desktop share start : " + userId);
        // Ignored entirely when desktop sharing is disabled.
        if (!TangSdkApp.getQsConfig().desktopEnable()) {
            LogUtil.i(TAG, "---> desktop share disabled");
            return;
        }
        // As speaker, a screen listener stops the own desktop share when the screen turns off.
        // This block runs for any share start while the local user is speaker.
        if (getMyself() != null && getMyself().isRoleMainSpeaker()) {
            mMeetingView.updateAudioBtnAndMenu(null);
            screenListener.begin(new ScreenListener.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    LogUtil.i(TAG, "---> desktop share onScreenOn");
                }

                @Override
                public void onScreenOff() {
                    LogUtil.i(TAG, "---> desktop share onScreenOff");
                    stopShareDesktop();
                }

                @Override
                public void onUserPresent() {
                    LogUtil.i(TAG, "---> desktop share onUserPresent");
                }
            });
            Long shareInstanceId = MainBusiness.getInstance().getSharerDesktopInstnceId();
            LogUtil.i(TAG, "---> desktop share start shareInstanceId: " + shareInstanceId);
            recordManager.onShareDesktop(userId, shareInstanceId);
        }

        //分享人不是自己
        if (getMyself() == null || userId != getMyself().getUserId()) {
            //加水印
            MainBusiness.getInstance().setWaterMark(
                    MeetingConfigManager.getInstance().isWaterMarkOn(),
                    new WaterMarkParam(getMyself() != null ? getMyself().getUserName() : ""));
            if (getMyself() != null && getMyself().isVideoShare()) {
                LogUtil.i(TAG, "--> my video is sharing when desktop share start");
                shareMyVideo = true;
            }
            viewManager.onDesktopShared(true, userId);
            if (meetingStatus == 1) {
                mMeetingView.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // In sync mode the stored key 71 is replayed to fit the layout around the desktop.
            if (SyncService.get().isSyncOn()) {
                onCbCustomizedDataReceived(new CbCustomizedData(71,
                        MainBusiness.getInstance().getCustomizedData(71L)));
            }
        } else { //分享人是自己
            // Own share in sync mode with two videos: the speaker's video is kept and the other
            // closed. For example, showing {7, 9} with 9 as speaker gives {9, 7}, and 7 is closed.
            // Without a speaker among them, slot 1 is closed.
            if (SyncService.get().isSyncOn()) { //同步
                if (viewManager.getVideoCount() == 2) {
                    //保存视频
                    long[] videoListWithDesktop = viewManager.getShowingVideoIds();
                    LogUtil.i(TAG, "---> my desktop start share, video:" + videoListWithDesktop.toString());
                    long[] phoneVideo = new long[]{-1, -1};
                    for (long cid : videoListWithDesktop) {
                        CbTangUser user = MainBusiness.getInstance().getUserByID(cid);
                        if (user.isRoleMainSpeaker()) {
                            phoneVideo[0] = cid;
                        }
                    }
                    if (phoneVideo[0] != -1) { //空字段不显示
                        if (phoneVideo[0] == videoListWithDesktop[0]) {
                            phoneVideo[1] = videoListWithDesktop[1];
                        } else {
                            phoneVideo[1] = videoListWithDesktop[0];
                        }
                        videoListWithDesktop = phoneVideo;
                    }
                    stopViewVideo(videoListWithDesktop[1]);
                    LogUtil.i(TAG, "---> stop view video:" + videoListWithDesktop[1]);
                }
                viewManager.sendSyncMessage();
            }
            LogUtil.i(TAG, "---> desktop share from myself, return");
        }
    }

    @Override
    public void onCbSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
        // Ignored while leaving.
        if (meetingStatus == 2) {
            return;
        }
        LogUtil.i(TAG, "---> session error : messageId:" + pErrorInfo.getMessageID()
                + ", sessionType:" + pErrorInfo.getSessionType()
                + ", statusCode:" + pErrorInfo.getStatusCode()
                + ", description:" + pErrorInfo.getDescription());
        // A known status code has a message in SessionError.PHONE_CALL_FAIL_MSG; isKeyError marks
        // those codes.
        String message = SessionError.PHONE_CALL_FAIL_MSG.get(pErrorInfo.getStatusCode());
        boolean isKeyError = !TextUtils.isEmpty(message);
        if (pErrorInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
            CbTangUser user = getMyself();
            if (meetingStatus == 1) {// on meeting process
                // An own call error counts when audio is closed, no switch to VoIP is under way,
                // and the description is the own mobile or the number being dialed.
                if (!user.isAudioOpen() && (pErrorInfo.getDescription().equals(user.getMobile())
                        || pErrorInfo.getDescription().equals(mMeetingView.getCallingNumber())) && !isStartingVoip) {
                    LogUtil.i(TAG, "meeting pErrorInfo.getDescription() ==>" + pErrorInfo.getStatusCode());
                    String statusCode = pErrorInfo.getStatusCode();
                    String status = isKeyError ? message :
                            TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_call_failed_short);
                    mMeetingView.hidePstnChanging();
                    // Mode 1 shows a conference-full dialog or a tip, then falls back to VoIP.
                    // Mode 2 reopens the audio chooser with the code or a formatted message.
                    if (callMode == 1) {
                        if (SessionError.isConfFull(statusCode)) {
                            mMeetingView.showConfFullDialog();
                        } else {
                            mMeetingView.showTip(5, status);
                        }
                        startVoip();
                    } else if (callMode == 2) {
                        if (SessionError.isConfFull(statusCode)) {
                            mMeetingView.showAudioChoose(true, statusCode);
                        } else {
                            mMeetingView.showAudioChoose(true, String.
                                    format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_rechoose), status));
                        }
                    }
                    MeetingContext.context().setPstnCalling(false);
                } else {
                    // Errors for other numbers, such as invited contacts, go to the user list.
                    mUserListPresenter.onSessionErrorHandle(pErrorInfo.getStatusCode(),
                            pErrorInfo.getDescription());
                }
            } else if (meetingStatus == 0) {//joinning process
                // During joining the own number's error leaves the meeting with a call error,
                // whose text depends on conference-full, unknown or known codes.
                if (pErrorInfo.getDescription().equals(callNumber)) {
                    LogUtil.i(TAG, "joining pErrorInfo.getDescription() ==>" + pErrorInfo.getStatusCode());
                    String statusCode = pErrorInfo.getStatusCode();
                    if (SessionError.isConfFull(statusCode)) {
                        CallErrorBean errorBean = new CallErrorBean(2, statusCode, statusCode);
                        mMeetingView.exitMeetingWithCallError(errorBean);
                    } else if (!isKeyError) {
                        String error = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_call_failed),
                                pErrorInfo.getStatusCode());
                        CallErrorBean errorBean = new CallErrorBean(2, error, statusCode);
                        mMeetingView.exitMeetingWithCallError(errorBean);
                    } else {
                        CallErrorBean errorBean = new CallErrorBean(2,
                                String.format(TangSdkApp.getAppContext()
                                        .getString(R.string.gnet_meeting_mobile_retry), message)
                                , statusCode);
                        mMeetingView.exitMeetingWithCallError(errorBean);
                    }
                } else {
                    // Other errors wait until onAudioAnimClosed, when the user list is ready.
                    sessionErrors.put(pErrorInfo.getDescription(), pErrorInfo.getStatusCode());
                }
            }
        } else if (pErrorInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP) {
            // A desktop channel auth error is only logged.
            if (TextUtils.equals("channelAuthError", pErrorInfo.getStatusCode())) {
                LogUtil.i(TAG, "--> desktop share channelAuthError");
            }
        }
    }

    @Override
    public void onCbDesktopShareStopped(Long userId) {
        if (!TangSdkApp.getQsConfig().desktopEnable()) {
            LogUtil.i(TAG, "---> desktop share disabled");
            return;
        }
        LogUtil.i(TAG, "---> desktop share stop : " + userId);
        // An own share, or -1, cleans up the sharing UI: menu, floating windows 3 and 2, pointer,
        // keep-screen-on and the screen listener.
        if ((getMyself() != null && userId == getMyself().getUserId())
                || userId == -1) {
            mMeetingView.updateAudioBtnAndMenu(null);
            FloatWindowManager.getInstance().dismissWindow(3);
            FloatWindowManager.getInstance().dismissWindow(2);
            mMeetingView.hideSharePointer();
            mMeetingView.onDesktopShareStopped();
            TangSdkApp.enableKeepScreenOn(false);
            screenListener.unregisterListener();
            if (SyncService.get().isSyncOn()) {
                viewManager.sendSyncMessage();
            }
        } else {
            // A remote share stopped: the video list around the desktop is read before the view
            // manager drops the desktop.
            long[] videoListWithDesktop = viewManager.getVideoListWithDesktop();
            LogUtil.i(TAG, "--> videos:" + videoListWithDesktop.toString());
            viewManager.onDesktopShared(false, userId);
            // In sync mode the stored key 71 decides the videos and orientation, and the local
            // restore below is skipped.
            if (SyncService.get().isSyncOn()) { //同步
                onCbCustomizedDataReceived(new CbCustomizedData(71,
                        MainBusiness.getInstance().getCustomizedData(71L)));
                if (viewManager.hasMediaSharing()) {
                    mMeetingView.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    mMeetingView.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return;
            }
            // A deferred speaker video goes into slot 0: the speaker if sharing and hidden, else
            // the speaker's box client.
            if (needPushMainSpeakerVideo || speakerChangedWithDesktop) {
                if (isMainSpeakerSharingVideo()) { //if main speaker has share video
                    CbTangUser speaker = mUserListPresenter.getMainSpeaker();
                    if (speaker != null && !speaker.isShowVideo()) {
                        LogUtil.i(TAG, "---> add mainSpeaker's id");
                        videoListWithDesktop[0] = speaker.getUserId();
                    }
                } else {
                    CbTangUser otherUser = getMainSpeakerBoxUser();
                    if (otherUser != null && otherUser.isVideoShare() && !otherUser.isShowVideo()) {
                        LogUtil.i(TAG, "---> add mainSpeaker's box user's id");
                        videoListWithDesktop[0] = otherUser.getUserId();
                    }
                }
                needPushMainSpeakerVideo = false;
            }
            // Walks the four slots while fewer than two videos show. For example, {5, -1, 8, -1}
            // with no own share opens 5, skips -1, opens 8, then stops at two videos.
            for (int i = 0; i < 4; i++) {
                if (viewManager.getVideoCount() < 2) {
                    // Slot 1 restarts the own camera when it was sharing before the desktop.
                    if (i == 1 && shareMyVideo) {
                        //自己处于视频分享状态
                        LogUtil.i(TAG, "--> start share my video after desktop share stop");
                        startShareMyViedo();
                    } else {
                        if (videoListWithDesktop[i] > 0) {
                            CbTangUser user = mUserListPresenter.getUserById(videoListWithDesktop[i]);
                            if (user != null) {
                                if (user.isVideoShare() && !user.isShowVideo()) {
                                    LogUtil.i(TAG, "---> start view video: "
                                            + videoListWithDesktop[i] + ", index :" + i);
                                    startViewVideo(videoListWithDesktop[i]);
                                }
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
            // Documents return only when key 0 says sharing and the speaker is a PC.
            if (hasDocumentSharing() && mainSpeaker != null && mainSpeaker.isPC()) {
                checkDocAndWhiteBoard(false);
            }
            if (viewManager.hasMediaSharing()) {
                mMeetingView.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                mMeetingView.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private boolean hasDocumentSharing() {
        // Reads key 0 as "instance|type": type 1 means sharing and anything else false. A
        // non-numeric type throws NumberFormatException.
        String docData = MainBusiness.getInstance().getCustomizedData(0L);
        if (!TextUtils.isEmpty(docData)) {
            String[] args = docData.split("\\|");
            if (args.length >= 2) {
                LogUtil.i(TAG, "current type:" + args[1]);
                int type = Integer.parseInt(args[1]);
                if (type == 0) {
                    return false;
                } else if (type == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showBoxUserVideo() {
        // Shows the box client of the speaker's account when it shares video but is hidden.
        CbTangUser speaker = mUserListPresenter.getMainSpeaker();
        if (speaker != null) {
            CbTangUser otherUser = mUserListPresenter.getBoxUserByUmsId(speaker.getUmsUserId());
            if (otherUser.isVideoShare() && !otherUser.isShowVideo()) {
                startViewVideo(otherUser.getUserId());
            }
        }
    }

    private CbTangUser getMainSpeakerBoxUser() {
        // Null when no speaker is known; otherwise whatever getBoxUserByUmsId returns for the
        // speaker's account.
        CbTangUser speaker = mUserListPresenter.getMainSpeaker();
        if (speaker != null) {
            CbTangUser otherUser = mUserListPresenter.getBoxUserByUmsId(
                    speaker.getUmsUserId());
            return otherUser;
        }
        return null;
    }

    private boolean isMainSpeakerVideoNotShowing() {
        // True only when a known speaker shares video that is not on screen.
        CbTangUser speaker = mUserListPresenter.getMainSpeaker();
        if (speaker != null && speaker.isVideoShare() && !speaker.isShowVideo()) {
            return true;
        }
        return false;
    }

    private boolean isMainSpeakerSharingVideo() {
        // True when a known speaker shares video, whether shown or not.
        CbTangUser speaker = mUserListPresenter.getMainSpeaker();
        if (speaker != null && speaker.isVideoShare()) {
            return true;
        }
        return false;
    }

    private boolean isSameAccountWithMainSpeaker(long id) {
        // Two users match when both are known and their ums ids are equal.
        CbTangUser speaker = mUserListPresenter.getMainSpeaker();
        CbTangUser currentUser = mUserListPresenter.getUserById(id);
        if (speaker != null && currentUser != null &&
                speaker.getUmsUserId() == currentUser.getUmsUserId()) {
            return true;
        }
        return false;
    }

    /**
     * 全员静音
     */
    public void muteAll() {
        // Also writes key 75 "1", as the big-conference path does. unMuteAll leaves key 75
        // unchanged.
        LogUtil.d("", "mute all");
        MainBusiness.getInstance().muteAll();
        //全员静音时,设置自定义数据
        MainBusiness.getInstance().setCustomizeData(75L, "1");
    }

    /**
     * 解除全员静音
     */
    public void unMuteAll() {
        LogUtil.d("", "unmute all");
        MainBusiness.getInstance().unMuteAll();
    }

    @Override
    public void onCbDocShareStarted(Integer index) {
        // Disabled document sharing ignores the start. While minimized the start is also recorded
        // for restore.
        if (!TangSdkApp.getQsConfig().docEnabled()) {
            LogUtil.i(TAG, "---> doc share disabled");
            return;
        }
        LogUtil.i(TAG, "---> doc share start : " + index);
        if (minized) {
            hasDocSharing = true;
        }
        viewManager.onDocShareStart(index);
    }

    @Override
    public void onCbDocShareStopped(Integer index) {
        // Disabled document sharing ignores the stop as well.
        if (!TangSdkApp.getQsConfig().docEnabled()) {
            LogUtil.i(TAG, "---> doc share disabled");
            return;
        }
        viewManager.onDocShareStopped();
        LogUtil.i(TAG, "---> doc share stop : " + index);
    }

    @Override
    public void onCbDocStartViewBefore(Integer index) {
        LogUtil.i(TAG, "---> doc view start");
        // Called before a document view starts so the view manager can prepare it.
        viewManager.beforeDocStartView();
    }

    @Override
    public void onCbDocPageReady(DocPageInfo docPageInfo) {
        viewManager.onDocPageReady(docPageInfo);
    }

    @Override
    public void onCbDocNameChanged(String docName) {
        viewManager.onDocNameChanged(docName);
    }

    @Override
    public void onCbWhiteboardStarted(Integer timestamp) {
        // Shows a timed whiteboard alert. While minimized it is also recorded so restore can
        // repeat it.
        if (!TangSdkApp.getQsConfig().whiteBoardEnabled()) {
            LogUtil.i(TAG, "---> whiteboard share disabled");
            return;
        }
        Log.d(TAG, "---> whiteboard share start : " + timestamp);
        LogUtil.i(TAG, "---> whiteboard share start : " + timestamp);
        mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_share_whiteboard_message));
        if (minized) {
            hasWBSharing = true;
        }
    }

    @Override
    public void onCbDocFocusChanged(Integer index) {
        viewManager.onDocFocusChanged(index);
    }

    @Override
    public void closeUserList() {
        mMeetingView.closeUserList(false);
    }

    public CbTangUser getMyself() {
        // Prefers the SDK's current user and caches each non-null one. When the SDK has none, the
        // last cached copy is returned, which is null only if none was ever seen.
        CbTangUser meUser = MainBusiness.getInstance().getconfMyUser();
        if (meUser != null) {
            mySelf = meUser;
        }
        return mySelf;
    }

    /**
     * Result of the mobile-data dialog: positive after consent, negative after refusal. Neither is
     * called while minimized.
     */
    public interface CallBack {
        void positive();

        void negative();
    }

    @Override
    public void onAudioAnimClosed() {
        // Runs once the entry animation closes. It releases queued alerts, then checks the roll
        // call, which shows the entry tips when done.
        AlertManager.getInstance().check();
        //rollcall
        if (!isCancelRollCall) {
            checkRollcallStatus(true);
        }
        // Queued videos replay here. The list is copied and cleared first because replay can queue
        // ids again.
        if (videoIds.size() > 0) {
            List<Long> receiverVideos = new ArrayList<>();
            for (Long vid : videoIds) {
                receiverVideos.add(vid);
            }
            videoIds.clear();
            for (Long vid : receiverVideos) {
                onCbVideoInstanceAdded(vid);
            }
        }

        if (viewManager.hasMediaSharing()) {
            mMeetingView.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            showCelluarTip();
        }
        // A hardware client shares its camera at once, or previews first in sync mode. A soft
        // client auto-starts the camera after 200 ms when the command line asks.
        if (TangInterface.isJoinHardware()) {
            if (SyncService.get().isSyncOn()) {
                mMeetingView.previewVideoBeforeShare(TangSdkApp.getAppContext().
                        getString(R.string.gnet_sync_start_preview), true, false);
            } else {
                mMeetingView.startShareMyVideo(false);
            }
        } else if (TangSdkApp.getmCmdLine().isAutoStartVideo()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, "auto start share my video");
                    mMeetingView.startShareMyVideo(true);
                }
            }, 200);
        }
        // An existing document share replays keys 0 and 3 to open the document and page.
        if (MainBusiness.getInstance().hasDocSharing()) {
            LogUtil.i(TAG, "send custom data after anim closed");
            onCbCustomizedDataReceived(new CbCustomizedData(0,
                    MainBusiness.getInstance().getCustomizedData(0L)));
            onCbCustomizedDataReceived(new CbCustomizedData(3,
                    MainBusiness.getInstance().getCustomizedData(3L)));
            if (viewManager.isDocShowing()) {
                viewManager.beforeDocStartView();
            }
        }

        checkAndSaveShareVideo();

        // SyncService is re-read, then monitor and sync states replay as keys 31 "start", 72 "1"
        // and the stored 71.
        SyncService.get().init();
        if (SyncService.get().isMonitorOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(31, "start"));
        }
        if (SyncService.get().isSyncOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(72, "1"));
            onCbCustomizedDataReceived(new CbCustomizedData(71,
                    MainBusiness.getInstance().getCustomizedData(71L)));
        }
        // Call errors buffered during joining go to the user list now.
        if (!sessionErrors.isEmpty()) {
            for (String key : sessionErrors.keySet()) {
                mUserListPresenter.onSessionErrorHandle(sessionErrors.get(key), key);
            }
            sessionErrors.clear();
        }
        //会议加水印配置等信息 拉取
        MeetingConfig config = new MeetingConfig();
        config.setWatermark(TangSdkApp.getmCmdLine().isWaterMark() ? 1 : 0);
        config.setVideoControl(TangSdkApp.getmCmdLine().getVideoControl());
        config.setVideoStandardSet(TangSdkApp.getmCmdLine().getVideoStandardSet());
        String json = new Gson().toJson(config);
        // The host publishes the meeting config through key 74, and others apply it locally. With
        // no own user the rest is skipped: loudspeaker, account tip and service.
        if (getMyself() == null) return;
        if (getMyself().isRoleMaster()) {
            MainBusiness.getInstance().setCustomizeData(74L, json);
        } else {
            MeetingConfigManager.getInstance().updateMeetingConfig(json);
        }
        enableLoudSpeaker(true);
        // A guest who has not applied for an account gets a sticky chat badge event.
        if (!LoginContext.getInstance().isLogin()) {
            boolean hasApplied = (boolean) SharedUtils.get(TangSdkApp.getAppContext(), "hasAppliedAccount", false);
            if (!hasApplied) {
                EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
            }
            MeetingContext.context().setAccountApplied(hasApplied);
        }
        // Android O and newer need startForegroundService for the meeting service when that
        // notification is enabled.
        if (TangInterface.config().isEnableMeetingServiceNotification() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.i(TAG, "start foreground service");
            Intent serviceIntent = new Intent(TangSdkApp.getAppContext(), MeetingService.class);
            TangSdkApp.getAppContext().startForegroundService(serviceIntent);
        }
    }

    @Override
    public void callin() {
        // Builds a tel URI of access number, comma and PIN. For example, access 100 and PIN 2233
        // give "tel:100,2233", or "tel:100,,2233" when SystemUtils.checkIsMiuiRom() is true.
        MeetingInfoResp infoData = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
        if (infoData != null) {
            String phone = "";
            if (infoData.getAccessNumList() != null && infoData.getAccessNumList().size() > 0) {
                phone = infoData.getAccessNumList().get(0).getNumber();
            }
            String pinCode = "";
            // The own conference uses pcode1 as PIN, and others use pcode2.
            if (TangSdkApp.getmCmdLine().isMyConf()) {
                pinCode = infoData.getPcode1();
            } else {
                pinCode = infoData.getPcode2();
            }
            TangSdkApp.getmCmdLine().getPinCode();
            // A missing number or PIN shows a network toast and dials nothing.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pinCode)) {
                LogUtil.i(TAG, "joinConference callin getAccessNumList error");
                AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_network_has_problem));
                return;
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append("tel:");
            buffer.append(phone);
            buffer.append(",");
            if (SystemUtils.checkIsMiuiRom()) {
                buffer.append(",");
            }
            buffer.append(pinCode);
            final String number = buffer.toString();
            LogUtil.i(TAG, "--> callin ," + phone);
            PermissionManager.checkCallPermission(ActivityManager.getInstance().getCurrentActivity(),
                    new TangCallback<Boolean>() {
                        @Override
                        public void onCallback(BaseResp<Boolean> resp) {
                            if (resp.getData()) {
                                try {
                                    LogUtil.i(TAG, "--> do callin stopVoip");
                                    // VoIP stops before dialing. FLAG_ACTIVITY_NEW_TASK is needed
                                    // because the call starts from the application context.
                                    MainBusiness.getInstance().stopVoip();
                                    Intent intent = new Intent(Intent.ACTION_CALL,
                                            Uri.parse(number));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    TangSdkApp.getAppContext().startActivity(intent);
                                } catch (SecurityException e) {
                                    mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                                }
                            } else {
                                mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                            }
                        }
                    });
        }
    }

    /**
     * 进入会议提示
     */
    private void showConfEnterTips() {
        // A muted conference announces hand-up if enabled, else the mute. An unmuted one in
        // meeting suggests self-mute from 10 users and asks the host at exactly 15 or 50.
        if (MainBusiness.getInstance().isConferMute()) {
            //会议全员静音
            if (MainBusiness.getInstance().isHandupEnabled()) {
                mMeetingView.showTimerAlert(
                        TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open),
                        R.drawable.gnet_ic_handup);
                EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.ON));
                if (!getMyself().isAudioOpen()) {
                    EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.DISABLE));
                }
            } else {
                mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute_all));
            }
        } else {
            if (meetingStatus == 1) {
                if (currentUserNumber >= 10) {
                    LogUtil.i(TAG, "onAudioAnimClosed, showSelfMuteAlert()");
                    showSelfMuteAlert();
                }
                if (currentUserNumber == 15 || currentUserNumber == 50) {
                    if (getMyself().isRoleMaster()) {
                        showConfMuteAlert(currentUserNumber);
                    }
                }
            }
        }
    }

    // when cancel or check status over, call this method
    private void onRollcallChecked(boolean isNeedTip) {
        if (isNeedTip) {
            showConfEnterTips();
        }
    }

    // check rollcall status
    private void checkRollcallStatus(final boolean isNeedTip) {
        // Reads key 30 as "startTime|duration|status". Every path ends in one onRollcallChecked
        // call, so the entry tips follow the check. A non-numeric start time or duration throws
        // before any request.
        if (!TangSdkApp.getQsConfig().rollcallEnabled()) {
            LogUtil.i(TAG, "--> roll call disabled");
            return;
        }
        final String rollCallString = MainBusiness.getInstance().getCustomizedData(30L);
        if (!TextUtils.isEmpty(rollCallString)) {
            String[] args = rollCallString.split("\\|");
            if (args.length != 3) {
                onRollcallChecked(isNeedTip);
                return;
            }
            String status = args[2];
            final long startTime = Long.parseLong(args[0]);
            Integer.parseInt(args[1]);

            // only open status require attendee sign
            if (TextUtils.equals("1", status)) {
                RollCallReq sendParam = new RollCallReq();
                sendParam.setOpenRollcallTime(String.valueOf(startTime));
                sendParam.setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());
                if (LoginContext.getInstance().isLogin()) {
                    sendParam.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(),
                            LoginContext.getInstance().getEmail(),
                            LoginContext.getInstance().getMobile());
                } else {
                    sendParam.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(), "", "");
                }
                sendParam.setUserId(TangSdkApp.getmCmdLine().getHuid());
                sendParam.setConferenceId(TangSdkApp.getmCmdLine().getCid());
                HttpMethods.getInstance().getAttendeeSign(sendParam, new BaseSubscriber<AttendeeSignResp>() {
                    @Override
                    public void onSuccess(AttendeeSignResp s) {
                        LogUtil.i(TAG, "---> s:" + gson.toJson(s));
                        // Open and not signed shows the dialog; the server's current time goes in
                        // as the user-id argument.
                        if (TextUtils.equals("1", s.getStatus()) && s.getIsSign() == 0) { //未签到
                            rollCall(rollCallString, s.getCurrentTime());
                        }
                        onRollcallChecked(isNeedTip);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg, Object ext) {
                        LogUtil.i(TAG, "---> getAttendeeSign fail, code=" + errorCode + ", errMsg:" + errorMsg);
                        onRollcallChecked(isNeedTip);
                    }
                });
            } else {
                onRollcallChecked(isNeedTip);
            }
        } else {
            onRollcallChecked(isNeedTip);
        }
    }

    @Override
    public void onUserNumberChanged(int number) {
        // A repeated count is ignored, so each threshold fires once per crossing.
        if (currentUserNumber == number) return;
        currentUserNumber = number;
        LogUtil.i(TAG, "onUserNumberChanged, number=" + number + ", meetingStatus=" + meetingStatus);

        // only show self mute tip and conf mute tip while in the meeting
        if (meetingStatus == 1) {
            boolean isMute = MainBusiness.getInstance().isConferMute();
            if (!isMute) {
                if (number >= 10) {
                    LogUtil.i(TAG, "onUserNumberChanged, showSelfMuteAlert()");
                    showSelfMuteAlert();
                }
                if (number == 15 || number == 50) {
                    if (!isMute && getMyself().isRoleMaster()) {
                        //会议全员静音提示
                        showConfMuteAlert(number);
                    }
                }
            }
        }
        // switch to big conf mode and mute conf
        if (!TangSdkApp.getmCmdLine().isMax()) {
            if (getMyself().isRoleMaster() || getMyself().isRoleMainSpeaker()) {
                if (number >= TangSdkApp.getmCmdLine().getScaleThreshold()) {
                    MainBusiness.getInstance().setCustomizeData(66L, "1");
                    MainBusiness.getInstance().sendCustomerMessage(0L,
                            "onConfModeChanged,1");
                    MainBusiness.getInstance().muteAll();
                }
            }
        }
        // From 15 users, key 101 becomes "1" only when it already holds some other non-empty
        // value.
        if (number >= 15) {
            String survay = MainBusiness.getInstance().getCustomizedData(101L);
            if (!TextUtils.isEmpty(survay) && !TextUtils.equals("1", survay)) {
                LogUtil.i(TAG, "user number trigger big conf survey");
                MainBusiness.getInstance().setCustomizeData(101L, "1");
            }
        }
    }

    private void showConfMuteAlert(int number) {
        // The question shows the count, for example 15, and is queued behind other dialogs; it
        // cannot be canceled.
        DialogConfig config = new DialogConfig();
        config.setTitle("")
                .setMessage(String.format(TangSdkApp.getAppContext()
                        .getString(R.string.gnet_confer_mute_ask), number))
                .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_confer_mute_ask_pos))
                .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        muteAll();
                    }
                })
                .setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_confer_mute_ask_neg))
                .setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        config.setCancelable(false);
        config.setShowInQueue(true);
        mMeetingView.showQsAlertDialog(config);
    }

    private void showSelfMuteAlert() {
        synchronized (this) {
            // Only a common participant with open, unmuted audio gets the suggestion, once per
            // presenter.
            if (!hasShowSelfMuteTip && getMyself().isRoleCommon()
                    && getMyself().isAudioOpen() && !getMyself().isAudioMute()) {
                mMeetingView.showSelfMuteAlert();
                hasShowSelfMuteTip = true;
            }
        }
    }

    @Override
    public void onPhoneStateChanged(int callState, String phone) {
        // Trace: ringing, then offhook, then idle ends a call that rang. Exit happens if PSTN mode
        // 1 or 2 is calling. A dial-out without ringing never exits.
        currentPhoneState = callState;
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtil.i(TAG, "---> phone state idle : " + phone + ",callMode:" + callMode);
                MainBusiness.getInstance().incomingPhoneCallStatusChanged(false);
                if (preState == TelephonyManager.CALL_STATE_OFFHOOK && hasRinging
                        && (callMode == 1 || callMode == 2)
                        && MeetingContext.context().isPstnCalling()) {
                    LogUtil.i(TAG, "--> hang up phone, exit meeting");
                    setNeedShowSurvey();
                    exitMeeting();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    new Handler(Looper.getMainLooper()).postDelayed(enableSpeakerRunnable, 500);
                } else {
                    enableLoudSpeaker(true);
                }
                preState = TelephonyManager.CALL_STATE_IDLE;
                hasRinging = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtil.i(TAG, "---> phone state ringing : " + phone);
                preState = TelephonyManager.CALL_STATE_RINGING;
                hasRinging = true;
                MainBusiness.getInstance().incomingPhoneCallStatusChanged(true);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtil.i(TAG, "---> phone state offhook : " + phone);
                mMeetingView.closeAudioAnim();
                // While disconnected and not on wifi, the disconnected state is shown again during
                // the call.
                if (meetingStatus == 4 && !NetworkUtil.isWifi(TangSdkApp.getAppContext())) {
                    mMeetingView.onMeetingStateChanged(4);
                }
                if (meetingStatus != 4 && TangSdkApp.getmCmdLine().isCallIn()) {
                    mMeetingView.showNotification();
                }
                preState = TelephonyManager.CALL_STATE_OFFHOOK;
                MainBusiness.getInstance().incomingPhoneCallStatusChanged(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCbChatMessageReceived(CbChatMessage cbChatMessage) {
        // A broadcast message from someone else sets a badge, or waits for restore while
        // minimized.
        super.onCbChatMessageReceived(cbChatMessage);

        if (TextUtils.equals("All", cbChatMessage.getReceiverName()) &&
                TangSdkApp.getmCmdLine().isShowChat()) {
            if (cbChatMessage.getSenderId() != MainBusiness.getInstance().getconfMyUserId()) {
                if (minized) {
                    hasAllMessage = true;
                } else {
                    EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
                }
            }
        } else {
            // Private messages from others badge their sender, queued while minimized.
            if (cbChatMessage.getSenderId() !=
                    MainBusiness.getInstance().getconfMyUserId() && TangSdkApp.getmCmdLine().isShowChat()) {
                if (minized) {
                    senderId.add(cbChatMessage.getSenderId());
                } else {
                    EventBus.getDefault().postSticky(
                            new NewMessageEvent(cbChatMessage.getSenderId(), true));
                }
            }
        }
    }

    private void savePhoneNumber() {
        LogUtil.i(TAG, "--> try save phone number");
        LogUtil.i(TAG, "--> save phone number : " + callNumber);
        // Keeps two saved numbers. A known number is not saved again, and an empty slot is filled
        // first; when both are full the second is overwritten. For example, "A" and "B" plus "C"
        // gives "A" and "C".
        String firstPhone = ConferenceContext.getInstance().getTempPhone();
        String secondPhone = ConferenceContext.getInstance().getTempSecondPhone();
        if (TextUtils.equals(callNumber, firstPhone)) {
            return;
        } else if (TextUtils.equals(callNumber, secondPhone)) {
            return;
        } else {
            if (TextUtils.isEmpty(firstPhone)) {
                ConferenceContext.getInstance().setTempPhone(callNumber);
            } else if (TextUtils.isEmpty(secondPhone)) {
                ConferenceContext.getInstance().setTempSecondPhone(callNumber);
            } else {
                ConferenceContext.getInstance().setTempSecondPhone(callNumber);
            }
        }
    }

    private String getLatestPhoneNumber() {
        // Returns the second slot first, as savePhoneNumber writes newer numbers there, then the
        // first, else an empty string.
        String firstPhone = ConferenceContext.getInstance().getTempPhone();
        String secondPhone = ConferenceContext.getInstance().getTempSecondPhone();
        if (!TextUtils.isEmpty(secondPhone)) {
            return secondPhone;
        } else if (!TextUtils.isEmpty(firstPhone)) {
            return firstPhone;
        }
        return "";
    }

    @Override
    public void setChangingVoip() {
        isStartingVoip = true;
    }

    @Override
    public void setMeetingStatus(int meetingStatus) {
        // The view manager follows the same status once it exists.
        this.meetingStatus = meetingStatus;
        if (viewManager != null) {
            viewManager.setMeetingStatus(this.meetingStatus);
        }
    }

    @Override
    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    @Override
    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public int getCallMode() {
        return this.callMode;
    }

    private boolean canShowTip(CbTangUser user) {
        // With the user-list role, every join or leave shows up to 15 users; above that, only
        // roles other than common. For example, with 20 users a common participant gives no tip.
        if (user == null || getMyself() == null)
            return false;
        if (getMyself().hasShowUserListRole()) {
            // 15人以内展示所有人，15人以上只显示非普通角色
            return mUserListPresenter.getUserSize() <= 15 ||
                    !user.isRoleCommon();
        } else {
            // 显示 主持人/演讲者/本人/同账号用户
            return user.isRoleMaster() || user.isRoleMainSpeaker() ||
                    user.getUserId() == getMyself().getUserId() ||
                    (user.getUmsUserId() > 0
                            && user.getUmsUserId() == mySelf.getUmsUserId());
        }
    }

    private boolean canShowNetworkTip() {
        // The network tip requires the app setting and a mobile connection.
        return TangSdkApp.isShowNetworkTip() && NetworkUtil.isMobile(TangSdkApp.getAppContext());
    }

    /**
     * 用户是否已经点击询问蜂窝网提示框了
     */
    private boolean hasAsked() {
        // Stored in shared preferences as "netAsked"; setAsked is the only writer here and it
        // never resets it.
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), "netAsked", false);
    }

    private void setAsked() {
        SharedUtils.put(TangSdkApp.getAppContext(), "netAsked", true);
    }

    @Override
    public int getMeetingStatus() {
        return meetingStatus;
    }

    @Override
    public void saveMediaContent() {
        // Reads from the real view manager must come before it is swapped below. Camera, desktop
        // list and stopped videos are saved, the replacement is built, and a remote desktop is
        // left.
        minized = true;
        AlertManager.getInstance().clear();
        preCamera = viewManager.getCurrentCamera();
        desktopVideoList = viewManager.getVideoListWithDesktop();
        restoreVideos = viewManager.stopAllVideoWithoutSettingId(false);
        ViewManagerReplacement replacement = new ViewManagerReplacement(
                viewManager.getVideoCount(), restoreVideos,
                viewManager.isDesktopShowing());
        if (viewManager.isDesktopShowing()) {
            viewManager.onDesktopShared(false, -1L);
        }
        List<CbTangUser> list = mUserListPresenter.getUserList();
        handupItemState = mMeetingView.getHandupItemState();
        // From here on callbacks reach replacement objects, built from the user list snapshot.
        viewManager = replacement;
        mMeetingView = new MeetingViewReplacement();
        mUserListPresenter.setView(new UserListViewReplacement(list));
        viewManager.setUserListPresenter(mUserListPresenter);
        viewManager.setVideoListWithDesktop(desktopVideoList);
    }

    public void restoreMediaContent() {
        // Only a meeting still active replays anything; otherwise just the audio menu is
        // refreshed.
        minized = false;
        if (meetingStatus == 1) {
            mUserListPresenter.updateLoudspeakerStatus(isSpeakerOn);
            if (MainBusiness.getInstance().isDesktopSharing() &&
                    !MainBusiness.getInstance().isMyDesktopSharing()) {
                viewManager.onDesktopShared(true,
                        MainBusiness.getInstance().getDesktopSharingUserId());
                mMeetingView.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            viewManager.setVideoListWithDesktop(desktopVideoList);
            // The own id is reshared with the saved camera when allowed. Others reopen only while
            // still sharing video.
            for (long id : restoreVideos) {
                if (id != -1) {
                    CbTangUser user = MainBusiness.getInstance().getUserByID(id);
                    if (id == MainBusiness.getInstance().getconfMyUserId() &&
                            user.hasShareVideoRole()) {
                        viewManager.setCurrentCamera(preCamera);
                        viewManager.shareMyVideo(false);
                    } else if (user != null && user.isVideoShare()) {
                        startViewVideo(id);
                    }
                }
            }
            restoreVideos = new long[]{-1, -1};
            // A video deferred while minimized opens if that user still shares.
            if (pushSpeakerId > -1) {
                CbTangUser user = mUserListPresenter.getUserById(pushSpeakerId);
                if (user != null && user.isVideoShare()) {
                    startViewVideo(pushSpeakerId);
                }
                pushSpeakerId = -1;
            }
            // Movie, sync, monitor, speaker sync and roll call are checked again, as they were
            // skipped while minimized.
            checkAndSaveShareVideo();
            checkSyncAndMonitorStatus();
            sendSpeakerSyncMessage();
            if (!isCancelRollCall) {
                checkRollcallStatus(false);
            }
            // Hand-up state and the last hand-up event seen while minimized come back.
            if (MainBusiness.getInstance().isHandupEnabled()) {
                mMeetingView.setHandupItemState(handupItemState);
                if (handupItemEvent != null) {
                    EventBus.getDefault().post(handupItemEvent);
                    handupItemEvent = null;
                }
            }
            // The self-mute suggestion comes before the other alerts.
            if (currentUserNumber >= 10) {
                LogUtil.i(TAG, "onAudioAnimClosed, showSelfMuteAlert()");
                showSelfMuteAlert();
            }
            // do self mute alert before other alert
            if (!MainBusiness.getInstance().isConferMute()) {
                if (currentUserNumber == 15 || currentUserNumber == 50) {
                    if (getMyself().isRoleMaster()) {
                        showConfMuteAlert(currentUserNumber);
                    }
                }
            }
            // A pending lost-role alert shows only if the user is not host again. A host loss that
            // kept the speaker role uses the speaker form.
            if (showLoseRoleAlert != 0) {
                CbTangUser user = getMyself();
                if (user != null && !user.isRoleMaster()) {
                    if (showLoseRoleAlert == 1) { // become common
                        if (!user.isRoleMainSpeaker()) {
                            showRolesLostDialog(true);
                        } else {
                            showRolesLostDialog(false);
                        }
                    } else {
                        showRolesLostDialog(false);
                    }
                }
                showLoseRoleAlert = 0;
            }
            // show doc or other toast after alert
            if (hasDocSharing && MainBusiness.getInstance().hasDocSharing()) {
                checkDocAndWhiteBoard(true);
            }
            if (hasWBSharing) {
                mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_share_whiteboard_message));
            }
            hasDocSharing = false;
            hasWBSharing = false;
            if (hasAllMessage) {
                hasAllMessage = false;
                EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
            }
            if (senderId.size() > 0) {
                for (Long id : senderId) {
                    EventBus.getDefault().postSticky(new NewMessageEvent(id, true));
                }
                senderId.clear();
            }
        }
        mMeetingView.updateAudioBtnAndMenu(null);
    }

    public void checkMeetingStatus() {
        // A disconnect while minimized shows the disconnected state, and restoreVideos become the
        // reconnect slots.
        if (meetingStatus == 4) {
            mMeetingView.showTip(4, "");
            mMeetingView.onMeetingStateChanged(4);
            videoUserIds[0] = restoreVideos[0];
            videoUserIds[1] = restoreVideos[1];
        }
    }

    @Override
    public void onReconnecteFailed() {
        // Runs only with network. A cluster status of 0 gets a dialog chosen by password type and
        // host role; other statuses and failures only log.
        if (NetworkUtil.isConnected(TangSdkApp.getAppContext())) {
            ClusterStatusReq sendParam = new ClusterStatusReq(
                    TangInterface.getCurrentControl().getConferenceReq().getPcode(),
                    TangSdkApp.getmCmdLine().getCid());
            HttpMethods.getInstance().getClusterStatus(sendParam, new BaseSubscriber<ClusterStatusResp>() {
                @Override
                public void onSuccess(ClusterStatusResp s) {
                    if (s.getClusterStatus() == 0) {
                        DialogConfig config = new DialogConfig();
                        config.setTitle("")
                                .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_dialog_ok))
                                .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        if (s.getPwdType() == 0) {
                            config.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_server_crash_msg_0));
                        } else {
                            if (getMyself() != null && getMyself().isRoleMaster()) {
                                config.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_server_crash_msg_1_1));
                            } else {
                                config.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_server_crash_msg_1_2));
                            }
                        }
                        mMeetingView.showQsAlertDialog(config);
                        StatUtil.trackMeetingReconnect(1);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg, Object ext) {
                    LogUtil.i(TAG, "get cluster status fail, code:" + errorCode + ", errorMsg:" + errorMsg);
                }
            });
        }
    }

    /**
     * @return the name cut to 7 characters with "..." appended when it is longer
     */
    private String getShortName(String nickName) {
        // Null or empty is returned as is. For example, "Alexandrina" becomes "Alexand...".
        if (TextUtils.isEmpty(nickName)) return nickName;
        int nameLen = nickName.length();
        int maxLen = 7;
        if (nameLen <= maxLen) {
            return nickName;
        } else {
            return nickName.substring(0, maxLen) + "...";
        }
    }

    private void setHasShowCellularTip(boolean hasShowCellularTip) {
        this.hasShowCellularTip = hasShowCellularTip;
    }

    private boolean canShowCellularTip() {
        // True on mobile data before the first tip, and afterwards while the user has not answered
        // the data dialog.
        if (canShowNetworkTip()) {
            if (!hasShowCellularTip) {
                return true;
            } else {
                if (!hasAsked()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setDegradedMySelf(boolean degrade) {
        this.degradedMySelf = degrade;
    }

    @Override
    public void setShowingVideo(long[] videos) {
        // The view supplies the videos to restore after minimize.
        this.restoreVideos = videos;
    }

    public IViewManager getViewManager() {
        return viewManager;
    }

    public void setDesktopVideoList(long[] videoListWithDesktop) {
        this.desktopVideoList = videoListWithDesktop;
    }

    @Override
    public void addManualVideo(long userId) {
        // Ids are kept without duplicates.
        if (!manualOpenVideos.contains(userId)) {
            manualOpenVideos.add(userId);
        }
    }

    @Override
    public void removeManualVideo(long userId) {
        // A long argument boxes to Long, so List.remove(Object) removes by value, not by index.
        manualOpenVideos.remove(userId);
    }

    public void onVideoMideaMax(long userId) {
        recordManager.onShowMaxVideo(userId);
    }

    public void minimize(Context context) {
        mMeetingView.minimize(context);
    }

    private boolean notShowAddRemoveTips(CbTangUser user) {
        boolean isOldHandupRole = false;
        boolean isOldAdminRole = false;
        // Reads the own customized roles string and matches "30" and "8" as substrings.
        if (MainBusiness.getInstance().getconfMyUser() != null) {
            String customizedRoles = MainBusiness.getInstance().getconfMyUser().getUserCustomizedRoles();
            isOldHandupRole = customizedRoles.contains("30");
            isOldAdminRole = customizedRoles.contains("8");
        }
        // Suppresses tips for common users when the local user lacks "30", or lacks "8" and is not
        // host.
        if ((!isOldHandupRole && user.isRoleCommon()) ||
                (!isOldAdminRole && !MainBusiness.getInstance().getconfMyUser().isRoleMaster() &&
                        user.isRoleCommon())) {
            return true;
        }
        return false;
    }

    @Override
    public void onCbAnnotationStarted(Integer sessionId) {
        LogUtil.i(TAG, "--> annotation start, seesion id = " + senderId);
        // Annotation start and stop are forwarded to the view manager.
        viewManager.showAnnotationView();
    }

    @Override
    public void onCbAnnotationStopped(Integer sessionId) {
        LogUtil.i(TAG, "--> annotation stop, seesion id = " + senderId);
        viewManager.stopAnnotationView();
    }

    @Override
    public void onQueryConferenceContinued(String conferenceId) {
        // With another user present the meeting continues automatically; a lone user is asked.
        if (currentUserNumber > 1) {
            LogUtil.i(TAG, "current user more than 1, set conference continued");
            MainBusiness.getInstance().setConferenceContinued();
        } else {
            LogUtil.i(TAG, "show onQueryConferenceContinued() dialog");
            DialogConfig config = new DialogConfig();
            config.setTitle("")
                    .setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_end_tip_msg))
                    .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_end_tip_positive_txt))
                    .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LogUtil.i(TAG, "set conference continued");
                            MainBusiness.getInstance().setConferenceContinued();
                        }
                    })
                    .setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_end_tip_negative_txt))
                    .setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            mMeetingView.showQsAlertDialog(config);
        }
    }

    @Override
    public void setHardwareOffline(boolean isOffline) {
        this.isHardwareOffline = isOffline;
    }

    /**
     * Watermark 1 turns the watermark on with the own name and 0 turns it off. Video control 1
     * enables host control and ends monitoring. Control 2 disables host control and stops the own
     * camera while monitoring; other values are ignored.
     */
    private MeetingConfigObserver meetingConfigObserver = new MeetingConfigObserver() {
        @Override
        public void onWaterMarkChanged(int oldWatermark, int watermark) {
            if (watermark == 1) {
                //add water mark
                MainBusiness.getInstance().setWaterMark(true,
                        new WaterMarkParam(MeetingPresenter.this.getMyself().getUserName()));
            } else if (watermark == 0) {
                MainBusiness.getInstance().setWaterMark(false, null);
            }
        }

        @Override
        public void onVideoControlChanged(int select, int videoControl) {
            if (videoControl == 1) {
                // open monitor
                SyncService.get().setHostControl(true);
                SyncService.get().setVideoMonitoring(false);
            } else if (videoControl == 2) {
                // video open
                SyncService.get().setHostControl(false);
                if (SyncService.get().isVideoMonitoring()) {
                    stopShareMyVideo(); // make sure close my video
                }
            }
        }
    };

}
