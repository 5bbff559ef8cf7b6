/*
 * Runs a group voice or video call on an Agora RtcEngine and draws its screen. receiveParams
 * stores the call's group id, local join uid and member list in static fields; initAgora then
 * joins the channel, builds either the audio avatar grid or the video full-screen and mini-tile
 * layout, and registers for app events, a one-second timer, the proximity sensor and phone state.
 * Engine callbacks and AndroidEventManager events arrive in the on* overrides and onEventRunEnd,
 * which mostly turn them into messages for the inner MyHandler, so view changes run on its looper.
 * In mListUnique, entry 0 carries the call header (room id, room key, creator, media) and entries
 * from index 1 on are members. Hanging up goes through exitTalking or closeTalking to
 * closeChannel, which undoes every registration, leaves the channel and reports to the host
 * handler.
 */
package com.garbenor.gocom.activity.agora_media;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CalendarUtils;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.adapter.UserAvatar;
import com.garbenor.gocom.adapter.VoiceAvatarAdapter;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.TalkState;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PlayControllerView;
import com.garbenor.view.VideoTimeView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Engine callbacks reach this view because setupRtcEngineAndSetupChannel registers it with
 * setEngineHandlerActivity. It also receives app events as an OnEventListener and proximity
 * readings as a SensorEventListener. One instance serves one call.
 */
public class ChannelAgoraView extends BaseEngineHandlerAgora implements EventManager.OnEventListener, SensorEventListener {

	/**
	 * Used for two things. MyHandler redraws the audio call clock on it once per tick. The host
	 * handler also receives it: from closeChannel with arg1 set to EXIT or CLOSE, and from
	 * initAgora with arg1 0 when no engine was made.
	 */
	public static final int TIMER_TASK = 2;
	
	/**
	 * Posted by onLeaveChannel so that the application's in-channel flag and channel time are
	 * reset on the handler's thread.
	 */
	public static final int LEAVE_CHANNEL = 7;

	/**
	 * closeChannel puts this in arg1 of the host TIMER_TASK message after closeTalking, which
	 * pushes CLOSE_TALKING before EXIT_TALKING.
	 */
	public static final int CLOSE = 200;

	/**
	 * closeChannel puts this in arg1 of the host TIMER_TASK message after exitTalking or
	 * exitTalkingByWeb, where only the local user leaves.
	 */
	public static final int EXIT = 100;

	/**
	 * arg1 carries a uid. MyHandler binds that user's video to the full-screen surface when the
	 * uid equals mFullScreenViewWithUserId, and to their mini tile otherwise.
	 */
	public static final int PLAY_VIDEO = 3;

	/**
	 * Also used twice. MyHandler receives it from onError with the engine error code in arg1. The
	 * host handler receives it with no arguments from the hide button, the back key and
	 * HIDE_VIDEO.
	 */
	public static final int ERROR = 1;
	
	/**
	 * arg1 is the leaving user's uid. MyHandler moves the full screen back to the local user if
	 * needed, then deletes the tile.
	 */
	public static final int VIDEO_REMOVE_AVATAR = 5;
	
	/**
	 * arg1 is the uid and arg2 is 1 for offline or 0 for online. MyHandler reruns that tile's
	 * avatar drawable through CommonUtils.mutableDrawable with arg2.
	 */
	public static final int VIDEO_MUTEABLE_AVATAR = 15;
	
	/**
	 * obj is the UserAvatar and arg1 is the video flag: 1 starts that user's video, while 0 or 2
	 * leave only the avatar.
	 */
	public static final int VIDEO_ADD_AVATAR =9;
	
	/**
	 * Sent on each video-call timer tick; MyHandler hides the controls once sixSecond reaches 6.
	 */
	public static final int TIMER_TASK_SIX_HIDDEN =13;
	
	/**
	 * Carries a Bundle with "uid" and "muted" from onUserMuteVideo.
	 */
	public static final int VIDEOVIEW_SWITCH =6;
	
	/**
	 * MyHandler shows the open-camera tip for this code; nothing in this class posts it.
	 */
	public static final int SWITCH_CAMERA_AFTER =11;
		
	/**
	 * MyHandler pushes CHANGE_VIDEO_MODE with the inverted local camera status for this code;
	 * nothing in this class posts it.
	 */
	public static final int SWITCH_CAMERA_BEFORE =12;
	
	/**
	 * obj is a boxed uid posted 350 ms after a tap, so that the full-screen surface is rebuilt and
	 * bound to that user.
	 */
	public static final int CHANGE_VIDEO_LOADING_LATER =1234;

	/**
	 * Minimum gap in ms between taps on the mute and speaker buttons; a faster tap only shows a
	 * toast.
	 */
	private static final int INTERVAL_TIME = 1000;

	/**
	 * Minimum gap in ms between taps on mini tiles, longer than the button gap because each
	 * accepted tap rebinds video surfaces.
	 */
	private static final int INTERVAL_TIME_2 = 3000;

	/**
	 * Static and shared by all debounced buttons and tiles. For example, tapping speaker within
	 * 1000 ms of a mute tap is refused.
	 */
	public static long lastClickTime;

	// 全屏模式下的 SurfaceView
	public SurfaceView mFullScreenSurfaceView;

	// 小屏模式下的 VideoConnectLayout
	private LinearLayout mMiniScreenViewsHolder;

	public static final String EXTRA_TYPE = "EXTRA_TYPE";

	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";

	public static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";

	public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

	/**
	 * initAgora builds the audio layout only for this value and the video layout only for
	 * CALLING_TYPE_VIDEO; any other value builds neither.
	 */
	public static final int CALLING_TYPE_AUDIO = 257;

	public static final int CALLING_TYPE_VIDEO = 256;

	public static final String EXTRA_LIST_DATA = "EXTRA_LIST_DATA";

	public  static final String GROUP_ID = "GROUP_ID";

	public static final String CREAT_OR_JOINER_TO_WANTJOINACTION = "CREAT_OR_JOINER_TO_WANTJOINACTION";

	/**
	 * True while the local camera stream is on. It is set when the creator's camera opens on
	 * JOIN_TALKING, read when switching or removing full-screen users, and reset by
	 * destroyDataWhenExit.
	 */
	public static boolean mLocalCameraStatus;

	/**
	 * Set only from the header of the GET_TALKING_DETAIL_INITIALDATA reply.
	 */
	public static String mRoomIdUnique;

	/**
	 * Starts non-null so that the equals calls in onEventRunEnd do not throw before receiveParams
	 * runs.
	 */
	public static String mGroupIdUnique="";
	/**
	 * The local user's numeric channel uid as a string. joinChannel and isYourself parse or
	 * compare it, so it must hold a decimal int.
	 */
	public static String mUserIdWantJoinUnique;
	/**
	 * Entry 0 is the call header and entries from 1 are members. Almost every path reads get(0),
	 * so this must be non-empty once a call starts.
	 */
	public static ArrayList<TalkState> mListUnique;

	/**
	 * String form of the uid shown full screen, kept in step with mFullScreenViewWithUserId.
	 */
	public static String curFullScreenViewUserId;

	/**
	 * Int form of the full-screen uid; MyHandler compares it with incoming uids to pick full
	 * screen or a mini tile.
	 */
	public static int mFullScreenViewWithUserId;
	/**
	 * 80 dp in pixels, set by initAgora; each mini tile is added as a square of this size.
	 */
	private int mRemoteUserViewWidth = 0;

	/**
	 * Local microphone mute for the audio call; the video call instead passes mutesIsOnVideo to
	 * playController.
	 */
	private boolean mutesIsOn = false;
	private boolean mutesIsOnVideo = false;
	
	/**
	 * When true, all remote audio is muted through muteAllRemoteAudioStreams; false, the starting
	 * value, leaves others audible.
	 */
	private boolean speakerIsOn = false;
	private String creatorOrJoinerTag; //其他字段

	/**
	 * Counts only error 101, so its toast appears on the first occurrence and never again for this
	 * view.
	 */
	private int errorCount = 0;

	public LinearLayout closeCameraBg;

	public  FrameLayout fullScreenView;
	
	private TextView fullScreenViewName;
	
	private ImageView fullScreenViewAvatar;
	
	private SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);

	private LinearLayout voiceController;

	/**
	 * Static: the creator's camera is opened on JOIN_TALKING only while this is true, and this
	 * class never sets it back.
	 */
	public static boolean oneTimeOpenCreatorCamera = true;

	private AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	/**
	 * Set before leaving on a local hang-up so that presenceStatusPush skips the offline push from
	 * onLeaveChannel and the connection callbacks.
	 */
	private boolean isExitTalking = false; 	//本地主动挂断的标志

	private SensorManager mSensorManager;
	private Sensor mSensor;

	/**
	 * Audio call seconds, advanced on the timer thread and shown as mm:ss by the TIMER_TASK case.
	 */
	private int time = 0;

	/**
	 * Video call seconds since the last tap on the video area; taps reset it, and MyHandler resets
	 * it after hiding the controls at 6.
	 */
	private int sixSecond =0;

	/**
	 * Static, so a second instance replaces these; stopTimer cancels whichever pair was scheduled
	 * last.
	 */
	public static Timer timer;
	public static TimerTask task;

	/**
	 * Members shown in the audio grid; setAvatarValue hands this list to the adapter.
	 */
	private List<UserAvatar> mUserAvatarList = new ArrayList<UserAvatar>();

	/**
	 * Mini video tiles. Each tile's view id is set to its user's numeric uid, and every lookup by
	 * uid depends on that.
	 */
	private List<View> mMiniScreenViewsList = new ArrayList<View>();

	/**
	 * Video members as models, matched to tiles by user id string to find gocom ids and names.
	 */
	private List<UserAvatar> mMiniScreenAvatarsList  = new ArrayList<UserAvatar>();
	/**
	 * Each surface made by setupVideoMiniView is added here; nothing removes them.
	 */
	private List<SurfaceView> mMiniSurfaceViewList = new ArrayList<SurfaceView>();

	private View rootView;

	private TextView timerText;

	/**
	 * The host's handler, given to the two-argument constructor; it receives ERROR and TIMER_TASK
	 * messages from this view.
	 */
	private Handler handler;

	private String callId;

	private RtcEngine rtcEngine;

	private LinearLayout openCameraTip;

	/**
	 * Retry counter shared by repeatSetupVideo and repeatSetupLocalVideo; it is reset to 0 on
	 * success and after the fifth failed retry.
	 */
	private int mRepeatCountForSetupVideo;

	public int mCallingType;

	/**
	 * False means the video controls are showing, so the first tap on the video area hides them.
	 */
	private boolean isShow =false;
	private String groupName;
	private String userName;

	private PlayControllerView playController;

	private TextView introText;

	/**
	 * Only the first successful local full-screen bind waits 500 ms before revealing the surface;
	 * later binds show it at once.
	 */
	private boolean mFirstCameraDelayOperation = true;

	private Context context;

	private VoiceAvatarAdapter mVoiceAvatarAdapter;

	private GridView gridView;

	private LinearLayout fixGridLayout;

	/**
	 * Screen width in pixels, read in initAvatarViewAudio; with maginWidth, totalWidth and
	 * cellWidth it sizes the audio grid.
	 */
	private int displayWidth;

	private int maginWidth;

	private int totalWidth;

	private int cellWidth;

	private int nameHeight;

	private Application application;

	private VideoTimeView timeViewOfVideo;
	
	/**
	 * Counts re-requests of the initial talk data when the reply has no members; capped at 3 and
	 * reset on each channel join.
	 */
	private int mJoinSuccessAgoraUIDCount;

	private AvatarHttpPresenter avatarHttpPresenter = new  AvatarHttpPresenter();

	/**
	 * Created when the field is initialised, so it uses the looper of the thread that constructs
	 * this view.
	 */
	private Handler mHandler = new MyHandler();

	/**
	 * Held so that closeChannel can stop listening for phone state.
	 */
	private MyPhoneCallListener mPhoneCallListener;



	/**
	 * The only constructor that sets context, handler and application, so initAgora needs it. The
	 * cast requires the given context to be the application object, which later code casts to
	 * GCApplication.
	 */
	public ChannelAgoraView(Context context, Handler handler) {
		super(context);
		this.context=context;
		this.handler = handler;
		application = (Application)context;
	}

	/**
	 * Leaves context, handler and application null, so this view then suits only layout inflation
	 * and not initAgora.
	 */
	public ChannelAgoraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ChannelAgoraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Must be called before initAgora. It writes the group id, join uid and list into static
	 * fields shared with the rest of the class; cellingType chooses the audio or video layout.
	 */
	public void receiveParams(int cellingType,String groupId,String userIdWantJoin,String userName,String groupName,ArrayList<TalkState> list,String creatorOrJoinerTag) {
		this.mCallingType = cellingType;
		mGroupIdUnique = groupId;
		mUserIdWantJoinUnique =  userIdWantJoin;
		this.userName = userName;
		this.groupName = groupName;
		this.creatorOrJoinerTag =creatorOrJoinerTag;
		mListUnique = list;
	}

	public void initAgora() {
		// Reset so that presence pushes resume if this view is reused after a hang-up.
		isExitTalking = false;
		mRemoteUserViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		//加入频道
		setupRtcEngineAndSetupChannel();
		// Without a room key no engine is made: the host closes the call window again.
		if (rtcEngine == null) {
			// arg1 stays 0 here, which is how the host can tell this from the EXIT and CLOSE
			// endings of closeChannel.
			handler.sendEmptyMessage(TIMER_TASK);
			return;
		}
		// The engine must exist before either layout, since both wire buttons and views to
		// rtcEngine.
		if (mCallingType == CALLING_TYPE_AUDIO) {
			initAudioView();
		} else if (mCallingType == CALLING_TYPE_VIDEO) {
			initVideoView();
		}
		addListener();
		setupTime();
		initAudioSensors();
		registerTelephoneListener();
		// Five seconds after setup, asks again for the talk detail so that
		// GET_TALKING_DETAIL_CHECK can add members who joined meanwhile.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mEventManager.pushEvent(EventCode.GET_TALKING_DETAIL_CHECK, mGroupIdUnique);
			}
		}, 5000);
	}

	/**
	 * Proximity readings drive onSensorChanged, which switches between speakerphone and earpiece;
	 * closeChannel unregisters this listener.
	 */
	public void initAudioSensors(){
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Registers for the same 17 codes that removeListener drops; the two lists must stay identical
	 * or events would reach a closed call.
	 */
	public void addListener(){
		mEventManager.addEventListener(EventCode.JOIN_TALKING, this, false);
		mEventManager.addEventListener(EventCode.EXIT_TALKING, this, false);
		mEventManager.addEventListener(EventCode.CLOSE_TALKING, this, false);
		mEventManager.addEventListener(EventCode.LOCAL_EXIT_TALKING, this, false);
		mEventManager.addEventListener(EventCode.LOCAL_CLOSE_TALKING, this, false);
		mEventManager.addEventListener(EventCode.HIDE_VIDEO, this, false);
		mEventManager.addEventListener(EventCode.JOIN_NOTICE, this, false);
		mEventManager.addEventListener(EventCode.EXIT_NOTICE, this, false);
		mEventManager.addEventListener(EventCode.FORCE_CLOSE, this, false);
		mEventManager.addEventListener(EventCode.PUSH_EXIT_TALKING, this, false);
		mEventManager.addEventListener(EventCode.FINISH_TALKING, this, false); //与PUSH_EXIT_TALKING 对应 ，它是主动退出的时候有通知 而底层则是通知的推送 主动退出没有通知
		mEventManager.addEventListener(EventCode.PRESENCE_OF_STATUS, this, false);
		mEventManager.addEventListener(EventCode.PRESENCE_NOTICE, this, false);
		mEventManager.addEventListener(EventCode.GET_TALKING_DETAIL_CHECK, this, false);
		mEventManager.addEventListener(EventCode.CHANGE_VIDEO_MODE_NOTICE, this, false);
		mEventManager.addEventListener(EventCode.GET_TALKING_DETAIL_INITIALDATA, this, false);
		mEventManager.addEventListener(EventCode.CHECK_TALK_STATE_SPECIAL, this, false);
	}

	private void removeListener(){
		mEventManager.removeEventListener(EventCode.JOIN_TALKING, this);
		mEventManager.removeEventListener(EventCode.EXIT_TALKING, this);
		mEventManager.removeEventListener(EventCode.CLOSE_TALKING, this);
		mEventManager.removeEventListener(EventCode.LOCAL_EXIT_TALKING, this);
		mEventManager.removeEventListener(EventCode.LOCAL_CLOSE_TALKING, this);
		mEventManager.removeEventListener(EventCode.HIDE_VIDEO, this);
		mEventManager.removeEventListener(EventCode.JOIN_NOTICE, this);
		mEventManager.removeEventListener(EventCode.EXIT_NOTICE, this);
		mEventManager.removeEventListener(EventCode.FORCE_CLOSE, this);
		mEventManager.removeEventListener(EventCode.PUSH_EXIT_TALKING, this);
		mEventManager.removeEventListener(EventCode.FINISH_TALKING, this);
		mEventManager.removeEventListener(EventCode.PRESENCE_OF_STATUS, this);
		mEventManager.removeEventListener(EventCode.PRESENCE_NOTICE, this);
		mEventManager.removeEventListener(EventCode.GET_TALKING_DETAIL_CHECK, this);
		mEventManager.removeEventListener(EventCode.CHANGE_VIDEO_MODE_NOTICE, this);
		mEventManager.removeEventListener(EventCode.GET_TALKING_DETAIL_INITIALDATA, this);
		mEventManager.removeEventListener(EventCode.CHECK_TALK_STATE_SPECIAL, this);
	}



	// 处理按钮点击
	@Override
	public void onUserInteraction(View view) {
		// Buttons wired to getViewClickListener arrive here; ids not listed fall through to the
		// base class.
		switch (view.getId()) {
		case R.id.voice_hung_up:
			exitTalking();
			break;
		case R.id.voice_close:
			closeTalking();
			break;
		case R.id.voice_hide_btn_llayout:
			handler.sendEmptyMessage(ERROR);
			break;
		default:
			super.onUserInteraction(view);
			break;
		}
	}

	/**
	 * 挂断(只退出自己)
	 */
	public void exitTalking() {
		
		isExitTalking = true;
		// Reads entry 0 of mListUnique for room id and media, so the list must be filled. The
		// event goes out before closeChannel removes the listeners.
		mEventManager.pushEvent(EventCode.EXIT_TALKING, mGroupIdUnique, groupName, mListUnique.get(0).getRoomId(), GCApplication.getLocalUser(), mUserIdWantJoinUnique, userName, mListUnique.get(0).getMedia());
		// closeChannel also stops the timer, sensor and phone listener before leaving the channel.
		closeChannel(EXIT);
		destroyDataWhenExit();
	}
	
	/**
	 * Same as exitTalking but pushes no EXIT_TALKING. onEventRunEnd uses it when an EXIT_NOTICE
	 * names the local uid, so the exit is already known elsewhere.
	 */
	public void exitTalkingByWeb(){
		isExitTalking = true;
		closeChannel(EXIT);
		destroyDataWhenExit();
	}
	
	/**
	 * Clears only the audio avatar list and the camera flag; the video lists and tiles stay as
	 * they are.
	 */
	private void destroyDataWhenExit(){
		mUserAvatarList.clear();
		mLocalCameraStatus = false;
	}

	/**
	 * 挂断(所有人)
	 */
	public void closeTalking() {
		
		isExitTalking = true;
		// Pushes CLOSE_TALKING for the whole call and then EXIT_TALKING for the local user, both
		// with the same seven parameters.
		mEventManager.pushEvent(EventCode.CLOSE_TALKING, mGroupIdUnique, groupName, mListUnique.get(0).getRoomId(), GCApplication.getLocalUser(), mUserIdWantJoinUnique, userName, mListUnique.get(0).getMedia());
		mEventManager.pushEvent(EventCode.EXIT_TALKING, mGroupIdUnique, groupName, mListUnique.get(0).getRoomId(), GCApplication.getLocalUser(), mUserIdWantJoinUnique, userName, mListUnique.get(0).getMedia());
		closeChannel(CLOSE);
		destroyDataWhenExit();
	}

	/**
	 * The room key is looked up in shared preferences first and in the list header second; with
	 * neither, a toast shows and rtcEngine stays null.
	 */
	private void setupRtcEngineAndSetupChannel() {
		//从shlarePrefer 中取值
		String roomKey = (String) SharedPreferenceManager.getSPValue("roomkey_encrypt", "roomkey","");
		if(TextUtils.isEmpty(roomKey)){//为空再从列表中取
			roomKey = mListUnique.get(0).getRoomKey();
			if(TextUtils.isEmpty(roomKey)){
				Toast.makeText(context, R.string.service_params_incorrect, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		((GCApplication) application).setRtcEngine(roomKey);
		rtcEngine = ((GCApplication) application).getRtcEngine();
		((GCApplication) application).setEngineHandlerActivity(this);
		// Each call gets its own log file in the application path, named with the clock time at
		// the moment of the call.
		rtcEngine.setLogFile(((GCApplication) application).getPath() +"/"+ "AGORA_LOG:"+CalendarUtils.clockTimeOfCurrentMillis() + ".txt");
		// Returning here leaves the engine created but no channel joined.
		if (mListUnique == null || mListUnique.size()==0) {	
			return;
		}
		if(mListUnique.get(0).getRoomId() == null ||mUserIdWantJoinUnique == null){
			return;
		}
		// Joins with no token, an empty info string and the local uid parsed from
		// mUserIdWantJoinUnique; onJoinChannelSuccess follows when the join works.
		rtcEngine.joinChannel(null, mListUnique.get(0).getRoomId(), "", Integer.parseInt(mUserIdWantJoinUnique));
	}

	/**
	 * 语音布局设置按钮 与listener .
	 * */
	public void initAudioView() {

		rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_audio, null);
		voiceController = (LinearLayout) rootView.findViewById(R.id.voice_controller);
		int id  = CommonUtils.cellphoneIdentityInit();
		// For this cellphoneIdentityInit value, the controller is pinned to the bottom with a
		// bottom margin of one eighth of the screen height and stacked vertically; for a 1920 px
		// screen the margin is 240 px.
		if (id == 1011) {
			int virtualHeight = getMeizuVrtualBtnHeightTry(context);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.setMargins(0, 0, 0,virtualHeight* 1);//间距 就是底部
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//布局 处在父窗体层底部
			voiceController.setLayoutParams(rlp);
			voiceController.setOrientation(LinearLayout.VERTICAL);
		}
		//显示频道名
		TextView channelIdText = (TextView)rootView.findViewById(R.id.channel_id);
		channelIdText.setText(groupName);
		introText = (TextView) rootView.findViewById(R.id.intro_text);
		timerText = (TextView) rootView.findViewById(R.id.timer_text);

		//静音按钮
		final ImageView muterBtn = (ImageView) rootView.findViewById(R.id.voice_muter_btn);
		LinearLayout muteLayout = (LinearLayout)rootView.findViewById(R.id.voice_muter_btn_llayout);
		final TextView micText = (TextView)rootView.findViewById(R.id.voice_mic_tv);

		// Icon and label are set from the current flag before the listener exists, so the view
		// matches a state kept across rebuilds.
		muterBtn.setImageResource(mutesIsOn ? R.drawable.ic_room_mute_pressed : R.drawable.ic_room_mute);
		micText.setTextColor(getResources().getColor(mutesIsOn ? R.color.mid_gray : R.color.blue_font));

		muteLayout .setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				long currentTime =Calendar.getInstance().getTimeInMillis();
				// Accepts the tap only when more than INTERVAL_TIME ms have passed since any
				// debounced tap; for example, taps at 0 ms and 800 ms leave the second one
				// refused.
				if(currentTime - lastClickTime > INTERVAL_TIME){
					lastClickTime = currentTime;	
					mutesIsOn = !mutesIsOn;
					rtcEngine.muteLocalAudioStream(mutesIsOn);
					muterBtn.setImageResource(mutesIsOn ? R.drawable.ic_room_mute_pressed : R.drawable.ic_room_mute);
					micText.setTextColor(getResources().getColor(mutesIsOn ? R.color.mid_gray : R.color.blue_font));
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.clik_too_fast), Toast.LENGTH_SHORT).show();
				}
			}
		});

		//调节音量按钮
		final ImageView speakerBtn = (ImageView) rootView.findViewById(R.id.voice_speaker_btn);
		LinearLayout speakerLayout = (LinearLayout) rootView.findViewById(R.id.voice_speaker_btn_llayout);
		final TextView speakerTV = (TextView)rootView.findViewById(R.id.void_speaker_tv);
		speakerBtn.setImageResource(speakerIsOn ? R.drawable.ic_room_loudspeaker: R.drawable.ic_room_loudspeaker_pressed);
		speakerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				long currentTime = Calendar.getInstance().getTimeInMillis();
				if(currentTime - lastClickTime > INTERVAL_TIME){
					lastClickTime = currentTime;
					speakerIsOn = !speakerIsOn;
					// With speakerIsOn true every remote audio stream is muted, so the flag means
					// others are silenced.
					rtcEngine.muteAllRemoteAudioStreams(speakerIsOn);
					speakerBtn.setImageResource(speakerIsOn ? R.drawable.ic_room_loudspeaker : R.drawable.ic_room_loudspeaker_pressed);
					speakerTV.setTextColor(getResources().getColor(speakerIsOn?R.color.blue_font : R.color.mid_gray));
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.clik_too_fast), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Applies the starting speaker state to the engine, so remote audio is heard unless
		// speakerIsOn was already true.
		rtcEngine.muteAllRemoteAudioStreams(speakerIsOn);
		rootView.findViewById(R.id.voice_hung_up).setOnClickListener(this.getViewClickListener());
		rootView.findViewById(R.id.voice_close).setOnClickListener(this.getViewClickListener()); 
		rootView.findViewById(R.id.voice_hide_btn_llayout).setOnClickListener(this.getViewClickListener());

		// Fixed intro text, given as escaped characters.
		introText.setText("\u6b63\u5728\u8fdb\u884c\u8bed\u97f3\u804a\u5929");

		//添加 head Avatar 小图标
		initAvatarViewAudio();

		/*使用语音直播功能*/
		rtcEngine.disableVideo();
		rtcEngine.muteLocalVideoStream(true);
		rtcEngine.muteAllRemoteVideoStreams(true);
		rtcEngine.monitorHeadsetEvent(true);
		addView(rootView);
	}

	/**
	 * 视频布局 添加按钮与listener
	 * 该部分涉及到主持人视频 观众进行视频的加载 范围是从视频开始 完结
	 * */
	private void initVideoView() {

		rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
		RelativeLayout displyContainer = (RelativeLayout) rootView.findViewById(R.id.video_container);
		closeCameraBg = (LinearLayout) rootView.findViewById(R.id.close_camera_bg);
		openCameraTip = (LinearLayout) rootView.findViewById(R.id.open_camera_tip);
		timeViewOfVideo = (VideoTimeView)rootView.findViewById(R.id.video_time_view);
		mMiniScreenViewsHolder = (LinearLayout) rootView.findViewById(R.id.user_remote_views);
		fullScreenView = (FrameLayout) rootView.findViewById(R.id.user_local_view);
		fullScreenViewName = (TextView) rootView.findViewById(R.id.local_video_user_name);//小窗口的姓名
		fullScreenViewAvatar = (ImageView)rootView.findViewById(R.id.default_avatar);
		playController = (PlayControllerView) rootView.findViewById(R.id.scroll_layout);
		int id  = CommonUtils.cellphoneIdentityInit();
		if (id == 1011) {
			int virtualHeight = getMeizuVrtualBtnHeightTry(context);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.setMargins(0, 0, 0,virtualHeight* 1);//间距 就是底部
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//布局 处在父窗体层底部
			LinearLayout smallVideoContainer = (LinearLayout)rootView.findViewById(R.id.smallvideoll);
			smallVideoContainer.setLayoutParams(rlp);
			smallVideoContainer.setOrientation(LinearLayout.VERTICAL);
			// On the same device check as the audio layout, the creator starts with the
			// full-screen view at full height and joiners start with the bottom margin.
			if (creatorOrJoinerTag!=null && creatorOrJoinerTag.equals("creator")) {
				adaptMeiZuVideoHeightToBig();
			}else {
				adaptMeiZuVideoHeightToSmall();
			}
		}
		timeViewOfVideo.initView(groupName, rtcEngine);
		timeViewOfVideo.showView();
		// A tap flips the controls and clears sixSecond, so the six-second auto-hide counts from
		// the latest tap.
		displyContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sixSecond = 0;
				if (isShow) {
					playController.showView();
					timeViewOfVideo.showView();
					isShow = !isShow;
				}else {
					playController.hideView();
					timeViewOfVideo.hidenView();
					isShow = !isShow;
				}
			}
		});
		settingOfHint4G();
		// The full-screen video stays hidden behind the closed-camera cover with the local avatar
		// until a video bind succeeds.
		fullScreenView.setVisibility(View.INVISIBLE);
		closeCameraBg.setVisibility(View.VISIBLE);

		/*
		 * 此处需要加载本地默认显示的图片   通过 GCUserBaseInfoProvider  */
		avatarHttpPresenter.displayVideoImage(context, GCApplication.getLocalUser(), GCUserBaseInfoProvider.getInstance().loadUserName(GCApplication.getLocalUser()), fullScreenViewAvatar, true);
		// playController receives the engine, the call type, the root view, mHandler and the
		// starting mute state.
		playController.init(rtcEngine, mCallingType, rootView, mHandler, mutesIsOnVideo);
		if (creatorOrJoinerTag!=null && creatorOrJoinerTag.equals("creator")) {
			playController.showEndBtn();	//show the end btn 
		}

		//mFullScreenSurfaceView参数
		if (mFullScreenSurfaceView == null) {
			mFullScreenSurfaceView = RtcEngine.CreateRendererView(context);
			fullScreenView.addView(mFullScreenSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			rtcEngine.enableVideo();
			rtcEngine.setupLocalVideo(new VideoCanvas(mFullScreenSurfaceView));
			curFullScreenViewUserId = mUserIdWantJoinUnique; //userIdWantJoinUnique is the userId  
		}
		/* 进行是否点击界面的频道的布局参数设置 与 FullScreen 视频流的显示*/
		rtcEngine.enableVideo();
		// Local video starts muted, so the camera is off until the creator's JOIN_TALKING handling
		// or a camera switch turns it on.
		rtcEngine.muteLocalVideoStream(true);
		rtcEngine.muteLocalAudioStream(mutesIsOnVideo);
		rtcEngine.muteAllRemoteVideoStreams(false);
		rtcEngine.monitorHeadsetEvent(true);

		// Both the view tag and the full-screen ids come from
		// GroupChatActivity.userIdFromWantJoin, which must parse as an int here.
		fullScreenView.setTag(Integer.parseInt(GroupChatActivity.userIdFromWantJoin));
		mFullScreenViewWithUserId = Integer.parseInt(GroupChatActivity.userIdFromWantJoin);
		curFullScreenViewUserId =GroupChatActivity.userIdFromWantJoin;
		addView(rootView);
	}

	/**
	 * Shows the open-camera tip only when the given uid is the local user, since only they can
	 * turn their own camera on.
	 */
	private void  tipsShown(int uid) {
		if (openCameraTip == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
			openCameraTip = (LinearLayout) rootView.findViewById(R.id.open_camera_tip);
		}
		if (mUserIdWantJoinUnique.equals(String.valueOf(uid))) {
			openCameraTip.setVisibility(View.VISIBLE);
		}else {
			openCameraTip.setVisibility(View.GONE);
		}
	}

	// 4G 流量网提示
	private void settingOfHint4G() {

		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
		}
		TextView textView = (TextView) rootView.findViewById(R.id.network_tip);
		// The network tip is shown on any connection that SystemUtils.isWifi does not report as
		// Wi-Fi.
		if (SystemUtils.isWifi(context)) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Waits 350 ms, then posts CHANGE_VIDEO_LOADING_LATER with the uid boxed in obj, so the swap
	 * of surfaces in showOnFullScreenView settles before the full screen is rebound.
	 */
	public void showVideoAtFullScreenView(final int uid) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain(mHandler);
				msg.what = CHANGE_VIDEO_LOADING_LATER;
				msg.obj = uid;
				mHandler.sendMessage(msg);

			}
		}, 350);
	}

	/**
	 * Binds the given uid to the existing full-screen surface: local video for the own uid, remote
	 * video otherwise. A negative engine result hands over to the matching retry method instead of
	 * revealing the view.
	 */
	private void setupVideoForFullScreen(final int uid) {
		if ( closeCameraBg == null || fullScreenView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
			closeCameraBg = (LinearLayout) rootView.findViewById(R.id.close_camera_bg);
			fullScreenView  = (FrameLayout) rootView.findViewById(R.id.user_local_view);
		}
		if (mFullScreenSurfaceView == null) {
			mFullScreenSurfaceView = RtcEngine.CreateRendererView(context);
		}
		rtcEngine.enableVideo();
		if (isYourself(uid)) {
			if(rtcEngine.setupLocalVideo(new VideoCanvas(mFullScreenSurfaceView))<0){
				repeatSetupLocalVideo(closeCameraBg, fullScreenView);
			}else {
				fullScreenView.setVisibility(View.VISIBLE);
				closeCameraBg.setVisibility(View.INVISIBLE);
			}
		} else {
			if(rtcEngine.setupRemoteVideo(new VideoCanvas(mFullScreenSurfaceView, 1, uid))<0){
				repeatSetupVideo(uid,closeCameraBg, fullScreenView);
			}else {
				fullScreenView.setVisibility(View.VISIBLE);
				closeCameraBg.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 重复进行setupRemoteVideo 的调用
	private void repeatSetupVideo(final int uid,final  View  viewCoverContainer,final  View surfaceViewContainer) {
		// A new Handler on the caller's looper; each pass waits 500 ms before retrying.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each failed pass raises the shared counter. The first call fails, then retries
				// run at 500, 1000, 1500, 2000 and 2500 ms; the fifth failure makes the count 5,
				// hides the surface container, shows the cover and resets the counter.
				if(rtcEngine.setupRemoteVideo(new VideoCanvas(mFullScreenSurfaceView, 1, uid))<0){
					mRepeatCountForSetupVideo ++;
					if (mRepeatCountForSetupVideo < 5) {
						repeatSetupVideo(uid,viewCoverContainer, surfaceViewContainer);//递归调用重复进行 最多重试5次
					}else {
						surfaceViewContainer.setVisibility(View.GONE);
						viewCoverContainer.setVisibility(View.VISIBLE);
						mRepeatCountForSetupVideo = 0;
					}

				}else {
					surfaceViewContainer.setVisibility(View.VISIBLE);
					viewCoverContainer.setVisibility(View.INVISIBLE);
					mRepeatCountForSetupVideo = 0;
				}
			}
		}, 500);
	}

	// 重复进行setupLocalVideo 的调用
	private void repeatSetupLocalVideo(final View viewCoverContainer,final  View  surfaceView) {
		// Same retry scheme as repeatSetupVideo for local video, but the surface is left INVISIBLE
		// rather than GONE when it gives up.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(rtcEngine.setupLocalVideo(new VideoCanvas(mFullScreenSurfaceView))<0){
					mRepeatCountForSetupVideo ++;
					if (mRepeatCountForSetupVideo < 5) {
						repeatSetupLocalVideo(viewCoverContainer, surfaceView);//递归调用重复进行 最多重试5次
					}else {
						surfaceView.setVisibility(View.INVISIBLE);
						viewCoverContainer.setVisibility(View.VISIBLE);
						mRepeatCountForSetupVideo = 0;
					}
				}else {
					surfaceView.setVisibility(View.VISIBLE);
					viewCoverContainer.setVisibility(View.INVISIBLE);
					mRepeatCountForSetupVideo = 0;
				}
			}
		}, 500);
	}

	/**
	 * Removes the first tile whose id equals the absolute uid from both the list and its parent,
	 * then removes avatar models whose user id string matches.
	 */
	private void deleteVideoAvandarFromUserId(int userId) {

		if (mMiniScreenViewsHolder == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
			mMiniScreenViewsHolder = (LinearLayout) rootView.findViewById(R.id.user_remote_views);
		}
		for(int i = 0;i<mMiniScreenViewsList.size();i++){
			View 	 mRemoteUserView = mMiniScreenViewsList.get(i);
			if(mRemoteUserView.getId()==Math.abs(userId)){
				mMiniScreenViewsList.remove(mRemoteUserView);
				if (mMiniScreenViewsHolder != null) {
					mMiniScreenViewsHolder.removeView(mRemoteUserView);
				}
				break;
			}
		}

		for (int i = 0; i < mMiniScreenAvatarsList.size(); i++) {
			UserAvatar avatarModel = mMiniScreenAvatarsList.get(i);
			if (avatarModel.getUserId().equals(String.valueOf(userId))) {
				mMiniScreenAvatarsList.remove(i);
			}
		}
	}

	/**
	 * Reuses a tile whose displayed name matches the member, otherwise inflates and adds a new
	 * square tile. The avatar cover is shown, the tile id becomes the numeric user id, and video
	 * starts only when isOpenVideo is 1.
	 */
	public void addVideoAvandarFromUserId(UserAvatar userAvatar,int isOpenVideo) {
		if( mMiniScreenViewsHolder == null)	{
			rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
			mMiniScreenViewsHolder = (LinearLayout) rootView.findViewById(R.id.user_remote_views);
		}
		View 	 viewlet  = validateViewsUniqueWithName(mMiniScreenViewsList,userAvatar);
		if(viewlet==null){
			viewlet = View.inflate(context, R.layout.viewlet_remote_user, null);
			mMiniScreenViewsList.add(viewlet);
			mMiniScreenViewsHolder.addView(viewlet, new LinearLayout.LayoutParams(mRemoteUserViewWidth, mRemoteUserViewWidth));
		}
		ImageView head = (ImageView) viewlet.findViewById(R.id.remote_user_avatar);
		TextView tv_name = (TextView)viewlet.findViewById(R.id.user_name);
		TextView tv_name_bg = (TextView)viewlet.findViewById(R.id.user_name_bg);
		tv_name.setText(userAvatar.getName());
		tv_name_bg.setText(userAvatar.getName());
		avatarHttpPresenter.displayVideoImage(context, userAvatar.getGocomId(), userAvatar.getName(), head,true);
		String muteValue = userAvatar.getMute();
		// For a member marked "offline", the avatar drawable goes through
		// CommonUtils.mutableDrawable with 1, as VIDEO_MUTEABLE_AVATAR does for offline users.
		if (muteValue!=null && muteValue.equals("offline")) {
			Drawable drawable = CommonUtils.mutableDrawable(head.getDrawable(), 1);
			if (drawable != null) {
				head.setImageDrawable(drawable);
			}
		}
		View view = viewlet.findViewById(R.id.remote_user_voice_container);
		view.setVisibility(View.VISIBLE);
		// The tile id is the lookup key for every uid search in this class, so getUserId must
		// parse as an int.
		viewlet.setId(Integer.parseInt(userAvatar.getUserId()));
		viewlet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long time = Calendar.getInstance().getTimeInMillis();
				// Tile taps need more than INTERVAL_TIME_2 ms since the last debounced tap before
				// they swap the full screen.
				if (time-lastClickTime>INTERVAL_TIME_2) {
					lastClickTime = time;
					showOnFullScreenView(v);
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.clik_too_fast), Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (isOpenVideo==1) {
			openVideoWithUserId(Integer.parseInt(userAvatar.getUserId()));
		}
	}

	/**
	 * Posts instead of binding at once, so the bind runs after the tile has been added on the
	 * handler's looper.
	 */
	private void openVideoWithUserId(int userId){
		Message msg = new Message();
		msg.what = PLAY_VIDEO;
		msg.arg1 = userId;
		this.mHandler.sendMessage(msg);
	}

	// 在小窗口中加载指定 uid 的视频
	private void setupVideoMiniView(int uid) {
		View viewlet = validateViewsUnique(mMiniScreenViewsList, uid);
		if (viewlet == null) {
			viewlet = View.inflate(context, R.layout.viewlet_remote_user, null);
			mMiniScreenViewsList.add(viewlet);
			if(mMiniScreenViewsHolder==null){
				rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
				mMiniScreenViewsHolder = (LinearLayout) rootView.findViewById(R.id.user_remote_views);
			}
			mMiniScreenViewsHolder.addView(viewlet, new LinearLayout.LayoutParams(mRemoteUserViewWidth, mRemoteUserViewWidth));
		}
		FrameLayout child = (FrameLayout) viewlet.findViewById(R.id.viewlet_remote_video_user);
		View coverContainer = viewlet.findViewById(R.id.remote_user_voice_container);
		if (!coverContainer.isShown()) {
			return;
		}
		child.removeAllViews();
		child.setTag(uid);
		// The new surface takes uid as its view id and is ordered above other surfaces, so it
		// draws over the full-screen video beneath it.
		SurfaceView surface = RtcEngine.CreateRendererView(context);
		surface.setId(uid);
		mMiniSurfaceViewList.add(surface);
		child.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		surface.setZOrderOnTop(true);
		surface.setZOrderMediaOverlay(true);
		rtcEngine.enableVideo();
		if (isYourself(uid)) {
			if (rtcEngine.setupLocalVideo(new VideoCanvas(surface)) < 0) {
				repeatSetupLocalVideo(coverContainer, surface);
			} else {
				surface.setVisibility(View.VISIBLE);
				coverContainer.setVisibility(View.INVISIBLE);
			}

		} else {
			if (rtcEngine.setupRemoteVideo(new VideoCanvas(surface, 1, uid)) < 0) {
				repeatSetupVideo(uid, coverContainer, surface);
			} else {
				surface.setVisibility(View.VISIBLE);
				coverContainer.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Compares against the local join uid as a string; for example, 1001 matches only when
	 * mUserIdWantJoinUnique is "1001".
	 */
	private boolean isYourself(int uid) {
		return String.valueOf(uid).equals(mUserIdWantJoinUnique);
	}
	// 在小窗口中恢复显示视频
	public void showVideoForMiniView(View viewlet) {
		alterMiniClickedViewToShowAvatar(viewlet);
		int uid = viewlet.getId();
		FrameLayout child = (FrameLayout) viewlet.findViewById(R.id.viewlet_remote_video_user);
		View coverContainer = viewlet.findViewById(R.id.remote_user_voice_container); // 传递yourself过来则 覆盖头像隐藏
		child.removeAllViews();
		child.setTag(uid);
		rtcEngine.enableVideo();
		SurfaceView surface = RtcEngine.CreateRendererView(context);
		if (isYourself(uid)) {
			coverContainer.setVisibility(View.INVISIBLE);
			child.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			surface.setZOrderOnTop(true);
			surface.setZOrderMediaOverlay(true);
			// The tag is replaced with the local uid string, unlike the int tag set just before.
			child.setTag(mUserIdWantJoinUnique);
			if(rtcEngine.setupLocalVideo(new VideoCanvas(surface))<0){
				repeatSetupLocalVideo(coverContainer,child);
			}else {
				child.setVisibility(View.VISIBLE);
				coverContainer.setVisibility(View.INVISIBLE);
			}
		} else {
			child.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			surface.setZOrderOnTop(true);
			surface.setZOrderMediaOverlay(true);
			rtcEngine.enableVideo();
			if(rtcEngine.setupRemoteVideo(new VideoCanvas(surface, 1, uid))<0){
				repeatSetupVideo(uid, coverContainer, child);
			}else {
				child.setVisibility(View.VISIBLE);
				coverContainer.setVisibility(View.INVISIBLE);
			}
		}
	}


	// 进行了静音与 背景图片显示
	private void alterMiniClickedViewToShowAvatar(View viewlet){
		if(viewlet!=null){
			int uid =viewlet.getId();
			String GocomIdPassed = null;
			String realName = null;
			for(int i = 0;i<mMiniScreenAvatarsList.size();i++){
				UserAvatar avatarModel = mMiniScreenAvatarsList.get(i);
				if(String.valueOf(uid).equals(avatarModel.getUserId())){
					GocomIdPassed = avatarModel.getGocomId();
					realName = avatarModel.getName();
				}
			}
			ImageView imageView = (ImageView) viewlet.findViewById(R.id.remote_user_avatar);
			TextView name_bg = (TextView) viewlet.findViewById(R.id.user_name_bg);
			View coverContainer = viewlet.findViewById(R.id.remote_user_voice_container); // 传递yourself过来则 覆盖头像隐藏
			avatarHttpPresenter.displayVideoImage(context, GocomIdPassed, realName, imageView, true);
			name_bg.setText(realName);
			coverContainer.setVisibility(View.VISIBLE);
		} else{
			return;
		}
	}

	/**
	 * Swaps the tapped tile's user into the full screen. For example, with 1001 full screen and
	 * tile 1002 tapped: tile 1001 gets its video back if full-screen video was showing, or its
	 * avatar otherwise; tile 1002 shows its avatar; the full screen shows 1002's name and loads
	 * their video after 350 ms; and both full-screen ids become 1002.
	 */
	public void showOnFullScreenView(View view) {
		if (view == null) {
			return;
		}
		String userId = String.valueOf(view.getId());
		String GocomIdPassed = fetchGocomIdFromUserAvatarList(userId);

		// Tapping the user already in full screen changes nothing.
		if (userId.equals(curFullScreenViewUserId)) {
			return;
		}
		View currentMinClickedView = fetchMiniViewFromMiniScreenViewsList(curFullScreenViewUserId);
		if (closeCameraBg == null || fullScreenView == null || mMiniScreenViewsHolder == null || fullScreenViewName == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
			closeCameraBg = (LinearLayout) rootView.findViewById(R.id.close_camera_bg);
			mMiniScreenViewsHolder = (LinearLayout) rootView.findViewById(R.id.user_remote_views);
			fullScreenView = (FrameLayout) rootView.findViewById(R.id.user_local_view);
			fullScreenViewName = (TextView) rootView.findViewById(R.id.local_video_user_name);//小窗口的姓名
		}
		// The closed-camera cover being hidden means the full screen was playing video, so that
		// user's tile gets their video back; otherwise only their avatar.
		if (!closeCameraBg.isShown()) {
			if (currentMinClickedView != null) {
				showVideoForMiniView(currentMinClickedView);
			}
		} else {
			 alterMiniClickedViewToShowAvatar(currentMinClickedView);
		}

		TextView childName = (TextView) view.findViewById(R.id.user_name); //小窗口的名字
		ImageView head = (ImageView) view.findViewById(R.id.remote_user_avatar);
		View coverContainer = view.findViewById(R.id.remote_user_voice_container);
		String globName = (String) childName.getText();
		fullScreenViewName.setText(globName);
		avatarHttpPresenter.displayVideoImage(context, GocomIdPassed, globName, fullScreenViewAvatar, true);
		fullScreenViewAvatar.invalidate();
		// A visible cover on the tapped tile means that user's camera is off, so the full screen
		// keeps the closed-camera cover and the bottom margin.
		if (coverContainer.isShown()) {
			//对小影像的背景背景进行设置
			closeCameraBg.setVisibility(View.VISIBLE); //当前已经是close 状态
			tipsShown(Integer.parseInt(userId));
			fullScreenView.setVisibility(View.INVISIBLE);
			adaptMeiZuVideoHeightToSmall();
		} else {
			adaptMeiZuVideoHeightToBig();
			closeCameraBg.setVisibility(View.VISIBLE);
			tipsShown(Integer.parseInt(userId));
			fullScreenView.setVisibility(View.GONE);
			showVideoAtFullScreenView(Integer.parseInt(userId));
		}

		avatarHttpPresenter.displayVideoImage(context, GocomIdPassed, globName, head, true);
		childName.setText(globName);
		// The tapped tile now shows only the avatar, since its user's video is moving to the full
		// screen.
		coverContainer.setVisibility(View.VISIBLE);
		fullScreenView.setTag(Integer.parseInt(userId));
		mFullScreenViewWithUserId = Integer.parseInt(userId);
		curFullScreenViewUserId = userId;


	}

	/**
	 * Returns the gocom id of the first video model with this user id, or null when none matches.
	 */
	private String fetchGocomIdFromUserAvatarList(String userId) {
		for (UserAvatar avatarModel : mMiniScreenAvatarsList) {
			if (avatarModel.getUserId().equals(userId)) {
				return avatarModel.getGocomId();
			}
		}
		return null;
	}

	/**
	 * Parses the id and returns the first tile whose view id equals it, or null.
	 */
	private View fetchMiniViewFromMiniScreenViewsList(String userId) {
		int uid = Integer.parseInt(userId);
		for (View viewlet : mMiniScreenViewsList) {
			if (viewlet.getId() == uid) {
				return viewlet;
			}
		}
		return null;
	}

	@Override
	public void onError(int err) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.arg1 = err;
		this.mHandler.sendMessage(msg);
	}

	@Override
	public void onNetworkQuality(int quality) {
		super.onNetworkQuality(quality);
	}

	@Override
	public void onUserMuteVideo(int uid, boolean muted) {

		if (mMiniScreenViewsHolder == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
			mMiniScreenViewsHolder = (LinearLayout) rootView.findViewById(R.id.user_remote_views);
		}
		Message msg = new Message();
		msg.what = VIDEOVIEW_SWITCH;
		Bundle bundle  = new Bundle();
		bundle.putInt("uid", uid);
		bundle.putBoolean("muted", muted);
		msg.setData(bundle);
		this.mHandler.sendMessage(msg);
	}

	/**
	 * Audio calls count call seconds and video calls count seconds since the last tap; either way
	 * the first tick comes after one second and then one per second.
	 */
	private void  setupTime() {
		if (mCallingType == CALLING_TYPE_AUDIO) {
			task = new TimerTask() {
				public void run() {
					// The inner Runnable runs at once on the timer thread, so the counter changes
					// there and only the message reaches mHandler.
					new Runnable() {
						@Override
						public void run() {
							time++;
							mHandler.sendEmptyMessage(TIMER_TASK);
						}
					}.run();
				}
			};
		}else {
			task = new TimerTask() {
				public void run() {
					new Runnable() {
						@Override
						public void run() {
							sixSecond++;
							mHandler.sendEmptyMessage(TIMER_TASK_SIX_HIDDEN);
						}
					}.run();
				}
			};
		}
		timer = new Timer();
		timer.schedule(task, 1000, 1000);
	}

	// 初始化语音头像网格
	public void initAvatarViewAudio() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		displayWidth = wm.getDefaultDisplay().getWidth();
		maginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		nameHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		totalWidth = displayWidth - maginWidth;
		cellWidth = totalWidth / 5;
		mVoiceAvatarAdapter = new VoiceAvatarAdapter(context);
		mVoiceAvatarAdapter.setCellWidth(cellWidth);
		gridView = new GridView(context);
		gridView.setVerticalSpacing(nameHeight/2);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(mVoiceAvatarAdapter);
	}

	/**
	 * 刷新语音头像网格
	 * */
	private void setAvatarValue() {

		if (mUserAvatarList == null) {
			return;
		}
		if (mVoiceAvatarAdapter == null) {
			mVoiceAvatarAdapter = new VoiceAvatarAdapter(context);
		}

		int avatarCount = mUserAvatarList.size();

		if (gridView == null) {
			gridView = new GridView(context);
			gridView.setVerticalSpacing(nameHeight/2);
			gridView.setGravity(Gravity.CENTER);
			gridView.setAdapter(mVoiceAvatarAdapter);
		}

		LinearLayout.LayoutParams layoutPara;
		if (avatarCount < 4) {
			gridView.setNumColumns(avatarCount);
			layoutPara = new LinearLayout.LayoutParams(totalWidth / 4 * avatarCount, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			gridView.setNumColumns(4);
			layoutPara = new LinearLayout.LayoutParams(totalWidth / 4 * 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		layoutPara.gravity = Gravity.CENTER_HORIZONTAL;
		// The grid is placed into fix_grid_layout of rootView, replacing whatever was there; when
		// that id is not found, the grid is not placed but the adapter still gets the list.
		fixGridLayout = (LinearLayout) rootView.findViewById(R.id.fix_grid_layout);
		if (fixGridLayout != null) {

			fixGridLayout.removeAllViews();
			fixGridLayout.addView(gridView, layoutPara);
		}
		// The adapter holds this list itself, so muteAudioAvatar's index i refers to the same
		// position in the grid.
		mVoiceAvatarAdapter.setListForGridView(mUserAvatarList);
	}

	/**
	 * Teardown order: clear the application's talking state, stop the timer, drop the event
	 * listeners, sensor and phone listener, then leave the channel and finally tell the host with
	 * arg1 EXIT or CLOSE. mSensorManager and the timer must already exist, so initAgora must have
	 * run.
	 */
	private void closeChannel(int what) {
		GCApplication.setLocalerTalkingPeriod(false);
		GCApplication.setMediaType("");
		this.stopTimer();
		removeListener();
		mSensorManager.unregisterListener(this);
		if (mPhoneCallListener != null) {
			((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneCallListener, PhoneStateListener.LISTEN_NONE);
			mPhoneCallListener = null;
		}
		if (playController == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
			playController = (PlayControllerView) rootView.findViewById(R.id.scroll_layout);
		}
		playController.removeListener();
		// leaveChannel leads to onLeaveChannel, whose offline push is skipped because the hang-up
		// methods set isExitTalking first.
		rtcEngine.leaveChannel();
		Message msg = new Message();
		msg.what = TIMER_TASK;
		msg.arg1 = what;
		handler.sendMessage(msg);
	}

	/**
	 * Static and cancels the current static pair; throws if setupTime never ran.
	 */
	public static void stopTimer(){
		timer.cancel();
		task.cancel();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed without checking the action, so both the down and the up event
		// of one press send ERROR to the host.
		if(KeyEvent.KEYCODE_BACK ==  event.getKeyCode()){
			handler.sendEmptyMessage(ERROR);
			return true;
		}else {
			return super.dispatchKeyEvent(event);
		}

	}

	@Override
	public void onEventRunEnd(Event event) {

		if(event==null){
			return;
		}

		int eventCode = event.getEventCode();
		String groupId ="";
		String userId ="";
		String userName="";
		String userPlayName="";
		String media="";
		String state ="";
		String guid="";
		String sdk ="";
		String creatorId ="";
		String creatorName ="";
		String roomid ="";
		String roomKey = "";
		String count ="";
		String groupName="";
		//获取通知与主动调用退出 或挂断 的通知
		//FINISH_TALKING 服务器推送
		if (eventCode == EventCode.JOIN_TALKING ) {
			
			// JOIN_TALKING marks the application as in a call for this group; closeChannel clears
			// the same flags.
			GCApplication.setTalkingGroupId(mGroupIdUnique);
			GCApplication.setLocalerTalkingPeriod(true);
			
			if(mCallingType == CALLING_TYPE_AUDIO ){
				GCApplication.setMediaType("audio");
				// Only the call's creator, as given by the header, sees the button that ends the
				// call for all.
				if (!TextUtils.isEmpty(mListUnique.get(0).getCreatorId())&&GCApplication.getLocalUser().equals(mListUnique.get(0).getCreatorId())) {
					rootView.findViewById(R.id.voice_close).setVisibility(View.VISIBLE);
				} else {
					rootView.findViewById(R.id.voice_close).setVisibility(View.GONE);
				}
				// Members start at index 1. validateDataUnique skips gocom ids already listed, so
				// a repeat join adds no duplicates.
				for(int i = 1;i<mListUnique.size();i++){
					if(validateDataUnique(mUserAvatarList, mListUnique.get(i), null)){
						mUserAvatarList.add(new UserAvatar(mListUnique.get(i).getUserid(), mListUnique.get(i).getGocomid(), mListUnique.get(i).getName()));
					}
				}
				setAvatarValue();
			}else{  //给观察者加载头像
				GCApplication.setMediaType("video");
				if (playController == null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
					playController = (PlayControllerView) rootView.findViewById(R.id.scroll_layout);
				} 

				if (!TextUtils.isEmpty(mListUnique.get(0).getCreatorId())&&GCApplication.getLocalUser().equals(mListUnique.get(0).getCreatorId())) {  //主持人 主播

					playController.showEndBtn();  	//show the end btn
					// Only the first JOIN_TALKING of a creator who entered as "creator" turns the
					// local camera on, then clears oneTimeOpenCreatorCamera and sets
					// mLocalCameraStatus.
					if(oneTimeOpenCreatorCamera && creatorOrJoinerTag.equals("creator")) {
						if(playController == null) {
							rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
							playController = (PlayControllerView) rootView.findViewById(R.id.scroll_layout);
						}
						playController.localCameraOpenStatus(); 
						rtcEngine.muteLocalVideoStream(false);
						oneTimeOpenCreatorCamera=false;
						mLocalCameraStatus = true;
					}
				}

				if (fullScreenViewName == null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
					fullScreenViewName = (TextView) rootView.findViewById(R.id.local_video_user_name);
				}
				fullScreenViewName.setText(this.userName);
				// The full screen starts on the local user, named from receiveParams.
				curFullScreenViewUserId = mUserIdWantJoinUnique;
				if (playController != null) {
					playController.showView();
				}

				for (int i = 1; i < mListUnique.size(); i++) {
					TalkState talkStateModel = mListUnique.get(i);
					if(validateVideoAvatarUnique( mMiniScreenAvatarsList,  talkStateModel,  0)){	
						UserAvatar avatarModel = new UserAvatar(talkStateModel.getUserid(), talkStateModel.getGocomid(), talkStateModel.getName());
						avatarModel.setMode(mListUnique.get(i).getMode());
						mMiniScreenAvatarsList.add(avatarModel);
					}
				}

				// Members with mode "open" are moved to the front before their tiles are
				// requested, so video tiles come first.
				miniAvatarsListSortForVideoPre(mMiniScreenAvatarsList);
				for (int i = 0 ; i< mMiniScreenAvatarsList.size();i++) {
					UserAvatar avatarModel = mMiniScreenAvatarsList.get(i);
					Message msg = new Message();
					msg.what = VIDEO_ADD_AVATAR;
					msg.obj = avatarModel;
					// arg1 stays 0 unless the mode is "open", so those tiles show only avatars.
					if(avatarModel.getMode()!=null && avatarModel.getMode().equals("open")){
						msg.arg1=1;  // 1 是 open
					}
					this.mHandler.sendMessage(msg);
				}
			}
			// After the views are built, this checks the call's state again; the
			// CHECK_TALK_STATE_SPECIAL case ends the local call if the server no longer reports it
			// as talking.
			mEventManager.pushEvent(EventCode.CHECK_TALK_STATE_SPECIAL, mGroupIdUnique);

		}else if (eventCode == EventCode.JOIN_NOTICE) {  //加入通知跟推送

			// Parameters: group id, gocom id, user id, name, media, camera mode.
			groupId = (String) event.getParamAtIndex(0);
			userPlayName = (String) event.getParamAtIndex(1);
			userId = (String) event.getParamAtIndex(2);
			userName = (String) event.getParamAtIndex(3);
			media = (String) event.getParamAtIndex(4);
			String mode = (String) event.getParamAtIndex(5); //close /open
			if (groupId==null) {
				return;
			}
			if (mGroupIdUnique.equals(groupId)) {
				if ("audio".equals(media)) {
					UserAvatar avatarModel = new UserAvatar(userId, userPlayName, userName);
					avatarModel.setMute("online");
					// validateDataUnique swaps in the newer model when the gocom id already
					// exists, and only a new gocom id gets appended.
					if (validateDataUnique(mUserAvatarList, null, avatarModel)) {
						mUserAvatarList.add(avatarModel);
					}
					setAvatarValue();
				}else {
					UserAvatar avatarModel = new UserAvatar();
					avatarModel.setGocomId(userPlayName);
					avatarModel.setUserId(userId);
					avatarModel.setName(userName);
					avatarModel.setMode(mode);
					// Video joins are appended with no duplicate check; arg1 is 1 for "open" and 2
					// for anything else, so only open cameras are bound.
					mMiniScreenAvatarsList.add(avatarModel);
					avatarModel.setMute("online");
					Message msg = new Message();
					msg.what = VIDEO_ADD_AVATAR;
					msg.obj = avatarModel;
					if (mode!=null && mode.equals("open")) {
						msg.arg1 = 1;  //远程开启视频
					}else {
						msg.arg1 = 2;  //远程不开启视频
					}
					this.mHandler.sendMessage(msg);
				}
			}
		}else if (eventCode == EventCode.EXIT_NOTICE) {//退出通知跟推送

			groupId = (String) event.getParamAtIndex(0);
			userPlayName = (String) event.getParamAtIndex(1);
			userId = (String) event.getParamAtIndex(2);
			userName = (String) event.getParamAtIndex(3);
			if (groupId!=null && mGroupIdUnique.equals(groupId)) {
				if (mCallingType ==CALLING_TYPE_AUDIO) {
					removeAudioAvatar(userId);
				}else { //对方 自己主动退出  此事对方的退出
					// An exit notice that names the local uid ends this call locally without
					// pushing EXIT_TALKING.
					if(userId.equals(mUserIdWantJoinUnique)){
						exitTalkingByWeb();
					}else {
						removeVideoAvatar(userId);
					}
				}
			}
		}else if(eventCode == EventCode.EXIT_TALKING) { //主动退出 消息发出--服务器(对方会收到**挂断的消息)
	
		}else if (eventCode == EventCode.FORCE_CLOSE) { //服务端推送的主持人退出通知，多设备登陆！
				
			// The run flag is set on the event itself, so the exit happens once per event even if
			// it reaches more than one listener.
			if(!event.isHaveBeenRun()){
				groupId = (String) event.getParamAtIndex(0);
				groupName = (String) event.getParamAtIndex(1);
				roomid = (String) event.getParamAtIndex(2);
				userId = (String) event.getParamAtIndex(3);
				exitTalking();
				event.setHaveBeenRun(true);
			}		
		}else if (eventCode == EventCode.PUSH_EXIT_TALKING) { //推送退出消息
				
			groupId = (String)  event.getParamAtIndex(0);
			// Exits only when the push is for this call's group.
			if(mGroupIdUnique.equals(groupId)){
				exitTalking();
			}
		}else if (eventCode == EventCode.CLOSE_TALKING) { //主持人退出 //当前是listener//只有加入channel 之后才可以退出

		}else if (eventCode == EventCode.LOCAL_EXIT_TALKING) {//主动退出并未通知到服务器 
			exitTalking();
		}else if (eventCode == EventCode.LOCAL_CLOSE_TALKING) {
			closeTalking();
		}else if (eventCode == EventCode.HIDE_VIDEO) {	//视频隐藏
			handler.sendEmptyMessage(ERROR);
		}else if (eventCode == EventCode.FINISH_TALKING) { //与退出的push 对应与 EventCode.PUSH_EXIT_TALKING
			String fireAction = (String) event.getParamAtIndex(0);
			// "loginout" always leaves just the local user; any other reason lets the creator end
			// the call for everyone and everyone else leave.
			if ("loginout".equals(fireAction)) {
				exitTalking();
			}else {
				if (!TextUtils.isEmpty(mListUnique.get(0).getCreatorId())&&GCApplication.getLocalUser().equals(mListUnique.get(0).getCreatorId())) {
					closeTalking();
				} else {
					exitTalking();
				}				
			}
		}else if (eventCode == EventCode.PRESENCE_OF_STATUS) { //请求的发送
			
		}else if (eventCode == EventCode.PRESENCE_NOTICE) { //心跳通知

			// The second parameter is used as the member's user id for the avatar update.
			groupId = (String)event.getParamAtIndex(0);
			sdk = (String)event.getParamAtIndex(1);
			userId = (String)event.getParamAtIndex(2);
			userName = (String)event.getParamAtIndex(3);
			state = (String)event.getParamAtIndex(4);
			// makeUpAvatarStatus treats any state other than "online" as offline.
			if (state==null) {
				return;
			}
			makeUpAvatarStatus(sdk,state);
		}else if (eventCode == EventCode.GET_TALKING_DETAIL_CHECK) { //服务器有数据推送 
			
			// Entry 0 of the reply is the header and members start at index 1, as in mListUnique;
			// members already listed by gocom id are skipped.
			ArrayList<TalkState> list  = (ArrayList<TalkState>)event.getReturnParamAtIndex(0);
			if(list==null || list.size()==0){
				return;
			}
			TalkState talkStateModel;
			if (mCallingType ==CALLING_TYPE_AUDIO) {
				for (int i = 1; i < list.size(); i++) {
					if(validateDataUnique(mUserAvatarList, list.get(i), null)){
						UserAvatar avatarModel = new UserAvatar((list.get(i)).getUserid(), (list.get(i)).getGocomid(), (list.get(i)).getName());
						avatarModel.setMute("online");
						mUserAvatarList.add(avatarModel);
					}
				}
				setAvatarValue();
			}else {
				for (int i = 1; i < list.size(); i++) {
					talkStateModel = list.get(i);
					if(validateVideoAvatarUnique( mMiniScreenAvatarsList,  talkStateModel,  0)){
						UserAvatar avatarModel = new UserAvatar(talkStateModel.getUserid(), talkStateModel.getGocomid(), talkStateModel.getName());
						avatarModel.setMute("online");
						avatarModel.setMode(talkStateModel.getMode());
						mMiniScreenAvatarsList.add(avatarModel);
						Message msg = new Message();
						msg.what = VIDEO_ADD_AVATAR;
						msg.obj = avatarModel;
						// A mode of "close" gives arg1 2 (avatar only) and any other mode gives 1
						// (video); getMode must not be null here.
						if(talkStateModel.getMode().equals("close")){
							msg.arg1 = 2;  //1是open 设备开启 2 是close 设备关闭视频
						}else {
							msg.arg1 = 1;
						}
						this.mHandler.sendMessage(msg);
					}
				}
			}
		}else if (eventCode == EventCode.CHANGE_VIDEO_MODE_NOTICE) { //视频通知
			groupId = (String)event.getParamAtIndex(0);
			sdk = (String)event.getParamAtIndex(1);
			roomid = (String)event.getParamAtIndex(2);
			userId = (String)event.getParamAtIndex(3);
			state = (String)event.getParamAtIndex(4);
			String	mode = (String)event.getParamAtIndex(5);
			// Ignored unless it names a user, has a state, concerns this group, and this is a
			// video call.
			if (userId==null || state==null || !TextUtils.equals(mGroupIdUnique, groupId) || mCallingType != CALLING_TYPE_VIDEO) {
				return;
			}
			if (closeCameraBg == null || fullScreenView == null || mMiniScreenViewsHolder == null) {
				rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
				closeCameraBg = (LinearLayout) rootView.findViewById(R.id.close_camera_bg);
				fullScreenView = (FrameLayout)rootView.findViewById(R.id.user_local_view);
				mMiniScreenViewsHolder = (LinearLayout) rootView.findViewById(R.id.user_remote_views);

			}
			// "close" covers that user's view: the full screen gets the closed-camera cover, while
			// a tile, created first if missing, shows its avatar cover.
			if (state.equals("close")) {
				adaptMeiZuVideoHeightToSmall();
				if (curFullScreenViewUserId.equals(userId)) {
					fullScreenView.setVisibility(View.INVISIBLE);
					closeCameraBg.setVisibility(View.VISIBLE); 
				}else {
					View  viewlet = validateViewsUnique(mMiniScreenViewsList,Integer.parseInt(userId));
					if(viewlet==null){
						viewlet = View.inflate(context, R.layout.viewlet_remote_user, null);
						mMiniScreenViewsList.add(viewlet);
						mMiniScreenViewsHolder.addView(viewlet, new LinearLayout.LayoutParams(mRemoteUserViewWidth, mRemoteUserViewWidth));
					}
					View view = viewlet.findViewById(R.id.remote_user_voice_container); //取出头像按钮 且让其显示
					SurfaceView rootView = RtcEngine.CreateRendererView(context);
					rootView.setVisibility(View.INVISIBLE);
					view.setVisibility(View.VISIBLE);
				}

			} else {
				// Any other state binds video, to the full screen or to the user's tile.
				if (curFullScreenViewUserId.equals(userId)) {	 
					adaptMeiZuVideoHeightToBig();
					setupVideoForFullScreen(Integer.parseInt(userId));
				}else {
					setupVideoMiniView(Integer.parseInt(userId));
				}
			}
		} else if (eventCode == EventCode.GET_TALKING_DETAIL_INITIALDATA) {
			if(event==null){
				return;
			}
			TalkState talkStateModel;
			ArrayList<TalkState> list  = (ArrayList<TalkState>)event.getReturnParamAtIndex(0);
			// A reply with at most the header means no members yet; it is requested again, at most
			// 3 times after each join.
			if(list==null || (list.size()<=1)){

				if (mGroupIdUnique!=null && (mJoinSuccessAgoraUIDCount < 3)) {
					mJoinSuccessAgoraUIDCount++;
					mEventManager.pushEvent(EventCode.GET_TALKING_DETAIL_INITIALDATA, mGroupIdUnique);
				}
			}else {
				talkStateModel  =   list.get(0);
				guid = talkStateModel.getGuid();
				sdk =  talkStateModel.getSdk();
				media = talkStateModel.getMedia();
				creatorId = talkStateModel.getCreatorId();
				creatorName= talkStateModel.getCreatorName();
				roomid = talkStateModel.getRoomId();
				count = talkStateModel.getCount();
				roomKey = talkStateModel.getRoomKey();
				state = talkStateModel.getState();
				String createTime = talkStateModel.getCreateTime();
				String duration= talkStateModel.getDuration();
				String groupNamePassed= talkStateModel.getGroupName();
				String result = talkStateModel.getResult();
				String gocomId =GCApplication.getLocalUser(); 
				String realName = (String) SharedPreferenceManager.getSPValue("truename_encrypt", "truename","");
				// Missing header fields, local identity or join uid leave the call state
				// unchanged.
				if (guid==null || roomid==null || gocomId==null || realName==null || media ==null || GroupChatActivity.userIdFromWantJoin == null ||groupNamePassed == null) {
					return;
				}
				mRoomIdUnique = roomid;		//mRoomIdUnique 设置存取事务  
				// JOIN_TALKING carries group id, room id, local gocom id, real name, media, join
				// uid, "android" and group name; its handling in this method then builds the
				// member views.
				mEventManager.pushEvent(EventCode.JOIN_TALKING, guid, roomid, gocomId,realName, media, GroupChatActivity.userIdFromWantJoin,"android",groupNamePassed);    
				// Media "audio" gives the audio type and any other value gives video, which
				// updates the type chosen in receiveParams.
				if (media.equals("audio")) {
					mCallingType = CALLING_TYPE_AUDIO ;
				}else {
					mCallingType = CALLING_TYPE_VIDEO;
				}
				mGroupIdUnique = guid;	//mGroupIdUnique 设置与存取事务  
				mUserIdWantJoinUnique = GroupChatActivity.userIdFromWantJoin;

				this.groupName = groupNamePassed;

				mListUnique = talkStateListSortForVideoPre(list);

			}
		}else if(eventCode == EventCode.CHECK_TALK_STATE_SPECIAL){
			// Runs once per event, like FORCE_CLOSE.
			if(event.isHaveBeenRun()){
				return;
			}
			List<TalkState>  talkStateLists = (List<TalkState>) event.getReturnParamAtIndex(0);
			if(talkStateLists!=null && talkStateLists.size()>1){
				// The state and media are read from the first member entry and the group id from
				// the header.
				String agoraMediaUniqStateString = talkStateLists.get(1).getState();	
				String agoraMediaUNiqueTypeString = talkStateLists.get(1).getMedia();
				String agoraMediaUniqueId = talkStateLists.get(0).getGuid();
				if(!"talking".equals(agoraMediaUniqStateString)){
					if(mGroupIdUnique==null || mGroupIdUnique.equals("")){
						return;
					}
					if(!mGroupIdUnique.equals(agoraMediaUniqueId)){
						return;
					}

					// A matching call no longer "talking" pushes PUSH_EXIT_TALKING only while the
					// application still counts the local user as in a call; that event then calls
					// exitTalking.
					if(GCApplication.isLocalerTalkingPeriod()){
						mEventManager.pushEvent(EventCode.PUSH_EXIT_TALKING, agoraMediaUniqueId);
					}

				}
			}
			event.setHaveBeenRun(true);
		}
	}

	// 将视频开启的成员移到列表前部
	private ArrayList<TalkState> talkStateListSortForVideoPre(ArrayList<TalkState> list) {
		TalkState talkStateModel;
		//先移动open
		if (list==null || list.size()<2) {
			return list;
		}
		for (int i = 1; i < list.size(); i++) {
			talkStateModel = list.get(i);
			if (talkStateModel.getMode().equals("open")) {
				list.remove(i);
				list.add(1,talkStateModel);  //将新开启 在头部第一个
			}
		}

		return list;
	}

	// 将视频开启的头像移到列表前部
	private List<UserAvatar> miniAvatarsListSortForVideoPre(List<UserAvatar> list) {

		if (list == null) {
			return list;
		}
		UserAvatar avatarModel;
		for (int i = 0; i < mMiniScreenAvatarsList.size(); i++) {
			avatarModel = list.get(i);
			if (avatarModel.getMode().equals("open")) {
				mMiniScreenAvatarsList.remove(i);
				mMiniScreenAvatarsList.add(0,avatarModel);
			}
		}

		return mMiniScreenAvatarsList;
	}

	/**
	 * Sets "offline" or "online" on every audio model with this user id; only mUserAvatarList is
	 * touched, even on a video call.
	 */
	private void setPresenceStatusFromNotice(String userId, boolean isOffline) {

		for (int i = 0; i < mUserAvatarList.size(); i++) {
			UserAvatar avatarModel = mUserAvatarList.get(i);
			if (avatarModel.getUserId().equals(userId)) {
				if (isOffline) {avatarModel.setMute("offline");
				}else{ avatarModel.setMute("online");}
			}
		}
	}

	/**
	 * @param dataList
	 *            原有数据集合，通常会有一部份但没有全部
	 * @param talkState
	 *            服务器返回的数据
	 * @param avatarModel
	 *            参数来自于 服务器通知的连接
	 * @return boolean值 true 代表要插入 false代表不要插入
	 */
	public boolean validateDataUnique(List<UserAvatar> dataList,TalkState talkState, UserAvatar avatarModel) {
		if (talkState != null) {
			for (UserAvatar model : dataList) {
				if (model.getGocomId().equals(talkState.getGocomid())) {
					return false;
				}
			}
		}

		if (avatarModel != null) {
			for (int i = 0; i < dataList.size(); i++) {
				UserAvatar model = dataList.get(i);
				if (model.getGocomId().equals(avatarModel.getGocomId())) {
					dataList.remove(i);
					dataList.add(i, avatarModel);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * find the uid of views
	 */
	public View validateViewsUnique(List<View> viewList, int uid) {
		// uid 0 is never matched, so callers treat it as not found.
		if (uid != 0) {
			for (View view : viewList) {
				if (view.getId() == uid) {
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * find the view by user name
	 */
	public View validateViewsUniqueWithName(List<View> viewList, UserAvatar avatarModel) {
		// Tiles are matched by the text of their name label, so two members with the same name
		// share one tile.
		if (avatarModel != null) {
			for (View view : viewList) {
				TextView tv_name = (TextView)view.findViewById(R.id.user_name);
				String tvContent = tv_name.getText().toString();
				if (tvContent.equals(avatarModel.getName())) {
					return view;
				}
			}
		}
		return null;
	}




	/**
	 * @param dataList 原有数据集合，通常会有一部份但没有全部
	 * @param talkState 服务器返回的数据
	 * @param flag 非0时再次校验
	 * @return boolean值 true 代表要插入 false代表不要插入
	 */
	public boolean validateVideoAvatarUnique(List<UserAvatar> dataList,TalkState talkState,int  flag) {
		// Returns false when the TalkState's gocom id is already among the models; every call in
		// this class passes flag 0.
		if(talkState!=null){
			for (UserAvatar model : dataList) {
				if (model.getGocomId().equals(talkState.getGocomid())) {
					return false;
				}
			}
		}
		if (flag!=0) {
			for (UserAvatar model : dataList) {
				if (model.getGocomId().equals(talkState.getGocomid())) {
					return false;
				}
			}
		}
		return true;
	}


	// 移除视频成员的小窗口
	private void removeVideoAvatar(String userId) {
		// The user id must parse as an int; it is posted so that the tile update runs on the
		// handler.
		Message msg = new Message();
		msg.what = VIDEO_REMOVE_AVATAR;
		msg.arg1 = Integer.parseInt(userId);
		this.mHandler.sendMessage(msg);
	}

	// 设备的在线我在线（视频显示不显示的hintImage）
	private void muteVideoAvatar(String userId,final boolean isOffline) {
		Message msg = new Message();
		msg.what = VIDEO_MUTEABLE_AVATAR;
		msg.arg1 = Integer.parseInt(userId);
		// arg2 carries offline as 1 and online as 0 for the VIDEO_MUTEABLE_AVATAR case.
		if (isOffline) {
			msg.arg2=1;
		} else {
			msg.arg2=0;
		}
		this.mHandler.sendMessage(msg);
	}


	// 移除语音成员头像
	private void removeAudioAvatar(String userId) {
		// The break after removing the first match avoids going on with the for-each loop over a
		// list that has just been changed.
		for(UserAvatar avatarModel : mUserAvatarList ){
			if(avatarModel.getUserId().equals(userId)){
				mUserAvatarList.remove(avatarModel);
				break;
			}
		}
		setAvatarValue();
	}

	//设备的在线我在线（语音显示不显示的hintImage）
	private void muteAudioAvatar(String userId,final boolean isOffline) {
		for (int i = 0; i < mUserAvatarList.size(); i++) {
			if (mUserAvatarList.get(i).getUserId().equals(userId)) {
				// Marks the grid cell at the same index as the model, which holds because the
				// adapter was given this list.
				if (mVoiceAvatarAdapter==null) {
					mVoiceAvatarAdapter = new VoiceAvatarAdapter(context);
				}
				mVoiceAvatarAdapter.muteImage(i,isOffline);
				break;
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// While FloatingWindowService reports an earphone, readings do not change the audio route.
		if(FloatingWindowService.earphoneStatus){
			return;
		}
		float distance = event.values[0];
		// A reading equal to the sensor's maximum range means nothing is near, so the speakerphone
		// is turned on; any smaller reading routes to the earpiece. For example, with a 5.0 range,
		// 5.0 turns the speaker on and 0.0 turns it off.
		if (distance == mSensor.getMaximumRange()) {
			rtcEngine.setEnableSpeakerphone(true);
    } else { 
	    	rtcEngine.setEnableSpeakerphone(false); 
    }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	//接听电话事件
	private void registerTelephoneListener(){
		// Registered for call-state changes only; closeChannel stops it with LISTEN_NONE.
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneCallListener = new MyPhoneCallListener();
		manager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public class MyPhoneCallListener extends PhoneStateListener{
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// An incoming ringing phone call makes the local user leave this call.
			case TelephonyManager.CALL_STATE_RINGING:
				exitTalking();
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
		
	}


	// 估算虚拟按键高度：屏幕高度的八分之一
	public static int getMeizuVrtualBtnHeightTry(Context context) {
		// One eighth of the display height; for example, 1920 px gives 240 px.
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return  w.getDefaultDisplay().getHeight()/8;
	}


	/**
	 * On the same device check as the layouts, gives user_local_view a bottom margin of one eighth
	 * of the screen height; adaptMeiZuVideoHeightToBig sets it back to 0.
	 */
	public void adaptMeiZuVideoHeightToSmall() {
		int id  = CommonUtils.cellphoneIdentityInit();
		if (id == 1011) {
			int virtualHeight = getMeizuVrtualBtnHeightTry(context);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.setMargins(0, 0, 0,virtualHeight* 1);//间距 就是底部
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//布局 处在父窗体层底部
			FrameLayout fl_smallViews = (FrameLayout) rootView.findViewById(R.id.user_local_view);
			fl_smallViews.setLayoutParams(rlp);
		}
	}

	public void adaptMeiZuVideoHeightToBig() {
		int id  = CommonUtils.cellphoneIdentityInit();
		if (id == 1011) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.setMargins(0, 0, 0,0);//间距 就是底部
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//布局 处在父窗体层底部
			FrameLayout fl_smallViews = (FrameLayout) rootView.findViewById(R.id.user_local_view);
			fl_smallViews.setLayoutParams(rlp);
		}
	}

	public void lockScreenHandle() {

	}

	@Override
	public void onConnectionLost() {
		// Both connection callbacks report the local user offline, unless a local hang-up is in
		// progress.
		super.onConnectionLost();
		presenceStatusPush(false);
	}

	@Override
	public void onFirstRemoteVideoFrame(int uid, int width, int height,
			int elapsed, int extra) {
	}

	@Override
	public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height,
			int elapsed) {
	}

	@Override
	public void onConnectionInterrupted() {
		super.onConnectionInterrupted();
		presenceStatusPush(false);
	}

	// 离开频道
	@Override
	public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
		// Reports offline, which is skipped after a local hang-up, then clears the application's
		// channel flags on the handler.
		presenceStatusPush(false);
		mHandler.sendEmptyMessage(LEAVE_CHANNEL);
	}

	
	/**
	 * 上线与下线状态推送（进出通知）
	 */
	private void presenceStatusPush(boolean isOnLine) {
		
		if(isExitTalking){		//本地主动退出时，不需要做状态的推送
			return;
		}
		
		String groupId = mGroupIdUnique;
		if(mListUnique == null || mListUnique.size()==0){	
			return;
		}
		String roomId = mListUnique.get(0).getRoomId();
		String gocomId = GCApplication.getLocalUser();
		String userId = mUserIdWantJoinUnique;
		String gocomStatus = isOnLine ? "online" : "offline";
		mEventManager.pushEvent(EventCode.PRESENCE_OF_STATUS, groupId, roomId, gocomId, userId, gocomStatus);
	}


	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		if(mGroupIdUnique==null){
			return;
		}
		// Asks for the initial talk data; the reply's handling pushes JOIN_TALKING, and the retry
		// counter restarts from 0 for this join.
		mEventManager.pushEvent(EventCode.GET_TALKING_DETAIL_INITIALDATA,mGroupIdUnique);
		mJoinSuccessAgoraUIDCount = 0;		//默认为零

		//将callId 保存
		((GCApplication)application).setIsInChannel(true);
		// The call id and a record made of the date in "yyyy-MM-dd/HH:mm:ss", a "+" and the
		// engine's quality report URL are stored in the application.
		callId = rtcEngine.getCallId();
		((GCApplication)application).setCallId(callId);

		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
		Calendar tempcCalendar  = Calendar.getInstance();
		String videoDate = simple.format(tempcCalendar.getTime());
		String makeUpQualityReportUrl = rtcEngine.makeQualityReportUrl(channel, uid, 0, 0);
		((GCApplication)application).setRecordDate(callId,videoDate+"+"+makeUpQualityReportUrl);	//传递的是当前的会话时间 与Url

		presenceStatusPush(true);
	}

	@Override
	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
		// A rejoin after a lost connection reports the local user online again.
		presenceStatusPush(true);
	}

	
	// 根据在线状态更新头像显示
	private void makeUpAvatarStatus(String sdk,final String state) {
		if(mCallingType==CALLING_TYPE_AUDIO){
			if(state.equals("online")){
				muteAudioAvatar(sdk, false);
				setPresenceStatusFromNotice(sdk, false);
			}else {
				muteAudioAvatar(sdk,true);
				setPresenceStatusFromNotice(sdk, true);
			}
		}else{
			if(state.equals("online")){
				muteVideoAvatar(sdk,false);
				setPresenceStatusFromNotice(sdk, false);
			}else {
				muteVideoAvatar(sdk,true);
				setPresenceStatusFromNotice(sdk, true);
			}
		}
	}

	/**
	 * Runs the view changes that callbacks and events post; it is bound to the looper of the
	 * thread that built this view.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ERROR:
				if (msg.arg1 == 101) {
					errorCount++;
					if (errorCount==1) {
						Toast.makeText(context, R.string.error_101, Toast.LENGTH_SHORT).show();
					}
				}
				break;


			case VIDEOVIEW_SWITCH:		//false 对应的是 open 对应显示
				final Bundle bundle = msg.getData();
				// Uses the absolute uid, matching the absolute value used when tiles are deleted.
				int uid = Math.abs(bundle.getInt("uid"));	
				final boolean muted = bundle.getBoolean("muted");

				if (fullScreenView == null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
					fullScreenView = (FrameLayout)rootView.findViewById(R.id.user_local_view);
				}
				int key = mFullScreenViewWithUserId;
				if (closeCameraBg == null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
					closeCameraBg =  (LinearLayout) rootView.findViewById(R.id.close_camera_bg);
				}
				// The full-screen user's mute covers the full screen; unmuting binds their video
				// there.
				if (key == uid) {   //全屏视频的开关
					if (muted) {
						closeCameraBg.setVisibility(View.VISIBLE);
						fullScreenView.setVisibility(View.INVISIBLE);
					}else {
						setupVideoForFullScreen(uid);
					}
				} else {
					View child = null ;
					for (View mRemoteUserView : mMiniScreenViewsList) {
						if (mRemoteUserView.getId()==uid) {
							child = mRemoteUserView;
							break;
						}
					}
					if (child == null) {
						return ;
					}
					// For a tile, mute shows the avatar cover and unmute hides the cover before
					// setupVideoMiniView is called.
					View view = child.findViewById(R.id.remote_user_voice_container); //取出头像按钮 且让其显示
					if (muted) {
						view.setVisibility(View.VISIBLE);
					}else {
						view.setVisibility(View.INVISIBLE);
						setupVideoMiniView(uid);
					}
				}
				break;


			case TIMER_TASK_SIX_HIDDEN:

				if (timeViewOfVideo==null || playController==null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
					timeViewOfVideo  = (VideoTimeView)rootView.findViewById(R.id.video_time_view);
					playController = (PlayControllerView) rootView.findViewById(R.id.scroll_layout);

				}
				// Hides the controls and timer six ticks after the last tap or the last hide, then
				// counts from 0 again.
				if (sixSecond>=6) {
					if (playController!=null) {
						playController.hideView();
					}
					if (timeViewOfVideo!=null) {
						timeViewOfVideo.hidenView();
					}
					sixSecond=0;
				}
				break;
			case TIMER_TASK:
				if (timerText == null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_audio, null);
					timerText = (TextView) rootView.findViewById(R.id.timer_text);
				}
				// Seconds shown as mm:ss; for example, 125 gives "02:05" and 6000 gives "100:00",
				// since minutes are not capped.
				timerText.setText(String.format("%02d:%02d", time/60,time%60));
				break;


			case PLAY_VIDEO:	//加载指定用户的视频

				int userIdForJoin = msg.arg1;
				if(mFullScreenViewWithUserId==userIdForJoin){
					setupVideoForFullScreen(userIdForJoin); 
				}else {
					setupVideoMiniView(userIdForJoin);
				}
				break;

			case LEAVE_CHANNEL:
				((GCApplication)application).setIsInChannel(false);
				((GCApplication)application).setChannelTime(0);
				break;

			case SWITCH_CAMERA_AFTER:
				if (openCameraTip == null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
					openCameraTip = (LinearLayout) rootView.findViewById(R.id.open_camera_tip);
				}
				// The tip shows only while the local user is full screen and their camera is off.
				if (mUserIdWantJoinUnique.equals(curFullScreenViewUserId) && !mLocalCameraStatus) {
					openCameraTip.setVisibility(View.VISIBLE);
				}
				break;

			case SWITCH_CAMERA_BEFORE:
				if (mFullScreenSurfaceView != null) {
					mFullScreenSurfaceView.setVisibility(View.VISIBLE);
				}
				// Pushes CHANGE_VIDEO_MODE with the camera status inverted, so the push asks for
				// the opposite of the current state.
				mEventManager.pushEvent(EventCode.CHANGE_VIDEO_MODE, mGroupIdUnique, mListUnique.get(0).getRoomId(), GCApplication.getLocalUser(), mUserIdWantJoinUnique, !mLocalCameraStatus);
				break;

			case VIDEO_ADD_AVATAR:

				UserAvatar model = (UserAvatar) msg.obj;
				int flag  = msg.arg1;
				addVideoAvandarFromUserId(model,flag);
				break;

			case VIDEO_REMOVE_AVATAR:
				int userId = msg.arg1;
				if (closeCameraBg == null || fullScreenView == null || fullScreenViewName == null || fullScreenViewAvatar == null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
					LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.close_camera_bg);
					fullScreenView = (FrameLayout) rootView.findViewById(R.id.user_local_view);
					fullScreenViewName = (TextView) rootView.findViewById(R.id.local_video_user_name);
					fullScreenViewAvatar = (ImageView)rootView.findViewById(R.id.default_avatar);
				}

				String userName = "";
				String gocomId = "";
				String userIdFromList ="";
				// Finds the local user's model by gocom id; its uid takes over the full screen if
				// the leaving user held it.
				for(UserAvatar avatarUserModel : mMiniScreenAvatarsList ){
					if(avatarUserModel.getGocomId().equals(String.valueOf(GCApplication.getLocalUser()))){
						userName = avatarUserModel.getName();
						gocomId = avatarUserModel.getGocomId();
						userIdFromList = avatarUserModel.getUserId();
					}
				}
				// When the leaving user was full screen, the local user replaces them: with the
				// camera off, only their avatar and cover; with it on, their video is bound full
				// screen and their tile shows the avatar.
				if (mFullScreenViewWithUserId==userId) {

					fullScreenViewName.setText(userName);
					fullScreenView.setTag(Integer.parseInt(userIdFromList));
					mFullScreenViewWithUserId = Integer.parseInt(userIdFromList);
					curFullScreenViewUserId = userIdFromList;
					if (!mLocalCameraStatus) {
						avatarHttpPresenter.displayVideoImage(context, gocomId, userName, fullScreenViewAvatar, true);
						closeCameraBg.setVisibility(View.VISIBLE);
						fullScreenView.setVisibility(View.INVISIBLE); 
					}else {
						setupVideoForFullScreen(Integer.parseInt(mUserIdWantJoinUnique));

						for (View item : mMiniScreenViewsList) {

							if(!(userIdFromList.equals("")))
							{
								if (item.getId() ==Integer.parseInt(userIdFromList)) {
									RelativeLayout view =  (RelativeLayout)item.findViewById(R.id.remote_user_voice_container); //取出头像按钮 且让其显示
									ImageView iv = (ImageView)item.findViewById(R.id.remote_user_avatar);
									view.setVisibility(View.VISIBLE);
									avatarHttpPresenter.displayVideoImage(context, gocomId, userName, iv, true);
								}
							}
						}
					}
				}
				// The leaving user's tile and models are removed in every case.
				deleteVideoAvandarFromUserId(userId);
				break;

			case VIDEO_MUTEABLE_AVATAR:
				int userIdFromPre = msg.arg1;
				int closeOrOpen = msg.arg2;

				for (View i : mMiniScreenViewsList) {
					if (i.getId() ==userIdFromPre) {
						ImageView iv_setDrawable = (ImageView)i.findViewById(R.id.remote_user_avatar);
						// arg2 1 (offline) reruns the tile avatar through mutableDrawable with 1;
						// 0 (online) uses 0. A null result leaves the image as it was.
						if (closeOrOpen == 1) {
							Drawable drawabl= CommonUtils.mutableDrawable(iv_setDrawable.getDrawable(), 1);
							if (drawabl != null) {
								iv_setDrawable.setImageDrawable(drawabl);
							}
						}else {
							Drawable drawable = CommonUtils.mutableDrawable(iv_setDrawable.getDrawable(), 0);
							if (drawable != null) {
								iv_setDrawable.setImageDrawable(drawable);
							}
						}
					}
				}
				break;

			case CHANGE_VIDEO_LOADING_LATER:
				int userIdToFullView = (int) msg.obj;
				if (closeCameraBg == null || fullScreenView == null) {
					rootView = LayoutInflater.from(context).inflate(R.layout.activity_channel_video, null);
					closeCameraBg = (LinearLayout) rootView.findViewById(R.id.close_camera_bg);
					fullScreenView = (FrameLayout) rootView.findViewById(R.id.user_local_view);
				}
				//重新进行初始化
				fullScreenView.removeView(mFullScreenSurfaceView);
				mFullScreenSurfaceView = RtcEngine.CreateRendererView(context);

				fullScreenView.addView(mFullScreenSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				rtcEngine.enableVideo();
				if(isYourself(userIdToFullView)){

					int reselutUid = rtcEngine.setupLocalVideo(new VideoCanvas(mFullScreenSurfaceView));
					if(reselutUid<0){
						repeatSetupLocalVideo(closeCameraBg, fullScreenView);
					}else {
						// Only the first successful local bind waits 500 ms on the host handler
						// before revealing the surface; later binds show it at once.
						if (mFirstCameraDelayOperation) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									fullScreenView.setVisibility(View.VISIBLE);
									closeCameraBg.setVisibility(View.INVISIBLE);
								}
							}, 500);
							mFirstCameraDelayOperation =false;
						}else {
							fullScreenView.setVisibility(View.VISIBLE);
							closeCameraBg.setVisibility(View.INVISIBLE);
						}
					}
				}else {
					// Remote binds show the surface on success or go to repeatSetupVideo on a
					// negative result.
					int result = rtcEngine.setupRemoteVideo(new VideoCanvas(mFullScreenSurfaceView, 1,userIdToFullView));
					if(result<0){
						repeatSetupVideo(userIdToFullView,closeCameraBg, fullScreenView);
					}else {
						fullScreenView.setVisibility(View.VISIBLE);
						closeCameraBg.setVisibility(View.INVISIBLE);
					}
				}
				break;




			default:
				break;
			}
		}
	}
}
