/*
 * Provides a bottom control bar for an Agora call screen. init inflates the bar and wires its
 * microphone, camera, speaker, hang-up, end and hide buttons to the RtcEngine, a caller-supplied
 * Handler and the shared AndroidEventManager. showView and hideView slide the bar in and out by
 * animating its height. Every click passes one throttle built on the static lastClickTime, so a
 * fast click on one button also blocks the next click on any other. The camera button only sends a
 * Handler message; the camera actually switches when a CHANGE_VIDEO_MODE event reaches
 * onEventRunEnd.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.agora_media.ChannelAgoraView;
import com.garbenor.gocom.improtocol.TalkState;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Calendar;

public class PlayControllerView extends FrameLayout implements EventManager.OnEventListener{

	private static final int INTERVAL_TIME_1 = 300;//毫秒
	private static final int INTERVAL_TIME_2 = 3000;//毫秒
	private Context context;
	private Handler mHandler;
	private View mPlayControllerLayoutView;
	private View rootView;
	private RtcEngine rtcEngine;
	/**
	 * Static, so the most recent init of any instance decides which views localCameraOpenStatus
	 * and switchLocalCamera repaint.
	 */
	private static ImageView cameraBtn;
	private static TextView cameraIsonTV;
	
	/**
	 * Time of the last accepted click; static, so it is shared by every button of every instance.
	 */
	public static long lastClickTime;
	/**
	 * True when the local microphone stream is muted; likewise speakerIsOn true means all remote
	 * audio is muted.
	 */
	private boolean mutesIsOn = false;
	private boolean speakerIsOn = false;
	
	/**
	 * Created by the first showView call; hideView does nothing while it is null.
	 */
	private PullUpViewWrapper wrapper = null;
	
	private AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	
	public PlayControllerView(Context context) {
		super(context);
		this.context = context;
		// The CHANGE_VIDEO_MODE registration lasts until removeListener is called.
		addListener();
	}

	
	
	public PlayControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addListener();
	}
	
	public void showEndBtn(){
		// Inflates on demand so the close button can be revealed before init or showView has run;
		// init inflates a fresh copy regardless.
		if(mPlayControllerLayoutView == null){
			mPlayControllerLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.play_controler, null);
		}
		mPlayControllerLayoutView.findViewById(R.id.video_close).setVisibility(View.VISIBLE);
	}
	
	public void addListener(){
		mEventManager.addEventListener(EventCode.CHANGE_VIDEO_MODE, this, false);
	}
	
	public void removeListener(){
		mEventManager.removeEventListener(EventCode.CHANGE_VIDEO_MODE, this);
	}
	
	public void init(final RtcEngine rtcEngine, int identity, View rootView, final Handler mHandler,boolean isServerLock) {
		this.rtcEngine = rtcEngine;
		this.rootView = rootView;
		this.mHandler = mHandler;
		mPlayControllerLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.play_controler, null);
		// ARGB value giving a semi-transparent black behind the buttons.
		ColorDrawable drawable = new ColorDrawable( 0xb0000000 );
		mPlayControllerLayoutView.setBackgroundDrawable(drawable);
		
		final ImageView muterBtn = (ImageView) mPlayControllerLayoutView.findViewById(R.id.muter_btn);
		LinearLayout muterBtnLayout = (LinearLayout) mPlayControllerLayoutView.findViewById(R.id.muter_btn_llayout);
		final TextView cameraMic = (TextView) mPlayControllerLayoutView.findViewById(R.id.camera_mic_tv);
		muterBtn.setImageResource(isServerLock ? R.drawable.icon_microphone_close_video : R.drawable.icon_microphone_open_video);
		cameraMic.setTextColor(getResources().getColor(isServerLock ? R.color.mid_gray : R.color.blue_font));
		if(isServerLock == true){
			// The flag starts false, so flipping it here makes it match the closed-microphone icon
			// set above; the first click then unmutes.
			mutesIsOn = !mutesIsOn;
		}
		muterBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long curTime = Calendar.getInstance().getTimeInMillis();
				// With lastClickTime at 1000, a click at 1250 is only 250 later, not over
				// INTERVAL_TIME_1, so a toast shows and lastClickTime stays 1000; a click at 1301
				// is accepted.
				if(curTime - lastClickTime > INTERVAL_TIME_1){
					lastClickTime = curTime;
				}else{
					showTips();
					return;
				}
				
				mutesIsOn = !mutesIsOn;
				rtcEngine.muteLocalAudioStream(mutesIsOn);
				muterBtn.setImageResource(mutesIsOn ? R.drawable.icon_microphone_close_video : R.drawable.icon_microphone_open_video);
				cameraMic.setTextColor(getResources().getColor(mutesIsOn ? R.color.mid_gray : R.color.blue_font));
			}
		});
		
		cameraBtn = (ImageView) mPlayControllerLayoutView.findViewById(R.id.camera_btn);
		LinearLayout cameraBtnLayout = (LinearLayout) mPlayControllerLayoutView.findViewById(R.id.camera_btn_llayout);
		cameraIsonTV = (TextView) mPlayControllerLayoutView.findViewById(R.id.camera_tv);
		// The initial icon follows the camera status kept in ChannelAgoraView, not a field of this
		// view.
		cameraBtn.setImageResource(ChannelAgoraView.mLocalCameraStatus ? R.drawable.icon_camera_open : R.drawable.icon_camera_close);
		cameraBtnLayout.setOnClickListener(new View.OnClickListener() {
			//点击间隔3秒
			@Override
			public void onClick(View v) {
				long curTime = Calendar.getInstance().getTimeInMillis();
				// Uses the longer INTERVAL_TIME_2 window, measured against the same lastClickTime
				// the other buttons update.
				if(curTime - lastClickTime > INTERVAL_TIME_2){
					lastClickTime = curTime;
				}else{
					showTips();
					return;
				}
				// Only notifies the Handler's owner; the icon and engine change later in
				// switchLocalCamera, driven from onEventRunEnd.
				mHandler.sendEmptyMessage(12);
			}
		});
		
		final ImageView speakerBtn = (ImageView) mPlayControllerLayoutView.findViewById(R.id.speaker_btn);
		LinearLayout speakerBtnLayout = (LinearLayout) mPlayControllerLayoutView.findViewById(R.id.speaker_btn_llayout);
		final TextView cameraSpeaker = (TextView) mPlayControllerLayoutView.findViewById(R.id.camera_speaker_tv);
		speakerBtn.setImageResource(speakerIsOn ? R.drawable.icon_silent_open_video : R.drawable.icon_silent_close_video);
		speakerBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long curTime = Calendar.getInstance().getTimeInMillis();
				if(curTime - lastClickTime > INTERVAL_TIME_1){
					lastClickTime = curTime;
				}else{
					showTips();
					return;
				}
				
				speakerIsOn = !speakerIsOn;
				// Passing true mutes every remote stream, so the on state shows the silent-open
				// icon and blue text.
				rtcEngine.muteAllRemoteAudioStreams(speakerIsOn);
				speakerBtn.setImageResource(speakerIsOn ? R.drawable.icon_silent_open_video : R.drawable.icon_silent_close_video);
				cameraSpeaker.setTextColor(getResources().getColor(speakerIsOn ? R.color.blue_font : R.color.mid_gray));
			}
		});
		
		// Applies the current flag to the engine so audio output agrees with the icon set above.
		rtcEngine.muteAllRemoteAudioStreams(speakerIsOn);
		//挂断
		View hungUpView = mPlayControllerLayoutView.findViewById(R.id.video_hung_up);
		hungUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long curTime = Calendar.getInstance().getTimeInMillis();
				if(curTime - lastClickTime > INTERVAL_TIME_1){
					lastClickTime = curTime;
				}else{
					showTips();
					return;
				}
				
				// This button and the two below only post events; listeners for these codes act on
				// them.
				mEventManager.pushEvent(EventCode.LOCAL_EXIT_TALKING);
			}
		});
		//结束
		View endView = mPlayControllerLayoutView.findViewById(R.id.video_close);
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long curTime = Calendar.getInstance().getTimeInMillis();
				if(curTime - lastClickTime > INTERVAL_TIME_1){
					lastClickTime = curTime;
				}else{
					showTips();
					return;
				}
				
				mEventManager.pushEvent(EventCode.LOCAL_CLOSE_TALKING);
			}
		});
		//隐藏按钮
		mPlayControllerLayoutView.findViewById(R.id.video_hide_btn_llayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long curTime = Calendar.getInstance().getTimeInMillis();
				if(curTime - lastClickTime > INTERVAL_TIME_1){
					lastClickTime = curTime;
				}else{
					showTips();
					return;
				}
				
				mEventManager.pushEvent(EventCode.HIDE_VIDEO);
			}
		});
	}
	
	public void showTips(){
		Toast.makeText(context, context.getResources().getString(R.string.clik_too_fast), Toast.LENGTH_SHORT).show();
	}
	
	public void localCameraOpenStatus(){
		// Repaints the static camera views only; neither the engine nor the shared status flag is
		// touched.
		cameraBtn.setImageResource(R.drawable.icon_camera_open);
		cameraIsonTV.setTextColor(getResources().getColor(R.color.blue_font));
	}
	
	public void switchLocalCamera(boolean b){
		if(b){
			cameraBtn.setImageResource(R.drawable.icon_camera_open);
			cameraIsonTV.setTextColor(getResources().getColor(R.color.blue_font));
			// The margin is removed before video starts and restored before video stops, so the
			// local view's layout follows the camera state.
			adaptMeiZuVideoHeightToBig();
			rtcEngine.enableVideo();
		}
		else{
			cameraBtn.setImageResource(R.drawable.icon_camera_close);
			cameraIsonTV.setTextColor(getResources().getColor(R.color.mid_gray));
			adaptMeiZuVideoHeightToSmall();
			rtcEngine.disableVideo();
		}
		// Example: b false gives disableVideo then muteLocalVideoStream(true), so no local frames
		// are sent while audio continues.
		rtcEngine.muteLocalVideoStream(!b);//不传送视频图像,传送音频图像
		mHandler.sendEmptyMessage(11);
	}
	
	//魅族手机上按虚拟按键高度留出本地视图底边距
	public void adaptMeiZuVideoHeightToSmall(){
		// Acts only when CommonUtils reports the code 1011, using the height from ChannelAgoraView
		// as the bottom margin; otherwise the layout is left unchanged.
		if(CommonUtils.cellphoneIdentityInit() == 1011){
			int height = ChannelAgoraView.getMeizuVrtualBtnHeightTry(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, height);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((FrameLayout)rootView.findViewById(R.id.user_local_view)).setLayoutParams(lp);
		}
	}
	//魅族手机上去掉本地视图底边距
	public void adaptMeiZuVideoHeightToBig(){
		// Same device check; resets the bottom margin to zero while keeping the view aligned to
		// the parent bottom.
		if(CommonUtils.cellphoneIdentityInit() == 1011){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((FrameLayout)rootView.findViewById(R.id.user_local_view)).setLayoutParams(lp);
		}
	}
	
	public void showView() {
		// The bar is added to this FrameLayout only once; later calls reuse the wrapper and just
		// animate it back in.
		if(wrapper == null){
			if(mPlayControllerLayoutView == null){
				mPlayControllerLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.play_controler, null);
			}
			addView(mPlayControllerLayoutView);
			wrapper = new PullUpViewWrapper(mPlayControllerLayoutView);
		}
		wrapper.show(true);
	}
	
	
	public void hideView(){
		// Before the first showView there is nothing to hide, so the call is ignored.
		if(wrapper != null)
			wrapper.hide(true);
	}

	/**
	 * Animates the wrapped view's layout height with a Scroller, one step per post on the outer
	 * view; it is its own Runnable so the same object can be posted and removed.
	 */
	protected class PullUpViewWrapper implements Runnable{
		
		public final View mView;
		public Scroller mScroller = new Scroller(getContext());
		public Runnable mRunnableDelayShow = new Runnable() {
			@Override
			public void run() {
				show(false);
			}
		}; 
		
		/**
		 * Full open height, measured once in the constructor and used as the show target.
		 */
		public int mHeight;
		public boolean mVisible;
		
		public PullUpViewWrapper(View view){
			mView = view;
			measureView(mView);
			mHeight = mView.getMeasuredHeight();
			// Starts as visible, so a hide call works even before any show animation has run.
			mVisible = true;
		}
		
		public void show(boolean anim){
			if(anim){
				// The animated path waits 200 ms, then show(false) starts the scroll; mVisible is
				// not checked here.
				postDelayed(mRunnableDelayShow, 200);
			}else{
				mVisible = true;
				// Scrolls from the current height to mHeight; e.g. current 0 and mHeight 180 gives
				// a delta of 180.
				mScroller.startScroll(0, mView.getHeight(), 0, mHeight - mView.getHeight());
				PlayControllerView.this.post(this);
			}
		}
		
		public void hide(boolean anim){
			if(mVisible){
				mVisible = false;
				if(anim){
					// Scrolls from the current height down to 0, e.g. from 180 with a delta of
					// -180.
					mScroller.startScroll(0, mView.getHeight(), 0, 0 - mView.getHeight());
					PlayControllerView.this.post(this);
				}else{
					// Cancels any pending animation step before snapping the height to 0.
					removeCallbacks(this);
					ViewGroup.LayoutParams lp = mView.getLayoutParams();
					lp.height = 0;
					mView.setLayoutParams(lp);
				}
			}
		}
		
		@Override
		public void run() {
			// Each pass applies the Scroller's current y as the layout height and reposts until
			// computeScrollOffset reports the scroll finished.
			if(mScroller.computeScrollOffset()){
				ViewGroup.LayoutParams lp = mView.getLayoutParams();
				lp.height = mScroller.getCurrY();
				mView.setLayoutParams(lp);
				
				PlayControllerView.this.post(this);
			}
		}
		
		private void measureView(View child) {
			ViewGroup.LayoutParams p = child.getLayoutParams();
			if (p == null) {
				p = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			// The width spec comes from the layout params against a parent spec of 0.
			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int lpHeight = p.height;
			int childHeightSpec;
			// A fixed positive height is measured exactly; otherwise the view is measured
			// unconstrained so it reports its natural content height.
			if (lpHeight > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
						MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec, childHeightSpec);
		}
	}




	@Override
	public void onEventRunEnd(Event event) {
		int what = event.getEventCode(); 
		if(what == EventCode.CHANGE_VIDEO_MODE){
			// Handles each event once; the flag set at the end makes later deliveries of the same
			// event skip.
			if(!event.isHaveBeenRun()){
				ArrayList<TalkState> talkStatuses = (ArrayList<TalkState>) event.getReturnParamAtIndex(0);
				if (talkStatuses != null && talkStatuses.size() > 0) {
					// Only the first TalkState is examined; a result of ok flips the shared camera
					// status and applies it.
					if("ok".equals(talkStatuses.get(0).getResult()))
					{
						ChannelAgoraView.mLocalCameraStatus = !ChannelAgoraView.mLocalCameraStatus;
						switchLocalCamera(ChannelAgoraView.mLocalCameraStatus);	
					}
					else
					{
						String reason = talkStatuses.get(0).getFaildReason();
						String type = talkStatuses.get(0).getType();
						// "video had opened" is handled like success, "reach upper limit" shows a
						// fixed message, and any other failure shows type and reason joined by a
						// colon.
						if("reach upper limit".equals(reason))
						{
							Toast.makeText(context, R.string.exception_show_upperlimit, Toast.LENGTH_SHORT).show();
						}
						else if("video had opened".equals(reason))
						{
							ChannelAgoraView.mLocalCameraStatus = !ChannelAgoraView.mLocalCameraStatus;
							switchLocalCamera(ChannelAgoraView.mLocalCameraStatus);	
						}
						else
						{
							Toast.makeText(context, type + ":" + reason, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				
				// Also set when the list is null or empty, so such an event is still marked
				// handled.
				event.setHaveBeenRun(true);
			}
		}
	}
}
