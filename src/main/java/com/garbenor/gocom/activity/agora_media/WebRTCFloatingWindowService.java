/*
 * Runs an in-call window as a started foreground service. It adds a full-screen call view over a
 * black backdrop to the system window layer, can shrink it to a small draggable ball that shows
 * the elapsed call time, and restores it when the ball is tapped. mHandler is the hub: the
 * home-key receiver, the one-second timer, closeFloatViewDisconnectting and the WebRTCView, which
 * is handed the handler, all post message codes to it. Those codes switch views, update the timer
 * text, start or stop the ringtone and vibration, or tear everything down and stop the service.
 * The static window manager and mWindowParams are created in onStart before any view is added. The
 * full views and the ball both read and mutate mWindowParams. onDestroy unregisters the receivers
 * and clears call state held in other classes.
 */
package com.garbenor.gocom.activity.agora_media;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.garbenor.gocom.presenter.interfaces.CloseFloatViewAction;
import com.garbenor.gocom.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CloseFloatViewAction so GCIMSystem can ask it to end the call window, and
 * OnEventListener so it can react to SHOW_AGORA_SERVICE events.
 */
public class WebRTCFloatingWindowService extends Service implements EventManager.OnEventListener, CloseFloatViewAction{
	/**
	 * All message codes below share one switch in mHandler, so each value must stay distinct.
	 */
	public static final int SHOW_FLOATVIEW_WEBRTC = 1;
	public static final int CLOSE_WINDOWSERVICE_WEBRTC = 2;
	public static final int SHOW_CHANNELAGORAVIEW_WEBRTC = 5;
	public static final int COUNT_AGORAVIEWTIMER_WEBRTC = 6;
	
	public static final int JUST_OVER_SOUNDANDVIBRATE = 7; // 仅仅停止声音震动
	public static final int JUST_START_SOUNDANDVIBRATE = 8; // 仅仅开启声音震动
	
	
	private AndroidEventManager mEventManager=AndroidEventManager.getInstance();
	
	/**
	 * Elapsed call seconds. The timer thread increments it and the handler formats it on the main
	 * thread. stopCountFloatViewTimer resets it to 0.
	 */
	private int time = 0;
	
	/**
	 * Call parameters copied from the starting intent's extras; tag comes from the "uuid" extra.
	 */
	public String localUserId,localUserName,otheruserid,otheruserName,vatype,type,sdp,sdptype,tag;
	
	private int windowWidth,windowHeight;
	
	/**
	 * While true, the next shrink computes the ball's starting x/y. Later shrinks keep whatever
	 * x/y mWindowParams already holds. Teardown sets it back to true.
	 */
	private boolean firstOpenWindow = true;
	private boolean onceCheckFlag;
	private WebRTCView webrtcView;
	private ImageView imageViewBlack;
	
	/**
	 * Shared by the full views and the ball; each mode switch overwrites size, flags, format and
	 * gravity on this one object.
	 */
	private static WindowManager.LayoutParams mWindowParams;
	public static WindowManager mWindowMangerWebRTC;
	/**
	 * closeServiceTag is set when the IM layer closes the call. earphoneStatus is true after a
	 * wired headset is plugged in, but only while an RTC engine exists.
	 */
	public static boolean closeServiceTag, earphoneStatus;
	/**
	 * Static, so the 1000 ms click debounce carries across service instances.
	 */
	private static long lastClickTime;
	private FloatView mFloatView;
	
	private static boolean uniqueAccessFlag = true;
	
	private TextView mTimerFloatView;
	
	private boolean cameraIsOn = false;
	
	/** 通话类型：AUDIO or VIDEO*/
	public int callingType;
	
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_ID = "id";
	public static final int CALLING_TYPE_VIDEO = 256;
	public static final int CALLING_TYPE_AUDIO = 257;
	
	/** 第一是播放提示音的 */
    private MediaPlayer mMediaPlayer;
    /** 为了响铃并震动的 */
    private Vibrator vibrator;
    
    public Timer timer;
    public TimerTask timeTask;
    
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only used through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Promoted to foreground with id 2 only when a notification could be built. Otherwise it
		// runs as a plain started service.
		Notification notification = AppUtils.createNotificationChannel(this);
		if(notification != null){
			startForeground(2, notification);
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Window manager and fresh params are set up before addViewIntoWindow, which depends on
		// both.
		WebRTCFloatingWindowService.mWindowMangerWebRTC = (WindowManager)getApplicationContext ().getSystemService (Context.WINDOW_SERVICE);
		mWindowParams = new WindowManager.LayoutParams ();
		
		addViewIntoWindow(intent);
		
		//开启悬浮按钮的计时器
		startCountFloatViewTime();
		
		// Registers with GCIMSystem, which may later call closeFloatViewDisconnectting on this
		// instance.
		GCIMSystem.setFloatViewAction(this);
		
		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra, which the receiver
		// uses to detect the home and recents keys.
		this.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); 
		
		this.registerHeadsetPlugReceiver();
		
	}
	
	//创建一个Handler对象
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case COUNT_AGORAVIEWTIMER_WEBRTC:
				
				if(mTimerFloatView != null){
					// Minutes and seconds, zero-padded; for example, time 125 shows "02:05".
					mTimerFloatView.setText(String.format("%02d:%02d", time / 60, time % 60));
				}
				
				break;
			case SHOW_FLOATVIEW_WEBRTC:
				transformToSmallViewSingle();
				break;
			// Teardown order matters: stop the timer, remove the full views, then the ball, clear
			// the talking flag, and finally stopSelf, which leads to onDestroy.
			case CLOSE_WINDOWSERVICE_WEBRTC:
				
				ChannelAgoraView.mLocalCameraStatus = false;
				
				GCApplication.setTalkingGroupId(null);
				
				firstOpenWindow = true;
				
				stopCountFloatViewTimer();
				
				IBinder binder = null;
				if (webrtcView != null) {
					binder = webrtcView.getWindowToken();
				}
				
				// A null window token means the views are not attached, for example after
				// shrinking to the ball. In that case removal is skipped and the references are
				// kept. A removal failure is rethrown as IllegalArgumentException.
				if (null != webrtcView && null != imageViewBlack
						&& null !=binder) {
					try {
						mWindowMangerWebRTC.removeViewImmediate(webrtcView);
						mWindowMangerWebRTC.removeViewImmediate(imageViewBlack);
						webrtcView = null;
						imageViewBlack = null;
					} catch (Exception e1) {
						throw new IllegalArgumentException("mChannelAgoraView can not be removed!");
					}
				}
				
				// The ball is removed only while attached; removal errors are rethrown.
				if (mFloatView != null && mFloatView.getWindowToken() != null) {
					try {
		            	mWindowMangerWebRTC.removeViewImmediate(mFloatView);   
		            	mFloatView = null;
					}catch(IllegalArgumentException e){
						throw new IllegalArgumentException("mFloatView can not be removed!");
					}  
		        }
				
				// 清空直播或者音视频状态标志位
				GCApplication.setLocalerTalkingPeriod(false);
				
				//关闭service相关
				WebRTCFloatingWindowService.this.stopSelf();
				
				break;
			case SHOW_CHANNELAGORAVIEW_WEBRTC:
				
				break;
				
			case JUST_OVER_SOUNDANDVIBRATE: // 仅仅停止声音
				
				overSoundAndVibrate();
				
				break;
				
			case JUST_START_SOUNDANDVIBRATE:
				// arg1 == 1 plays the ringtone only; any other arg1 also starts vibration.
				if(msg.arg1 == 1){
					// 仅仅只是开启扬声器播放 
					startSoundAndVibrate(false);
				}else {
					// 开启扬声器震动双播
					startSoundAndVibrate(true);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/** 广播注册获取到按home键的监听广播 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_RECENTAPPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// TextUtils.equals tolerates a null reason, so broadcasts without the extra are
				// ignored.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序直接进入到后台
					if(GCApplication.isLocalerTalkingPeriod()){
						mHandler.sendEmptyMessage(SHOW_FLOATVIEW_WEBRTC);
					}
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_RECENTAPPS)) {
					// 表示长按home键,显示最近使用的程序列表
					if(GCApplication.isLocalerTalkingPeriod()){
						mHandler.sendEmptyMessage(SHOW_FLOATVIEW_WEBRTC);
					}
				}
			}
		}
	};
	
	/**
	 * Handles headset plug, Bluetooth headset and screen on/off broadcasts; registered in
	 * registerHeadsetPlugReceiver.
	 */
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET);
			}else if(Intent.ACTION_HEADSET_PLUG.equals(action)){
				// 有线耳机状态的监听
				 if (intent.hasExtra("state")){
		                // State 0 means unplugged, so audio goes to the speakerphone; state 1
		                // means plugged, so the speakerphone is turned off. Other values, or a
		                // missing extra, change nothing.
		                if (intent.getIntExtra("state", 0) == 0){
		                	if(((GCApplication) getApplication()).getRtcEngine() != null){
		                		((GCApplication) getApplication()).getRtcEngine().setEnableSpeakerphone(true);
		                		earphoneStatus = false;
		                	}
		                }else if (intent.getIntExtra("state", 0) == 1){ 
		                	if(((GCApplication) getApplication()).getRtcEngine() != null){
		                		((GCApplication) getApplication()).getRtcEngine().setEnableSpeakerphone(false);
		                		earphoneStatus = true; // 插入耳机
		                	}
		                }
		            }
			}else if(Intent.ACTION_SCREEN_ON.equals(action)){
				// 打开屏幕时清除摄像头标志
				if(callingType == CALLING_TYPE_VIDEO){
					if(cameraIsOn){
						cameraIsOn = false;
					}
				}
			}else if(Intent.ACTION_SCREEN_OFF.equals(action)){
				// 屏幕变黑时记录摄像头标志
				if(callingType == CALLING_TYPE_VIDEO){
					if(!cameraIsOn){
						cameraIsOn = true;
					}
				}
			}
		}
	};

	/**
	 * Copies the call extras, sets the window type and full-screen params, then builds WebRTCView
	 * with mHandler. If localUserId, localUserName, otheruserid or vatype is null, it returns
	 * before the view is initialized, so no window is shown and no ball is built.
	 */
	private void addViewIntoWindow(Intent intent) {
		// 直接获取赋值进来
		
		try{
			localUserId = intent.getStringExtra("localUserId");
			localUserName = intent.getStringExtra("localUserName");
			otheruserid = intent.getStringExtra("otheruserid");
			otheruserName = intent.getStringExtra("otheruserName");
			
			vatype = intent.getStringExtra("vatype");
			type  = intent.getStringExtra("type");
			sdp = intent.getStringExtra("sdp");
			sdptype  = intent.getStringExtra("sdptype");
			tag  = intent.getStringExtra("uuid");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The window type must be on mWindowParams before any addView call.
		chooseVersionToBuildWindowType();

		arrangeWindowParam();
		
		webrtcView = new WebRTCView(this.getApplication(), this.mHandler);
		
		if(localUserId != null && localUserName != null
				&& otheruserid != null
				&& vatype != null){
			webrtcView.receiveParams(localUserId, localUserName, 
					otheruserid,vatype, type, sdp, sdptype, tag,otheruserName);	
		}else{
			return;
		}
		
		webrtcView.initializeView();
		
		// 小窗口直接添加进去
		composeFloatView();
		
		// Opaque black backdrop placed under the call view.
		imageViewBlack = new ImageView(this);
		imageViewBlack.setBackgroundColor(0xff000000);
		
		try{
				// Added first so the black view lies beneath webrtcView; both use the same params
				// object. Add failures are only printed.
				mWindowMangerWebRTC.addView(imageViewBlack, mWindowParams);
				mWindowMangerWebRTC.addView(webrtcView, mWindowParams);
		}catch(Exception e){
		   e.printStackTrace();  	
		}
	}

	/**
	 * Full-screen, screen-on params. FLAG_NOT_TOUCH_MODAL lets touches outside the window reach
	 * windows behind it.
	 */
	private void arrangeWindowParam() {
		mWindowParams.alpha = 1;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		// When cellphoneIdentityInit returns 1011, the display height in pixels is used instead of
		// MATCH_PARENT.
		if(CommonUtils.cellphoneIdentityInit() == 1011){
			mWindowParams.height = mWindowMangerWebRTC.getDefaultDisplay().getHeight();
		}else{
			mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
	}

	@SuppressLint("InflateParams")
	private void composeFloatView() {
		// The ball is inflated and wired to the shared params and window manager, but only added
		// to the window when shrinking.
		mFloatView = (FloatView) View.inflate(this, R.layout.activity_channel_video_small, null);
		mFloatView.initFoatView(mWindowParams, mWindowMangerWebRTC);
		// 设置点击事件
		mFloatView.setNoDuplicateClickListener(new NoDuplicateClickListener() {
			
			@Override
			public void onNoDulicateClick(View v) {
				// A click counts only if more than 1000 ms have passed since the last accepted
				// one. For example, with lastClickTime 5000, a click at 5800 is ignored and one at
				// 6001 is accepted.
				long currentTime = Calendar.getInstance().getTimeInMillis();
				if(currentTime - lastClickTime > 1000){
					lastClickTime = currentTime;
					onClickSmallBall();
				}else
					return;
				
			}
		});
		
		// 设置悬浮小窗的图标和计时器
		ImageView iconType = (ImageView)mFloatView.findViewById(R.id.icon_type);
		// Only CALLING_TYPE_AUDIO selects the voice icon; any other callingType value gets the
		// video icon.
		if(callingType == CALLING_TYPE_AUDIO){
			iconType.setImageResource(R.drawable.icon_yuyin);
		}else{
			iconType.setImageResource(R.drawable.icon_shipin);
		}
		
		mTimerFloatView = (TextView) mFloatView.findViewById(R.id.timer_float_ball);
	}

	/**
	 * Uses TYPE_APPLICATION_OVERLAY on API 26 and above, unless cellphoneIdentityInit returns
	 * 1013. Every other case gets TYPE_SYSTEM_ALERT.
	 */
	private void chooseVersionToBuildWindowType() {
		int sdkVersion = Build.VERSION.SDK_INT;
		if(sdkVersion >= Build.VERSION_CODES.O && CommonUtils.cellphoneIdentityInit() != 1013){
			if (sdkVersion < Build.VERSION_CODES.O) {
				mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			} else {
				mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
		}else{
			mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
	}
	
	/**
	 * Restores full-screen size and flags on the shared params, removes the ball (ignoring the
	 * error if it was not attached), then re-adds the backdrop and call view.
	 */
	private void onClickSmallBall() {
		mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		if(CommonUtils.cellphoneIdentityInit() == 1011){
			mWindowParams.height = mWindowMangerWebRTC.getDefaultDisplay().getHeight();
		}else{
			mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		// FLAG_FULLSCREEN replaces the FLAG_LAYOUT_IN_SCREEN used when the views were first added.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		// 显示悬浮窗
		try {
			mWindowMangerWebRTC.removeView(mFloatView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		// The full views get their own copy so the ball's position stays in mWindowParams.
		WindowManager.LayoutParams fullParams = new WindowManager.LayoutParams();
		fullParams.copyFrom(mWindowParams);
		// Zeroing x/y and clearing gravity undoes the CENTER gravity and offsets set for the ball.
		// OPAQUE overrides the TRANSPARENT format the ball uses.
		fullParams.x = 0;
		fullParams.y = 0;
		fullParams.gravity = Gravity.NO_GRAVITY;
		fullParams.format = PixelFormat.OPAQUE;
		
		// These references are null after teardown, so the adds are skipped then.
		if(imageViewBlack != null ){
			mWindowMangerWebRTC.addView(imageViewBlack, fullParams);
		}
		
		if(webrtcView != null){
			mWindowMangerWebRTC.addView(webrtcView, fullParams);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
 		
		// Stops the ringtone and vibration before any views are removed.
		mEventManager.removeEventListener(EventCode.SHOW_AGORA_SERVICE, this);
		
		// 停止震动
		overSoundAndVibrate();
		
		//销毁自身的时候，需要移除所有的悬浮视图
		if (null != webrtcView && null != imageViewBlack) {
			// isShown is true only for an attached, visible view. Views that are detached but
			// still referenced are not removed here and are simply dropped.
			if(webrtcView.isShown()){
				webrtcView.setVisibility(View.GONE);
				imageViewBlack.setVisibility(View.GONE);
				
				mWindowMangerWebRTC.removeViewImmediate(webrtcView);
				mWindowMangerWebRTC.removeViewImmediate(imageViewBlack);
			}
		}
		
		if (mFloatView != null && mFloatView.isShown()) {
			mFloatView.setVisibility(View.GONE);
			mWindowMangerWebRTC.removeViewImmediate(mFloatView);
         }
		
		webrtcView = null;
		imageViewBlack = null;
		mFloatView = null;
		
		// 清空直播或者音视频状态标志位
		GCApplication.setLocalerTalkingPeriod(false);
		
		// Both receivers were registered in onStart and are released here.
		this.unregisterReceiver(mHomeKeyEventReceiver);
		
		this.unregisterReceiver(headsetPlugReceiver);
		
		// Detaches from GCIMSystem so it no longer calls into this destroyed instance.
		GCIMSystem.setFloatViewAction(null);
		
		//清空是全屏展示的用户的标志好
		ChannelAgoraView.curFullScreenViewUserId = null;
		ChannelAgoraView.mUserIdWantJoinUnique = null;
		ChannelAgoraView.mRoomIdUnique = null;
		ChannelAgoraView.mGroupIdUnique = "";
		GroupChatActivity.userIdFromWantJoin = null;
		ChannelAgoraView.mFullScreenViewWithUserId = 0;
		
		// 清空语音视频记录点t
		WebRTCView.tagVA = null;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.SHOW_AGORA_SERVICE){
			// Posts SHOW_CHANNELAGORAVIEW_WEBRTC, which the handler accepts without doing any
			// work.
			mHandler.sendEmptyMessage(SHOW_CHANNELAGORAVIEW_WEBRTC);
		}
	}
	
	/**
	 * 计算屏幕的长宽
	 */

	public void seizeWindowMatrics() {
		// 获取长和宽，添加到成员变量中
		DisplayMetrics dm = new DisplayMetrics();
		// Stores the default display's pixel size for transformToSmallViewSingle's position math.
		mWindowMangerWebRTC.getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
	}
	
	/**
	 * Turns the shared params into a 60 dp transparent, non-focusable square. With CENTER gravity,
	 * x/y are offsets from the screen centre. It then removes the full views and attaches the
	 * ball.
	 */
	private void transformToSmallViewSingle() {
		int RECT_BLOCK_WINDOW_WIDTH_WEBRTC = CommonUtils.dip2px(this, 60);
		int distanceToRight = CommonUtils.dip2px(this, 8);
		
		seizeWindowMatrics();
		
		mWindowParams.width = RECT_BLOCK_WINDOW_WIDTH_WEBRTC;
		mWindowParams.height = RECT_BLOCK_WINDOW_WIDTH_WEBRTC;
		mWindowParams.format = PixelFormat.TRANSPARENT;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL 
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		mWindowParams.gravity = Gravity.CENTER;
		
		if (firstOpenWindow) {
			// 这样重叠在上面
			mWindowParams.y = - (windowHeight / 2 * 2 /3);
			mWindowParams.x = windowWidth / 2 - RECT_BLOCK_WINDOW_WIDTH_WEBRTC / 2 - distanceToRight;
			firstOpenWindow = false;
		}
		
		try {
			// Removing views that are not attached throws IllegalArgumentException, which is
			// caught and printed.
			mWindowMangerWebRTC.removeView(webrtcView);
			mWindowMangerWebRTC.removeView(imageViewBlack);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		try{
			// An attached ball is removed and re-added so it takes the new params.
			if(mFloatView.getWindowToken() != null){
				mWindowMangerWebRTC.removeViewImmediate(mFloatView);  
				mWindowMangerWebRTC.addView(mFloatView, mWindowParams);
			}else{
				mWindowMangerWebRTC.addView(mFloatView, mWindowParams);
			}
		}catch(Exception e){
			e.printStackTrace();  
		}
	}

	private void startCountFloatViewTime() {
		// The TimerTask runs on the Timer's own thread every 1000 ms, starting after 1000 ms. The
		// inner Runnable is invoked directly, so time++ also happens on that thread; only the text
		// update goes through mHandler.
		timeTask = new TimerTask() {
			
			@Override
			public void run() {
				new Runnable() {
					
					@Override
					public void run() {
						time++;
						mHandler.sendEmptyMessage(COUNT_AGORAVIEWTIMER_WEBRTC);
					}
				}.run();
			}
		};
		timer = new Timer();
		timer.schedule(timeTask, 1000, 1000);
	}
	
	public void stopCountFloatViewTimer(){
		// Null checks make a second call only reset time again.
		time = 0;
		if (timer!=null){
			timer.cancel();
			timer=null;
		}
		if (timeTask!=null){
			timeTask.cancel();
			timeTask=null;
		}
		timer=null;
		timeTask=null;
	}
	
	private void registerHeadsetPlugReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(headsetPlugReceiver, filter);
	}
	
	@Override
	public void closeFloatViewDisconnectting() {
		// 释放资源
		closeServiceTag = true;
		
		WebRTCView.mUniqueTalking = false;
		
		Message message = new Message();
		message.what = CLOSE_WINDOWSERVICE_WEBRTC;
		mHandler.sendMessage(message);
	}
	
	/*
	 * 检查是否开启了悬浮窗权限
	 */
	public static int checkAlertWindowsPermission(Context context) {
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return 0;
            }
            Class appOpsClass = object.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return 0;
            }
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24);
            args[1] = Integer.valueOf(Binder.getCallingUid());
            args[2] = context.getPackageName();
            int mode = ((Integer) method.invoke(object, args)).intValue();
            return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT ? 1 : 0;
        } catch (Exception ex) {

        }
        return 2;
    }
	
	/**
	 * Stops and releases the player. If that throws IllegalStateException, the reference is still
	 * dropped, so PlaySound creates a new player next time. The vibrator is cancelled but its
	 * reference is kept.
	 */
	public void overSoundAndVibrate(){
		if (null != mMediaPlayer) {
			try{
	            if (mMediaPlayer.isPlaying())
	            	mMediaPlayer.stop();
	            mMediaPlayer.release();
	            mMediaPlayer = null;
			}catch(IllegalStateException e){
				mMediaPlayer = null; // 让它崩了再次进行重新赋值
			}
        }

        if (null != vibrator) {
            vibrator.cancel();
        }
	}
	
	/***
	 * 播放铃声，并可选择同时震动
	 */
	public void startSoundAndVibrate(boolean vibra){
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Forces the device ringer mode to normal before playing the ringtone.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

    		PlaySound(WebRTCFloatingWindowService.this);
			
			
			if(vibra){
				// 震动
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// With repeat index 0, the pattern loops: wait 3 s, vibrate 3 s, until cancel is
				// called.
				long[] pattern = { 3000, 3000 };
				vibrator.vibrate(pattern, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void PlaySound(Context context) {
		// A new player is created only when none is held. It loads the default ringtone, loops it
		// and prepares synchronously. Every listed error is only printed, leaving the call silent.
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (null == mMediaPlayer) {
            mMediaPlayer = new MediaPlayer();
        }

        try {
        	mMediaPlayer.setDataSource(context, uri);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	private void closeRtcServiceSupport() {
	}
}
