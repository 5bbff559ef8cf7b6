/*
 * Reports screen on, screen off and unlock events to one ScreenStateListener.
 * requestScreenStateUpdate stores the listener, registers a broadcast receiver for the three
 * system actions and then pushes the current on/off state once, read through a reflected
 * PowerManager.isScreenOn. stopScreenStateUpdate unregisters that receiver, so it belongs only
 * after a request, because unregistering a receiver that is not registered throws.
 */
package com.garbenor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenListener {
	
	private Context mContext;
	/**
	 * Static, so each new ScreenListener overwrites it with the same lookup; it stays null if the
	 * lookup fails.
	 */
	private static Method mReflectScreenState;
	private ScreenStateListener mScreenStateListener;
	private ScreenBroadcastReceiver mScreenReceiver;

	public static interface ScreenStateListener{
		public void onUserPresent();
		public void onScreenOn();
        public void onScreenOff();
	}
	
	
	
	public ScreenListener(Context context){
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
        try {
            mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException e) {
        }
	}
	
	public void requestScreenStateUpdate(ScreenStateListener listener){
		mScreenStateListener = listener;
		startScreenBroadcastReceiver();
		
		// Registering the receiver first means a change right after this read still arrives as a
		// broadcast.
		firstGetScreenState();
	}
	
	private void firstGetScreenState(){
		PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(powerManager)) {
            if (mScreenStateListener != null) {
            	mScreenStateListener.onScreenOn();
            }
        } else {
            if (mScreenStateListener != null) {
            	mScreenStateListener.onScreenOff();
            }
        }
	}
	
	public void stopScreenStateUpdate(){
		mContext.unregisterReceiver(mScreenReceiver);
	}
	
	private void startScreenBroadcastReceiver(){
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
	}
	
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
        /**
         * Only used within a single onReceive call; each call overwrites it first.
         */
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                mScreenStateListener.onUserPresent();
            }
        }
    }
	
	/**
	 * Any failure, including a null method, is swallowed and reported as screen off, so the first
	 * callback is then onScreenOff.
	 */
	private static boolean isScreenOn(PowerManager pm) {
        boolean r = false;
        try {
            r = (Boolean) mReflectScreenState.invoke(pm);
        } catch (Exception e) {
            
        }
        return r;
    }
}
