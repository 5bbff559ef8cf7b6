/*
 * Runs the in-meeting screen. It inflates the meeting layout and wires the toolbars and the audio,
 * mute, hand-up, video and screen-share buttons. User actions go to the MeetingContract presenter
 * and the MainBusiness singleton, and the presenter calls back through the MeetingContract.View
 * methods to update button states, tips and dialogs. Most timed work runs on one MeetingHandler:
 * hiding the bars after 3 seconds, clearing tips, retrying reconnection every 3 seconds and the
 * 3-second preview countdown. Shared flags such as isNetDisconnected, isReconnecting,
 * isBarShowing, pstnChaneShowing and isCameraOffline decide what clicks and tips may do, and
 * closePage and minimizeAndReleaseResources are the two teardown paths.
 */
package com.cydelix.tangmeeting.meeting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.bean.JoinConfExtra;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.SDKConfig;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.components.GifView;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlert;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.meeting.call.PhoneCallActivity;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.menu.HandupItem;
import com.cydelix.tangmeeting.meeting.menu.HardwarePopupMenu;
import com.cydelix.tangmeeting.meeting.menu.MuteItem;
import com.cydelix.tangmeeting.meeting.menu.PhoneExchangePopupMenu;
import com.cydelix.tangmeeting.meeting.menu.ShareItem;
import com.cydelix.tangmeeting.meeting.menu.SwitchAudioItem;
import com.cydelix.tangmeeting.meeting.menu.VideoItem;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowCallBackAdatper;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;
import com.cydelix.tangmeeting.meeting.sharevideo.GnetPlayerManager;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.VideoControlButton;
import com.cydelix.tangmeeting.meeting.video.ViewManager;
import com.cydelix.tangmeeting.qseye.event.CameraOfflineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraOnlineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraUseEvent;
import com.cydelix.tangmeeting.qseye.scan.QsEyeScanActivity;
import com.cydelix.tangmeeting.rxbus.event.BackstageEvent;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.ExitMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.MinizedEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRoleEvent;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.ActivityUtils;
import com.cydelix.tangmeeting.util.AndroidVersion;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.PermState;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.PermissionsChecker;
import com.cydelix.tangmeeting.util.SessionError;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.tang.gnettangsdk.WhiteboardBaseView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.tang.videoengine.ViERenderer;

import rx.functions.Action1;

/**
 * Meeting screen fragment and view for the presenter. Its own onClick serves the mute, user-list,
 * exit and warning-tip views and tells them apart by view id. Every other control gets its own
 * listener or throttled RxView subscription in setListeners. EventBus subscriber methods in this
 * class are registered in onCreateView and unregistered in onDestroy.
 */
public class MeetingFragment extends Fragment
        implements MeetingContract.View, View.OnClickListener {

    private static final String TAG = "MeetingFragment";
    /**
     * Message "what" value for the preview countdown. The countdown thread in
     * previewVideoBeforeShare sends it with arg1 set to 3, 2 and 1, and MeetingHandler writes that
     * number into the preview mask's countdown text.
     */
    private static final int COUNT_DOWN = 11;

    /**
     * Key for the contact list in the fragment arguments. newInstance only calls setArguments when
     * the list is non-empty, so getArguments() stays null for an empty or null list.
     */
    private static final String ARG_CONTRACTS = "contracts";
    /**
     * Set the first time the video count goes from zero to positive, so onVideoCountChanged closes
     * the user list only once for the life of this instance.
     */
    private boolean closed = false;

    private MeetingContract.Presenter mPresenter;

    private android.widget.LinearLayout mTopBar;
    private android.widget.LinearLayout mBottomBar;
    private android.widget.TextView mTipNormalText;
    private android.widget.TextView mSpeakingList;
    private android.widget.TextView mTipWarning;
    private android.widget.TextView mTipPhoneCallErrText;
    private android.widget.ImageView mUserListBtn;
    private android.widget.ImageView mBtnMinimize;
    private android.widget.LinearLayout mTipContainer;
    private View mShowVideoTipBottom, mShowVideoTipBottomArr;
    private View mShowVideoTipTop, mShowVideoTipTopArr;
    private android.view.View mVideoTipCtn;
    private View mRootView;
    private MeetingActivity mContext;
    private WhiteboardBaseView annotationView;
    private ViewManager mViewManager;

    private VideoControlButton leftVideoBtn;
    private VideoControlButton rightVideoBtn;
    private VideoItem videoBtn;
    private ShareItem shareDesktopBtn;
    private SwitchAudioItem switchAudioBtn;
    private MuteItem muteBtn;
    private HandupItem handupItem;
    private android.widget.RelativeLayout mediaContainer, meetingContainer;
    private android.widget.RelativeLayout videoViewTop;
    private android.widget.RelativeLayout videoViewBottom;
    private View mExitMeetingBtn;
    private View newMessageDot;
    private CelluarNetworkTip celluarNetworkTip;
    private PhoneExchangePopupMenu exchangePhonePopupMenu;
    private HardwarePopupMenu hardwarePopupMenu;
    private android.widget.RelativeLayout previewContainer;
    private android.widget.LinearLayout previewMask;

    /**
     * Bar animators by index: 0 hides the top bar, 1 hides the bottom bar, 2 shows the top bar and
     * 3 shows the bottom bar. Only 0 and 2 carry the end listener, so those two alone update
     * isBarShowing.
     */
    private ObjectAnimator[] animators = new ObjectAnimator[4];
    /**
     * Reflects the bar state only after an animation finishes, not when it starts, so it stays
     * true for the whole 300 ms hide animation.
     */
    private boolean isBarShowing = true;
    /**
     * Set on meeting state 4 and cleared on state 5. While true, mute, video, share and minimize
     * clicks are ignored and showTip shows nothing.
     */
    private boolean isNetDisconnected = false;
    /**
     * True from the first tryReconncet until reconnection succeeds (state 5) or the retry budget
     * runs out. While true, tapping the warning tip opens NetDisconnectActivity instead of
     * starting another retry.
     */
    private boolean isReconnecting = false;

    /**
     * Last known own user, refreshed by getMyself whenever MainBusiness has a conference user.
     * exitMeeting reads this cached value directly.
     */
    private CbTangUser mySelf = null;
    private UserListPresenter userListPresenter;

    /**
     * Slide distances for the top and bottom bars: 80 dp and 90 dp, converted in initData. At a
     * density of 3.0 that gives 240 px and 270 px.
     */
    private int barHeight;
    private int bottomBarHeight;
    /**
     * Screen size in pixels, used to keep the share pointer on screen and to place it above the
     * bottom bar. It is refreshed on every orientation change.
     */
    int screenWidth;
    int screenHeight;
    private ImageView pointer;

    private String callingNumber;
    /**
     * 0x101 is 257, the same request code the camera scanner is started with. onActivityResult
     * tells the two apart by the "PhoneNum" extra for the phone page and result code 10 for the
     * scanner.
     */
    private int callReqCode = 0x101;

    /**
     * Last orientation passed to onOrientationChanged. changeCameraOrientation swaps values 3 and
     * 4 before it reaches the camera.
     */
    private int currentOrientation = 1;
    /**
     * Only dialogs shown directly by showQsAlertDialog are stored here. endMeeting dismisses it
     * before it shows the end-of-meeting dialog.
     */
    private QsAlertDialog currentDialog = null;

    private Handler handler;


    /**
     * Attaches the contacts only when there is at least one. The cast requires the passed List
     * implementation to be Serializable.
     */
    public static MeetingFragment newInstance(List<BeanCollection> contracts) {
        MeetingFragment fragment = new MeetingFragment();
        Bundle args = new Bundle();
        if (contracts != null && contracts.size() > 0) {
            args.putSerializable(ARG_CONTRACTS, (Serializable) contracts);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public void setUserListPresenter(UserListPresenter userListPresenter) {
        this.userListPresenter = userListPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created on the main thread here and lives as long as the retained
        // instance. Every delayed runnable and the countdown messages go through it, so
        // removeCallbacksAndMessages(null) cancels all of them at once.
        handler = new MeetingHandler(this);
        // The instance is retained across configuration changes, so fields such as the screen
        // size and the reconnect state survive a rotation. updateScreenSize refreshes the size,
        // and onCreateView refreshes mContext.
        setRetainInstance(true);
        // The host must be a MeetingActivity; the cast throws for any other activity.
        mContext = (MeetingActivity) getActivity();
        initData();
    }

    /**
     * Reads the display size and converts the two bar heights. It runs in onCreate, before
     * onCreateView calls initAnimations, which needs barHeight and bottomBarHeight for the slide
     * distances.
     */
    protected void initData() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        barHeight = CommonUtil.getPixelFromDp(mContext, 80);
        bottomBarHeight = CommonUtil.getPixelFromDp(mContext, 90);
    }

    /**
     * Shown when the user asks for phone audio while sharing their own screen. The negative button
     * keeps the share and changes nothing. The positive button stops the share first, then either
     * dials in directly when the command line is in call-in mode, or opens the phone number menu
     * and sets call mode 1.
     */
    private void showDesktopShowingAlert() {
        new QsAlertDialog.Builder(getActivity()).setTitle("").setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_share_screen_disable_change_audio))
                .setNegativeButton(TangSdkApp.getAppContext().getString(R.string.gnet_alert_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i("MeetingFragment", "not stop share");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_change_mobile), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i("MeetingFragment", "stop share and change audio to pstn");
                        mPresenter.stopShareDesktop();
                        if (TangSdkApp.getmCmdLine().isCallIn()) {
                            mPresenter.callin();
                        } else {
                            showExchangePhoneMenu();
                            mPresenter.setCallMode(1);
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Binds every view field from mRootView, so it must run first in onCreateView; animations,
     * values and listeners all use these fields. It also builds a new ViewManager for this view
     * tree and hands it to the activity's presenter, which must be a MeetingPresenter.
     */
    protected void getViews() {
        mTopBar = (LinearLayout) mRootView.findViewById(R.id.meeting_top_bar);
        mBottomBar = (LinearLayout) mRootView.findViewById(R.id.meeting_bottom_bar);
        shareDesktopBtn = (ShareItem) mRootView.findViewById(R.id.meeting_share_btn);
        videoBtn = (VideoItem) mRootView.findViewById(R.id.meeting_video_btn);
        switchAudioBtn = (SwitchAudioItem) mRootView.findViewById(R.id.meeting_switch_btn);
        muteBtn = (MuteItem) mRootView.findViewById(R.id.meeting_mute_btn);
        handupItem = (HandupItem) mRootView.findViewById(R.id.meeting_handup_btn);
        pointer = (ImageView) mRootView.findViewById(R.id.gnet_meeting_share_pointer);

        mSpeakingList = (TextView) mRootView.findViewById(R.id.speaking_list_text);
        mTipWarning = (TextView) mRootView.findViewById(R.id.tip_warning);
        mTipPhoneCallErrText = (TextView) mRootView.findViewById(R.id.tip_phone_call_failed_txt);
        mUserListBtn = (ImageView) mRootView.findViewById(R.id.meeting_user_list_btn);
        mExitMeetingBtn = mRootView.findViewById(R.id.meeting_exit_meeting_btn);

        leftVideoBtn = (VideoControlButton) mRootView.findViewById(R.id.left_video_ctrl);
        rightVideoBtn = (VideoControlButton) mRootView.findViewById(R.id.right_video_ctrl);

        videoViewTop = (RelativeLayout) mRootView.findViewById(R.id.video_view_top);
        videoViewBottom = (RelativeLayout) mRootView.findViewById(R.id.video_view_bottom);

        annotationView = (WhiteboardBaseView) mRootView.findViewById(R.id.annotation_view);
        mTipNormalText = (TextView) mRootView.findViewById(R.id.tip_normal_text);
        mTipContainer = (LinearLayout) mRootView.findViewById(R.id.tip_container);
        exchangePhonePopupMenu = (PhoneExchangePopupMenu) mRootView.findViewById(R.id
                .id_exchange_phone_pm);
        // Hides the title of the phone-number popup menu.
        exchangePhonePopupMenu.hideTitle();
        hardwarePopupMenu = (HardwarePopupMenu) mRootView.findViewById(R.id.id_hardware_popup_menu);

        mediaContainer = (RelativeLayout) mRootView.findViewById(R.id.media_container);
        meetingContainer = (RelativeLayout) mRootView.findViewById(R.id.meeting_container);
        mBtnMinimize = (ImageView) mRootView.findViewById(R.id.meeting_btn_minimize);

        newMessageDot = mRootView.findViewById(R.id.id_meeting_new_message_dot);
        newMessageDot.setVisibility(View.GONE);

        celluarNetworkTip = (CelluarNetworkTip) mRootView.findViewById(R.id.celluar_tip);

        mShowVideoTipTop = mRootView.findViewById(R.id.gnet_meeting_show_video_tip_top);
        mShowVideoTipTopArr = mRootView.findViewById(R.id.gnet_meeting_show_video_tip_top_arrow);
        mShowVideoTipBottom = mRootView.findViewById(R.id.gnet_meeting_show_video_tip_bottom);
        mShowVideoTipBottomArr = mRootView.findViewById(R.id
                .gnet_meeting_show_video_tip_bttom_arrow);
        mVideoTipCtn = mRootView.findViewById(R.id.gnet_meeting_video_tip_ctn);

        previewContainer = (RelativeLayout) mRootView.findViewById(R.id.preview_container);
        previewMask = (LinearLayout) mRootView.findViewById(R.id.preview_mask);

        // A fresh ViewManager is built each time the view is created, and the presenter is pointed
        // at it right away so video views attach to the current containers.
        mViewManager = new ViewManager(getActivity().getApplicationContext(), this, mediaContainer, videoViewTop, videoViewBottom);
        ((MeetingPresenter) mContext.getPresenter()).setViewManager(mViewManager);

        StatUtil.setViewID(mUserListBtn, "打开参会列表");
        StatUtil.setViewID(mBtnMinimize, "最小化");
    }

    public WhiteboardBaseView getAnnotationView() {
        return annotationView;
    }

    public void setAnnotationView(WhiteboardBaseView annotationView) {
        this.annotationView = annotationView;
    }

    /**
     * Passes a null change type, so every button is refreshed but the role-only no-share tip
     * update is skipped.
     */
    @Override
    public void initAudioMenu() {
        updateAudioBtnAndMenu(null);
    }

    /**
     * Starts a phone call to callNumber for the current user and marks the conference as PSTN
     * calling. showPstnChanging then sets pstnChaneShowing, which makes showAlert drop its toasts
     * and showTimerAlert queue its alerts until hidePstnChanging runs.
     */
    private void hasPhoneCall(String callNumber) {
        CbTangUser u = getMyself();
        // getMyself can return null when neither MainBusiness nor the user list knows the current
        // user, and this line needs a user.
        long uid = u.getUserId();

        MainBusiness.getInstance().pstnCall(uid, callNumber);

        MeetingContext.context().setPstnCalling(true);
        showPstnChanging(callNumber);
    }

    /**
     * Runs after getViews. With the minimize button shown, the tip strip gets 60 dp margins on
     * both sides so it clears that button. The layout listener keeps the bottom video tip arrow
     * centred on the video button whenever the video or share button changes size or position.
     */
    protected void setViewsValue() {
        exchangePhonePopupMenu.showMenuThirdItem();

        if (SDKConfig.SHOW_MINIMZE) {
            mBtnMinimize.setVisibility(View.VISIBLE);
            //更改提示框的长度
            RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams)
                    mTipContainer.getLayoutParams();
            int tipMargin = CommonUtil.getPixelFromDp(getActivity(), 60);
            tipParams.setMargins(tipMargin, 0, tipMargin, 0);
            mTipContainer.setLayoutParams(tipParams);
        }

        //当分享按钮和视频按钮大小变化时，更新tip位置
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateTipPos();
            }
        };
        videoBtn.addOnLayoutChangeListener(listener);
        shareDesktopBtn.addOnLayoutChangeListener(listener);
    }

    protected void setListeners() {

        // Toggles the bars on ACTION_DOWN only and returns false, so the touch still reaches the
        // video views below.
        mediaContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleBar();
                }
                return false;
            }
        });

        mUserListBtn.setOnClickListener(this);
        mExitMeetingBtn.setOnClickListener(this);
        mTipWarning.setOnClickListener(this);

        // The switch button handles its own pressed state and acts on ACTION_UP. It returns true
        // for every event, so no click listener on it would fire. From PSTN it moves to VoIP (call
        // mode 3), and from VoIP it moves to phone. Afterwards it reports the audio type to the
        // presenter.
        switchAudioBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePhoneCallErrTip();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switchAudioBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        switchAudioBtn.setPressed(false);
                        LogUtil.i(TAG, "--> switch button clicked");
                        CbTangUser u = getMyself();
                        // When trial-apply is enabled, the button only shows the apply dialog, or
                        // the already-applied dialog, and never switches audio.
                        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                            if (LoginContext.getInstance().getApplyed()) {
                                new ApplyedDialog(getActivity()).show();
                            } else {
                                new ApplyDialog(getActivity()).show();
                            }
                            return true;
                        }

                        if (null == mPresenter) {
                            LogUtil.i(TAG, "onTouch(), mPresenter is null return");
                            return true;
                        }
                        if (u.isAudioOpen()) {
                            if (u.isAudioPstn()) {
                                // On Lollipop and later, microphone permission is checked before
                                // VoIP starts. Older versions switch straight away.
                                if (AndroidVersion.hasLollipop()) {
                                    PermState state = PermissionsChecker.checkRecordAudioRecPerm
                                            (getActivity(), true);
                                    if (PermState.GRANTED == state) {
                                        mPresenter.setCallMode(3);
                                        mPresenter.setChangingVoip();
                                        // Drops customized role "20", the same role the hand-up
                                        // button adds and removes, so moving to VoIP also
                                        // withdraws a pending hand-up.
                                        MainBusiness.getInstance().removeUserCustomizedRole
                                                (getMyself().getUserId(), "20");
                                        mPresenter.startVoip();
                                        StatUtil.trackChangeAudio(3);
                                    } else if (PermState.DENIED == state) {
                                        showPermissionAlert(getString(R.string
                                                .gnet_meeting_audio_micro_error_info));
                                        switchAudioBtn.updateView();
                                    } else if (PermState.DEFAULT == state) {
                                        mPresenter.setCallMode(3);
                                        mPresenter.setChangingVoip();
                                    }
                                } else {
                                    mPresenter.setCallMode(3);
                                    mPresenter.setChangingVoip();
                                    MainBusiness.getInstance().removeUserCustomizedRole(getMyself
                                            ().getUserId(), "20");
                                    mPresenter.startVoip();
                                    StatUtil.trackChangeAudio(3);
                                }
                            } else if (u.isAudioVoip()) {
                                // Phone audio can't be used while this user shares the screen, so
                                // the desktop alert offers to stop the share first.
                                if (MainBusiness.getInstance().isMyDesktopSharing()) {
                                    showDesktopShowingAlert();
                                } else {
                                    if (TangSdkApp.getmCmdLine().isCallIn()) {
                                        mPresenter.callin();
                                    } else {
                                        showExchangePhoneMenu();
                                        mPresenter.setCallMode(1);
                                    }
                                }
                            }

                            // Computes the audio type: 0 when audio is closed or unmuted, 1 when
                            // self-muted and 2 when muted by the host. For example, a PSTN user
                            // muted by the host reports 2.
                            int audioType = 0;
                            if (u.isAudioOpen()) {
                                if (u.isAudioMute()) {
                                    audioType = u.isAudioMuteByHost() ? 2 : 1;
                                }
                            }
                            mPresenter.setAudioTypeChanged(true, audioType);
                        }
                        break;
                }
                return true;
            }
        });

        muteBtn.setOnClickListener(this);

        // Only the first click in any 500 ms window gets through. With audio closed it only shows
        // an alert. Otherwise role "20" decides the action: if the user already has it, the click
        // cancels the request and asks the presenter to show the cancel alert; if not, the click
        // adds it.
        RxView.clicks(handupItem).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new
                Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        CbTangUser u = MeetingFragment.this.getMyself();
                        if (null != u) {
                            if (!u.isAudioOpen()) {
                                showTimerAlert(getString(R.string.gnet_meeting_handup_disable));
                                return;
                            }
                            if (u.hasHandupRole()) {
                                LogUtil.i(TAG, "--> handup click, cancel speak.");
                                mPresenter.setShowHandupCancelAlert(true);
                                MainBusiness.getInstance().removeUserCustomizedRole(u.getUserId(),
                                        "20");
                            } else {
                                LogUtil.i(TAG, "--> handup click, request speak.");
                                MainBusiness.getInstance().addUserCustomizedRole(getMyself()
                                        .getUserId(), "20");
                            }
                        }
                    }
                });

        // Each number item stops VoIP before starting the phone call, stores the number as
        // callingNumber and gives it to the presenter. The third item opens PhoneCallActivity to
        // type a number instead.
        exchangePhonePopupMenu.setOnPopupMenuClickedListener(new PopupMenu
                .OnPopupMenuClickedListener
                () {
            @Override
            public void onFirstItemClicked(View v) {
                CbTangUser u = getMyself();
                String fPhone = u.getMobile();
                // The account mobile is used only when it equals the preset temp phone; otherwise
                // the text of the tapped item is dialled.
                if (!TextUtils.equals(fPhone, ConferenceContext.getInstance().getTempPhone())) {
                    fPhone = "";
                }
                if (TextUtils.isEmpty(fPhone)) {
                    fPhone = ((TextView) v).getText().toString();
                }
                MainBusiness.getInstance().stopVoip();
                hasPhoneCall(fPhone);
                callingNumber = fPhone;
                mPresenter.setCallNumber(callingNumber);
                exchangePhonePopupMenu.hide();
            }

            @Override
            public void onSecondItemClicked(View v) {
                String sPhone = ((TextView) v).getText().toString();
                MainBusiness.getInstance().stopVoip();
                hasPhoneCall(sPhone);
                callingNumber = sPhone;
                mPresenter.setCallNumber(callingNumber);
                exchangePhonePopupMenu.hide();
            }

            // Opens the phone-number page with TYPE 1. The number comes back in onActivityResult
            // under callReqCode with a "PhoneNum" extra.
            @Override
            public void onThirdItemClicked(View v) {
                Intent intent = new Intent(getActivity(), PhoneCallActivity.class);
                intent.putExtra("TYPE", 1);
                startActivityForResult(intent, callReqCode);
                exchangePhonePopupMenu.hide();
            }

            @Override
            public void onCancelClicked(View v) {
                exchangePhonePopupMenu.hide();
            }
        });

        // Hardware camera menu. The first item asks for the camera at the conference's join IP
        // when it is offline. The second clears the saved serial number and opens the scanner,
        // whose result (code 10) installs a new JoinConfExtra in onActivityResult.
        hardwarePopupMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
            @Override
            public void onFirstItemClicked(View v) {
                if (isCameraOffline) {
                    EventBus.getDefault().post(new CameraUseEvent(TangInterface.getCurrentControl().getConferenceReq().getJoinConfExtra().getIp()));
                    // If no CameraOnlineEvent has cleared isCameraOffline within 2 seconds, the
                    // fault toast is shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isCameraOffline) {
                                QsToast.show(getActivity(), MeetingFragment.this.getString(R.string.gnet_qseye_meeting_fault_tip));
                            }
                        }
                    }, 2000L);
                }
                hardwarePopupMenu.hide();
            }

            @Override
            public void onSecondItemClicked(View v) {
                hardwarePopupMenu.hide();
                TangInterface.getCurrentControl().getConferenceReq().getJoinConfExtra().setSerialNumber("");
                Intent intent = new Intent(mContext, QsEyeScanActivity.class);
                intent.putExtra("scan_from_meeting", true);
                startActivityForResult(intent, 257);
            }

            @Override
            public void onThirdItemClicked(View v) {
            }

            @Override
            public void onCancelClicked(View v) {
                hardwarePopupMenu.hide();
            }
        });

        mShowVideoTipBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideoTip();
            }
        });
        // The bottom video tip and its arrow start out visible; showVideoTip and hideVideoTip
        // switch them later.
        mShowVideoTipBottom.setVisibility(View.VISIBLE);
        mShowVideoTipBottomArr.setVisibility(View.VISIBLE);

        mShowVideoTipTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideoTip();
            }
        });

        // Both video overlay buttons work the same way. Toggling the camera restarts the 3-second
        // bar timer. Closing a video is refused with an alert while sync is on; otherwise the
        // presenter stops viewing the user id held by that button.
        leftVideoBtn.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i(TAG, "click toggle camera, left");
                resetDelayHideBar();
                mViewManager.toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                if (SyncService.get().isSyncOn()) {
                    showAlert(MeetingFragment.this.getString(R.string.gnet_sync_stopview));
                    return;
                }
                resetDelayHideBar();
                mPresenter.stopViewVideo(leftVideoBtn.getUserId());
            }
        });
        rightVideoBtn.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i(TAG, "click toggle camera, right");
                resetDelayHideBar();
                mViewManager.toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                if (SyncService.get().isSyncOn()) {
                    showAlert(MeetingFragment.this.getString(R.string.gnet_sync_stopview));
                    return;
                }
                resetDelayHideBar();
                mPresenter.stopViewVideo(rightVideoBtn.getUserId());
            }
        });

        mBtnMinimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minimizing is ignored while the network is down.
                if (isNetDisconnected) {
                    return;
                }
                minimize(getActivity());
            }
        });

        // Throttled to one click per second. Passing false means host control still blocks opening
        // the camera for non-masters.
        RxView.clicks(videoBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                doVideoBtnClick(false);
            }
        });

        // Toggles this user's desktop share, at most once per 500 ms. Starting is refused with a
        // toast while audio runs over PSTN, and both directions are ignored while disconnected.
        RxView.clicks(shareDesktopBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new
                Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        LogUtil.i(TAG, "--> share desktop btn clicked");
                        if (isNetDisconnected) {
                            LogUtil.i(TAG, "--> share desktop btn clicked, no network");
                            return;
                        }
                        if (MainBusiness.getInstance().isMyDesktopSharing()) {
                            mPresenter.stopShareDesktop();
                            LogUtil.i(TAG, "--> stop desktop share");
                        } else {
                            if (getMyself() != null && getMyself().isAudioPstn()) {
                                LogUtil.i(TAG, "--> audio is pstn, can't share desktop");
                                QsToast.show(TangSdkApp.getAppContext(), getString(R.string.gnet_share_screen_disable_tooltip));
                                return;
                            }
                            LogUtil.i(TAG, "--> start desktop share");
                            startShareDesktop();
                        }
                    }
                });


        // Drags the share pointer with raw screen coordinates and keeps it on screen. Near the
        // right or bottom edge it rotates the image so it points back into the screen. lastX and
        // lastY hold the previous raw touch point, and viewState holds the current rotation: 0
        // none, 1 bottom edge, 2 right edge, 3 corner.
        pointer.setOnTouchListener(new View.OnTouchListener() {
            int lastX;
            int lastY;
            int viewState = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pointer.setAlpha(1f);
                        // A touch cancels the pending fade and makes the pointer fully opaque
                        // again. ACTION_UP schedules the fade again after 5 seconds.
                        pointer.removeCallbacks(noOpRunnable);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        // The new bounds are the old layout bounds moved by the finger delta. The
                        // clamps below then pin them to the screen edges while keeping the view's
                        // width and height.
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;

                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (right >= screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        // Layout coordinates don't include the translation updateBarAnchorView
                        // applies. Subtracting translationY keeps the drawn position, not the
                        // layout position, inside the screen vertically.
                        if (top < -pointer.getTranslationY()) {
                            top = (int) -pointer.getTranslationY();
                            bottom = top + v.getHeight();
                        }
                        if (bottom >= screenHeight - pointer.getTranslationY()) {
                            bottom = screenHeight - (int) pointer.getTranslationY();
                            top = bottom - v.getHeight();
                        }

                        v.layout(left, top, right, bottom);

                        // The edge zone is 1.2 times the pointer width. For a 50 px pointer on a
                        // 1080 px wide screen, percent is 60, so the pointer rotates 90 degrees
                        // once left passes 1020.
                        int percent = (int) (pointer.getWidth() * 1.2f);
                        int w = pointer.getWidth(), h = pointer.getHeight();
                        if (screenWidth - left < percent && screenHeight - pointer
                                .getTranslationY() - top < percent) {
                            viewState = 3;
                            Matrix matrix = new Matrix();
                            matrix.setRotate(180f, w / 2, h / 2);
                            pointer.setImageMatrix(matrix);
                            Log.e(TAG, "x  ");
                        } else if ((screenWidth - left) < percent) {
                            viewState = 2;
                            Matrix matrix = new Matrix();
                            matrix.setRotate(90f, w / 2, h / 2);
                            pointer.setImageMatrix(matrix);
                        } else if ((screenHeight - pointer.getTranslationY()) - top < percent) {
                            viewState = 1;
                            Matrix matrix = new Matrix();
                            matrix.setRotate(-90f, w / 2, h / 2);
                            pointer.setImageMatrix(matrix);
                        } else if ((viewState == 1 && top < (screenHeight - percent - h - pointer
                                .getTranslationY())) ||
                                ((viewState == 2) && (left < (screenWidth - percent - w))) ||
                                ((viewState == 3) && (left < (screenWidth - percent - w)) &&
                                        (top < (screenHeight - percent - h - pointer
                                                .getTranslationY())))) {
                            viewState = 0;
                            Matrix matrix = new Matrix();
                            matrix.setRotate(0f, w / 2, h / 2);
                            pointer.setImageMatrix(matrix);
                        }
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        pointer.postDelayed(noOpRunnable, 5000);
                        break;
                }
                return false;
            }
        });

        // Long clicks are only logged. Returning false leaves the event unconsumed.
        pointer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LogUtil.i(TAG, "---> long click");
                return false;
            }
        });
    }

    /**
     * Cancels any pending auto-hide before scheduling a new one, so the bars stay for a full 3
     * seconds after the latest interaction.
     */
    private void resetDelayHideBar() {
        handler.removeCallbacks(hideBarRunnable);
        delayHideBar();
    }

    /**
     * Handles the video button in both directions. When already sharing it checks, in order:
     * monitor on (refuse), host control without master role (presenter decides), sync on (sync
     * handler) and otherwise stop. When not sharing it checks, in order: max-size conference,
     * missing video role, host control unless ignoreHostControl, monitor on, hardware fault (opens
     * the hardware menu) and finally camera permission.
     */
    private void doVideoBtnClick(boolean ignoreHostControl) {
        LogUtil.i(TAG, "--> video btn clicked");
        if (isNetDisconnected) {
            return;
        }
        resetDelayHideBar();
        hideVideoTip();

        if (getMyself().isVideoShare()) {
            if (SyncService.get().isMonitorOn()) {
                QsToast.show(getActivity(), getString(R.string.gnet_monitor_stopshare));
            } else {
                // Under host control a non-master doesn't stop the video directly; the presenter's
                // monitor path takes over.
                if (SyncService.get().isHostControl() && !getMyself().isRoleMaster()) {
                    mPresenter.onVideoBtnClickWithVideoMonitor();
                } else {
                    if (SyncService.get().isSyncOn()) {
                        mPresenter.onSyncVideoBtnClick(userListPresenter.getUserById(getMyself().getUserId()));
                    } else {
                        mPresenter.stopShareMyVideo();
                    }
                }
            }
        } else {
            // In a max-size conference only the main speaker may start video.
            if (TangSdkApp.getmCmdLine().isMax() && !getMyself().isRoleMainSpeaker()) {
                showAlert(getString(R.string.gnet_video_conf_max));
                return;
            }

            // A user outside their own conference needs the video share role or the main speaker
            // role.
            if (!TangSdkApp.getmCmdLine().isMyConf() && !getMyself().hasShareVideoRole() && !getMyself().isRoleMainSpeaker()) {
                LogUtil.i(TAG, "--> user has no role to share video");
                showAlert(getString(R.string.gnet_share_video_disable));
                return;
            }

            if (!ignoreHostControl && SyncService.get().isHostControl() && !getMyself().isRoleMaster()) {
                QsToast.show(getActivity(), getString(R.string.gnet_video_control_open_disabled));
                return;
            }

            if (SyncService.get().isMonitorOn()) {
                QsToast.show(getActivity(), getString(R.string.gnet_monitor_startshare));
                return;
            }

            // A FAULT button state means the hardware camera is offline, so the hardware menu is
            // opened instead of starting video.
            if (videoBtn.getState() == BottomMenuItem.STATE.FAULT) {
                hardwarePopupMenu.showMenu();
                return;
            }

            PermissionManager.checkCameraPermission(getActivity(), new TangCallback<Boolean>() {
                @Override
                public void onCallback(BaseResp<Boolean> resp) {
                    // In sync mode the camera is previewed first: previewVideoBeforeShare passes
                    // closePrivew as true, so its runnable starts the video share directly instead
                    // of going through the presenter. Outside sync the presenter starts sharing
                    // and records a manual video for this user.
                    if (resp.getData()) {
                        if (SyncService.get().isSyncOn()) {
                            previewVideoBeforeShare(MeetingFragment.this.getString(R.string.gnet_sync_start_preview), true, false);
                        } else {
                            mPresenter.startShareMyViedo();
                            mPresenter.addManualVideo(getMyself().getUserId());
                        }
                    } else {
                        showPermissionAlert(getString(R.string.gnet_meeting_camera_error));
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is retained, so this can run again after a rotation. Each run rebuilds the
        // views, animators, listeners and ViewManager, and refreshes mContext.
        mRootView = inflater.inflate(R.layout.gnet_fragment_meeting, container, false);
        mContext = (MeetingActivity) getActivity();
        getViews();
        initAnimations();
        setViewsValue();
        setListeners();
        // The retained instance may already be registered from an earlier view. EventBus throws if
        // the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The first auto-hide is scheduled 1 second after the view is created, so the bars
        // disappear about 4 seconds after entering, provided media is shared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayHideBar();
            }
        }, 1000L);
        return mRootView;
    }

    /**
     * Builds the four bar animators from the heights in initData. The end listener pins both bars
     * to their final translations and flips isBarShowing. Animators 1 and 3 have the same 300 ms
     * length and start together with 0 and 2, so listening to 0 and 2 covers both bars.
     */
    private void initAnimations() {
        animators[0] = initAnimator(mTopBar, "translationY", 0, -barHeight);
        animators[1] = initAnimator(mBottomBar, "translationY", 0, bottomBarHeight);
        animators[2] = initAnimator(mTopBar, "translationY", -barHeight, 0);
        animators[3] = initAnimator(mBottomBar, "translationY", bottomBarHeight, 0);
        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (animator == animators[0]) {
                    isBarShowing = false;
                    onBarVisibleChanged(false);
                    mTopBar.setTranslationY(-barHeight);
                    mBottomBar.setTranslationY(bottomBarHeight);
                } else if (animator == animators[2]) {
                    isBarShowing = true;
                    onBarVisibleChanged(true);
                    mTopBar.setTranslationY(0);
                    mBottomBar.setTranslationY(0);
                }
            }
        };
        animators[0].addListener(animatorListener);
        animators[2].addListener(animatorListener);
    }

    /**
     * Every bar animation takes 300 ms and slows down towards the end.
     */
    private ObjectAnimator initAnimator(View target, String prop, float... values) {
        ObjectAnimator a = ObjectAnimator.ofFloat(target, prop, values);
        a.setDuration(300);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }

    /**
     * Hides immediately when the bars are up. When they are down, it shows them and schedules the
     * next auto-hide.
     */
    public void toggleBar() {
        if (!isBarShowing) {
            showBar();
            delayHideBar();
        } else {
            hideBar();
        }
    }

    /**
     * Doesn't remove an earlier post, so several hides can be pending. hideBarRunnable checks
     * isBarShowing, so extra runs do nothing once the bars are hidden.
     */
    private void delayHideBar() {
        handler.postDelayed(hideBarRunnable, 3000);
    }

    public void resetHideBar() {
        handler.removeCallbacks(hideBarRunnable);
        handler.postDelayed(hideBarRunnable, 3000);
    }


    /**
     * True only while the ViewManager reports shared media.
     */
    public boolean hasShareContent() {
        if (!mViewManager.hasMediaSharing()) {
            return false;
        }
        return true;
    }

    private Runnable hideBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (isBarShowing) {
                hideBar();
            }
        }
    };

    /**
     * With a ViewManager and no shared media, the bars stay visible. When mViewManager is null, as
     * after onDestroy, the check is skipped. The animators only start when neither the hide nor
     * the show animator is running, which keeps the two from fighting.
     */
    private void hideBar() {
        if (mViewManager != null && !mViewManager.hasMediaSharing()) {
            return;
        }
        if (!animators[0].isRunning() && !animators[2].isRunning()) {
            animators[0].start();
            animators[1].start();
            if (mViewManager != null) {
                mViewManager.onBarVisibleChanged(false);
            }
            updateBarAnchorView(false);
        }
    }

    /**
     * Does nothing while the show animator runs or while isBarShowing is still true; the latter
     * includes the 300 ms a hide animation takes. Any pending auto-hide is cancelled so a freshly
     * shown bar isn't hidden by an old timer.
     */
    public void showBar() {
        if (animators[2] != null && !animators[2].isRunning() && !isBarShowing) {
            handler.removeCallbacks(hideBarRunnable);
            animators[2].start();
            animators[3].start();
            if (mViewManager != null) {
                mViewManager.onBarVisibleChanged(true);
            }
            updateBarAnchorView(true);
        }
    }

    /**
     * The video tip container follows the bars: visible after the show animation ends and gone
     * after the hide animation ends.
     */
    private void onBarVisibleChanged(boolean visible) {
        if (visible) {
            mVideoTipCtn.setVisibility(View.VISIBLE);
        } else {
            mVideoTipCtn.setVisibility(View.GONE);
        }
    }

    /**
     * When the first video appears, the user list is closed (only once), the bars are scheduled to
     * hide and the video tip goes away. When the last video disappears and nothing else is shared,
     * the bars are shown and kept up.
     */
    public void onVideoCountChanged(int old, int now) {
        if (old == 0 && now > 0) {
            if (!closed) {
                mContext.closeUserList(true);
                closed = true;
            }
            delayHideBar();
            hideVideoTip();
        }
        if (old > 0 && now == 0) {
            if (!hasShareContent()) {
                handler.removeCallbacks(hideBarRunnable);
                showBar();
            }
        }
    }

    /**
     * When the media views go from non-empty to empty, the bars are scheduled to hide and the tip
     * is hidden. When they go from empty to non-empty, the bars are shown and the pending hide is
     * cancelled.
     */
    public void onMediaPoolContentChanged(boolean oldViewsEmpty, boolean viewsEmpty) {
        if (!oldViewsEmpty && viewsEmpty) {
            delayHideBar();
            hideVideoTip();
        } else if (oldViewsEmpty && !viewsEmpty) {
            handler.removeCallbacks(hideBarRunnable);
            showBar();
        }
    }

    /**
     * With video disabled in the app config, every tip and arrow is hidden. Otherwise isOn selects
     * the bottom tip, whose arrow updateTipPos centres on the video button, and false selects the
     * top tip. The no-share placeholder is updated afterwards because it depends on both tips
     * being gone.
     */
    @Override
    public void showVideoTip(boolean isOn) {
        if (!TangSdkApp.getQsConfig().videoEnabled()) {
            mShowVideoTipTop.setVisibility(View.GONE);
            mShowVideoTipTopArr.setVisibility(View.GONE);
            mShowVideoTipBottom.setVisibility(View.GONE);
            mShowVideoTipBottomArr.setVisibility(View.GONE);
            return;
        }
        if (isOn) {
            mShowVideoTipTop.setVisibility(View.GONE);
            mShowVideoTipTopArr.setVisibility(View.GONE);
            mShowVideoTipBottom.setVisibility(View.VISIBLE);
            mShowVideoTipBottomArr.setVisibility(View.VISIBLE);
        } else {
            mShowVideoTipBottom.setVisibility(View.GONE);
            mShowVideoTipBottomArr.setVisibility(View.GONE);
            mShowVideoTipTop.setVisibility(View.VISIBLE);
            mShowVideoTipTopArr.setVisibility(View.VISIBLE);
        }
        updateNoShareTip();
    }

    @Override
    public void hideVideoTip() {
        mShowVideoTipBottom.setVisibility(View.GONE);
        mShowVideoTipBottomArr.setVisibility(View.GONE);
        mShowVideoTipTop.setVisibility(View.GONE);
        mShowVideoTipTopArr.setVisibility(View.GONE);
        updateNoShareTip();
    }

    /**
     * The no-share text and image are shown only when both video tips are gone and the user has
     * the common role or a roles value of exactly 4. Otherwise the text becomes invisible, keeping
     * its space, and the logo image is shown. The views are looked up on every call.
     */
    private void updateNoShareTip() {
        View noShareText = mRootView.findViewById(R.id.no_share_text);
        if (mShowVideoTipTop.getVisibility() == View.GONE && mShowVideoTipBottom.getVisibility() ==
                View.GONE && getMyself() != null && (getMyself().isRoleCommon() ||
                getMyself().getRoles() == (long) 4)) {
            noShareText.setVisibility(View.VISIBLE);
            ((ImageView) mRootView.findViewById(R.id.no_share_img)).setImageDrawable(ContextCompat
                    .getDrawable(getActivity(), R.drawable.gnet_ic_no_share_img));
        } else {
            noShareText.setVisibility(View.INVISIBLE);
            ((ImageView) mRootView.findViewById(R.id.no_share_img)).setImageDrawable(ContextCompat
                    .getDrawable(getActivity(), R.drawable.gnet_logo_bg));
        }
    }

    /**
     * Removing hideTipRunnable also cancels the pending auto-hide of any other tip that is on
     * screen.
     */
    private void hidePhoneCallErrTip() {
        mTipPhoneCallErrText.setVisibility(View.GONE);
        handler.removeCallbacks(hideTipRunnable);
    }

    /**
     * Every click first needs a conference user and clears the phone-error tip. With audio open,
     * the mute button toggles mute. With audio closed it opens the audio chooser in call mode 2,
     * unless the activity reports phone state 2, in which case it only shows a toast.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        CbTangUser chairuser = MainBusiness.getInstance().getconfMyUser();
        if (chairuser == null) {
            LogUtil.e(TAG, "**** conference is null ****");
            return;
        }
        hidePhoneCallErrTip();
        if (id == R.id.meeting_mute_btn) {
            if (isNetDisconnected) {
                return;
            }
            if (MainBusiness.getInstance().getconfMyUser().isAudioOpen()) {
                CbTangUser u = getMyself();
                LogUtil.i(TAG, "---> onMuteItemClick");
                if (u.isAudioOpen()) {
                    if (u.isAudioMute()) {
                        // Unmute is refused when private voice isn't allowed, the host hasn't
                        // joined and audio is PSTN. It is also refused for a non-owner,
                        // non-main-speaker who was muted by the host and lacks the unmute role.
                        // Both cases show the same alert.
                        if (!TangSdkApp.getmCmdLine().isAllowPV() && !MainBusiness.getInstance()
                                .isHostJoined() && u.isAudioPstn()) {
                            showAlert(TangSdkApp.getAppContext().getString(R.string
                                    .gnet_not_allowpv_unmute_tip));
                        } else if (!TangSdkApp.getmCmdLine().isMyConf() && !u.isRoleMainSpeaker() &&
                                u.isAudioMuteByHost() && !u.hasUnmuteRole()) {
                            showAlert(TangSdkApp.getAppContext().getString(R.string
                                    .gnet_not_allowpv_unmute_tip));
                        } else {
                            LogUtil.i(TAG, "---> unmute myself");
                            MainBusiness.getInstance().unMuteUser(u.getUserId());
                        }

                    } else {
                        LogUtil.i(TAG, "---> mute user:" + u.getUserId());
                        MainBusiness.getInstance().muteUser(u.getUserId());
                    }
                }
            } else {
                if (mContext.getCurrentPhoneState() == 2) {
                    AlertManager.getInstance().showToast(getString(R.string
                            .gnet_choose_audio_disabled));
                    return;
                }
                mContext.showAudioChoose(false, "");
                mPresenter.setCallMode(2);
            }
        } else if (id == R.id.meeting_user_list_btn) {
            mPresenter.openUserList();
            hideVideoTip();
        } else if (id == R.id.meeting_exit_meeting_btn) {
            ((MeetingActivity) getActivity()).showExitMeetingMenu();
        } else if (id == R.id.tip_warning) {
            reconnect();
        }
    }

    /**
     * The first tap on the warning tip starts the retry loop. Tapping again while retries run
     * opens the disconnect page instead.
     */
    @Override
    public void reconnect() {
        if (!isReconnecting) {
            LogUtil.i(TAG, "click warning tip, reconnect conf");
            tryReconncet();
        } else {
            Intent intent = new Intent(getActivity(), NetDisconnectActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Swaps in a new runnable, so the attempt count restarts at 0, and cancels the old one first.
     * The first call runs it at once. A call made while already reconnecting waits 3 seconds. The
     * warning tip switches to its connecting text either way.
     */
    private void tryReconncet() {
        synchronized (this) {
            LogUtil.i(TAG, "try reconnect");
            handler.removeCallbacks(reconnectingRunnable);
            reconnectingRunnable = new ReconnectingRunnable();
            if (isReconnecting) {
                handler.postDelayed(reconnectingRunnable, 3000);
            } else {
                handler.post(reconnectingRunnable);
            }
            updateTipWarning(true);
            isReconnecting = true;
        }
    }

    /**
     * When the network comes back after a disconnect, retries start unless they are already
     * running.
     */
    public void onConnectionChanged(boolean state) {
        LogUtil.i(TAG, "---> network connection：" + state);
        if (state && isNetDisconnected && !isReconnecting) {
            tryReconncet();
        }
    }

    /**
     * Always the runnable currently scheduled. ReconnectingRunnable reschedules through this
     * field, and state 5 cancels and resets it.
     */
    private ReconnectingRunnable reconnectingRunnable = new ReconnectingRunnable();

    /**
     * Returns true only when it closed the phone popup menu, so the activity handles every other
     * back press.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (exchangePhonePopupMenu.isVisible()) {
            exchangePhonePopupMenu.hide();
            handled = true;
        }
        return handled;
    }

    /**
     * A second call while the menu is visible closes it. With neither an account mobile nor a
     * preset temp phone, the number page opens instead. Otherwise the menu gets the mobile, the
     * temp phone and the second phone, and the first slot is blanked when the mobile differs from
     * the temp phone.
     */
    public void showExchangePhoneMenu() {
        if (exchangePhonePopupMenu.getVisibility() == View.VISIBLE) {
            exchangePhonePopupMenu.hide();
            return;
        }
        LogUtil.i(TAG, "--> showExchangePhoneMenu()");
        CbTangUser u = getMyself();
        String phone = u.getMobile();
        String presetTempPhone = ConferenceContext.getInstance().getTempPhone();
        String presetSecondPhone = ConferenceContext.getInstance().getTempSecondPhone();

        LogUtil.i(TAG, "temp phone:" + presetTempPhone + ", second phone:" + presetSecondPhone);
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(presetTempPhone)) {
            Intent intent = new Intent(getActivity(), PhoneCallActivity.class);
            intent.putExtra("TYPE", 1);
            startActivityForResult(intent, callReqCode);
            return;
        }

        if (!TextUtils.equals(phone, presetTempPhone)) {
            phone = "";
        }
        exchangePhonePopupMenu.showMenu(new String[]{phone, presetTempPhone, presetSecondPhone});
    }


    /**
     * Clears all four tip lines together, including the speaking list, and the list layout's error
     * tip when that layout is enabled.
     */
    private Runnable hideTipRunnable = new Runnable() {
        public void run() {
            mSpeakingList.setVisibility(View.GONE);
            mTipWarning.setVisibility(View.GONE);
            mTipNormalText.setVisibility(View.GONE);
            mTipPhoneCallErrText.setVisibility(View.GONE);
            if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
                userListPresenter.hideErrorTip();
            }
        }
    };


    /**
     * The fragment's own warning text is only set while the fragment is attached. The list-layout
     * copy is set whenever that layout is enabled. true selects the connecting text and false the
     * network error text.
     */
    private void updateTipWarning(boolean isConnecting) {
        if (this.isAdded()) {
            if (isConnecting) {
                mTipWarning.setText(getString(R.string.gnet_meeting_network_connecting));
            } else {
                mTipWarning.setText(getString(R.string.gnet_meeting_network_error));
            }
        }
        if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
            if (isConnecting) {
                userListPresenter.showErrorTip(getString(R.string.gnet_meeting_network_connecting));
            } else {
                userListPresenter.showErrorTip(getString(R.string.gnet_meeting_network_error));
            }
        }
    }

    /**
     * Rebuilds the bottom bar from the current conference user. It sets the switch button's
     * visibility and VoIP/PSTN state, the mute button's state by audio type, the hand-up button,
     * the video button (ON, OFF, NONE or FAULT), the share-desktop button and the share pointer.
     * Then it repositions the video tip arrow. Nothing happens without a conference user.
     */
    @Override
    public void updateAudioBtnAndMenu(CbTangUser.PropertyChangeType changeType) {
        CbTangUser u = MainBusiness.getInstance().getconfMyUser();
        if (u == null) {
            return;
        }

        if (u.isAudioOpen()) {
            // The switch is hidden when an audio select type is forced, unless this is a trial
            // user in their own conference. A VoIP user may still get it back below when PSTN is
            // allowed.
            if (TangSdkApp.getmCmdLine().checkAudioSelectType() != 0 &&
                    (!LoginContext.getInstance().isTrailUser() || !TangSdkApp.getmCmdLine().isMyConf())) {
                switchAudioBtn.setVisibility(View.GONE);
            } else {
                switchAudioBtn.setVisibility(View.VISIBLE);
            }
            if (u.isAudioMute()) {
                if (u.isAudioVoip()) {
                    muteBtn.setState(BottomMenuItem.STATE.VOIP_MUTE_ON);
                } else {

                    muteBtn.setState(BottomMenuItem.STATE.PSTN_MUTE_ON);
                }

                // The hand-up button shows only while muted, when hand-up is enabled and the user
                // has the common role without a speak role.
                if (MainBusiness.getInstance().isHandupEnabled() && getMyself().isRoleCommon() &&
                        !getMyself().hasSpeakRole()) {
                    handupItem.setVisibility(View.VISIBLE);
                    handupItem.setState(BottomMenuItem.STATE.ENABLE);
                } else {
                    handupItem.setVisibility(View.GONE);
                }
            } else {
                if (u.isAudioVoip()) {
                    muteBtn.setState(BottomMenuItem.STATE.VOIP_MUTE_OFF);
                } else {
                    muteBtn.setState(BottomMenuItem.STATE.PSTN_MUTE_OFF);
                }
            }
            if (u.isAudioVoip()) {
                if (TangSdkApp.getmCmdLine().isShowPstn())
                    switchAudioBtn.setVisibility(View.VISIBLE);
                switchAudioBtn.setState(BottomMenuItem.STATE.VOIP);
            } else if (u.isAudioPstn()) {
                switchAudioBtn.setState(BottomMenuItem.STATE.PSTN);
            }
        } else {
            switchAudioBtn.setVisibility(View.GONE);
            muteBtn.setState(BottomMenuItem.STATE.NONE);
            handupItem.setState(BottomMenuItem.STATE.DISABLE);
        }

        if (u.isVideoShare()) {
            videoBtn.setState(BottomMenuItem.STATE.ON);
        } else {
            if (TangSdkApp.getmCmdLine().isMax() && !u.isRoleMainSpeaker()) {
                videoBtn.setState(BottomMenuItem.STATE.NONE);
            } else if (TangSdkApp.getmCmdLine().isMyConf() || u.hasShareVideoRole() || u.isRoleMainSpeaker
                    ()) {
                videoBtn.setState(BottomMenuItem.STATE.OFF);
            } else {
                videoBtn.setState(BottomMenuItem.STATE.NONE);
            }

            // A hardware camera that went offline overrides whatever state was chosen above with
            // FAULT, so the next video click opens the hardware menu.
            if (TangInterface.isJoinHardware() && isCameraOffline) {
                videoBtn.setState(BottomMenuItem.STATE.FAULT);
            }
        }

        // Screen sharing needs the config flag, Lollipop or later (MediaProjection) and the main
        // speaker role.
        if (TangSdkApp.getQsConfig().phoneDesktopEnabled() && AndroidVersion.hasLollipop() && u.isRoleMainSpeaker()) {
            shareDesktopBtn.setVisibility(View.VISIBLE);
            if (MainBusiness.getInstance().isMyDesktopSharing()) {
                shareDesktopBtn.setState(BottomMenuItem.STATE.ON);
            } else {
                shareDesktopBtn.setState(BottomMenuItem.STATE.OFF);
            }
        } else {
            shareDesktopBtn.setVisibility(View.GONE);
        }

        if (!MainBusiness.getInstance().isMyDesktopSharing()) {
            hideSharePointer();
        }

        //更新tip位置
        if (changeType == CbTangUser.PropertyChangeType.chgUserRoles) {
            updateNoShareTip();
        }
        updateTipPos();
    }

    /**
     * Puts the arrow's left margin at the horizontal centre of the video button. A button at left
     * 300 px that is 120 px wide gives a 360 px margin. Before the first layout both values are 0.
     */
    private void updateTipPos() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                mShowVideoTipBottomArr.getLayoutParams();

        layoutParams.setMargins(videoBtn.getLeft() + videoBtn.getWidth() / 2, 0, 0, 0);
        mShowVideoTipBottomArr.setLayoutParams(layoutParams);
    }

    /**
     * The ViewManager adapts first, then the screen size is re-read for the pointer clamps. The
     * bars are then shown and a fresh 3-second hide is scheduled.
     */
    public void onOrientationChanged(int orientation) {
        this.currentOrientation = orientation;
        mViewManager.onOrientationChanged(currentOrientation);
        updateScreenSize();
        showBar();
        resetDelayHideBar();
    }

    private void updateScreenSize() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Nothing is shown while disconnected or while a phone-call error is visible, so that error
     * stays until it expires. Types 0, 1 and 3 show normal text for 3 s. Type 2 sets the speaking
     * list with no timeout, and an empty string hides it. Type 4 shows the warning with no
     * timeout. Type 5 shows a phone error for 10 s and type 6 for 3 s.
     */
    @Override
    public void showTip(int type, String text) {
        if (isNetDisconnected || mTipPhoneCallErrText.getVisibility() == View.VISIBLE) {
            return;
        }
        mTipNormalText.setVisibility(View.GONE);
        mTipWarning.setVisibility(View.GONE);
        mSpeakingList.setVisibility(View.GONE);
        mTipPhoneCallErrText.setVisibility(View.GONE);

        switch (type) {
            case 0:
            case 1:
            case 3:
                mTipNormalText.setVisibility(View.VISIBLE);
                mTipNormalText.setText(text);
                // Each timed tip first cancels the earlier timer, so a new tip gets its full
                // duration.
                handler.removeCallbacks(hideTipRunnable);
                handler.postDelayed(hideTipRunnable, 3000);
                break;
            case 2:
                if ("".equals(text)) {
                    mSpeakingList.setVisibility(View.GONE);
                } else {
                    mSpeakingList.setVisibility(View.VISIBLE);
                    mSpeakingList.setText(text);
                }
                break;
            case 4:
                mTipWarning.setVisibility(View.VISIBLE);
                handler.removeCallbacks(hideTipRunnable);
                if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
                    userListPresenter.showErrorTip("");
                }
                break;
            case 5:
                mTipPhoneCallErrText.setVisibility(View.VISIBLE);
                mTipPhoneCallErrText.setText(text);
                handler.removeCallbacks(hideTipRunnable);
                handler.postDelayed(hideTipRunnable, 10 * 1000);
                break;
            case 6:
                mTipPhoneCallErrText.setText(text);
                mTipPhoneCallErrText.setVisibility(View.VISIBLE);
                handler.removeCallbacks(hideTipRunnable);
                handler.postDelayed(hideTipRunnable, 3000);
        }
    }


    /**
     * Cancels every pending runnable and message, unregisters from EventBus and drops the
     * ViewManager. From then on hideBar finds no ViewManager and skips its media check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "--> MeetingFragment onDestroy()");
        handler.removeCallbacks(hideTipRunnable);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        mViewManager = null;
        celluarNetworkTip = null;
    }

    /**
     * Marks whether the user's video is shown and refreshes that row in the user list. Unknown ids
     * are ignored.
     */
    public void onViewStatusChanged(long uid, boolean show) {
        CbTangUser user = userListPresenter.getUserById(uid);
        if (user == null) {
            return;
        }
        user.setShowVideo(show);
        userListPresenter.notifyDataChanged(uid);
    }

    /**
     * While disconnected the video view is kept, so it isn't torn down during reconnection.
     */
    @Override
    public void onUserRemoved(long uid) {
        if (!isNetDisconnected) {
            mViewManager.removeVideoView(uid);
        }
    }

    /**
     * Final teardown when the meeting closes. It clears sticky chat events so a later registration
     * doesn't replay them, stops and drops the presenter, detaches both presenters from
     * MainBusiness, cancels timers and the pointer fade, and then releases activity, sync and
     * player resources.
     */
    @Override
    public void closePage() {
        notifyAfterMeeting();
        EventBus.getDefault().removeStickyEvent(NewMessageEvent.class);
        EventBus.getDefault().removeStickyEvent(NewAllMessageEvent.class);

        if (mPresenter != null) {
            mPresenter.stop();
            mPresenter= null;
        }

        userListPresenter = null;

        MainBusiness.getInstance().setMeetingPresenter(null);
        MainBusiness.getInstance().setUserListPresenter(null);
        handler.removeCallbacksAndMessages(null);
        if (pointer != null) {
            pointer.removeCallbacks(noOpRunnable);
        }
        mContext.releaseResources();
        SyncService.get().release();
        GnetPlayerManager.instance().releaseNiceVideoPlayer();
        GnetPlayerManager.instance().releaseAudioManager();
    }

    @Override
    public void setPresenter(MeetingContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * The activity can be gone when the presenter asks, so the request is skipped then.
     */
    @Override
    public void changeScreenOrientation(int switchTo) {
        MeetingActivity context = (MeetingActivity) getActivity();
        if (context != null) {
            context.setRequestedOrientation(switchTo);
        }
    }

    /**
     * A conference-full error gets its own dialog instead of the activity's audio chooser.
     */
    @Override
    public void showAudioChoose(boolean warning, String info) {
        LogUtil.i(TAG, "--> showAudioChoose, isWarning=" + warning + ", errMsg=" + info);
        if (SessionError.isConfFull(info)) {
            showConfFullDialog();
        } else {
            mContext.showAudioChoose(warning, info);
        }
    }

    /**
     * When VoIP is offered, the dialog adds a button that switches to network voice through the
     * activity. Either way the other button only dismisses it.
     */
    @Override
    public void showConfFullDialog() {
        QsAlertDialog.Builder builder = new QsAlertDialog.Builder(getActivity());
        if (TangSdkApp.getmCmdLine().isShowVoip()) {
            builder.setMessage(getString(R.string.gnet_no_vacancy_content_by_voip));
            builder.setPositiveButton(getString(R.string.gnet_meeting_audio_change_net_voice), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mContext.onVoipClicked();
                }
            });
        } else {
            builder.setMessage(getString(R.string.gnet_no_vacancy_content_no_voip));
        }
        builder.setNegativeButton(getString(R.string.gnet_alert_dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Only the title is used. It is posted as an EndMeetingEvent and handled by endMeeting.
     */
    public void showConfLeftAlert(String title, String message) {
        EventBus.getDefault().post(new EndMeetingEvent(title));
    }


    /**
     * Stops permission alerts from stacking. Either button of the alert clears it.
     */
    private boolean isAlertShowing = false;

    @Override
    public void showPermissionAlert(String msg) {
        if (isAlertShowing) {
            return;
        }
        new QsAlertDialog.Builder(getActivity()).setTitle("").setMessage
                (msg).setPositiveButton(getString(R.string.gnet_meeting_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemUtils.gotoPermissionEditPage(getActivity());
                dialog.dismiss();
                isAlertShowing = false;
            }
        }).setNegativeButton(getString(R.string.gnet_meeting_cancel), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isAlertShowing = false;
            }
        }).create().show();
        isAlertShowing = true;
    }


    @Override
    public void showTimerAlert(String msg) {
        // Uses -1 as the drawable id.
        showTimerAlert(msg, -1);
    }

    /**
     * Shown at once for 5 seconds unless the phone-switch animation is up or the meeting status is
     * 0. In those cases the alert is queued in AlertManager with the same 5-second duration.
     */
    @Override
    public void showTimerAlert(String msg, int drawableId) {
        if (!pstnChaneShowing && mPresenter.getMeetingStatus() != 0) {
            QsAlert qsAlert = new QsAlert.Builder(getActivity()).setMessage(msg).setIcon
                    (drawableId).create();
            AlertManager.getInstance().showDialog(qsAlert, 5000L);
        } else {
            QsAlert qsAlert = new QsAlert.Builder(getActivity()).setMessage(msg).setIcon
                    (drawableId).create();
            AlertManager.getInstance().addDialog(qsAlert, 5000L);
        }
    }

    /**
     * Returns whether a toast was shown. It is dropped during the phone-switch animation, without
     * a presenter, or while the meeting status is 0.
     */
    @Override
    public boolean showAlert(String msg) {
        if (!pstnChaneShowing && mPresenter != null && mPresenter.getMeetingStatus() != 0) {
            AlertManager.getInstance().showToastShort(msg);
            return true;
        }
        return false;
    }

    public void showRotateAlert() {
        showTimerAlert(getString(R.string.gnet_meeting_cross_screen_info));
    }

    /**
     * Posted 1 second later and skipped if the fragment has lost its activity by then. The dialog
     * can't be cancelled, so the user must answer. Yes mutes the current user and no only closes
     * it.
     */
    @Override
    public void showSelfMuteAlert() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    QsAlertDialog selfMuteAlertDialog = new QsAlertDialog.Builder(getActivity()).setTitle("").setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_people_count_message))
                            .setNegativeButton(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_people_count_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogUtil.i(TAG, "showSelfMuteAlert, not mute");
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_people_count_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogUtil.i(TAG, "showSelfMuteAlert, mute clicked");
                                    MainBusiness.getInstance().muteUser(getMyself().getUserId());
                                    dialog.dismiss();
                                }
                            }).create();
                    selfMuteAlertDialog.setCanceledOnTouchOutside(false);
                    selfMuteAlertDialog.setCancelable(false);
                    selfMuteAlertDialog.show();
                }
            }
        }, 1000);
    }

    @Override
    public void showPstnChanging(String phoneNum) {
        mContext.showPstnCallingAnim(phoneNum);
        pstnChaneShowing = true;
    }

    @Override
    public void hidePstnChanging() {
        mContext.hidePstnCallingAnim();
        pstnChaneShowing = false;
    }

    /**
     * True while the phone-calling animation is shown; showAlert and showTimerAlert read it.
     */
    private boolean pstnChaneShowing = false;

    public void setPstnChaneShowing(boolean pstnChaneShowing) {
        this.pstnChaneShowing = pstnChaneShowing;
    }

    /**
     * Showing the mobile-data tip also closes the user list and tells the presenter the network is
     * lost.
     */
    public void setCelluarNetworkTipVisible(boolean isVisible) {
        if (isVisible) {
            celluarNetworkTip.setVisibility(View.VISIBLE);
            mContext.closeUserList(false);
            mPresenter.onNetworkDisconnect();
        } else {
            celluarNetworkTip.setVisibility(View.GONE);
        }
    }

    /**
     * Status 4 (disconnected) marks the network down and starts retries. Status 5 clears the
     * warning, stops retries and resets the attempt count. Status 2 cancels everything pending on
     * the handler. The activity is told about every status afterwards.
     */
    @Override
    public void onMeetingStateChanged(int status) {
        switch (status) {
            case 4:
                isNetDisconnected = true;
                LogUtil.i("tag_net", "--> disconnect, isWifi:" + NetworkUtil.isWifi(getActivity()) + ", phoneState" +
                        ":" + mContext.getCurrentPhoneState());
                tryReconncet();
                break;
            case 5:
                if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
                    userListPresenter.hideErrorTip();
                } else {
                    mTipWarning.setVisibility(View.GONE);
                    updateTipWarning(false);
                }
                isNetDisconnected = false;
                isReconnecting = false;
                handler.removeCallbacks(reconnectingRunnable);
                reconnectingRunnable.reset();
                break;
            case 2:
                handler.removeCallbacksAndMessages(null);
                break;
        }
        mContext.onMeetingStateChanged(status);
    }

    /**
     * Data state 2 during a disconnect starts a reconnect attempt.
     */
    public void onDataStateChanged(int state) {
        if (state == 2 && isNetDisconnected) {
            tryReconncet();
        }
    }

    /**
     * 300 ms after the conference is muted, the main speaker is unmuted if the mute caught them.
     */
    @Override
    public void onConfMuteStatusChanged(boolean muted) {
        if (muted) {
            showAlert(getString(R.string.gnet_meeting_audio_mute_all));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CbTangUser speaker = userListPresenter.getMainSpeaker();
                    if (speaker != null && speaker.isAudioMute()) {
                        LogUtil.i(TAG, "--> after mute conference, speaker is mute, unmute him");
                        MainBusiness.getInstance().unMuteUser(speaker.getUserId());
                    }
                }
            }, 300);
        } else {
            showAlert(getString(R.string.gnet_meeting_audio_lifted_mute_all));
        }
    }

    /**
     * Leaves the meeting before passing the error code and message to the SDK error callback.
     */
    @Override
    public void onJoinConfFailed(int err, String message) {
        LogUtil.i(TAG, "--> onJoinConfFailed code " + err + ",msg:" + message);
        mPresenter.exitMeeting();
        setErrorCallback(err, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK. Any "#" in the returned number becomes "-" before
        // VoIP is stopped and the phone call starts.
        if (requestCode == callReqCode && null != data && data.hasExtra("PhoneNum")) {
            if (resultCode == -1) {
                callingNumber = data.getStringExtra("PhoneNum");
                callingNumber = callingNumber.replace("#", "-");
                LogUtil.i(TAG, "--> callingNumber = " + callingNumber);
                // 停止VOIP流程
                MainBusiness.getInstance().stopVoip();
                // 开始PSTN流程
                hasPhoneCall(callingNumber);
                mPresenter.setCallNumber(callingNumber);
            }
        } else if (requestCode == 102) {
            if (resultCode == -1) {
                shareDesktop(data);
            }
        } else if (requestCode == 257 && resultCode == 10) {
            String ip = data.getStringExtra("qseye_ip");
            String sn = data.getStringExtra("qseye_sn");
            String model = data.getStringExtra("qseye_model");
            JoinConfExtra extra = new JoinConfExtra();
            extra.setSerialNumber(sn);
            extra.setIp(ip);
            extra.setJoinType(1);
            extra.setModel(model);
            TangInterface.getCurrentControl().getConferenceReq().setJoinConfExtra(extra);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for the floating-window permission first. On success it pauses the activity's
     * foreground check, waits 300 ms, starts the share with the capture result, shows the
     * stop-share, pointer and tip windows, hides the tip 3 s later, moves the task to the
     * background and turns the foreground check back on.
     */
    private void shareDesktop(final Intent data) {
        FloatWindowManager.getInstance().requestShowFloatView(getActivity(), new IFloatWindowCallback() {
            @Override
            public void success() {
                final MediaProjectionManager mProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                mContext.enableForegroundCheck(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainBusiness.getInstance().startShareDesktop(getActivity(), mProjectionManager, data);
                        StatUtil.trackShareScreen();
                        FloatWindowManager.getInstance().showStopShareWindow(getActivity(), new FloatWindowCallBackAdatper() {
                            @Override
                            public void viewClick(Context context) {
                                LogUtil.i(TAG, "--> stopShare clicked");
                                ActivityUtils.gotoMeetingPage(context);
                                // Tapping stop-share returns to the meeting page, closes floating
                                // windows 2 and 3, stops the share and refreshes the buttons so
                                // the share button returns to OFF.
                                FloatWindowManager.getInstance().dismissWindow(2);
                                FloatWindowManager.getInstance().dismissWindow(3);
                                mPresenter.stopShareDesktop();
                                updateAudioBtnAndMenu(null);
                            }
                        });
                        FloatWindowManager.getInstance().showPointerWindow(getActivity(), new FloatWindowCallBackAdatper());
                        FloatWindowManager.getInstance().showTipWindow(getActivity());

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FloatWindowManager.getInstance().hideAlert();
                                FloatWindowManager.getInstance().hideTipWindow();
                            }
                        }, 3 * 1000);
                        getActivity().moveTaskToBack(true);
                        mContext.enableForegroundCheck(true);
                    }
                }, 300);

                // Keeps the screen on for the duration of the share.
                TangSdkApp.enableKeepScreenOn(true);
            }

            @Override
            public void viewClick(Context context) {
            }
        });
    }

    /**
     * Holds the fragment weakly, so a pending message doesn't keep a destroyed fragment in memory.
     * It only handles COUNT_DOWN; posted runnables run without handleMessage.
     */
    static class MeetingHandler extends Handler {
        WeakReference<Fragment> mActivityReference;

        MeetingHandler(Fragment activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COUNT_DOWN) {
                ((TextView) ((MeetingFragment) (mActivityReference.get())).previewMask
                        .findViewById(R.id.preview_countdown_txt)).setText(String.valueOf(msg
                        .arg1));
            }
        }
    }


    @Override
    public void setVideoHandled() {
        mPresenter.setHandled(true);
    }

    /**
     * Sticky: on registration the last posted NewMessageEvent is delivered at once, so the unread
     * dot is correct after the view is rebuilt.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserChange(NewMessageEvent newMessageEvent) {
        if (newMessageEvent.isNewMessage()) {
            hasChatAnim();
        } else {
            newMessageDot.setVisibility(View.GONE);
        }
    }

    /**
     * Sets status 2, then ends the conference for a master or main speaker, suppressing the
     * meeting-end alert. Anyone else leaves. It reads the cached mySelf, not getMyself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitMeeting(ExitMeetingEvent exitMeetingEvent) {
        mPresenter.setMeetingStatus(2);
        if (mySelf != null && (mySelf.isRoleMaster() || mySelf.isRoleMainSpeaker())) {
            mPresenter.setNeedShowMeetingEndAlert(false);
            mPresenter.endConf();
        } else {
            mPresenter.leaveConf();
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void hasAllMessage(NewAllMessageEvent newAllMessageEvent) {
        // The dot shows only when there are messages and the meeting context allows the all-chat
        // dot.
        if (newAllMessageEvent.isHasMessage() && MeetingContext.context().isShowAllChatDot()) {
            hasChatAnim();
        } else {
            newMessageDot.setVisibility(View.GONE);
        }
    }


    /**
     * Tag 1 updates the left overlay button and tag 2 the right one. While either is showing, the
     * tip strip widens its side margins to 90 dp (110 dp with minimize). When neither is showing
     * they go back to 40 dp (60 dp). hasUpdateTipCtnLayout prevents reapplying the same margins on
     * every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoBtns(VideoBtnCtrlEvent event) {
        switch (event.getTag()) {
            case 1:
                leftVideoBtn.setState(event.getBtnState());
                leftVideoBtn.setUserId(event.getUserId());
                break;
            case 2:
                rightVideoBtn.setState(event.getBtnState());
                rightVideoBtn.setUserId(event.getUserId());
                break;
            default:
                break;
        }
        if (rightVideoBtn.isShowing() || leftVideoBtn.isShowing()) {
            if (!hasUpdateTipCtnLayout) {
                RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams)
                        mTipContainer.getLayoutParams();
                int tipMargin = CommonUtil.getPixelFromDp(getActivity(), 90);
                if (mBtnMinimize.getVisibility() == View.VISIBLE) {
                    tipMargin = CommonUtil.getPixelFromDp(getActivity(), 110);
                }
                tipParams.setMargins(tipMargin, 0, tipMargin, 0);
                mTipContainer.setLayoutParams(tipParams);
                hasUpdateTipCtnLayout = true;
            }
        } else {
            if (hasUpdateTipCtnLayout) {
                RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams)
                        mTipContainer.getLayoutParams();
                int tipMargin = CommonUtil.getPixelFromDp(getActivity(), 40);
                if (mBtnMinimize.getVisibility() == View.VISIBLE) {
                    tipMargin = CommonUtil.getPixelFromDp(getActivity(), 60);
                }
                tipParams.setMargins(tipMargin, 0, tipMargin, 0);
                mTipContainer.setLayoutParams(tipParams);
                hasUpdateTipCtnLayout = false;
            }
        }
    }

    private boolean hasUpdateTipCtnLayout = false;

    /**
     * Prefers the live conference user and caches it. The user list is only asked when nothing is
     * cached, and the result can still be null.
     */
    public CbTangUser getMyself() {
        CbTangUser confUser = MainBusiness.getInstance().getconfMyUser();
        if (confUser != null) {
            mySelf = confUser;
        } else if (mySelf == null) {
            mySelf = userListPresenter.getMySelf();
        }
        return mySelf;
    }

    @Override
    public void changeToPstn() {
        showExchangePhoneMenu();
    }

    @Override
    public String getCallingNumber() {
        return callingNumber;
    }

    @Override
    public void updateLoudspeakerStatus(boolean isLoudspeaker) {
        userListPresenter.updateMenu();
    }


    @Override
    public void showNotification() {
        mContext.showNotification();
    }

    /**
     * Records a statistic by error type, shows the message, reports the error to the SDK and
     * leaves the meeting. For type 2, a numeric code is offset by 16000: code "12" gives 16012. If
     * the phone-error table knows that code it is tracked with its message, otherwise as an
     * enter-meeting failure. A non-numeric code is tracked as 15010 with the raw code.
     */
    @Override
    public void exitMeetingWithCallError(CallErrorBean callErrorBean) {
        LogUtil.i(TAG, "--> exitMeetingWithCallError:" + callErrorBean.getErrorMsg());
        switch (callErrorBean.getType()) {
            case 0:
                StatUtil.trackEnterMeetingEventEnd(false, 15006);
                break;
            case 1:
                StatUtil.trackEnterMeetingEventEnd(false, 15005);
                break;
            case 2:
                String code = callErrorBean.getCode();
                if (TextUtils.isDigitsOnly(code)) {
                    int start = 16000;
                    int end = Integer.parseInt(code) + start;
                    if (SessionError.PHONE_CALL_ERROR_MSG.containsKey(end + "")) {
                        StatUtil.trackJoinMeetingEventEnd(false, end, SessionError.PHONE_CALL_ERROR_MSG.get(end + ""));
                        break;
                    }
                    StatUtil.trackEnterMeetingEventEnd(false, end);
                } else {
                    StatUtil.trackJoinMeetingEventEnd(false, 15010, callErrorBean.getCode());
                }
                break;
        }
        QsToast.show(getActivity(), callErrorBean.getErrorMsg());
        setErrorCallback(callErrorBean.getType(), callErrorBean.getErrorMsg());
        mPresenter.exitMeeting();
    }

    /**
     * Posted instead of called directly, so the presenter runs it later on the main thread.
     */
    @Override
    public void stopShareMyVideo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.stopShareMyVideo();
            }
        });
    }

    /**
     * Pauses video when going to the background. When coming back, playback resumes with the
     * customized data stored under key 23 and the value 21.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backstage(BackstageEvent event) {
        if (event.isBackstage()) {
            mViewManager.pauseVideo();
        } else {
            String petID = MainBusiness.getInstance().getCustomizedData(23L);
            mViewManager.playVideo(petID, 21);
        }
    }

    /**
     * Ignored once the fragment is detached. The end dialog only appears while a MeetingActivity
     * is the current activity, after any dialog tracked in currentDialog is dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        if (event == null || !isAdded()) {
            return;
        }
        mViewManager.pauseVideo();
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        if (ActivityManager.getInstance().getCurrentActivity() instanceof MeetingActivity) {
            EndMeetingDialog.getInstance().showDialog(getActivity(), event.getMessage());
        }
    }

    /**
     * Pauses video before the full closePage teardown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        if (event == null || !isAdded()) {
            return;
        }
        mViewManager.pauseVideo();
        closePage();
    }

    /**
     * Opens the system's screen-capture consent screen. Its result comes back under 102 and goes
     * to shareDesktop.
     */
    @TargetApi(21)
    private void startShareDesktop() {
        MediaProjectionManager mProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 102);
    }

    /**
     * ON and CANCEL show the button off, HANDING shows it on with a request toast, OFF and SPEAK
     * hide it (SPEAK also shows the speak-granted alert), and DISABLE only changes the state. The
     * cancel toast appears only when the event asks for it, and the presenter's flag is then
     * cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHandupEvent(HandupEvent event) {
        HandupEvent.TYPE nowState = event.getType();
        if (nowState == HandupEvent.TYPE.ON) {
            handupItem.setVisibility(View.VISIBLE);
            handupItem.setState(BottomMenuItem.STATE.OFF);
        } else if (nowState == HandupEvent.TYPE.OFF) {
            handupItem.setVisibility(View.GONE);
        } else if (nowState == HandupEvent.TYPE.HANDING) {
            handupItem.setVisibility(View.VISIBLE);
            handupItem.setState(BottomMenuItem.STATE.ON);
            showAlert(getResources().getString(R.string.gnet_meeting_handup_request));
        } else if (nowState == HandupEvent.TYPE.CANCEL) {
            handupItem.setVisibility(View.VISIBLE);
            handupItem.setState(BottomMenuItem.STATE.OFF);
            if (event.isShowAlert()) {
                showAlert(event.getMessage());
                mPresenter.setShowHandupCancelAlert(false);
            }
        } else if (nowState == HandupEvent.TYPE.SPEAK) {
            handupItem.setVisibility(View.GONE);
            showTimerAlert(getResources().getString(R.string.gnet_meeting_handup_succ), R.drawable
                    .gnet_ic_handup_speak);
        } else if (nowState == HandupEvent.TYPE.DISABLE) {
            handupItem.setState(BottomMenuItem.STATE.DISABLE);
        }
    }

    @Override
    public BottomMenuItem.STATE getHandupItemState() {
        // Returns the item's previous state, not its current one.
        return handupItem.getPreState();
    }

    @Override
    public void setHandupItemState(BottomMenuItem.STATE state) {
        handupItem.setState(state);
    }

    /**
     * Chat permission changes are announced by toast only while the meeting status is 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void allowChat(UserRoleEvent event) {
        if (!event.isAllowChat()) {
            if (mPresenter.getMeetingStatus() == 1) {//当前在会议中
                AlertManager.getInstance().showToast(getString(R.string.gnet_chat_forbidden));
            }
            return;
        }
        if (mPresenter.getMeetingStatus() == 1) {//当前在会议中
            AlertManager.getInstance().showToast(getString(R.string.gnet_chat_allow));
        }
    }

    /**
     * Shows the unread dot and plays the scale animation once; the animation listener does
     * nothing.
     */
    private void hasChatAnim() {
        newMessageDot.setVisibility(View.VISIBLE);
        Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim
                .gnet_anim_scale_chat);
        newMessageDot.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void closeAudioAnim() {
        mContext.closeAudioAnim();
    }

    @Override
    public void showUserList() {
        mContext.showUserList();
    }

    @Override
    public void closeUserList(boolean isShowMeetingTool) {
        mContext.closeUserList(isShowMeetingTool);
    }

    /**
     * A delayed dialog goes into AlertManager's queue. A queued dialog is shown through
     * AlertManager. Anything else is shown directly and remembered in currentDialog so endMeeting
     * can close it. A non-cancelable config also blocks outside taps.
     */
    @Override
    public void showQsAlertDialog(DialogConfig config) {
        QsAlertDialog.Builder alertBuilder = new QsAlertDialog.Builder(getActivity());
        if (config.isUsingSpannableString()) {
            alertBuilder.setSpannableMessag(config.getSpannableText());
        }
        QsAlertDialog dialog = alertBuilder.setTitle(config.getTitle())
                .setMessage(config.getMessage())
                .setNegativeButton(config.getNegtiveText(), config.getOnNegtiveClickListener
                        ())
                .setPositiveButton(config.getPositiveText(), config
                        .getOnPositiveClickListener())
                .contentAlignCenter(config.isContentAlignCenter())
                .create();

        if (!config.isCancelable()) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (config.isDelayShow()) {
            AlertManager.getInstance().addDialog(dialog, -1L);
        } else {
            if (config.isShowInQueue()) {
                AlertManager.getInstance().showDialog(dialog, -1L);
            } else {
                dialog.show();
                currentDialog = dialog;
            }
        }
    }

    /**
     * After the floating window is granted or shown, success releases the page. Tapping the
     * floating window maximizes the meeting again.
     */
    @Override
    public void minimize(Context context) {
        LogUtil.i(TAG, "--> minimize() invoked!");
        FloatWindowManager.getInstance().applyOrShowFloatWindow(context, new IFloatWindowCallback() {
            @Override
            public void success() {
                minimizeAndReleaseResources();
            }

            @Override
            public void viewClick(Context context) {
                TangInterface.maximize(context);
            }
        });
    }

    /**
     * The order matters: the activity releases its resources before mContext is cleared, and the
     * presenter saves media content before it is dropped. Then MinizedEvent is posted and the
     * activity finishes.
     */
    public void minimizeAndReleaseResources() {
        if (mContext != null) {
            mContext.releaseResourceForMinize();
        } else {
            LogUtil.i(TAG, "minimize and release resources, context is null");
        }
        mContext = null;
        handler.removeCallbacksAndMessages(null);
        mPresenter.saveMediaContent();
        mPresenter = null;
        userListPresenter = null;
        EventBus.getDefault().post(new MinizedEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the pointer and schedules its fade. If the bars are up, the pointer is lifted above
     * the bottom bar.
     */
    public void showSharePointer() {
        pointer.setVisibility(View.VISIBLE);
        pointer.postDelayed(noOpRunnable, 5000);
        if (isBarShowing) {
            updateBarAnchorView(true);
        }
    }

    /**
     * Only while this user shares the desktop. It restores the stop-share and pointer windows.
     * Tapping stop-share brings MeetingActivity back to the front, closes all floating windows and
     * stops the share.
     */
    public void showShareFloatView() {
        if (MainBusiness.getInstance().isMyDesktopSharing()) {
            FloatWindowManager.getInstance().requestShowFloatView(getActivity(), new FloatWindowCallBackAdatper() {
                @Override
                public void success() {
                    FloatWindowManager.getInstance().showStopShareWindow(getActivity(), new FloatWindowCallBackAdatper() {
                        @Override
                        public void viewClick(Context context) {
                            LogUtil.i(TAG, "--> stopShare clicked");
                            Intent intent = new Intent(context, MeetingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                    .FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                            FloatWindowManager.getInstance().dismissWindow(2);
                            FloatWindowManager.getInstance().dismissWindow(3);
                            FloatWindowManager.getInstance().hideTipWindow();
                            FloatWindowManager.getInstance().hideAlert();
                            mPresenter.stopShareDesktop();
                        }
                    });

                    FloatWindowManager.getInstance().showPointerWindow(getActivity(), new FloatWindowCallBackAdatper());
                }
            });
        }
    }

    /**
     * Also cancels the pending fade so a hidden pointer isn't animated.
     */
    @Override
    public void hideSharePointer() {
        if (pointer != null) {
            pointer.setVisibility(View.GONE);
            pointer.removeCallbacks(noOpRunnable);
        }
    }

    /**
     * Brings the meeting task back to the front, together with home, closes floating windows 3 and
     * 2 and hides the pointer.
     */
    @Override
    public void onDesktopShareStopped() {
        LogUtil.i(TAG, "onDesktopShareStopped, bring activity to front");
        if (getActivity() != null) {
            android.app.ActivityManager manager = (android.app.ActivityManager) getActivity().getSystemService(Context
                    .ACTIVITY_SERVICE);
            manager.moveTaskToFront(getActivity().getTaskId(), android.app.ActivityManager
                    .MOVE_TASK_WITH_HOME);
        }

        FloatWindowManager.getInstance().dismissWindow(3);
        FloatWindowManager.getInstance().dismissWindow(2);

        hideSharePointer();
    }

    /**
     * Returns to the meeting first if this user was sharing the desktop, then lets the presenter
     * handle the failure.
     */
    private void onReconnectFailed() {
        LogUtil.i(TAG, "onReconnectFailed, bring activity to front");
        if (MainBusiness.getInstance().isMyDesktopSharing()) {
            if (getActivity() != null) {
                android.app.ActivityManager manager = (android.app.ActivityManager) getActivity().getSystemService(Context
                        .ACTIVITY_SERVICE);
                manager.moveTaskToFront(getActivity().getTaskId(), android.app.ActivityManager
                        .MOVE_TASK_WITH_HOME);
            }

            FloatWindowManager.getInstance().dismissWindow(3);
            FloatWindowManager.getInstance().dismissWindow(2);
        }
        mPresenter.onReconnecteFailed();
    }

    /**
     * overDuration is how far the pointer's drawn bottom reaches past the top of the bottom bar.
     * With screenHeight 1920, bottomBarHeight 270, y 1700 and height 100 it is 1800 - 1650 = 150,
     * so showing the bars lifts the pointer by 150. When hiding, a pointer that was lifted returns
     * to 0, and one at rest with overDuration exactly 0 slides down by the bar height.
     */
    private void updateBarAnchorView(boolean show) {
        if (pointer == null) {
            return;
        }
        int overDuration = (int) (pointer.getY() + pointer.getHeight()) - (screenHeight -
                bottomBarHeight);
        if (show) {
            if (pointer.getTranslationY() > 0) {
                pointer.animate().setInterpolator(new DecelerateInterpolator()).setDuration(300)
                        .translationY(0).start();
            } else if (overDuration > 0) {
                pointer.animate().setInterpolator(new DecelerateInterpolator()).setDuration(300)
                        .translationY(-overDuration).start();
            }
        } else {
            if (overDuration == 0 && pointer.getTranslationY() == 0) {
                pointer.animate().setInterpolator(new DecelerateInterpolator()).setDuration(300)
                        .translationY(bottomBarHeight).start();
            } else if (pointer.getTranslationY() < 0) {
                pointer.animate().setInterpolator(new DecelerateInterpolator()).setDuration(300)
                        .translationY(0).start();
            }
        }
    }

    /**
     * Fades the pointer to 40% opacity over 200 ms after 5 seconds without touches.
     */
    private Runnable noOpRunnable = new Runnable() {
        @Override
        public void run() {
            // fade the pointer after a period without touches
            if (pointer != null) {
                pointer.animate().alpha(0.4f).setDuration(200).start();
            }
        }
    };

    /**
     * Forwards only when an SDK control object exists; otherwise the error is dropped.
     */
    public void setErrorCallback(final int code, final String msg) {
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setErrorCallback(code, msg, null);
        }
    }

    /**
     * Calls reconnectConf while disconnected and reschedules itself every 3 seconds while the
     * result is non-zero. A zero result stops rescheduling, and state 5 then ends the loop. After
     * ten attempts (counts 0 to 9), the next run shows the error text, clears isReconnecting and
     * reports failure.
     */
    class ReconnectingRunnable implements Runnable {
        private int count = 0;

        @Override
        public void run() {
            if (count < 10 && isNetDisconnected) {
                int rs = MainBusiness.getInstance().reconnectConf();
                LogUtil.i(TAG, "--> reconnect count : " + count + "， rs: " + rs);
                count++;
                if (rs != 0) {
                    // Reschedules through the field, which tryReconncet set to this same instance.
                    handler.postDelayed(reconnectingRunnable, 3000);
                }
            } else if (isNetDisconnected) {
                updateTipWarning(false);
                isReconnecting = false;
                count = 0;
                onReconnectFailed();
            }
        }

        public void reset() {
            count = 0;
        }
    }

    /**
     * The presenter can pass true so that host control doesn't block opening the camera.
     */
    @Override
    public void startShareMyVideo(boolean ignoreHostControl) {
        doVideoBtnClick(ignoreHostControl);
    }

    /**
     * Acts only when the event's serial number matches the joined camera, the camera was marked
     * offline and the network is up. The buttons are refreshed, the hardware menu closed, and
     * video restarts if the user is in the meeting (status 1) and not already sharing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOnline(CameraOnlineEvent event) {
        LogUtil.i(TAG, "camera online : " + event.getCameraInfo().getSerialNumber());
        String serailNumber = TangInterface.getCurrentSerailNumber();
        if (!isNetDisconnected && isCameraOffline && TextUtils.equals(serailNumber, event
                .getCameraInfo().getSerialNumber())) {
            isCameraOffline = false;
            if (getMyself() != null && mPresenter.getMeetingStatus() == 1 && !getMyself().isVideoShare()) {
                updateAudioBtnAndMenu(null);
                hardwarePopupMenu.hide();
                mPresenter.startShareMyViedo();
            }
        }
    }

    /**
     * For the joined camera's serial number only, and only once per offline period. It stops this
     * user's video if shared, shows the fault toast and sets the video button to FAULT.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOffline(CameraOfflineEvent event) {
        LogUtil.i(TAG, "camera offline : " + event.getSerialNumber());
        String serailNumber = TangInterface.getCurrentSerailNumber();
        if (!isCameraOffline && TextUtils.equals(serailNumber, event.getSerialNumber())) {
            isCameraOffline = true;
            if (getMyself() != null && getMyself().isVideoShare()) {
                mPresenter.stopShareMyVideo();
            }
            QsToast.show(getActivity(), getString(R.string.gnet_qseye_meeting_fault_tip));
            videoBtn.setState(BottomMenuItem.STATE.FAULT);
        }
    }

    /**
     * Read by the hardware menu, by updateAudioBtnAndMenu to force FAULT, and by the camera
     * events.
     */
    private boolean isCameraOffline = false;

    /**
     * Single shared instance that ends the 3-second preview. Its fields are set before each post,
     * so a second preview request during monitoring only overwrites them and the pending run uses
     * the new values.
     */
    class PreviewRunnable implements Runnable {
        private boolean closePrivew;
        private boolean forceOpen;
        private String msg;

        public void setClosePrivew(boolean closePrivew) {
            this.closePrivew = closePrivew;
        }

        public void setForceOpen(boolean forceOpen) {
            this.forceOpen = forceOpen;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Stops the preview and clears the preview views. It shows the message if any and turns on
         * forced video when asked. Without closePrivew and outside sync, the presenter starts the
         * share. Otherwise the share starts directly at 640x360, except when joined with hardware,
         * whose share already started with the preview.
         */
        @Override
        public void run() {
            MainBusiness.getInstance().stopVideoPreview(mViewManager.getCurrentCamera());
            previewContainer.setVisibility(View.GONE);
            previewContainer.removeAllViews();
            previewMask.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(msg)) {
                showTimerAlert(msg);
            }
            if (forceOpen) {
                SyncService.get().setVideoForceOpen(true);
            }
            if (!closePrivew && !SyncService.get().isSyncOn()) {
                mPresenter.startShareMyViedo();
            } else {
                if (!TangInterface.isJoinHardware()) {
                    MainBusiness.getInstance().startVideoShare(getMyself().getUserId(), 1, 640L, 360L);
                }
            }
        }
    }

    private PreviewRunnable previewRunnable = new PreviewRunnable();

    /**
     * Closes the user list, the audio chooser and the exit dialog, then opens a 3-second camera
     * preview before sharing. A request that arrives while a monitor preview is already visible
     * only updates the pending runnable. Users who were never asked for the camera permission get
     * a toast first.
     */
    @Override
    public void previewVideoBeforeShare(final String msg, final boolean closePrivew, final boolean
            forceOpen) {
        mContext.closeUserList(false);
        mContext.hideAudioChoose();
        mContext.hideExitMeetingDialog();
        synchronized (this) {
            if (previewContainer.getVisibility() == View.VISIBLE && SyncService.get()
                    .isMonitorOn()) {
                previewRunnable.setClosePrivew(closePrivew);
                previewRunnable.setForceOpen(forceOpen);
                previewRunnable.setMsg(msg);
                return;
            }
            if (!(Boolean) SharedUtils.get(getActivity(), "cameraPermAsked", false)) {
                if (SyncService.get().isMonitorOn()) {
                    QsToast.show(getActivity(), getString(R.string.gnet_monitor_first_tip));
                } else if (SyncService.get().isHostControl()) {
                    QsToast.show(getActivity(), getString(R.string.gnet_video_control_open_fail));
                }
            }
            PermissionManager.checkCameraPermission(getActivity(), new TangCallback<Boolean>() {
                @Override
                public void onCallback(BaseResp<Boolean> resp) {
                    if (resp.getData()) {
                        // With permission granted, the bars are hidden and a renderer surface is
                        // layered over other media. The mask text depends on whether the host
                        // controls video.
                        hideBar();
                        if (TangInterface.isJoinHardware()) {
                            GifView loadingView = new GifView(getActivity());
                            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(CommonUtil
                                    .getPixelFromDp(getActivity(), 48), CommonUtil
                                    .getPixelFromDp(getActivity(), 48));
                            loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            loadingView.setLayoutParams(loadingParams);
                            loadingView.setMovieResource(R.raw.gnet_video_loading);
                            previewContainer.addView(loadingView);
                        }

                        final SurfaceView sv = ViERenderer.CreateRenderer(getActivity(), true);
                        sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        sv.setZOrderMediaOverlay(true);
                        previewContainer.addView(sv);
                        previewContainer.setVisibility(View.VISIBLE);
                        if (SyncService.get().isHostControl()) {
                            ((TextView) previewMask.findViewById(R.id.preview_tip_txt)).setText(R
                                    .string.gnet_video_control_open_by_host);
                        } else {
                            ((TextView) previewMask.findViewById(R.id.preview_tip_txt)).setText(R
                                    .string.gnet_sync_preview_tip);
                        }
                        previewMask.setVisibility(View.VISIBLE);
                        // A hardware camera uses source 1000 at 1280x720 and starts sharing at
                        // once. Its surface stays invisible, so only the loading animation shows.
                        // A phone camera previews source 1 and gets its orientation adjusted.
                        if (TangInterface.isJoinHardware()) {
                            sv.setVisibility(View.INVISIBLE);
                            MainBusiness.getInstance().startHardware(1280, 720);
                            MainBusiness.getInstance().startVideoPreview(1000, sv, 2);
                            MainBusiness.getInstance().startVideoShare(getMyself().getUserId(),
                                    1000,
                                    1280L, 720L);
                        } else {
                            MainBusiness.getInstance().startVideoPreview(1, sv, 2);
                            changeCameraOrientation();
                        }

                        // Sends 3, 2 and 1 one second apart. The preview runnable is posted for 3
                        // seconds, so it ends the preview right after the last number.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int downTime = 3;
                                while (downTime > 0) {
                                    Message message = new Message();
                                    message.what = COUNT_DOWN;
                                    message.arg1 = downTime;
                                    handler.sendMessage(message);
                                    downTime--;
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();

                        previewRunnable.setClosePrivew(closePrivew);
                        previewRunnable.setForceOpen(forceOpen);
                        previewRunnable.setMsg(msg);
                        handler.postDelayed(previewRunnable, 3000);
                    } else {
                        if (SyncService.get().isHostControl()) {
                            QsToast.showLastShort(getActivity(), getString(R.string
                                    .gnet_video_control_open_fail));
                        } else {
                            QsToast.show(getActivity(), getString(R.string
                                    .gnet_monitor_first_tip));
                        }
                        showPermissionAlert(getString(R.string.gnet_meeting_camera_error));
                    }
                    // Recorded whether permission was granted or refused, so the first-time toasts
                    // appear only once.
                    SharedUtils.put(getActivity(), "cameraPermAsked",
                            true);//已经询问过摄像头权限
                }

                private void changeCameraOrientation() {
                    // orientations 3 and 4 are swapped before being passed to the camera
                    int adjustOrientation = currentOrientation;
                    if (currentOrientation == 4) {
                        adjustOrientation = 3;
                    } else if (currentOrientation == 3) {
                        adjustOrientation = 4;
                    }
                    MainBusiness.getInstance().changeCameraOrientation(adjustOrientation,
                            mViewManager.getCurrentCamera());
                }
            });
        }
    }

    /**
     * With marking enabled, only refreshes the cached own user through getMyself; the result is
     * not used here.
     */
    public void notifyAfterMeeting() {
        if (TangSdkApp.getmCmdLine().isShowMarking()) {
            getMyself();
        }
    }


}
