/*
 * Draws the pull-to-refresh header of a list and animates its height. Callers feed pulled heights
 * into setHeaderHeight, which resizes this view and compares the height with the child's measured
 * height to flip the arrow or show the progress state. startUpdate and close run a CloseTimer that
 * calls setHeaderHeight on each tick. When that timer ends, close passes a follow-up state to the
 * list. The single child must be added through addView before heights change, because the widgets
 * it caches are used on every state change.
 */
package com.garbenor.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gocom.zhixuntong.R;

import java.util.Date;

public class ListHeaderView extends ViewGroup {
	
	private static final int UPDATE_FINISH = 3;
	private static final int UPDATE_ING = 2;
	private static final int UPDATE_READY = 1;
	private static final int UPDATE_IDLE = 0;
	private static final int MIN_UPDATE_TIME = 1000;
	/**
	 * Caps the animation length in milliseconds. Durations equal the pixel distance, so the
	 * animation takes 1 ms per pixel up to 350.
	 */
	private static final int MAX_DURATION = 350;
	/**
	 * 默认的最大下拉高度（dp），按屏幕密度换算成像素
	 */
	private static final int MAX_PULL_HEIGHT_DP = 200;
	
	private int mMaxPullHeight;
	
    private static final String UPDATE_TIME_SP_NAME = "pull2refresh_update_time";
    
	private ImageView mArrowIV;
	private TextView mTipsTV;
	private ProgressBar mPB;
	private TextView mTimeTV;
	
	private RotateAnimation mAnimationDown;
	private RotateAnimation mAnimationUP;
	/**
	 * Current header height in pixels, set by setHeaderHeight and used as this view's measured
	 * height.
	 */
	private int mHeight;
	/**
	 * The refresh threshold, which is the child's measured height and is refreshed on each
	 * measure.
	 */
	private int mUpdateHeight;
	private int mState = UPDATE_IDLE;
	/**
	 * True while idle once the pull has passed the threshold. It decides which way the arrow
	 * points.
	 */
	private boolean mCanUpdate;
	/**
	 * Start height and span of the running timer animation. Each tick sets the height to
	 * mInitHeight - mDistance * t.
	 */
	private int mInitHeight;
	private int mDistance;
	private Context mContext;
	private MomentsPullToRefreshListView mListViewBase;
	
	private SharedPreferences mSP;
	private Activity mActivity;
	
	/**
	 * When true, isNeedUpdate answers true once and then clears it.
	 */
	private boolean mImediateUpdate = false;

	public ListHeaderView(Context context,MomentsPullToRefreshListView lv) {
		super(context);
		mListViewBase = lv;
		// Converts 200 dp to pixels and rounds by adding 0.5. At density 3 the limit is 600 px.
		mMaxPullHeight = (int) (MAX_PULL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mAnimationDown = new RotateAnimation(-180f, 0f
				,RotateAnimation.RELATIVE_TO_SELF, 0.5f
				,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Keeps the arrow at its end angle after the 200 ms rotation.
		mAnimationDown.setFillAfter(true);
		mAnimationDown.setDuration(200);
		mAnimationDown.setInterpolator(new LinearInterpolator());
		
		mAnimationUP = new RotateAnimation(0f, -180f
				,RotateAnimation.RELATIVE_TO_SELF, 0.5f
				,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimationUP.setFillAfter(true);
		mAnimationUP.setDuration(200);
		mAnimationUP.setInterpolator(new LinearInterpolator());	
		
		mContext = context;
		// Holds the last-update text, which setActivity reads using the activity's class name as
		// the key.
		mSP = mContext.getSharedPreferences(UPDATE_TIME_SP_NAME, Context.MODE_PRIVATE);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View view = getChildView();
		if(view == null){
			return ;
		}
		int viewW = view.getMeasuredWidth();
		int viewH = view.getMeasuredHeight();
		int thisH = getMeasuredHeight();
		
		// Bottom-aligns the child, so a short header shows only the child's lower part. For
		// example, a header of 40 and a child of 100 place the child from -60 to 40.
		view.layout(0, thisH - viewH, viewW, thisH);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Height comes from mHeight, not from the spec, and negative values are clamped to 0.
		if(mHeight < 0){
			mHeight = 0;
		}
		setMeasuredDimension(w, mHeight);
		View view = getChildView();
		if(view != null){
			view.measure(widthMeasureSpec, heightMeasureSpec);
			// The child's full height becomes the pull distance needed to trigger a refresh.
			mUpdateHeight = view.getMeasuredHeight();
		}
	}
	
	
	@Override
	public void addView(View child) {
		// Caches the widgets that the state methods use, so the child must contain all four ids.
		mTipsTV = (TextView) child.findViewById(R.id.pull_fresh_tipstv);
		mTipsTV.setText(R.string.pull_to_refresh);
		mTimeTV = (TextView) child.findViewById(R.id.pull_fresh_timetv);
		mArrowIV = (ImageView) child.findViewById(R.id.pull_fresh_arrowiv);
		mPB = (ProgressBar) child.findViewById(R.id.pull_fresh_pb);
		super.addView(child);
	}
	
	private View getChildView(){
		// Returns null unless there is exactly one child, so layout and measure do nothing until
		// addView has run.
		if(getChildCount() != 1){
			return null;
		}else{
			return getChildAt(0);
		}
	}
	
	public void setHeaderHeight(int height){
		// Repeated zero heights are ignored. Heights above the limit are dropped and leave the
		// size unchanged.
		if(mHeight == height && height == 0){
			return ;
		}
		if(height > mMaxPullHeight){
			return ;
		}
		int uh = mUpdateHeight;
		mHeight = height;
		switch (mState) {
		// When idle, crossing the threshold in either direction flips the arrow once. With a
		// threshold of 100, a pull to 120 sets mCanUpdate and a drop to 90 clears it; a height
		// equal to 100 changes nothing.
		case UPDATE_IDLE:
			if(mHeight < uh
					&& mCanUpdate){
				mCanUpdate = false;
				onViewChanged();
			}else if(mHeight > uh
					&& !mCanUpdate){
				mCanUpdate = true;
				onViewChanged();
			}
			break;
		// The first height change after startUpdate shows the progress view and moves the state to
		// ING.
		case UPDATE_READY:
			onViewUpdating();
			mState = UPDATE_ING;
			break;
		case UPDATE_ING:
			break;
		}
		requestLayout();
		// Reaching 0 ends the cycle, so the next pull starts idle.
		if(mHeight == 0){
			mState = UPDATE_IDLE;
			mCanUpdate = false;
		}
	}
	
	private void onViewChanged(){
		if(mCanUpdate){
			mArrowIV.clearAnimation();
			mArrowIV.startAnimation(mAnimationUP);
			mTipsTV.setText(mContext.getString(R.string.release_to_refresh));
		}else{
			mArrowIV.clearAnimation();
			mArrowIV.startAnimation(mAnimationDown);
			mTipsTV.setText(mContext.getString(R.string.pull_to_refresh));
		}
	}
	
	private void onViewStartFresh(){
		mPB.setVisibility(View.GONE);
		mArrowIV.clearAnimation();
		mArrowIV.setVisibility(View.VISIBLE);
		mTipsTV.setText(mContext.getString(R.string.pull_to_refresh));
	}
	
	/**
	 * 判断是否需要在列表在offset = 0的地方停留，进入刷新状态
	 * @return
	 */
	public boolean isNeedUpdate(){
		if(mImediateUpdate){
			mImediateUpdate = false;
			return true;
		}
		// True once the pull reaches the child's height.
		return (mHeight - mUpdateHeight < 0)?false:true;
	}
	public void startUpdate(){
		mState = UPDATE_READY;
		mInitHeight = mHeight;
		// Animates down to the threshold. A height of 180 with a threshold of 100 gives a distance
		// of 80 and an 80 ms run. If the height is below the threshold, the distance is the whole
		// height and the header closes to 0.
		mDistance = mInitHeight - mUpdateHeight;
		if(mDistance < 0){
			mDistance = mInitHeight;
		}
		int duration = mDistance > MAX_DURATION?MAX_DURATION:mDistance;
		CloseTimer ct = new CloseTimer(duration);
		ct.startTimer();
	}
	
	public void finishUpdate(final int nextState,long delay,final ListView listview){
		Runnable ryun = new Runnable() {
			
			@Override
			public void run() {
				// View.postDelayed runs close on the UI thread after delay ms. The new thread only
				// schedules it.
				listview.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						close(nextState);
					}
				}, delay);
			}
		};
		Thread lThread = new Thread(ryun);
		
		lThread.start();
	}

	public void close(int nextState){		
		mState = UPDATE_IDLE;
		// The target height is 0, because the distance equals the current height.
		mDistance = mInitHeight = mHeight;
		int duration = mDistance > MAX_DURATION?MAX_DURATION:mDistance;
		mNextState = nextState;
		CloseTimer ct = new CloseTimer(duration);
		ct.startTimer();
		
		// Labels and time are reset now, before the collapse animation runs.
		onUpdateFinish();
	}
	
	private int mNextState = -1;
	
	private class CloseTimer extends CountDownTimer{
		
		private long mStart;
		private float mDurationReciprocal;
		private static final int COUNT_DOWN_INTERVAL = 15;
	

		public CloseTimer(long millisInFuture){
			super(millisInFuture, COUNT_DOWN_INTERVAL);
			mDurationReciprocal = 1f/millisInFuture;
		}
		
		public void startTimer(){
			// mStart must be set here, because calling start() directly would measure elapsed time
			// from 0.
			mStart = AnimationUtils.currentAnimationTimeMillis();
			start();
		}

		@Override
		public void onFinish() {
			if(mNextState != -1){
				mListViewBase.setState(mNextState);
				mNextState = -1;
			}
			// Applies the queued list state, then lands exactly on the end height, which the last
			// tick may not reach.
			setHeaderHeight((int) (mInitHeight - mDistance*1));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// With a duration of 200 and 100 ms elapsed, the rate is 0.5 and the eased t is 0.875.
			// A start of 180 and a distance of 80 then give a height of 110.
			long normalizedTime = (int) (AnimationUtils.currentAnimationTimeMillis() - mStart);
			float rate = normalizedTime * mDurationReciprocal;
			final float t = mInterpolatot.getInterpolation(rate);
			setHeaderHeight((int) (mInitHeight - mDistance*t));
		}
		
	};
	
	/**
	 * Cubic ease-out: (t-1)^3 + 1 maps 0 to 0 and 1 to 1 and moves fastest at the start.
	 */
	private static final Interpolator mInterpolatot = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};
	
	private void onViewUpdating(){
		mPB.setVisibility(View.VISIBLE);
		mArrowIV.clearAnimation();
		mArrowIV.setVisibility(View.GONE);
		mTipsTV.setText(R.string.refreshing);
	}
	
	private void onUpdateFinish(){
		mPB.setVisibility(View.GONE);
		mArrowIV.clearAnimation();
		mArrowIV.setVisibility(View.VISIBLE);
		mTipsTV.setText(R.string.pull_to_refresh);
		// Shows the finish time in the default locale format.
		String updateTime = new Date().toLocaleString();
		mTimeTV.setText(updateTime);
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
		// Only sets the label after addView has run. If nothing was saved, the label shows the
		// current time.
		if(mTimeTV != null){
			mTimeTV.setText(mContext.getString(R.string.pull_to_refresh_update_time
					,mSP.getString(mActivity.getLocalClassName(), new Date().toLocaleString())));
		}
	}
}
