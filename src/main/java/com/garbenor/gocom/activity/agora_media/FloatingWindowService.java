/*
 * Shows an ongoing call as a window-manager overlay that switches between a full-screen
 * ChannelAgoraView and a small FloatView ball. onStart reads the call's parameters from the
 * intent, builds the views, adds the full view and starts a one-second timer. mHandler runs the
 * later view changes: 1 shrinks to the ball, 5 expands back, 6 redraws the ball's elapsed time, 2
 * removes both views and stops the service. Receivers, the SHOW_AGORA_SERVICE event and
 * closeFloatViewDisconnectting post these messages or call into the RTC engine and full view. The
 * static mWindowParams keeps the ball's size and position between shrink and expand cycles.
 */
package com.garbenor.gocom.activity.agora_media;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.garbenor.base.baseviews.FloatView;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.base.utils.NoDuplicateClickListener;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.improtocol.TalkState;
import com.garbenor.gocom.presenter.interfaces.CloseFloatViewAction;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingWindowService extends Service implements EventManager.OnEventListener, CloseFloatViewAction {
    /**
     * The handler and screen receiver compare against the literals 256 and 257 rather than these
     * constants, so both must change together.
     */
    public static final int CALLING_TYPE_AUDIO = 257;
    public static final int CALLING_TYPE_VIDEO = 256;
    public static final String CREAT_OR_JOINER_TO_WANTJOINACTION = "CREAT_OR_JOINER_TO_WANTJOINACTION";
    /**
     * Equals the handler's timer-tick message code; SHOW_CHANNELAGORAVIEW, SHOW_FLOATVIEW and
     * CLOSE_WINDOWSERVICE likewise match handler cases 5, 1 and 2, which are written as literals.
     */
    public static final int COUNT_AGORAVIEWTIMER = 6;
    private static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
    public static final int SHOW_CHANNELAGORAVIEW = 5;
    public static final String EXTRA_LIST_DATA = "EXTRA_LIST_DATA";
    /**
     * True after a wired headset is plugged in while an RTC engine exists, false after it is
     * unplugged; it stays unchanged when no engine is present.
     */
    public static boolean earphoneStatus;
    /**
     * Static, so the one-second ball-click debounce carries over between service instances; it
     * starts at 0, so the first click always passes.
     */
    private static long lastClickTime;
    private String groupId;
    private String groupName;
    private String userIdOfServer;
    private String userName;
    private ArrayList<TalkState> myLIst;
    private int windowHeight;
    private int windowWidth;
    private static final String EXTRA_NAME = "name";
    private static WindowManager mWindowManger;
    private static WindowManager.LayoutParams mWindowParams;
    private AndroidEventManager mEventManager = AndroidEventManager.getInstance();
    private ChannelAgoraView mChannelAgoraView;
    private FloatView mFloatView;
    private TextView mTimerFloatView;
    /**
     * Seconds since the timer started; bumped on the Timer thread, read on the handler's thread,
     * and reset to 0 by stopCountFloatViewTimer.
     */
    private int time = 0;
    public Timer timer;
    public TimerTask timeTask;
    private String creatorOrJoinerTag;
    /**
     * Static, so the alert_floatview_open toast in chooseVersionToBuildWindowType appears at most
     * once per process.
     */
    public static boolean uniqueAccessFlag = true;
    public static final int SHOW_FLOATVIEW = 1;
    public static final int CLOSE_WINDOWSERVICE = 2;
    /**
     * Lets transformToSmallViewSingle give the ball its starting position only on the first
     * shrink; teardown (message 2) sets it back to true.
     */
    private boolean firstOpenWindow = true;
    public int callingType;
    /**
     * Set by closeFloatViewDisconnectting and cleared by closeRtcServiceSupport, which leaves the
     * RTC channel only while it is true.
     */
    public static boolean closeServiceTag = false;
    private boolean cameraIsOn = false;
    /**
     * Built without an explicit Looper, so it binds to the thread creating the service, the main
     * thread; timer ticks and receivers post here so view work stays on that thread.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    FloatingWindowService.this.transformToSmallViewSingle();
                    FloatingWindowService.this.mEventManager.pushEvent(EventCode.CHECK_TALK_STATE_AGAIN);
                    break;
                case 2:
                    ChannelAgoraView.mLocalCameraStatus = false;
                    GCApplication.setTalkingGroupId(null);
                    FloatingWindowService.this.firstOpenWindow = true;
                    // closeFloatViewDisconnectting sends arg1 as 0, so the state recheck below
                    // runs only for a sender that sets arg1 to 100.
                    int errorCode = msg.arg1;
                    FloatingWindowService.this.stopCountFloatViewTimer();
                    // A non-null window token means the view is attached; removing a detached view
                    // would throw, so detached views are skipped and their field is left set.
                    if (FloatingWindowService.this.mChannelAgoraView != null && FloatingWindowService.this.mChannelAgoraView.getWindowToken() != null) {
                        try {
                            FloatingWindowService.mWindowManger.removeViewImmediate(FloatingWindowService.this.mChannelAgoraView);
                            FloatingWindowService.this.mChannelAgoraView = null;
                        } catch (Exception e) {
                            // Any removal failure is rethrown, which ends this message before the
                            // talking flag is cleared and the service is stopped.
                            throw new IllegalArgumentException("mChannelAgoraView can not be removed!");
                        }
                    }
                    if (FloatingWindowService.this.mFloatView != null && FloatingWindowService.this.mFloatView.getWindowToken() != null) {
                        try {
                            FloatingWindowService.mWindowManger.removeViewImmediate(FloatingWindowService.this.mFloatView);
                            FloatingWindowService.this.mFloatView = null;
                        } catch (IllegalArgumentException e2) {
                            throw new IllegalArgumentException("mFloatView can not be removed!");
                        }
                    }
                    GCApplication.setLocalerTalkingPeriod(false);
                    if (errorCode == 100) {
                        FloatingWindowService.this.mEventManager.pushEvent(EventCode.CHECK_TALK_STATE_AGAIN);
                    }
                    FloatingWindowService.this.closeRtcServiceSupport();
                    break;
                case 3:
                case 4:
                default:
                    return true;
                case 5:
                    FloatingWindowService.this.onClickSmallBall();
                    return true;
                case 6:
                    if (FloatingWindowService.this.mTimerFloatView != null) {
                        // Formats elapsed seconds as minutes:seconds, e.g. time 125 gives 125/60 =
                        // 2 and 125%60 = 5, shown as 02:05; past 99 minutes the minutes grow to
                        // three digits.
                        FloatingWindowService.this.mTimerFloatView.setText(String.format("%02d:%02d", Integer.valueOf(FloatingWindowService.this.time / 60), Integer.valueOf(FloatingWindowService.this.time % 60)));
                        return true;
                    }
                    return true;
            }
            return true;
        }
    });
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra; the home and recent-apps reasons shrink
     * the call to the ball, but only while a call is in progress.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_RECENTAPPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(this.SYSTEM_REASON);
                if (TextUtils.equals(reason, this.SYSTEM_HOME_KEY)) {
                	if (GCApplication.isLocalerTalkingPeriod()) {
                        FloatingWindowService.this.mHandler.sendEmptyMessage(1);
                    }
                	
                } else if (TextUtils.equals(reason, this.SYSTEM_HOME_KEY_RECENTAPPS) && GCApplication.isLocalerTalkingPeriod()) {
                    FloatingWindowService.this.mHandler.sendEmptyMessage(1);
                }
            }
        }
    };
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    // The headset-plug state extra is 0 when unplugged and 1 when plugged:
                    // unplugging routes audio back to the speakerphone, plugging turns it off.
                    if (intent.getIntExtra("state", 0) == 0) {
                        if (((GCApplication) FloatingWindowService.this.getApplication()).getRtcEngine() != null) {
                            ((GCApplication) FloatingWindowService.this.getApplication()).getRtcEngine().setEnableSpeakerphone(true);
                            FloatingWindowService.earphoneStatus = false;
                        }
                    } else if (intent.getIntExtra("state", 0) == 1 && ((GCApplication) FloatingWindowService.this.getApplication()).getRtcEngine() != null) {
                        ((GCApplication) FloatingWindowService.this.getApplication()).getRtcEngine().setEnableSpeakerphone(false);
                        FloatingWindowService.earphoneStatus = true;
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen events matter only for video calls (256); cameraIsOn flips on each change
                // so screen-off and screen-on calls to lockScreenHandle alternate rather than
                // repeat.
                if (FloatingWindowService.this.callingType == 256 && FloatingWindowService.this.cameraIsOn) {
                    FloatingWindowService.this.cameraIsOn = false;
                    FloatingWindowService.this.mChannelAgoraView.lockScreenHandle();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action) && FloatingWindowService.this.callingType == 256 && !FloatingWindowService.this.cameraIsOn) {
                FloatingWindowService.this.cameraIsOn = true;
                FloatingWindowService.this.mChannelAgoraView.lockScreenHandle();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mWindowManger = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        // Extras are read inside a try so a malformed intent is only logged; any field left null
        // makes addViewIntoWindow skip showing the call.
        try {
            this.callingType = intent.getIntExtra(EXTRA_TYPE, 256);
            this.groupId = intent.getStringExtra(GROUP_ID);
            this.userIdOfServer = intent.getStringExtra(EXTRA_USER_ID);
            this.userName = intent.getStringExtra(EXTRA_USER_NAME);
            this.groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
            this.creatorOrJoinerTag = intent.getStringExtra(CREAT_OR_JOINER_TO_WANTJOINACTION);
            this.myLIst = (ArrayList<TalkState>) intent.getSerializableExtra(EXTRA_LIST_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must follow the extra reads, since addViewIntoWindow checks them; the timer starts even
        // if no view was added.
        addViewIntoWindow();
        startCountFloatViewTime();
        GCIMSystem.setFloatViewAction(this);
        // SHOW_AGORA_SERVICE events arrive at onEventRunEnd, which expands the ball back to the
        // full view.
        this.mEventManager.addEventListener(EventCode.SHOW_AGORA_SERVICE, this, false);
        registerReceiver(this.mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerHeadsetPlugReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mEventManager.removeEventListener(EventCode.SHOW_AGORA_SERVICE, this);
        if (this.mChannelAgoraView != null && this.mChannelAgoraView.isShown()) {
            this.mChannelAgoraView.setVisibility(View.GONE);
            mWindowManger.removeViewImmediate(this.mChannelAgoraView);
        }
        if (this.mFloatView != null && this.mFloatView.isShown()) {
            this.mFloatView.setVisibility(View.GONE);
            mWindowManger.removeViewImmediate(this.mFloatView);
        }
        this.mChannelAgoraView = null;
        this.mFloatView = null;
        GCApplication.setLocalerTalkingPeriod(false);
        unregisterReceiver(this.mHomeKeyEventReceiver);
        unregisterReceiver(this.headsetPlugReceiver);
        GCIMSystem.setFloatViewAction(null);
        // Resets static call state held in ChannelAgoraView and GroupChatActivity so the next call
        // starts without the previous one's user, room and group ids.
        ChannelAgoraView.curFullScreenViewUserId = null;
        ChannelAgoraView.mUserIdWantJoinUnique = null;
        ChannelAgoraView.mRoomIdUnique = null;
        ChannelAgoraView.mGroupIdUnique = "";
        GroupChatActivity.userIdFromWantJoin = null;
        ChannelAgoraView.mFullScreenViewWithUserId = 0;
    }

    private void addViewIntoWindow() {
        chooseVersionToBuildWindowType();
        arrangeWindowParam();
        // The view is built before the parameter check, so it exists even when the early return
        // below leaves it unattached and the ball unbuilt.
        this.mChannelAgoraView = new ChannelAgoraView(getApplication(), this.mHandler);
        if (this.groupId == null || this.userIdOfServer == null || this.userName == null || this.groupName == null || this.myLIst == null || this.myLIst.size() == 0) {
            return;
        }
        this.mChannelAgoraView.receiveParams(this.callingType, this.groupId, this.userIdOfServer, this.userName, this.groupName, this.myLIst, this.creatorOrJoinerTag);
        this.mChannelAgoraView.initAgora();
        composeFloatView();
        mWindowManger.addView(this.mChannelAgoraView, mWindowParams);
    }

    private void arrangeWindowParam() {
        mWindowParams.flags = 1184;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // When the device identity is 1011 the height is the display's pixel height instead of
        // MATCH_PARENT; onClickSmallBall repeats the same choice.
        int hardIdentity = CommonUtils.cellphoneIdentityInit();
        if (hardIdentity == 1011) {
            mWindowParams.height = mWindowManger.getDefaultDisplay().getHeight();
        } else {
            mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    private void composeFloatView() {
        this.mFloatView = (FloatView) View.inflate(this, R.layout.activity_channel_video_small, null);
        this.mFloatView.initFoatView(mWindowParams, mWindowManger);
        this.mFloatView.setNoDuplicateClickListener(new NoDuplicateClickListener() {
            @Override
            public void onNoDulicateClick(View view) {
                // Accepts a click only if more than 1000 ms have passed since the last accepted
                // one: clicks at 0, 600 and 1200 ms run the first and third.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - FloatingWindowService.lastClickTime > 1000) {
                    FloatingWindowService.lastClickTime = currentTime;
                    FloatingWindowService.this.onClickSmallBall();
                }
            }
        });
        ImageView iconTypeView = (ImageView) this.mFloatView.findViewById(R.id.icon_type);
        // 257 picks icon_yuyin; any other type, including the default 256, picks icon_shipin.
        if (this.callingType == 257) {
            iconTypeView.setImageResource(R.drawable.icon_yuyin);
        } else {
            iconTypeView.setImageResource(R.drawable.icon_shipin);
        }
        this.mTimerFloatView = (TextView) this.mFloatView.findViewById(R.id.timer_float_ball);
    }

    private void chooseVersionToBuildWindowType() {
        // From KitKat on, devices other than identity 1013 use TYPE_TOAST; older ones and identity
        // 1013 fall back to TYPE_SYSTEM_ALERT, which needs the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CommonUtils.cellphoneIdentityInit() != 1013) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            return;
        }
        mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        if (uniqueAccessFlag) {
            Toast.makeText(this, R.string.alert_floatview_open, Toast.LENGTH_LONG).show();
            uniqueAccessFlag = false;
        }
    }

    private void onClickSmallBall() {
        // Only width, height and flags are reset on the shared params; the ball's x, y, gravity
        // and format stay there for the next shrink.
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (CommonUtils.cellphoneIdentityInit() == 1011) {
            mWindowParams.height = mWindowManger.getDefaultDisplay().getHeight();
        } else {
            mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        mWindowParams.flags = 1184;
        try {
            // Removing a ball that is not attached throws IllegalArgumentException, which is
            // logged and ignored.
            mWindowManger.removeView(this.mFloatView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (this.mChannelAgoraView != null) {
            // The full-screen surface is shown only when the local camera is on.
            if (this.mChannelAgoraView.mFullScreenSurfaceView != null && !ChannelAgoraView.mLocalCameraStatus) {
                this.mChannelAgoraView.mFullScreenSurfaceView.setVisibility(View.INVISIBLE);
            } else if (this.mChannelAgoraView.mFullScreenSurfaceView != null && ChannelAgoraView.mLocalCameraStatus) {
                this.mChannelAgoraView.mFullScreenSurfaceView.setVisibility(View.VISIBLE);
            }
            // The full view gets its own copy so the ball's position stays in mWindowParams; it
            // takes none of the ball's offset, gravity or transparent format.
            WindowManager.LayoutParams fullParams = new WindowManager.LayoutParams();
            fullParams.copyFrom(mWindowParams);
            fullParams.x = 0;
            fullParams.y = 0;
            fullParams.gravity = 0;
            fullParams.format = PixelFormat.OPAQUE;
            // The full view must be detached at this point, since adding an already attached view
            // throws.
            mWindowManger.addView(this.mChannelAgoraView, fullParams);
        }
    }

    private void closeRtcServiceSupport() {
        // Leaves the RTC channel only when teardown came through closeFloatViewDisconnectting,
        // then clears the flag so a later close does not repeat it; stopSelf runs either way.
        if (closeServiceTag) {
            RtcEngine rtcEngine = ((GCApplication) getApplication()).getRtcEngine();
            if (rtcEngine != null) {
                rtcEngine.leaveChannel();
            }
            closeServiceTag = false;
        }
        stopSelf();
    }

    @Override
    public void onEventRunEnd(Event event) {
        if (event.getEventCode() == EventCode.SHOW_AGORA_SERVICE) {
            // Posting message 5 runs the expand on the handler's thread rather than inside this
            // callback.
            this.mHandler.sendEmptyMessage(5);
        }
    }

    public void seizeWindowMatrics() {
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManger.getDefaultDisplay().getMetrics(dm);
        this.windowWidth = dm.widthPixels;
        this.windowHeight = dm.heightPixels;
    }

    /**
     * Shrinks the call to a 60 dp square ball with gravity 17 (centre), so x and y are offsets
     * from the screen centre.
     */
    private void transformToSmallViewSingle() {
        int smallBallLenBase = CommonUtils.dip2px(this, 60.0f);
        int keepMarginDifference = CommonUtils.dip2px(this, 8.0f);
        seizeWindowMatrics();
        mWindowParams.width = smallBallLenBase;
        mWindowParams.height = smallBallLenBase;
        mWindowParams.format = PixelFormat.TRANSPARENT;
        mWindowParams.flags = 1064;
        mWindowParams.gravity = 17;
        if (this.firstOpenWindow) {
            // With dip2px giving 180 and 24 on a 1080x1920 screen, y = -(960*2/3) = -640 and x =
            // 540-90-24 = 426, leaving the ball 24 px from the right edge, two thirds of the way
            // up from centre.
            mWindowParams.y = -((this.windowHeight / 2) * 2 / 3);
            mWindowParams.x = (this.windowWidth / 2) - (smallBallLenBase / 2);
            mWindowParams.x -= keepMarginDifference;
            this.firstOpenWindow = false;
        }
        try {
            mWindowManger.removeView(this.mChannelAgoraView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            // An already attached ball is removed and re-added so the new params take effect; any
            // failure, including a ball that was never built, is logged.
            if (this.mFloatView.getWindowToken() != null) {
                mWindowManger.removeViewImmediate(this.mFloatView);
                mWindowManger.addView(this.mFloatView, mWindowParams);
            } else {
                mWindowManger.addView(this.mFloatView, mWindowParams);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void startCountFloatViewTime() {
        // TimerTask runs on the Timer's own thread; the inner Runnable is called directly there,
        // so time is incremented on that thread and only the redraw is posted to mHandler.
        this.timeTask = new TimerTask() {
            @Override
            public void run() {
                new Runnable() {
					@Override
					public void run() {
                		FloatingWindowService.this.time++;
                        FloatingWindowService.this.mHandler.sendEmptyMessage(6);
					}
				}.run();
            }
        };
        this.timer = new Timer();
        this.timer.schedule(this.timeTask, 1000L, 1000L);
    }

    /**
     * Clears time and cancels both the Timer and its task; startCountFloatViewTime must build new
     * ones before counting again.
     */
    public void stopCountFloatViewTimer() {
        this.time = 0;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timeTask != null) {
            this.timeTask.cancel();
            this.timeTask = null;
        }
        this.timer = null;
        this.timeTask = null;
    }

    private void registerHeadsetPlugReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(this.headsetPlugReceiver, filter);
    }

    @Override
    public void closeFloatViewDisconnectting() {
        // Set before message 2 is posted, so the handler's teardown also leaves the RTC channel.
        closeServiceTag = true;
        Message msg = new Message();
        msg.what = 2;
        this.mHandler.sendMessage(msg);
    }
}
