package com.garbenor.utils;

import android.os.CountDownTimer;

/**
 * 倒计时是否超时
 */
public class ReconnectUtils {
	TimeCount timeCount = null;
	OnTimeListener onTimeListener;
	/**
	 * @param millisInFuture    The number of millis from the call
	 *   to {@link #startTime()} until the countdown is done and
	 *   {@link OnTimeListener#onTimeOut()} is called.
	 */
	public ReconnectUtils(long millisInFuture){
		// Ticks once per second by default.
		timeCount = new TimeCount(millisInFuture, 1000);
	}
	/**
	 * @param millisInFuture    The number of millis from the call
	 *   to {@link #startTime()} until the countdown is done and
	 *   {@link OnTimeListener#onTimeOut()} is called.
	 * @param countDownInterval    The interval along the way to receive
	 *   {@link OnTimeListener#onTick()} callbacks.
	 */
	public ReconnectUtils(long millisInFuture, long countDownInterval){
		timeCount = new TimeCount(millisInFuture, countDownInterval);
	}
	/**
	 * 开始倒计时
	 */
	public void startTime(){
		// Restarting begins a new countdown from the full duration.
		if(timeCount != null){
			timeCount.start();
		}
	}
	/**
	 * 停止倒计时
	 */
	public void stopTime(){
		if(timeCount != null){
			timeCount.cancel();
		}
	}
	/**
	 * 时间状态监听
	 * @param onTimeListener
	 */
	public void setOnTimeListener(OnTimeListener onTimeListener){
		this.onTimeListener = onTimeListener;
	}
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// A listener must be set before the timer runs; a null listener throws here.
			onTimeListener.onTimeOut();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Fires on every interval, including once right after start.
			onTimeListener.onTick();
		}
	}
	public interface OnTimeListener{
		public void onTick();
		public void onTimeOut();
	}
}
