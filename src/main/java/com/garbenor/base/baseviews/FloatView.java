/*
 * A draggable floating view, moved by writing its WindowManager layout params directly;
 * initFoatView must run first, since touch handling uses params and windowManager. A press that
 * moves more than 5 px drags the view. On release, a dragged view slides to the nearer screen edge
 * through a Handler loop posting one step every 16 ms, and an undragged release goes to the click
 * listener unless a slide is still running.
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

public class FloatView extends RelativeLayout {
	
	private float xRaw;
	private float yRaw;
	private float xStart;
	/**
	 * Touch point inside the view at ACTION_DOWN; raw minus this gives the view's left and top
	 * edges on screen.
	 */
	private float xView;
	private float yView;
	private float nowViewX;
	private float nowViewY;
	private float distance;
	private boolean canClick;
	private boolean isUp;
	private boolean moveStatus;
	/**
	 * A larger step means more animation frames, so a slower slide.
	 */
	private int step;
	private int count;//总移动次数
	private int moveIndex;//当前次数
	private int widthPixels;
	/**
	 * Assumed half-width of the view, 30 dp, used to turn screen positions into offsets from the
	 * screen centre.
	 */
	private int halfBall;
	private static final int FREQUENCY = 16;//移动速度：帧率
	private static final int MOVE_SLOWLY = 2;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private NoDuplicateClickListener noDuplicateClickListener;
	private final Context context;
	

	public FloatView(Context ctx, AttributeSet attributeSet) {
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		xRaw = event.getRawX();
		yRaw = event.getRawY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveStatus = false;
			xView = event.getX();
			yView = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - xView);
			float dy = Math.abs(event.getY() - yView);
			// The 5 px slop keeps small jitter during a tap from counting as a drag.
			if(dx > 5|| dy > 5){
				moveStatus = true;
				updateViewPlaces();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_UP:
			int screenW =context.getResources().getDisplayMetrics().widthPixels;
			if(moveStatus){
				if(xRaw <= screenW/2){
					moveToLeftEdge();
				}else{
					moveToRightEdge();
				}
			}else{
				if(noDuplicateClickListener != null && canClick){
					noDuplicateClickListener.onClick(this);
				}
			}
			xView= 0;
			yView= 0;
			break;

		default:
			break;
		}
		return true;
	}


	/**
	 * Example on a 1080 px screen with halfBall 90: a view whose left edge is at 260 px starts at
	 * offset -190 and ends at -450, the centred left edge, so distance is 260.
	 */
	private void moveToLeftEdge(){
		int screenW = context.getResources().getDisplayMetrics().widthPixels / 2 - halfBall;
		xStart = xRaw - xView -screenW;
		xRaw = -screenW;
		canClick = false;
		distance = xStart -xRaw;
		moveIndex = 0;
		int statusHeight = context.getResources().getDisplayMetrics().heightPixels / 2 - halfBall;
		// y is only written here; the first animation step's updateViewLayout applies it together
		// with x.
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
		// endX is centred like xStart. With a 1080 px screen and halfBall 90, endX is the
		// centred right edge of 450.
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
				// True on the message after the last step, which re-enables clicks and then posts
				// nothing more.
				if (moveIndex == count + 1) {
					canClick = true;
				}
				 // Frames scale with distance over screen width; for distance 260 on 1080 px this
				 // is 2*12*260/1080 = 5, so x moves -190, -242, -294, -346, -398, -450.
				 count = (int) (MOVE_SLOWLY*step*Math.abs(distance)/ widthPixels);
				if(count==0){
					count = 1;
				}
				if(moveIndex <= count){
					params.x = (int) (xStart-moveIndex*distance/count);
					windowManager.updateViewLayout(FloatView.this, params);
					moveIndex += 1;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(MOVE_SLOWLY);
						}
					}, FREQUENCY);
				}
			}
			return true;
		}
	});

	private void updateViewPlaces() {
		// Same centring as the edge slides: params.x is the view's left edge minus (half the
		// screen width minus 30 dp).
		int ballW = CommonUtils.dip2px(context, 30);
		int screenW =context.getResources().getDisplayMetrics().widthPixels / 2 - ballW;
		int statusHeight =context.getResources().getDisplayMetrics().heightPixels / 2  - ballW;
		nowViewX = xRaw -xView -screenW;
		nowViewY = yRaw-yView-statusHeight;
		params.x = (int) nowViewX;
		params.y = (int) nowViewY;
		windowManager.updateViewLayout(this, params);
	}

	/**
	 * Reads the system status bar height through a reflected internal dimension id; returns -1 if
	 * any step of that fails.
	 */
	public static int getStatusHeight(Context activity) {
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = activity.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}
}
