/*
 * Runs a one-to-one WebRTC audio or video call inside an Android LinearLayout, with signaling
 * carried as events on the shared AndroidEventManager. A caller pushes a "request", waits for
 * "response-accept", creates an offer and sends it as an "sdp" event. A callee receives the offer,
 * answers it, and both sides exchange ICE candidates, which are queued until the descriptions are
 * in place. All PeerConnection work runs on one single-thread executor, and widget updates are
 * posted to a local Handler. Three timers bound the call: a ring timeout, an answer-to-connect
 * timeout and a running duration; any ending path tears down media, timers, listeners and static
 * call flags.
 */
package com.garbenor.gocom.activity.agora_media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.percent.PercentFrameLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * One instance serves one call: the first constructor subscribes to the call events, receiveParams
 * and then initializeView must run before any button or signaling event is handled, and overTalk
 * or overTalkForClose end the call. Several fields are static (isVideo, tagVA, isTalkingStatus,
 * mUniqueTalking, the call timers), so they are shared by every instance and read by the static
 * message helpers.
 */
public class WebRTCView extends LinearLayout implements EventManager.OnEventListener, View.OnClickListener, SensorEventListener {
    /**
     * Set to true by receiveParams when the incoming type is "request", which marks this side as
     * the callee; it picks the ringing layout in setupViews and the branch taken in
     * initializeView.
     */
    private boolean telephoneRingStatus = false;
    private Context mContext;
    private Handler mHandler;
    /**
     * Process-wide event bus: outgoing signaling is pushed as WEBRTC_VA events, and incoming
     * signaling arrives through onEventRunEnd.
     */
    public static AndroidEventManager mEventManager = AndroidEventManager
            .getInstance();
    private String remoteSdpType;
    private String remoteSdp;
    private String otheruserid;
    private String otheruserName;
    private String localUserId;
    private String localUserName;
    private String vatype;
    private String type;
    /**
     * Static so that onReceiveMessage and createSendVaMessage can tag messages without an
     * instance; receiveParams overwrites it for each new call.
     */
    private static boolean isVideo;
    private boolean activityRunning;
    /**
     * Read only by createAnswerFirst, which hands each entry to addRemoteIceCandidate so it is
     * queued like any other remote candidate.
     */
    public List<IceCandidate> iceCandidates;

    private EglBase rootEglBase;
    private SurfaceViewRenderer localVideoView;
    private SurfaceViewRenderer remoteVideoView;

    private PeerConnectionFactory peerConnectionFactory;
    private MediaConstraints pcConstraints;
    private MediaConstraints sdpMediaConstraints;
    /**
     * True on the calling side once the request has gone out, and set to false by createAnswer; it
     * selects the branch in onSetSuccess and decides which toasts appear on timeout, close and
     * reject.
     */
    private boolean isInitiator;
    /**
     * Flipped by taps on the remote video area; when true, the bottom controls and divider line
     * are hidden.
     */
    private boolean hideSquare;
    /**
     * Created in createMediaConstraintsInternal, so remote candidates that arrive early are
     * buffered here; drainCandidates adds them to the connection and sets the field to null, after
     * which candidates go straight to the peer connection.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;
    /**
     * Once set, SDPObserver.onCreateSuccess ignores every later created description for this
     * instance.
     */
    private SessionDescription localSdp; // either offer or answer SDP
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private AudioSource audioSource;
    /**
     * Seconds since ICE connected, incremented once per second by the setupTime task and reset to
     * 0 in disconnect; every duration string formats it as hh:mm:ss, so 3725 gives 3725/3600 = 1,
     * 3725/60%60 = 2, 3725%60 = 5, shown as 01:02:05.
     */
    private int time = 0;
    private LinearLayout videoLine;
    private RelativeLayout videoDown;

    private MediaConstraints audioConstraints;
    private AudioTrack localAudioTrack;

    private MediaStream mediaStream;
    private PeerConnection peerConnection;
    /**
     * A single worker thread, so every PeerConnection call runs one at a time in submission order;
     * onRemoteDescription and createAnswerFirst rely on this to set the remote description before
     * the answer is created.
     */
    private final ScheduledExecutorService executor = Executors
            .newSingleThreadScheduledExecutor();
    /**
     * One observer instance is shared by createOffer, createAnswer and both setLocalDescription
     * and setRemoteDescription, so its callbacks must tell those cases apart from the connection's
     * state.
     */
    private final SDPObserver sdpObserver = new SDPObserver();
    private View videoView;
    private FrameLayout localRenderLayout;
    private PercentFrameLayout remoteRenderLayout;
    private View audioView;
    private ImageView zoomAudio;
    private ImageView avatarAudio;
    private TextView userNameAudio;
    private TextView userStatusAudio;
    private TextView timeAudio;

    private ImageView camearChangeVideo;
    private TextView timeVideo;
    private TextView systemStatusVideo;

    private TextView systemStatusAudio;
    private TextView cancleVideo;
    private TextView refuseVideo;
    private TextView pickupVideo;
    private TextView cancleAudio;
    private TextView refuseAudio;
    private TextView pickupAudio;
    private RelativeLayout videoUpRing;
    private ImageView avatarVideoRing;
    private TextView usernameVideoRing;
    /**
     * Static call id sent with every signaling event; protocolSignalingRequest sets it to a fresh
     * UUID on the calling side and onFinish clears it.
     */
    public static String tagVA;
    public static final int WEBRTCVIEW_ONE_SELFFINISH = 1;
    /**
     * While true, incoming "request" events are ignored by the receive handler and reported as
     * third-party calls by the reject handler; onFinish clears it.
     */
    public static boolean mUniqueTalking;
    private String sdp;
    private String sdptype;
    public static String AUDIO_TRACK_ID = "11581";
    public static String LOCAL_MEDIA_STREAM_ID = "11579";
    public static String VIDEO_TRACK_ID = "11578";
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String AUDIO_CODEC_OPUS = "opus";
    private static final String AUDIO_CODEC_ISAC = "ISAC";
    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_LEVEL_CONTROL_CONSTRAINT = "levelControl";
    private boolean preferIsac;
    private String deviceName;
    public static final String TAGSIGN = "uuid";
    public static final String TYPE = "type";
    public static final String VATYPE = "vatype";
    public static final String LOCALUSERID = "localUserId";
    public static final String LOCALUSERNAME = "localUserName";
    public static final String OTHERUSERID = "otheruserid";
    public static final String OTHERUSERNAME = "otheruserName";
    public static final String SDPTYPE = "sdptype";
    public static final String SDP = "sdp";
    /**
     * Static call-duration timer and task: setupTime starts them only while both are null, and
     * disconnect cancels and nulls them so the next call can start its own.
     */
    public static Timer timer;
    public static TimerTask task;
    public static Timer timerSixtyEnd;
    public static Timer timerTenEnd;
    /**
     * Fires on each connectivity change; when no network remains it shows a toast and schedules
     * the self-finish message one second later, and that message is still delivered if the network
     * comes back within the second.
     */
    protected BroadcastReceiver mBroadcastReceiverNetworkMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SystemUtils.isNetworkAvailable(context)) {
                Toast.makeText(mContext, R.string.webrtc_network_error, Toast.LENGTH_LONG).show();
                mHandlerLocal.sendEmptyMessageDelayed(WEBRTCVIEW_ONE_SELFFINISH, 1000);
            }
        }
    };
    protected boolean mIsNetworkMonitoring = false;
    /**
     * Built with the Handler(Callback) constructor, so it runs on the looper of the thread that
     * created the view; timer threads, the executor and the ICE observer post here instead of
     * touching widgets themselves.
     */
    private Handler mHandlerLocal = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Besides the 60-second case, arg1 is 2 or 3 for ICE disconnect or failure, 4 for
                // the 10-second answer timeout and 0 for messages sent with
                // sendEmptyMessageDelayed; every value ends in overTalk(false), which sends no
                // reject signal.
                case WEBRTCVIEW_ONE_SELFFINISH:// 自己结束的“WEBRTCVIEW_ONE_SELFFINISH”
                    // arg1为1时表示60秒内未接通
                    if (message.arg1 == 1) {
                        if (isInitiator == true) {// 主呼
                            Toast.makeText(mContext, R.string.webrtc_sixtyend, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    overTalk(false);
                    break;
                // Sent when ICE connects on a video call: it shows both renderers and the hang-up
                // button and hides the answer buttons and ring panel. The fields are read from a
                // newly inflated layout only when at least one of them is null.
                case 2:// 视频已连通
                    if (localRenderLayout != null && remoteRenderLayout != null
                            && cancleVideo != null && refuseVideo != null
                            && pickupVideo != null
                            && videoUpRing != null && camearChangeVideo != null && systemStatusVideo != null) {
                    } else {// 所以为空时才去new
                        videoView = LayoutInflater.from(mContext)
                                .inflate(
                                        R.layout.view_webrtc_video,
                                        null);

                        localRenderLayout = ButterKnife.findById(videoView ,R.id.local_video_layout);
                        remoteRenderLayout = ButterKnife.findById(videoView ,R.id.remote_video_layout);
                        cancleVideo = ButterKnife.findById(videoView ,R.id.cancle_video);
                        refuseVideo = ButterKnife.findById(videoView ,R.id.refuse_video);
                        pickupVideo = ButterKnife.findById(videoView ,R.id.pickup_video);
                        videoUpRing = ButterKnife.findById(videoView ,R.id.video_up_ring);
                        camearChangeVideo = ButterKnife.findById(videoView ,R.id.camera_change_video);
                        systemStatusVideo = ButterKnife.findById(videoView ,R.id.systemstatus_video);
                    }
                    localRenderLayout.setVisibility(View.VISIBLE);
                    remoteRenderLayout.setVisibility(View.VISIBLE);
                    cancleVideo.setVisibility(View.VISIBLE);
                    refuseVideo.setVisibility(View.INVISIBLE);
                    pickupVideo.setVisibility(View.INVISIBLE);
                    videoUpRing.setVisibility(View.INVISIBLE);
                    camearChangeVideo.setVisibility(View.VISIBLE);
                    systemStatusVideo.setText(R.string.webrtc_videostatus);
                    cancleVideo.setText("结束通话");
                    break;
                // The audio counterpart of case 2: it keeps only the hang-up button, hides the
                // peer status line and switches the status text to the connected message.
                case 3:// 音频已连通
                    if (cancleAudio != null && refuseAudio != null && pickupAudio != null && userStatusAudio != null
                            && systemStatusAudio != null) {
                    } else {// 所以为空时才去new
                        audioView = LayoutInflater.from(mContext).inflate(
                                R.layout.view_webrtc_audio, null);
                        systemStatusAudio = ButterKnife.findById(audioView, R.id.systemstatus_audio);
                        userStatusAudio = ButterKnife.findById(audioView, R.id.userstatus_audio);
                        cancleAudio = ButterKnife.findById(audioView, R.id.cancle_audio);
                        refuseAudio = ButterKnife.findById(audioView, R.id.refuse_audio);
                        pickupAudio = ButterKnife.findById(audioView, R.id.pickup_audio);
                    }
                    cancleAudio.setVisibility(View.VISIBLE);
                    refuseAudio.setVisibility(View.INVISIBLE);
                    pickupAudio.setVisibility(View.INVISIBLE);
                    userStatusAudio.setVisibility(View.INVISIBLE);
                    systemStatusAudio.setText(R.string.webrtc_audiostatus);
                    cancleAudio.setText("结束通话");
                    break;
                case 4:// 被呼应答
                    // Answers with the SDP stored by receiveParams and feeds any candidates held
                    // in iceCandidates into the queue.
                    createAnswerFirst();
                    break;
                case 5:// 刷新通话时间
                    if (isVideo) {
                        if (timeVideo == null) {
                            videoView = LayoutInflater.from(mContext)
                                    .inflate(
                                            R.layout.view_webrtc_video,
                                            null);

                            timeVideo = ButterKnife.findById(videoView ,R.id.time_video);
                            timeVideo.setVisibility(View.VISIBLE);
                        }
                        // Redraws the duration from the shared time counter, for example 75
                        // seconds shows 00:01:15.
                        timeVideo.setText(String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
                    } else {
                        if (timeAudio == null) {
                            audioView = LayoutInflater.from(mContext).inflate(R.layout.view_webrtc_audio, null);
                            timeAudio = ButterKnife.findById(audioView, R.id.time_audio);
                            timeAudio.setVisibility(View.VISIBLE);
                        }
                        timeAudio.setText(String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
                    }
                    break;
                case 6:// 网络中断、信号问题
                    // A reason of "not_play" shows the network-exception status; any other reason
                    // restores the normal connected status for the call type.
                    String reason = (String) message.obj;
                    if (isVideo) {
                        if (reason.equals("not_play")) {
                            systemStatusVideo.setText(R.string.webrtc_net_exception);
                        } else {
                            systemStatusVideo.setText(R.string.webrtc_videostatus);
                        }
                    } else {
                        if (reason.equals("not_play")) {
                            systemStatusAudio.setText(R.string.webrtc_net_exception);
                        } else {
                            systemStatusAudio.setText(R.string.webrtc_audiostatus);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    private long standardTime;
    private AudioManager audioManager;
    private SensorManager mSensorManager;
    private Sensor sensor;

    private int timeSixtyEnd = 0;
    private TimerTask taskSixtyEnd;

    private int timeTenEnd = 0;
    private TimerTask taskTenEnd;

    private long lastClickTime = 0;
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private TimerTask timerTaskBG;
    private MyPhoneCallListener mPhoneCallListener;


    /**
     * Only this constructor sets mContext and mHandler and subscribes to the five event codes that
     * onFinish later removes; the two layout constructors below only call the superclass.
     */
    public WebRTCView(Context context, Handler mHandler) {
        super(context);
        mContext = context;
        this.mHandler = mHandler;
        mEventManager.addEventListener(EventCode.WEBRTC_VA, this, false);
        mEventManager.addEventListener(EventCode.WEBRTC_VA_RECEIVE, this, false);
        mEventManager.addEventListener(EventCode.WEBRTC_VA_REJECTOTHERS, this, false);
        mEventManager.addEventListener(EventCode.IM_LoadVCard, this, false);
        mEventManager.addEventListener(EventCode.FORCE_CLOSE, this, false);
    }

    public WebRTCView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebRTCView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before initializeView. A type of "request" makes this side the callee, and the
     * remote sdp and sdptype are kept in remoteSdp and remoteSdpType for createAnswerFirst.
     * isVideo is true only when vatype, lowercased, equals "video"; a null vatype gives an audio
     * call.
     */
    public void receiveParams(String localUserId, String localUserName, String otheruserId, String vatype, String type, String sdp, String sdptype, String uuid, String otheruserName) {
        this.localUserId = localUserId;
        this.localUserName = localUserName;
        this.otheruserid = otheruserId;
        this.vatype = vatype;
        this.type = type;
        this.remoteSdp = sdp;
        this.remoteSdpType = sdptype;
        this.otheruserName = otheruserName;
        if (!TextUtils.isEmpty(type) && type.equals("request")) {
            telephoneRingStatus = true;
        }

        if (vatype == null || !vatype.toLowerCase().equals("video")) {
            isVideo = false;
        } else {
            isVideo = true;
        }
    }

    /**
     * Order matters here: setupViews creates rootEglBase and initializes localVideoView, and
     * setupIceServers fills iceServers, and setupTrackAndStream uses all three. The caller then
     * pushes the request, which creates tagVA, and sends message 8 with arg1 1 to the host
     * handler; the callee sends 8 with arg1 0 and waits for the pickup button.
     */
    public void initializeView() {
        finishTheVoice();
        registerTelephoneListener();
        startNetworkMonitor();
        setupTimeFor60Secs();
        setupViews();

        setupIceServers();
        setupTrackAndStream(iceServers);
        if (!telephoneRingStatus) {// 主呼
            protocolSignalingRequest("request", vatype, localUserId, localUserName, otheruserid);
            isInitiator = true;
            Message msg = Message.obtain(mHandler);
            msg.what = 8;
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        } else {// 被呼
            mHandler.sendEmptyMessage(8);
        }
    }

    private void setupViews() {
        // The EGL context created here is shared by both renderers and by the encoder and decoder
        // factories in setupTrackAndStream, so it must exist before that method runs.
        rootEglBase = EglBase.create();
        standardTime = System.currentTimeMillis() / 1000L;
        // The comparison is case-sensitive, so only the exact value "video" builds the video
        // layout; every other value falls through to the audio layout.
        if (vatype.equals("video")) {
            videoView = LayoutInflater.from(mContext).inflate(R.layout.view_webrtc_video, null);

            localVideoView = ButterKnife.findById(videoView ,R.id.local_video_view);
            remoteVideoView = ButterKnife.findById(videoView ,R.id.remote_video_view);
            localRenderLayout = ButterKnife.findById(videoView ,R.id.local_video_layout);
            remoteRenderLayout = ButterKnife.findById(videoView ,R.id.remote_video_layout);
            videoDown = ButterKnife.findById(videoView ,R.id.video_down);
            videoLine = ButterKnife.findById(videoView ,R.id.line_video);
            camearChangeVideo = ButterKnife.findById(videoView ,R.id.camera_change_video);
            timeVideo = ButterKnife.findById(videoView ,R.id.time_video);
            systemStatusVideo = ButterKnife.findById(videoView ,R.id.systemstatus_video);
            cancleVideo = ButterKnife.findById(videoView ,R.id.cancle_video);
            refuseVideo = ButterKnife.findById(videoView ,R.id.refuse_video);
            pickupVideo = ButterKnife.findById(videoView ,R.id.pickup_video);
            videoUpRing = ButterKnife.findById(videoView ,R.id.video_up_ring);
            avatarVideoRing = ButterKnife.findById(videoView ,R.id.avatar_video_ring);
            usernameVideoRing = ButterKnife.findById(videoView ,R.id.username_video_ring);
            TextView userStatusVideoRing = ButterKnife.findById(videoView ,R.id.userstatus_video_ring);
            AvatarHttpPresenter avatarHttpPresenter = new AvatarHttpPresenter();
            // The name comes from the local user cache; onEventRunEnd replaces it, and reloads the
            // avatar, when a vcard for the same user arrives during the call.
            String userName = GCUserBaseInfoProvider.getInstance().loadUserName(otheruserid);
            avatarHttpPresenter.displayAvatarWithRefresh(mContext, otheruserid, userName, null, avatarVideoRing, true, true);
            usernameVideoRing.setText(userName);
            // Both roles start with the ring panel visible and the renderers hidden; message 2
            // reveals the renderers once ICE connects. The callee additionally hides hang-up and
            // camera switch, and the caller hides the answer buttons.
            if (telephoneRingStatus) {// 被叫方
                userStatusVideoRing.setText(R.string.webrtc_invite);
                videoUpRing.setVisibility(View.VISIBLE);
                localRenderLayout.setVisibility(View.INVISIBLE);
                remoteRenderLayout.setVisibility(View.INVISIBLE);
                cancleVideo.setVisibility(View.INVISIBLE);
                camearChangeVideo.setVisibility(View.INVISIBLE);
            } else {// 主叫方
                userStatusVideoRing.setText(R.string.webrtc_waiting);
                videoUpRing.setVisibility(View.VISIBLE);
                refuseVideo.setVisibility(View.INVISIBLE);
                pickupVideo.setVisibility(View.INVISIBLE);
                localRenderLayout.setVisibility(View.INVISIBLE);
                remoteRenderLayout.setVisibility(View.INVISIBLE);
                camearChangeVideo.setVisibility(View.INVISIBLE);
            }
            // Renderers must be initialized with the shared EGL context before createVideoTrack
            // and onAddStream attach tracks to them.
            localVideoView.init(rootEglBase.getEglBaseContext(), null);
            remoteVideoView.init(rootEglBase.getEglBaseContext(), null);
            localVideoView.setZOrderOnTop(true); // 表示控件显示在最表层
            // Keeps the small local preview drawn above the remote SurfaceView, which shares the
            // same window.
            localVideoView.setZOrderMediaOverlay(true);
            localVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            localVideoView.setEnableHardwareScaler(false);
            localVideoView.setKeepScreenOn(true);
            // Mirrors only the local preview, so the user sees the front camera image like a
            // mirror; the sent frames are not changed by this call.
            localVideoView.setMirror(true);
            cancleVideo.setOnClickListener(this);
            refuseVideo.setOnClickListener(this);
            pickupVideo.setOnClickListener(this);
            camearChangeVideo.setOnClickListener(this);
            remoteRenderLayout.setOnClickListener(this);
            // Both layouts are inflated with a null parent and attached here, so only one of the
            // video and audio layouts is ever added to this view.
            addView(videoView);
        } else {
            audioView = LayoutInflater.from(mContext).inflate(R.layout.view_webrtc_audio, null);

            zoomAudio = ButterKnife.findById(audioView, R.id.zoom_audio);
            avatarAudio = ButterKnife.findById(audioView, R.id.avatar_audio);
            userNameAudio = ButterKnife.findById(audioView, R.id.username_audio);
            userStatusAudio = ButterKnife.findById(audioView, R.id.userstatus_audio);
            timeAudio = ButterKnife.findById(audioView, R.id.time_audio);
            systemStatusAudio = ButterKnife.findById(audioView, R.id.systemstatus_audio);
            cancleAudio = ButterKnife.findById(audioView, R.id.cancle_audio);
            refuseAudio = ButterKnife.findById(audioView, R.id.refuse_audio);
            pickupAudio = ButterKnife.findById(audioView, R.id.pickup_audio);
            AvatarHttpPresenter avatarHttpPresenter = new AvatarHttpPresenter();
            String userName = GCUserBaseInfoProvider.getInstance().loadUserName(otheruserid);
            avatarHttpPresenter.displayAvatarWithRefresh(mContext, otheruserid, userName, null, avatarAudio, true, true);
            userNameAudio.setText(userName);
            if (telephoneRingStatus) {// 被叫方
                userStatusAudio.setText(R.string.webrtc_invitevoice);
                cancleAudio.setVisibility(View.GONE);
            } else {
                userStatusAudio.setText(R.string.webrtc_waiting);
                refuseAudio.setVisibility(View.GONE);
                pickupAudio.setVisibility(View.GONE);
            }

            cancleAudio.setOnClickListener(this);
            refuseAudio.setOnClickListener(this);
            pickupAudio.setOnClickListener(this);
            zoomAudio.setOnClickListener(this);
            addView(audioView);
        }
    }

    /**
     * Each answer, reject and hang-up button disables itself before acting, so a second tap cannot
     * send the same signal twice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse_video:
                refuseVideo.setEnabled(false);
                overTalk(true);
                break;
            case R.id.refuse_audio:// WebRTCView 挂断后结束掉时间
                refuseAudio.setEnabled(false);
                overTalk(true);
                break;
            case R.id.pickup_video:
                pickupVideo.setEnabled(false);
                // Sends response-accept with extId "ok" under the current tagVA;
                // protocolSignalingRequestResp drops the event when tagVA is empty. The 10-second
                // timer then ends the call if ICE has not connected in time.
                protocolSignalingRequestResp("response-accept", vatype,
                        localUserId, otheruserid, "ok", tagVA);
                mHandler.sendEmptyMessage(7);
                setupTimeFor10Secs();
                break;
            case R.id.pickup_audio:
                LogUtil.e("zck_butStatus", "=====");
                pickupAudio.setEnabled(false);
                protocolSignalingRequestResp("response-accept", vatype,
                        localUserId, otheruserid, "ok", tagVA);
                mHandler.sendEmptyMessage(7);
                setupTimeFor10Secs();
                break;
            case R.id.cancle_video:// WebRTCView 挂断后结束掉时间
                cancleVideo.setEnabled(false);
                // Built from the shared counter, for example time 125 gives 00:02:05; the system
                // message is written only if the call was connected.
                String timeStr = "视频通话时间" + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
                if (isTalkingStatus) {
                    showSystemFinish(timeStr);
                }

                // The close event carries extId "2" when the call had connected and "0" when it
                // was cancelled before connecting.
                if (isTalkingStatus) {
                    overTalkForClose("2");
                } else {
                    overTalkForClose("0");
                }
                break;
            case R.id.cancle_audio:
                cancleAudio.setEnabled(false);

                String timeStrAudio = "音频通话时间" + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
                if (isTalkingStatus) {
                    showSystemFinish(timeStrAudio);
                }
                if (isTalkingStatus) {
                    overTalkForClose("2");
                } else {
                    overTalkForClose("0");
                }
                break;
            case R.id.camera_change_video:
                switchCamera();
                break;
            case R.id.remote_video_layout:
                // Toggles the bottom controls on each tap of the remote video, using hideSquare to
                // remember the current state.
                if (hideSquare) {
                    videoDown.setVisibility(VISIBLE);
                    videoLine.setVisibility(VISIBLE);
                    hideSquare = false;
                } else {
                    videoDown.setVisibility(INVISIBLE);
                    videoLine.setVisibility(INVISIBLE);
                    hideSquare = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes a local system message (type 10) with the call duration into the conversation with
     * the peer; the session id comes from getMd5String(1, otheruserid), and the sequence id is the
     * latest one of that recent chat. It is delivered through onReceiveMessage like a received
     * message.
     */
    private void showSystemFinish(String str) {
        GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(), 10);
        sysMessage.setFromType(1);
        sysMessage.setUserId(otheruserid);
        sysMessage.setUserName(otheruserName);
        String toSid = StringUitls.getMd5String(1, otheruserid);
        long seqId = GCApplication.getRecentChatLastSeqIdBySid(toSid);
        sysMessage.setSid(toSid);
        sysMessage.setSeqId(String.valueOf(seqId));
        sysMessage.setSendTime(System.currentTimeMillis());
        String timeStr = str;
        sysMessage.setContent("" + timeStr);
        sysMessage.setExtString(String.valueOf(isVideo ? MessageConfig.videoMessage : MessageConfig.audioMessage));
        onReceiveMessage(sysMessage);
    }

    /**
     * Maps the signaling type to the matching sentence: "request", "response-accept",
     * "response-reject" and "close" each have one, and any other type leaves the content empty.
     * The message is registered in mMapSendingMessageId under msgId before being delivered through
     * onReceiveMessage.
     */
    public static void createSendVaMessage(String type, String msgId, String userId, String userName) {
        GCMessage sysMessage = new GCMessage(msgId, 10);
        sysMessage.setFromType(1);
        sysMessage.setUserId(userId);
        sysMessage.setUserName(userName);
        String toSid = StringUitls.getMd5String(1, userId);
        long seqId = GCApplication.getRecentChatLastSeqIdBySid(toSid);
        sysMessage.setSid(toSid);
        sysMessage.setSeqId(String.valueOf(seqId));
        sysMessage.setSendTime(System.currentTimeMillis());

        String timeStr = "";
        if ("request".equals(type)) {
            timeStr = "你发起了通话";
        } else if ("response-accept".equals(type)) {
            timeStr = "你接受了通话";
        } else if ("response-reject".equals(type)) {
            timeStr = "你拒绝了通话";
        } else if ("close".equals(type)) {
            timeStr = "你结束了通话";
        }
        sysMessage.setContent(timeStr);
        sysMessage.setExtString(String.valueOf(isVideo ? MessageConfig.videoMessage : MessageConfig.audioMessage));
        if (!TextUtils.isEmpty(sysMessage.getSeqId())) {
        }
        GCIMSystem.mMapSendingMessageId.put(msgId, sysMessage);
        onReceiveMessage(sysMessage);
    }

    /**
     * Records, in the conversation with a third party, that this person sent a call request while
     * another call was active.
     */
    private void showSystemOtherCalled(String userId, String userName) {
        GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(), 10);
        String timeStr = userName + "给你发送了音视频请求";
        sysMessage.setFromType(1);
        sysMessage.setUserId(userId);
        sysMessage.setUserName(userName);
        sysMessage.setSendTime(System.currentTimeMillis());
        sysMessage.setContent("" + timeStr);
        sysMessage.setExtString(String.valueOf(isVideo ? MessageConfig.videoMessage : MessageConfig.audioMessage));
        String toSid = StringUitls.getMd5String(1, userId);
        long seqId = GCApplication.getRecentChatLastSeqIdBySid(toSid);
        sysMessage.setSid(toSid);
        sysMessage.setSeqId(String.valueOf(seqId));
        onReceiveMessage(sysMessage);
    }

    /**
     * The reject signal goes out first, and only when isRefuse is true; the host handler then
     * receives message 2, media and listeners are torn down in disconnect, and onFinish clears the
     * static call state.
     */
    private void overTalk(boolean isRefuse) {
        if (isRefuse) {// 点击拒绝时通知对方
            protocolSignalingRequestResp("response-reject", vatype,
                    localUserId, otheruserid, "no", tagVA);
        }
        Message msg = new Message();
        msg.what = 2;
        mHandler.sendMessage(msg);
        disconnect();
        onFinish();
    }

    /**
     * Toasts the duration when the call had connected, queues the close signal on the executor
     * ahead of closeInternal, and then follows the same teardown order as overTalk.
     */
    private void overTalkForClose(String type) {
        if (isTalkingStatus) {
            if (isVideo) {
                String timeStr = "视频通话时间“" + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60) + "”";
                Toast.makeText(mContext, timeStr, Toast.LENGTH_LONG).show();
            } else {
                String timeStr = "音频通话时间“" + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60) + "”";
                Toast.makeText(mContext, timeStr, Toast.LENGTH_LONG).show();
            }
        }
        sendSDPForClose("close", tagVA, type);
        Message msg = new Message();
        msg.what = 2;
        mHandler.sendMessage(msg);
        disconnect();
        onFinish();
    }

    private LinkedList<PeerConnection.IceServer> iceServers;

    /**
     * Reads the STUN and TURN host, port, user and password from preferences, falling back to the
     * built-in defaults. It builds "stun:host:port" and "turn:host:port?transport=tcp" entries and
     * adds STUN before TURN.
     */
    private void setupIceServers() {
        String stunipStr = (String) SharedPreferenceManager.getSPValue("webrtc_stunip", "",
                "172.20.95.91");
        String stunportStr = (String) SharedPreferenceManager.getSPValue("webrtc_stunport", "",
                "9915");
        String turnipStr = (String) SharedPreferenceManager.getSPValue("webrtc_turnip", "",
                "172.20.95.91");
        String turnportStr = (String) SharedPreferenceManager.getSPValue("webrtc_turnport", "",
                "9915");
        String turnuserStr = (String) SharedPreferenceManager.getSPValue("webrtc_turnuser", "",
                "gocom");
        String turnpswdStr = (String) SharedPreferenceManager.getSPValue("webrtc_turnpswd", "",
                "TURN_PASSWORD");
        iceServers = new LinkedList<PeerConnection.IceServer>();

        String STUN = "stun:" + stunipStr + ":" + stunportStr;
        String TURN = "turn:" + turnipStr + ":" + turnportStr + "?transport=tcp";
        PeerConnection.IceServer iceSTUN = new PeerConnection.IceServer(STUN);
        PeerConnection.IceServer iceTURN = new PeerConnection.IceServer(TURN, turnuserStr, turnpswdStr);
        iceServers.add(iceSTUN);
        iceServers.add(iceTURN);
    }

    /**
     * Unsubscribes the same five event codes registered in the constructor and clears the static
     * call flags, so a following call starts with tagVA null and no call marked active.
     */
    protected void onFinish() {
        mEventManager.removeEventListener(EventCode.WEBRTC_VA, this);
        mEventManager.removeEventListener(EventCode.WEBRTC_VA_RECEIVE, this);
        mEventManager.removeEventListener(EventCode.WEBRTC_VA_REJECTOTHERS, this);
        mEventManager.removeEventListener(EventCode.IM_LoadVCard, this);
        mEventManager.removeEventListener(EventCode.FORCE_CLOSE, this);
        isTalkingStatus = false;
        tagVA = null;
        mUniqueTalking = false;
        powerAndWakeRelease();
    }

    public void powerAndWakeRelease() {
        // KeyguardLock and WakeLock are held in static GCApplication fields; each one is released
        // only when present and then set to null, so a repeated call does nothing.
        if (GCApplication.kl != null) {
            // 同时释放keyguardLock
            GCApplication.kl.reenableKeyguard();
            GCApplication.kl = null;
        }
        if (GCApplication.wl != null) {
            GCApplication.wl.release();
            GCApplication.wl = null;
        }
    }

    // 网络监听
    protected void stopNetworkMonitor() {
        // The flag pairs each register with exactly one unregister; unregisterReceiver throws for
        // a receiver that is not registered.
        if (mIsNetworkMonitoring) {
            mContext.unregisterReceiver(mBroadcastReceiverNetworkMonitor);
            mIsNetworkMonitoring = false;
        }
    }

    protected void startNetworkMonitor() {
        if (!mIsNetworkMonitoring) {
            mIsNetworkMonitoring = true;
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mBroadcastReceiverNetworkMonitor, filter);
        }
    }

    // 电话监听，来电时结束通话
    private void registerTelephoneListener() {
        // 取得电话服务的对象
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 对电话状态的改变进行监听
        mPhoneCallListener = new MyPhoneCallListener();
        // A ringing phone call ends this call through MyPhoneCallListener; disconnect switches the
        // listener off again with LISTEN_NONE.
        mTelephonyManager.listen(mPhoneCallListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    // 停止语音播放并注册距离传感器
    private void finishTheVoice() {
        // Stops any voice message playback so it does not overlap the call, and registers this
        // view for proximity events, which onSensorChanged acts on only while the call is
        // connected.
        if (VoicePlayProcessor.getInstance() != null) {
            VoicePlayProcessor.getInstance().stop();
        }
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void setupTrackAndStream(LinkedList<PeerConnection.IceServer>
                                             backIceServers) {
        // PeerConnectionFactory.initialize must run before the builder creates the factory.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(mContext)
                .createInitializationOptions());
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(
                rootEglBase.getEglBaseContext(),  /* enableIntelVp8Encoder */true,  /* enableH264HighProfile */true);
        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setVideoEncoderFactory(defaultVideoEncoderFactory)
                .setVideoDecoderFactory(defaultVideoDecoderFactory)
                .createPeerConnectionFactory();

        // Stores the description of camera index 1, or null when that index has no camera info.
        deviceName = getDeviceName(1);
        // The front camera is preferred, and another camera is used if there is none. The
        // capturer can be null on a device without any camera, but it is used only for video calls.
        videoCapturer = createCameraCapturer();
        createMediaConstraintsInternal();
        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(backIceServers);
        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        // MAXBUNDLE and REQUIRE carry all media and RTCP over one transport, so only one set of
        // candidates is needed.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        // Continual gathering lets onIceCandidate fire again after the first pass, for example
        // when the network changes.
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // The observer receives ICE and stream callbacks on WebRTC threads and moves the work onto
        // the executor.
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, pcConstraints, new PeerConnectionOberver());
        mediaStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
        // Only video calls open the camera and add a video track; the audio track is added for
        // both call types.
        if (isVideo) {
            mediaStream.addTrack(createVideoTrack(videoCapturer));
        }
        mediaStream.addTrack(createAudioTrack());
        peerConnection.addStream(mediaStream);
    }

    private AudioTrack createAudioTrack() {
        // The audio source is created with the level-control constraint from
        // createMediaConstraintsInternal, so that method must have run first.
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        //音频开始
        localAudioTrack.setEnabled(true);
        return localAudioTrack;
    }

    private VideoTrack createVideoTrack(VideoCapturer capturer) {
        // Frames are captured on a thread named "CaptureThread" that shares the root EGL context
        // with the renderers.
        final SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
        videoSource = peerConnectionFactory.createVideoSource(capturer.isScreencast());
        capturer.initialize(surfaceTextureHelper, mContext.getApplicationContext(), videoSource.getCapturerObserver());
        // Starts capture at 480 by 640 pixels and 30 frames per second, then feeds the same source
        // to the local preview through addSink.
        capturer.startCapture(480, 640, 30);
        localVideoTrack = peerConnectionFactory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        //视频开始
        localVideoTrack.setEnabled(true);
        localVideoTrack.addSink(localVideoView);
        return localVideoTrack;
    }

    public static boolean isTalkingStatus;

    /**
     * Dispatches on the event code; the WEBRTC_VA_RECEIVE branch carries all call signaling, and
     * the others handle vcard updates, forced logout and calls from third parties.
     */
    @Override
    public void onEventRunEnd(Event evt) {
        int code = evt.getEventCode();
        if (code == EventCode.IM_LoadVCard) {
            // Only the other party's vcard, loaded while a call is active, updates the names. Loads
            // tagged "managerset" in param 4 are ignored.
            if (evt.isSuccess() && evt != null) {
                // A vcard arriving while no call is marked active is ignored, since the view
                // fields may not belong to a live call.
                if (!mUniqueTalking) {
                    return;
                }
                GoComVCard vcard = (GoComVCard) evt.getReturnParamAtIndex(0);
                String tag = (String) evt.getParamAtIndex(4);
                if (!"managerset".equals(tag) && TextUtils.equals(vcard.mId, otheruserid)) {
                    String name = vcard.mUsername;
                    if (isVideo) {
                        if (usernameVideoRing != null) {
                            usernameVideoRing.setText(name);
                            if (otheruserid == null || avatarVideoRing == null) {
                                return;
                            }
                            AvatarHttpPresenter mAvatarHttpPresenter = new AvatarHttpPresenter();
                            mAvatarHttpPresenter.displayAvatarWithRefresh(mContext, otheruserid, name, null, avatarVideoRing, true, true);
                        }
                    } else {
                        if (userNameAudio != null) {
                            userNameAudio.setText(name);
                            if (otheruserid == null || avatarAudio == null) {
                                return;
                            }
                            AvatarHttpPresenter mAvatarHttpPresenter = new AvatarHttpPresenter();
                            mAvatarHttpPresenter.displayAvatarWithRefresh(mContext, otheruserid, name, null, avatarAudio, true, true);
                        }
                    }
                }
            }
        } else if (code == EventCode.FORCE_CLOSE) {// 异地登录、账号冲突
            // isHaveBeenRun makes only the first listener to see a forced-close event act on it; a
            // "login_conflict" or "other_equipment" reason schedules the self-finish one second
            // later.
            if (!evt.isHaveBeenRun()) {
                String reason = (String) evt.getParamAtIndex(0);
                String importantMsg = (String) evt.getParamAtIndex(1);
                String normalMsg = (String) evt.getParamAtIndex(2);
                String error = (String) evt.getParamAtIndex(3);
                if (reason.equals("login_conflict")) {
                    mHandlerLocal.sendEmptyMessageDelayed(WEBRTCVIEW_ONE_SELFFINISH, 1000);
                } else if (reason.equals("other_equipment")) {
                    mHandlerLocal.sendEmptyMessageDelayed(WEBRTCVIEW_ONE_SELFFINISH, 1000);
                }
                evt.setHaveBeenRun(true);
            }
        } else if (code == EventCode.WEBRTC_VA_REJECTOTHERS) {
            String type = (String) evt.getParamAtIndex(0);
            String fromId = (String) evt.getParamAtIndex(2);
            String fromName = (String) evt.getParamAtIndex(3);
            // A request arriving during an active call is written to the third party's
            // conversation, unless it came from the local user or from the current peer.
            if (mUniqueTalking && type.equals("request")) {
                if (!fromId.equals(localUserId) && !fromId.equals(otheruserid)) {
                    showSystemOtherCalled(fromId, fromName);
                }
                return;
            }
        } else if (code == EventCode.WEBRTC_VA_RECEIVE) {
            String type = (String) evt.getParamAtIndex(0);
            String vaType = (String) evt.getParamAtIndex(1);
            String fromId = (String) evt.getParamAtIndex(2);
            String operations = (String) evt.getParamAtIndex(13);
            String encCount = (String) evt.getParamAtIndex(11);
            // A second request while a call is active is dropped here; the reject-others event
            // reports it instead.
            if (mUniqueTalking && type.equals("request")) {
                return;
            }
            // An event whose sender id is the local user ends the call locally with
            // overTalk(false), without any reply.
            if (fromId != null && fromId.equals(localUserId)) {
                overTalk(false);
                return;
            }
            // On close, a connected call shows and records its duration, a callee that never
            // connected shows the finished-before-answer toast, and in every case the view
            // finishes after one second.
            if (type.equals("close")) {
                if (isTalkingStatus) {//结束时被关闭
                    if (isVideo) {
                        String timeStr = "视频通话时间" + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
                        Toast.makeText(mContext, timeStr, Toast.LENGTH_LONG).show();
                        showSystemFinish(timeStr);
                    } else {
                        String timeStr = "音频通话时间" + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
                        Toast.makeText(mContext, timeStr, Toast.LENGTH_LONG).show();
                        showSystemFinish(timeStr);
                    }
                } else if (!isTalkingStatus && !isInitiator) {
                    Toast.makeText(mContext, R.string.webrtc_finish_before, Toast.LENGTH_LONG).show();
                }
                mHandlerLocal.sendEmptyMessageDelayed(WEBRTCVIEW_ONE_SELFFINISH, 1000);
                return;
            } else if ("response-reject".equals(type)) {
                if (isTalkingStatus) {
                    if (isVideo) {
                        Toast.makeText(mContext,
                                "视频通话时间“"
                                        + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60)
                                        + "”", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext,
                                "音频通话时间“"
                                        + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60)
                                        + "”", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!isTalkingStatus && !isInitiator) {
                        Toast.makeText(mContext, R.string.webrtc_finish_before, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.webrtc_reject, Toast.LENGTH_LONG).show();
                    }
                }
                mHandlerLocal.sendEmptyMessageDelayed(WEBRTCVIEW_ONE_SELFFINISH, 1000);
                return;
            }
            // Params 5 and 6 carry the remote SDP and its type; a request or request-accept that
            // includes them is applied at once through onRemoteDescription.
            String strRemoteSdp = (String) evt.getParamAtIndex(5);
            String strRemoteSdpType = (String) evt.getParamAtIndex(6);
            if (!TextUtils.isEmpty(strRemoteSdpType)) {// 双方协商视频请求
                remoteSdpType = strRemoteSdpType;
                remoteSdp = strRemoteSdp;
                if (type.toLowerCase().equals("request")) {
                    onRemoteDescription(remoteSdpType, remoteSdp);
                } else if (type.toLowerCase().equals("request-accept")) {
                    onRemoteDescription(remoteSdpType, remoteSdp);
                }
            }
            // Params 7, 8 and 9 are the m-line index, mid and candidate line; the event is dropped
            // when the index or mid is missing, and a non-numeric index throws from parseInt.
            if (type.toLowerCase().equals("candidate")) {
                String strCandidateIndex = (String) evt.getParamAtIndex(7);
                String strCandidateMid = (String) evt.getParamAtIndex(8);
                String strCandidateSDP = (String) evt.getParamAtIndex(9);
                if (strCandidateIndex == null || strCandidateMid == null) {
                    return;
                }
                int intCandidateIndex = Integer.parseInt(strCandidateIndex);
                LogUtil.e("zck_webrtc", "accept_candidate" + "==================");
                addRemoteIceCandidate(new IceCandidate(strCandidateMid, intCandidateIndex, strCandidateSDP));
            }
            // Runs on the caller when the callee accepts: the host handler gets message 7 and the
            // offer is created, which starts the SDP exchange through SDPObserver.
            if ("response-accept".equals(type)) {// 被呼接受
                LogUtil.e("zck_webrtc", "================response-accept");
                mHandler.sendEmptyMessage(7);
                createOffer();
            }

            // An "sdp" event with both fields present is the offer for the callee or the answer
            // for the caller; onRemoteDescription answers it only on the callee side.
            if (type.equals("sdp") && !TextUtils.isEmpty(strRemoteSdp)
                    && !TextUtils.isEmpty(strRemoteSdpType)) {
                LogUtil.e("zck_webrtc", "================accept_sdp");
                remoteSdpType = strRemoteSdpType;
                remoteSdp = strRemoteSdp;
                onRemoteDescription(remoteSdpType, remoteSdp);
            }
        }
    }

    /**
     * Every callback that does work hands it to the executor, so it runs in order with the other
     * PeerConnection calls.
     */
    public class PeerConnectionOberver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // On connect, the UI switches to the connected layout, the duration timer
                    // starts, the 10-second answer timer stops and the call is marked active,
                    // which enables the proximity handling.
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        if (isVideo) {
                            mHandlerLocal.sendEmptyMessageDelayed(2, 0);
                        } else {
                            mHandlerLocal.sendEmptyMessageDelayed(3, 0);
                        }
                        setupTime();
                        endTenTimer();
                        isTalkingStatus = true;

                    } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                        Message msg = Message.obtain(mHandlerLocal);
                        msg.what = WEBRTCVIEW_ONE_SELFFINISH;
                        msg.arg1 = 2;
                        mHandlerLocal.sendMessage(msg);
                    } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        Message msg = Message.obtain(mHandlerLocal);
                        msg.what = WEBRTCVIEW_ONE_SELFFINISH;
                        msg.arg1 = 3;
                        mHandlerLocal.sendMessage(msg);
                    }
                }
            });
        }

        // 不使用
        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        // 不使用
        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        // 使用
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Each local candidate is sent with its m-line index as a string, its mid and its
            // line; protocolCandidate pushes it 100 ms later.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("zck_webrtc", "send_candidate" + "================");
                    protocolCandidate("candidate", vatype, localUserId,
                            otheruserid, candidate.sdpMLineIndex + "", candidate.sdpMid, candidate.sdp);
                }
            });
        }

        // 不使用
        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        return;
                    }
                    LogUtil.e("zck_webrtc", "================onAddStream");
                    // Streams with more than one audio or video track are ignored; a single remote
                    // video track is attached to the remote renderer, which is null on audio
                    // calls.
                    if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                        return;
                    }
                    if (stream.videoTracks.size() == 1 && remoteVideoView != null) {
                        remoteVideoTrack = stream.videoTracks.get(0);
                        remoteVideoTrack.setEnabled(true);
                        remoteVideoTrack.addSink(remoteVideoView);
                    }
                }
            });
        }

        // 不使用
        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        // 不使用
        @Override
        public void onDataChannel(DataChannel dc) {
        }

        // 不使用
        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

        }
    }

    /**
     * Gives a text like "Camera 1, Facing front, Orientation 270" for the camera at the index, or
     * null when the camera info cannot be read.
     */
    static String getDeviceName(int index) {
        final Camera.CameraInfo info = getCameraInfo(index);
        if (info == null) {
            return null;
        }

        final String facing =
                (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    /**
     * Camera.getCameraInfo throws for an index the device does not have; the failure is logged and
     * null is returned instead.
     */
    private static Camera.CameraInfo getCameraInfo(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (Exception e) {
            Logging.e("Camera1Enumerator", "getCameraInfo failed on index " + index, e);
            return null;
        }
        return info;
    }

    private void createMediaConstraintsInternal() {
        // Creating the queue here, before any signaling, ensures remote candidates that arrive
        // before the descriptions are set are held back until drainCandidates runs.
        queuedRemoteCandidates = new LinkedList<IceCandidate>();
        // Create peer connection constraints.
        pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(
                "DtlsSrtpKeyAgreement", "true"));
        audioConstraints = new MediaConstraints();
        // Audio level control is mandatory for the audio source; the DTLS-SRTP pair above is
        // optional for the connection.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_LEVEL_CONTROL_CONSTRAINT, "true"));
        // Create SDP constraints.
        sdpMediaConstraints = new MediaConstraints();
        //加载远程视频
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", "true"));
    }

    // 使用
    public void onRemoteDescription(final String strRemoteSdpType, final String strRemoteSdp) {
        // Posts to the host handler, whose task queues setRemoteDescription and then createAnswer
        // on the single-thread executor; because the executor keeps submission order, the answer
        // is always created after the remote description has been applied.
        java.lang.Runnable runsetRemote = new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }
                LogUtil.e("zck_webrtc", "================set_sdp_start");
                setRemoteDescription(strRemoteSdpType, strRemoteSdp);
                if (!isInitiator) {// 被呼方需要应答
                    LogUtil.e("zck_webrtc", "================createAnswer");
                    createAnswer();
                }
            }
        };
        mHandler.post(runsetRemote);
    }

    public void setRemoteDescription(final String strRemoteSdpType, final String strRemoteSdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }
                // The type string is uppercased, so "offer" or "answer" from the peer maps onto
                // SessionDescription.Type.
                SessionDescription.Type type =
                        SessionDescription.Type.fromCanonicalForm(strRemoteSdpType.toUpperCase());
                String sdpString = strRemoteSdp;
                if (preferIsac) {
                    sdpString = preferCodec(sdpString, AUDIO_CODEC_ISAC, true);
                }
                // Video calls move VP8 to the front of the video format list; the ISAC step
                // applies only when preferIsac is true.
                if (isVideo) {
                    sdpString = preferCodec(sdpString, VIDEO_CODEC_VP8, false);
                }
                // Outgoing descriptions pass through insertNewLineSign in sendSDP, and incoming
                // ones pass through getbackNewLineSign here before use.
                final String finalSdp =
                        StringUitls.getbackNewLineSign(sdpString);
                LogUtil.e("zck_webrtc", "================set_sdp_success");
                SessionDescription sdp = new SessionDescription(type, finalSdp);
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    /**
     * Moves the payload type of the named codec to the front of the first matching m-line. For
     * "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with "a=rtpmap:98 VP8/90000", the result is "m=video
     * 9 UDP/TLS/RTP/SAVPF 98 96 97". The input is returned unchanged when either the m-line or the
     * rtpmap line is missing.
     */
    private static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        final String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate>[/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        // The scan stops once both the first m-line for the media type and the first rtpmap line
        // for the codec are found, wherever that rtpmap line sits in the description.
        for (int i = 0; (i < lines.length) && (mLineIndex == -1 || codecRtpMap == null); i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            return sdpDescription;
        }
        if (codecRtpMap == null) {
            return sdpDescription;
        }
        String[] origLineParts = lines[mLineIndex].split(" ");
        // An m-line needs more than three fields (media, port, proto, then formats) to be
        // rewritten; otherwise it is kept as is.
        if (origLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            // Format is: m=<media> <port> <proto> <fmt> ...
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                if (!origLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
        }
        // The lines are rejoined with CRLF after each one, including the last, so the result
        // always ends in "\r\n".
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    /**
     * Runs on the executor; while the queue exists the candidate is buffered, and after
     * drainCandidates has set it to null the candidate goes straight to the connection.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }
                if (queuedRemoteCandidates != null) {
                    LogUtil.e("zck_webrtc", "addRemoteIceCandidate" + "1================");
                    queuedRemoteCandidates.add(candidate);
                } else {
                    LogUtil.e("zck_webrtc", "addRemoteIceCandidate" + "2================");
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    /**
     * Every caller in the class invokes this from an executor task, the same thread
     * addRemoteIceCandidate uses, so the queue is only touched there; setting it to null makes
     * later candidates skip the queue.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                LogUtil.e("zck_webrtc", "addRemoteIceCandidate" + "3================");
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * The queue is drained first, so candidates still held back are added before the removal is
     * applied.
     */
    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }
                drainCandidates();
                peerConnection.removeIceCandidates(candidates);
            }
        });
    }

    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // Only the first created description is applied; with localSdp already set, any later
            // offer or answer from this observer is dropped.
            if (localSdp != null) {
                return;
            }
            String sdpDescription = origSdp.description;
            if (preferIsac) {
                sdpDescription = preferCodec(sdpDescription, AUDIO_CODEC_ISAC, true);
            }
            if (isVideo) {
                sdpDescription = preferCodec(sdpDescription, VIDEO_CODEC_VP8, false);
            }
            // The reordered SDP is applied locally, so the description later sent by sendSDP
            // already lists the preferred codecs first.
            final SessionDescription sdp = new SessionDescription(origSdp.type, sdpDescription);
            localSdp = sdp;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection != null) {
                        peerConnection.setLocalDescription(sdpObserver, sdp);
                        LogUtil.e("zck_webrtc", "================onCreateSuccess");
                    }
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        return;
                    }
                    LogUtil.e("zck_webrtc", "================onSetSuccess");
                    if (isInitiator == true) {// 主呼
                        if (peerConnection.getRemoteDescription() == null) {
                            LogUtil.e("zck_webrtc", "================send_sdp_start" + "1");
                            sendSDP("sdp", null, tagVA);
                        } else {
                            drainCandidates();
                        }
                    } else {// 被呼
                        if (peerConnection.getLocalDescription() != null) {// 收完对方sdp后主动发起一次sdp
                            LogUtil.e("zck_webrtc", "================send_sdp_start" + "2");
                            sendSDP("sdp", "ok", tagVA);
                            drainCandidates();
                        }
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {

        }

        @Override
        public void onSetFailure(final String error) {
        }
    }

    /**
     * Stops the network monitor, phone listener and all three timers on the calling thread, then
     * queues closeInternal behind any pending PeerConnection tasks. Any exception is printed, not
     * rethrown, so overTalk still reaches onFinish.
     */
    private void disconnect() {
        try {
            stopNetworkMonitor();
            if (mPhoneCallListener != null) {
                TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(mPhoneCallListener, PhoneStateListener.LISTEN_NONE);
                mPhoneCallListener = null;
            }
            endSixtyTimer();
            endTenTimer();
            if (task != null) {
                task.cancel();
                task = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            time = 0;
            activityRunning = false;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    closeInternal();
                }
            });
            // The renderers are released here on the calling thread, while the tracks feeding them
            // are disposed later on the executor.
            if (localVideoView != null) {
                localVideoView.release();
                localVideoView = null;
            }
            if (remoteVideoView != null) {
                remoteVideoView.release();
                remoteVideoView = null;
            }
            mSensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束60秒未接通计时
     */
    public void endSixtyTimer() {
        // Cancels the task and timer when present and resets the counter, so the next
        // setupTimeFor60Secs counts from zero again.
        if (taskSixtyEnd != null) {
            taskSixtyEnd.cancel();
            taskSixtyEnd = null;
        }
        if (timerSixtyEnd != null) {
            timerSixtyEnd.cancel();
            timerSixtyEnd = null;
        }
        timeSixtyEnd = 0;// 清零
    }

    /**
     * 结束接听后10秒未连通计时
     */
    public void endTenTimer() {
        // Called both when ICE connects and from disconnect; the null checks make a second call
        // harmless.
        if (taskTenEnd != null) {
            taskTenEnd.cancel();
            taskTenEnd = null;
        }
        if (timerTenEnd != null) {
            timerTenEnd.cancel();
            timerTenEnd = null;
        }
        timeTenEnd = 0;// 清零
    }

    /**
     * The peer connection is disposed before the sources and the capturer, and the factory is
     * disposed after them, because all of them were created from it. The EGL base is released
     * last. Each reference is nulled, so a second call does nothing.
     */
    private void closeInternal() {
        if (peerConnectionFactory != null) {
            peerConnectionFactory.stopAecDump();
        }
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (videoCapturer != null) {
            try {
                // stopCapture blocks until the camera stops; an interrupt is rethrown as a
                // RuntimeException, which ends this executor task before the factory and EGL base
                // are released.
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
        if (rootEglBase != null) {
            rootEglBase.release();
            rootEglBase = null;
        }
        // Stops the global WebRTC tracing that belongs to the whole process rather than to this
        // connection.
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
    }

    /**
     * Pushes a close event with the parameters ordered type, vaType, from, to, peer name, call id
     * and extId; it is silently skipped when the type or either user id is empty.
     */
    private void protocolClose(String type, String vaType, String fromId, String toId,
                               String uuid, String extId) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(fromId) || TextUtils.isEmpty(toId)) {
            return;
        }
        mEventManager.pushEvent(EventCode.WEBRTC_VA, type, vaType, fromId, toId, otheruserName, uuid, extId);
    }

    // 主叫
    private void protocolSignalingRequest(String type, String vaType, String fromId,
                                          String fromName, String toId) {
        // Every request creates a new UUID in the static tagVA, and the same id then travels with
        // each later signal of this call; the request is skipped, and tagVA left unchanged, when
        // any argument is empty.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(vaType) || TextUtils.isEmpty(fromId)
                || TextUtils.isEmpty(fromName) || TextUtils.isEmpty(toId)) {
            return;
        }
        tagVA = UUID.randomUUID().toString();
        mEventManager.pushEvent(EventCode.WEBRTC_VA, type, vaType, fromId, toId, otheruserName, tagVA);
    }

    // 被呼
    private void protocolSignalingRequestResp(String type, String vaType, String fromId,
                                              String toId, String extId, String uuid) {
        // Also requires a non-empty call id, so an accept or reject is never pushed without tagVA.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(vaType) || TextUtils.isEmpty(fromId)
                || TextUtils.isEmpty(extId) || TextUtils.isEmpty(toId) || TextUtils.isEmpty(uuid)) {
            return;
        }
        mEventManager.pushEvent(EventCode.WEBRTC_VA, type, vaType, fromId, toId, otheruserName, uuid);
    }

    private void protocolSDP(String type, String vaType, String fromId, String toId,
                             String candidateSDP, String candidateSDPType, String uuid) {
        // The SDP type is lowercased, so the peer receives "offer" or "answer"; nothing is sent
        // while the local description is missing.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(vaType) || TextUtils.isEmpty(fromId)
                || TextUtils.isEmpty(toId) || TextUtils.isEmpty(candidateSDP)
                || TextUtils.isEmpty(candidateSDPType) || TextUtils.isEmpty(uuid)) {
            return;
        }
        LogUtil.e("zck_webrtc", "================send_sdp_start" + "4");
        mEventManager.pushEvent(EventCode.WEBRTC_VA, type, vaType, fromId, toId, otheruserName, uuid, candidateSDP, candidateSDPType.toLowerCase());
    }

    private void protocolCandidate(String type, String vaType, String fromId, String toId,
                                   String label, String candidateMid, String candidateSDP) {
        // Each candidate is pushed with a 100 ms delay under the current tagVA, with the m-line
        // index as label followed by mid and candidate line.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(vaType) || TextUtils.isEmpty(fromId)
                || TextUtils.isEmpty(toId) || TextUtils.isEmpty(label)
                || TextUtils.isEmpty(candidateMid) || TextUtils.isEmpty(candidateSDP)) {
            return;
        }
        LogUtil.e("zck_webrtc", "send_candidate" + "1================");
        mEventManager.pushEventDelayed(EventCode.WEBRTC_VA, 100L, type, vaType, fromId, toId,
                otheruserName, tagVA, label, candidateMid, candidateSDP);
    }

    /**
     * Uses the SDP kept by receiveParams: setRemoteDescription and createAnswer are both queued on
     * the executor in that order. Stored candidates go through addRemoteIceCandidate and are
     * queued until the answer has been applied.
     */
    public void createAnswerFirst() {
        if (remoteSdp != null) {
            setRemoteDescription(remoteSdpType, remoteSdp);
            createAnswer();
        }
        if (iceCandidates != null) {
            for (IceCandidate iceCandidate : iceCandidates) {
                addRemoteIceCandidate(iceCandidate);
            }
        }
    }

    /**
     * Marks this side as the callee on the executor thread before asking for an answer;
     * onCreateSuccess and onSetSuccess then complete and send it.
     */
    public void createAnswer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //编码答案
                if (peerConnection != null) {
                    isInitiator = false;
                    peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
                }
            }
        });
    }

    /**
     * Runs only on the caller after response-accept; the offer is applied and sent through
     * SDPObserver.
     */
    public void createOffer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null) {
                    LogUtil.e("zck_webrtc", "================createOffer");
                    peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
                }
            }
        });
    }

    /**
     * Only type "sdp" sends anything: the local description with its type name lowercased,
     * followed by a drain of the candidate queue.
     */
    public void sendSDP(String type, String str, String uuid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }
                SessionDescription localDescription = null;
                String candidateSDP = null;
                String candidateSDPType = null;
                if (peerConnection.getLocalDescription() != null) {
                    localDescription = peerConnection.getLocalDescription();
                    candidateSDP = localDescription.description;
                    candidateSDP = StringUitls.insertNewLineSign(candidateSDP);
                    candidateSDPType = localDescription.type.name().toLowerCase();
                }
                if (type.equals("sdp")) {
                    LogUtil.e("zck_webrtc", "================send_sdp_start" + "3");
                    protocolSDP(type, vatype, localUserId, otheruserid, candidateSDP,
                            candidateSDPType, uuid);
                    drainCandidates();
                }
            }
        });
    }

    /**
     * Queued on the executor, so the close signal is pushed before the closeInternal task that
     * disconnect queues afterwards.
     */
    public void sendSDPForClose(String type, String tagVA_, String extId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                protocolClose(type, vatype, localUserId, otheruserid, tagVA_, extId);
            }
        });
    }

    /**
     * Same close event, but addressed to the local user's own id instead of the peer.
     */
    public void sendSDPForCloseMyself(String type, String tagVA_, String extId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                protocolClose(type, vatype, localUserId, localUserId, tagVA_, extId);
            }
        });
    }

    public void switchCamera() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // switchCamera moves the running capturer to the next camera; the null handler
                // means no result callback is delivered.
                if (videoCapturer instanceof CameraVideoCapturer) {
                    if (videoCapturer == null) {
                        return;
                    }
                    ((CameraVideoCapturer) videoCapturer).switchCamera(null);
                }
            }
        });
    }

    /**
     * Every callback here is empty, so camera events do not change the call.
     */
    public class PhoneCameraEventsHandler implements CameraVideoCapturer.CameraEventsHandler {

        @Override
        public void onCameraError(String s) {

        }

        @Override
        public void onCameraDisconnected() {

        }

        @Override
        public void onCameraFreezed(String s) {

        }

        @Override
        public void onCameraOpening(String s) {

        }

        @Override
        public void onFirstFrameAvailable() {

        }

        @Override
        public void onCameraClosed() {

        }
    }

    private void setupTime() {
        // Starts only when no duration timer exists, so a repeated CONNECTED state does not double
        // the count. After a one-second delay the task adds 1 to time every second and asks
        // mHandlerLocal to redraw, for example 3600 ticks show 01:00:00.
        if (task == null && timer == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    new Runnable() {
                        @Override
                        public void run() {
                            time++;
                            mHandlerLocal.sendEmptyMessage(5);
                        }
                    }.run();
                }
            };
            timer = new Timer();
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * 60秒内未接通则挂断
     */
    private void setupTimeFor60Secs() {
        // Each tick runs on the timer thread and counts one second; at the 60th tick the call is
        // ended with arg1 1 if it is still not connected, and the timer is cancelled either way.
        taskSixtyEnd = new TimerTask() {
            @Override
            public void run() {
                new Runnable() {
                    @Override
                    public void run() {
                        timeSixtyEnd++;
                        if (timeSixtyEnd == 60) {
                            if (!isTalkingStatus) {
                                Message msg = Message.obtain(mHandlerLocal);
                                msg.what = WEBRTCVIEW_ONE_SELFFINISH;
                                msg.arg1 = 1;
                                mHandlerLocal.sendMessage(msg);
                            }
                            endSixtyTimer();
                        }
                    }
                }.run();
            }
        };
        timerSixtyEnd = new Timer();
        timerSixtyEnd.schedule(taskSixtyEnd, 1000, 1000);
    }

    /**
     * 被呼接听后10秒内未连通则挂断
     */
    private void setupTimeFor10Secs() {
        // Started when the callee answers; at the 10th tick the call is ended with arg1 4 unless
        // ICE has connected, and the timer is then cancelled.
        taskTenEnd = new TimerTask() {
            @Override
            public void run() {
                new Runnable() {
                    @Override
                    public void run() {
                        timeTenEnd++;
                        if (timeTenEnd == 10) {
                            if (!isTalkingStatus) {
                                Message msg = Message.obtain(mHandlerLocal);
                                msg.what = WEBRTCVIEW_ONE_SELFFINISH;
                                msg.arg1 = 4;
                                mHandlerLocal.sendMessage(msg);
                            }
                            endTenTimer();
                        }
                    }
                }.run();
            }
        };
        timerTenEnd = new Timer();
        timerTenEnd.schedule(taskTenEnd, 1000, 1000);
    }

    public class MyPhoneCallListener extends PhoneStateListener {
        /**
         * Only the ringing state ends the call, through overTalk(false), so the peer receives no
         * reject; every other state is ignored.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:// 来电，这时候应该中断视频会话
                    overTalk(false);
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    // 按键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; it is consumed here, so the back key never reaches
        // super while this view handles keys.
        if (4 == event.getKeyCode()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // 通话状态
    public static boolean isTelephoneStatus(Context ctx) {
        // Returns true while off-hook or ringing, and false when idle or for any other state.
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState(); // 取得状态
        if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {// 此处表明未进行通话
            return false;
        } else if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            return true;
        } else if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            return true;
        }
        return false;
    }

    // 标记音视频消息类型并分发
    public static void onReceiveMessage(XMessage message) {
        // The three events run in order: show the message, save it to the local database, then
        // update the recent chat list.
        if (isVideo) {// 视频
            message.setVideoOrAudioMessage(MessageConfig.videoMessage);
        } else {
            message.setVideoOrAudioMessage(MessageConfig.audioMessage);
        }
        mEventManager.runEvent(EventCode.IM_ReceiveMessage, message);
        // 接收消息存本地数据库
        mEventManager.runEvent(EventCode.DB_SaveMessage, message);
        // 更新最近会话
        mEventManager.runEvent(EventCode.HandleRecentChat, message);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        if (isTalkingStatus) {
            if (distance == sensor.getMaximumRange()) {
                speakerOn();
            } else if (distance != sensor.getMaximumRange() && distance > 4.0) {
                speakerOn();
            } else { // 2.关闭扬声器
                // Speaker off plus an in-call mode sends audio to the earpiece; the mode depends
                // on adapterMeizuAndXiaomi.
                audioManager.setSpeakerphoneOn(false);
                // 把声音设定成Earpiece（听筒）出来，设定为正在通话中
                if (adapterMeizuAndXiaomi()) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }
        }
    }

    /**
     * MODE_NORMAL with speakerphone on plays the call through the loudspeaker when the phone is
     * away from the ear.
     */
    private void speakerOn() {
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Every branch returns false, so onSensorChanged always takes MODE_IN_COMMUNICATION.
     */
    public boolean adapterMeizuAndXiaomi() {
        String mzBrand = Build.BRAND;
        String mzModel = Build.MODEL;
        if (mzBrand.toLowerCase().equals("meizu") && mzModel.toLowerCase().equals("m2"))
            return false;
        if (mzBrand.toLowerCase().equals("xiaomi") && mzModel.toLowerCase().equals("mi-4c"))
            return false;
        return false;
    }

    /**
     * Returns true only when Build.BRAND and Build.MODEL, lowercased, equal the pair in the code.
     */
    public boolean adapterSumsung7() {
        String mzBrand = Build.BRAND;
        String mzModel = Build.MODEL;
        if (mzBrand.toLowerCase().equals("samsung") && mzModel.toLowerCase().equals("sm-g9308"))
            return true;
        return false;
    }

    private VideoCapturer createCameraCapturer() {
        // The false argument turns off capture to texture; a camera whose createCapturer returns
        // null is skipped and the search continues.
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    /**
     * Looks for a camera with the requested facing and returns the first capturer that can be
     * created, or null when none matches.
     */
    private VideoCapturer createCameraCapturer(boolean isFront) {
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        final String[] deviceNames = enumerator.getDeviceNames();

        // 按前置或后置查找摄像头
        for (String deviceName : deviceNames) {
            if (isFront ? enumerator.isFrontFacing(deviceName) :
                    enumerator.isBackFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }
}
