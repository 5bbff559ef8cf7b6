/*
 * Wraps a CountDownTimer that calls the listener from setOnTimeOutListener once the timeOut given
 * to the constructor has passed. The timeOut is in milliseconds, and the timer ticks each second
 * without doing anything. startTime starts it and stopTime cancels it. The listener must be set
 * before the timer finishes, because onFinish calls it directly.
 */
package com.garbenor.utils;

import android.os.CountDownTimer;

public class TimeOutUtils { 
    TimeCount timeCount=null;
	public TimeOutUtils(long timeOut){
	    timeCount=new TimeCount(timeOut, 1000); 
	}
	 
	public void startTime(){
		if(timeCount!=null){
		    timeCount.start();
		}
	}
	
	public void stopTime(){
		if(timeCount!=null){
		    timeCount.cancel();
		}
    }
	class TimeCount extends CountDownTimer {   
	      public TimeCount(long millisInFuture, long countDownInterval) {  
	          super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔  
	      }  
	    @Override  
	      public void onFinish() {
	    	onTimeOutListener.onTimeOut();	 
	      }  
	    @Override  
	      public void onTick(long millisUntilFinished) { 
	        // 每间隔countDownInterval毫秒会回调一次onTick()方法  
	    }  
	  }  

    OnTimeOutListener onTimeOutListener;
 
	public void setOnTimeOutListener(OnTimeOutListener onTimeOutListener) {
		this.onTimeOutListener = onTimeOutListener;
	}

	public interface OnTimeOutListener {
		public void onTimeOut();
	}
 }
