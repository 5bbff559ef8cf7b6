/*
 * A draggable floating view like FloatView, with a quick-tap mode. While the static layoutChanged
 * flag is false, it intercepts every touch and drags after 50 px of movement. On release it either
 * reports a press shorter than 100 ms to OnClickAction with the side it was on, or slides to the
 * nearer edge with the same 16 ms Handler loop. A reported tap sets layoutChanged, after which the
 * view passes touches on and handles none of its own; nothing in this class clears it.
 */
package com.garbenor.base.baseviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garbenor.base.utils.CommonUtils;
import com.garbenor.base.utils.NoDuplicateClickListener;

public class FloatViewWeb extends RelativeLayout {
	private float xRaw;
	private float yRaw;
	private float xStart;
	private float xView;
	private float yView;
	private float nowViewX;
	private float nowViewY;
	private float distance;
	private boolean canClick;
	private boolean isUp;
	private boolean moveStatus;
	private int step;
	private int count;//总移动次数
	private int moveIndex;//当前次数
	private int widthPixels;
	private int halfBall;
	private OnClickAction mOnClickAction;
	private static final int FREQUENCY = 16;//移动速度：帧率
	private static final int MOVE_SLOWLY = 2;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private NoDuplicateClickListener noDuplicateClickListener;
	private final Context context;
	/**
	 * Static, so one tap switches off dragging and interception for every FloatViewWeb instance at
	 * once.
	 */
	public static boolean layoutChanged = false;
	/**
	 * True when the last tap was on the left half of the screen, measured against widthPixels from
	 * initFoatView.
	 */
	public static boolean leftTag;
	private long mDownTime;
	private long mUpTime;

	public FloatViewWeb(Context ctx, AttributeSet attributeSet) {
		super(ctx, attributeSet);
		canClick =true;
		step = 12;//这个值决定了速度
		context = ctx;
	}

	public void initFoatView(WindowManager.LayoutParams params, WindowManager windowManager){
		this.params = params;
		this.windowManager = windowManager;
		widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		halfBall = CommonUtils.dip2px(context, 30);
	}
	
	public void setNoDuplicateClickListener(NoDuplicateClickListener listener){
		noDuplicateClickListener = listener;
	}
	public void setmOnClickAction(OnClickAction mOnClickAction){
		this.mOnClickAction = mOnClickAction;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With layoutChanged set, child views get their touches through the default dispatch.
		if(layoutChanged){
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
		}
		// Otherwise every event is intercepted, so child views never see touches and this view's
		// onTouchEvent handles the whole gesture.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(layoutChanged){
			return false;
		}
		xRaw = event.getRawX();
		yRaw = event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownTime = System.currentTimeMillis();
				moveStatus = false;
				xView = event.getX();
				yView = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - xView);
				float dy = Math.abs(event.getY() - yView);
				if(dx > 50|| dy > 50){
					moveStatus = true;
					updateViewPlaces();
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_UP:
				mUpTime = System.currentTimeMillis();
				// Only press duration decides here: a 90 ms press that moved still counts as a
				// tap, and a 300 ms press that never moved still slides to an edge. With no
				// OnClickAction set, a short press does nothing.
				if(mUpTime - mDownTime <100l ){
					if(mOnClickAction != null){
						if (xRaw <= widthPixels/2){
							leftTag = true;
						}else {
							leftTag = false;
						}
						mOnClickAction.onClick(leftTag);
						// Set only when a listener received the tap; from then on onTouchEvent
						// returns false.
						layoutChanged = true;
					}
				}else{
					int screenW =context.getResources().getDisplayMetrics().widthPixels;
					if(xRaw <= screenW/2){
						moveToLeftEdge();
					}else{
						moveToRightEdge();
					}
					xView= 0;
					yView= 0;
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void moveToLeftEdgeZero(){
		int screenW = context.getResources().getDisplayMetrics().widthPixels / 2 - halfBall;
		xStart = 0;
		xRaw = -screenW;
		canClick = false;
		distance = xStart -xRaw;
		moveIndex = 0;
		int statusHeight = context.getResources().getDisplayMetrics().heightPixels / 2 - halfBall;
		params.y = (int) (yRaw-yView-statusHeight);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开始移动
				mHandler.sendEmptyMessage(MOVE_SLOWLY);
			}
		}, FREQUENCY);
	}
	/**
	 * Public, so other code can trigger the left-edge slide; the start position comes from the
	 * last recorded xRaw and xView.
	 */
	public void moveToLeftEdge(){
		int screenW = context.getResources().getDisplayMetrics().widthPixels / 2 - halfBall;
		xStart = xRaw - xView -screenW;
		xRaw = -screenW;
		canClick = false;
		distance = xStart -xRaw;
		moveIndex = 0;
		int statusHeight = context.getResources().getDisplayMetrics().heightPixels / 2 - halfBall;
		params.y = (int) (yRaw-yView-statusHeight);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开始移动
				mHandler.sendEmptyMessage(MOVE_SLOWLY);
			}
		}, FREQUENCY);
	}
	private void moveToRightEdge(){
		int screenW =context.getResources().getDisplayMetrics().widthPixels ;
		int ballW = context.getResources().getDisplayMetrics().widthPixels / 2 - halfBall;;
		xStart = xRaw - xView -ballW;
		float endX = ballW;
		canClick = false;
		distance = xStart - endX;
		moveIndex = 0;
		int statusHeight = context.getResources().getDisplayMetrics().heightPixels / 2 - halfBall;;
		params.y = (int) (yRaw-yView-statusHeight);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开始移动
				mHandler.sendEmptyMessage(MOVE_SLOWLY);
			}
		}, FREQUENCY);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MOVE_SLOWLY) {
				if (moveIndex == count + 1) {
					canClick = true;
				}
				 count = (int) (MOVE_SLOWLY*step*Math.abs(distance)/ widthPixels);
				if(count==0){
					count = 1;
				}
				if(moveIndex <= count){
					params.x = (int) (xStart-moveIndex*distance/count);
					// If the layout update throws, for example when the view is no longer
					// attached, the error is printed and no further step is posted, so the slide
					// stops there.
					try {
						windowManager.updateViewLayout(FloatViewWeb.this, params);
						moveIndex += 1;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(MOVE_SLOWLY);
							}
						}, FREQUENCY);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			return true;
		}
	});

	private void updateViewPlaces() {
		// Unlike FloatView, centring uses the measured half size on both axes, so the drag offset
		// matches the view's actual size.
		int ballW = getMeasuredWidth()/2;
		int ballH = getMeasuredHeight()/2;
		int screenW =context.getResources().getDisplayMetrics().widthPixels / 2 - ballW;
		int statusHeight =context.getResources().getDisplayMetrics().heightPixels / 2  - ballH;
		nowViewX = xRaw -xView -screenW;
		nowViewY = yRaw-yView-statusHeight;
		params.x = (int) nowViewX;
		params.y = (int) nowViewY;
		windowManager.updateViewLayout(this, params);
	}

	/**
	 * Returns -1 when the reflected lookup of the internal status bar dimension fails.
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString()); //得到id
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  statusHeight;
	}

	public interface OnClickAction{
		public void onClick(boolean leftTag);
	}
}
