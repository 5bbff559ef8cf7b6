/*
 * Connects an AudioRecorderButton to an OnRecordListener. onCreate stores the button and attaches
 * a finish listener that passes the recorded file's path to onRecordEnded. onCreate must run
 * before setMute, which uses the stored button.
 */
package com.garbenor.utils;

import android.content.Context;
import android.os.Handler;

import com.gocom.zhixuntong.R;
import com.garbenor.audio.AudioRecorderButton;
import com.garbenor.audio.AudioRecorderButton.AudioFinishRecorderListener;
import com.garbenor.gocom.GCApplication;

public class RecordViewHelper{
	
	private OnRecordListener mOnRecordListener;


	private AudioRecorderButton mImageButtonPressTalk;
	
	/**
	 * Forwards only the path and drops the duration. It calls onRecordEnded without a null check,
	 * so a listener must be set before any recording finishes.
	 */
	AudioFinishRecorderListener audioFinishRecorderListener = new AudioFinishRecorderListener() {
		@Override
		public void onFinish(float seconds, String filePath) {
			mOnRecordListener.onRecordEnded(filePath);
		}
		
	};
	
	public void onCreate(Context context, AudioRecorderButton imageButtonPressTalk,
			Handler handler) {
		mImageButtonPressTalk = imageButtonPressTalk;
		mImageButtonPressTalk.setAudioFinishRecorderListener(audioFinishRecorderListener);
		
	}

	
	
	
	public void onDestroy() {
		mOnRecordListener = null;
	}
	public void setOnRecordListener(OnRecordListener onRecordListener) {
		mOnRecordListener = onRecordListener;
	}
	
	/**
	 * Muting detaches the finish listener and shows the mute hint in gray; unmuting reattaches the
	 * listener and restores the talk text in black.
	 */
	public void setMute(boolean mute){
		if(mute){
			mImageButtonPressTalk.setAudioFinishRecorderListener(null);
			mImageButtonPressTalk.setText(R.string.group_mute_hint);
			mImageButtonPressTalk.setTextColor(GCApplication.getInstance().getResources().getColor(R.color.text_gray));
		}else{
			mImageButtonPressTalk.setAudioFinishRecorderListener(audioFinishRecorderListener);
			mImageButtonPressTalk.setText(R.string.taking);
			mImageButtonPressTalk.setTextColor(GCApplication.getInstance().getResources().getColor(R.color.black));
		}
	}
	
	public interface OnRecordListener{
		public void onRecordEnded(String filePath);
		public void onRecordFailed(boolean localOrNet);
		public void onRecordStarted();
	}
}
