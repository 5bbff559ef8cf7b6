/*
 * Turns a press into a microphone recording. ACTION_DOWN starts a MediaRecorder that writes an AMR
 * file under a random name in the external cache. Moves past a line above the button flip a cancel
 * flag and the label, and ACTION_UP or ACTION_CANCEL stop the recording. stop either passes the
 * length in seconds and the path to the listener or deletes the file. A non-null mRecorder marks a
 * recording in progress, and mNormalText holds the label to put back.
 */
package com.garbenor.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * "Hold to talk": records (AMR) while pressed and hands the file to its listener when released.
 * Sliding the finger up off the button and releasing there drops the recording, and so does a
 * recording shorter than a second.
 */
public class AudioRecorderButton extends Button {

	public interface AudioFinishRecorderListener {
		void onFinish(float seconds, String filePath);
	}

	/**
	 * In milliseconds; stop drops a recording shorter than this.
	 */
	private static final long MIN_RECORD_TIME = 1000;
	/**
	 * How far above the button's top edge, in dip, the finger must go for a release to cancel.
	 */
	private static final int CANCEL_DISTANCE_DIP = 50;

	private AudioFinishRecorderListener mListener;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;
	private boolean mWantCancel;
	private CharSequence mNormalText;

	public AudioRecorderButton(Context context) {
		super(context);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** null stops the button from recording */
	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, or when disabled, the button acts as a plain Button and no recording
		// starts.
		if (mListener == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				start();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mRecorder != null) {
					// getY is measured from the view's top, so it goes negative above the button;
					// cancel means the finger is more than the dip distance, converted to pixels,
					// above that edge.
					boolean cancel = event.getY() < -SystemUtils.dipToPixel(getContext(), CANCEL_DISTANCE_DIP);
					// The label changes only when the state flips, not on every move.
					if (cancel != mWantCancel) {
						mWantCancel = cancel;
						setText(cancel ? "松开手指，取消发送" : "松开 结束");
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				stop(!mWantCancel);
				break;
			case MotionEvent.ACTION_CANCEL:
				// The gesture was taken away, so the recording is always dropped here.
				stop(false);
				break;
		}
		return true;
	}

	private void start() {
		mNormalText = getText();
		mWantCancel = false;
		mFilePath = SystemUtils.getExternalCachePath(getContext()) + File.separator + UUID.randomUUID() + ".amr";
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFilePath);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// A recorder that failed to prepare or start is released, and mRecorder stays null, so
			// later moves and the release do nothing.
			recorder.release();
			ToastManager.getInstance(getContext()).show("无法录音");
			return;
		}
		mRecorder = recorder;
		mStartTime = System.currentTimeMillis();
		setText("松开 结束");
	}

	private void stop(boolean send) {
		if (mRecorder == null) {
			return;
		}
		// Measured before stop, from the moment start succeeded.
		long duration = System.currentTimeMillis() - mStartTime;
		boolean recorded = true;
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid data was recorded; the
			// file is then treated as unusable.
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was recorded
			recorded = false;
		}
		mRecorder.release();
		mRecorder = null;
		setText(mNormalText);
		// Example: a release after 600 ms shows the too-short toast and falls through to deleting
		// the file, while 2500 ms reaches the listener as 2.5 seconds.
		if (send && recorded && duration < MIN_RECORD_TIME) {
			ToastManager.getInstance(getContext()).show("说话时间太短");
			send = false;
		}
		if (send && recorded && mListener != null) {
			mListener.onFinish(duration / 1000f, mFilePath);
		} else {
			// A cancelled, too short or failed recording, or one with no listener, leaves no file
			// behind.
			new File(mFilePath).delete();
		}
	}
}
