/*
 * play always stops the current voice first, then starts the file at once when it exists, or
 * records the message as waiting and queues a download. The download listener starts playback only
 * if that message object is still the waiting one, so a later play or stop drops the pending start
 * without ending the download. Only one MediaPlayer exists; release frees it and clears the
 * playing message, and the completion and error callbacks both release before notifying.
 */
package com.garbenor.im.messageprocessor;

import android.media.MediaPlayer;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays voice messages one at a time. A recording not on the device yet is fetched first on
 * DownloadChatVoice and played when it arrives. Playback raises VoicePlayStarted,
 * VoicePlayCompletioned, VoicePlayErrored and VoicePlayStoped with the message.
 */
public class VoicePlayProcessor implements EventManager.OnEventRunner, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private static VoicePlayProcessor sInstance;

	/**
	 * Keyed by message id while a download event is queued or running; onEventRun removes the
	 * entry in finally, so isDownloading turns false even when the download fails.
	 */
	private final Map<String, XMessage> mMapIdToDownloading = new ConcurrentHashMap<String, XMessage>();
	private MediaPlayer mPlayer;
	private XMessage mPlayingMessage;
	/** the message to play once its download ends */
	private XMessage mWaitingMessage;

	public static VoicePlayProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new VoicePlayProcessor();
		}
		return sInstance;
	}

	private VoicePlayProcessor() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DownloadChatVoice, this);
	}

	public void play(final XMessage msg) {
		stop();
		if (new File(msg.getVoiceFilePath()).exists()) {
			start(msg);
		} else {
			mWaitingMessage = msg;
			// The listener compares by object identity, so the earlier listener starts playback
			// only when the same XMessage object is still waiting.
			if (!mMapIdToDownloading.containsKey(msg.getId())) {
				mMapIdToDownloading.put(msg.getId(), msg);
				AndroidEventManager.getInstance().pushEventEx(EventCode.DownloadChatVoice,
						new EventManager.OnEventListener() {
							@Override
							public void onEventRunEnd(Event event) {
								if (mWaitingMessage == msg) {
									mWaitingMessage = null;
									if (event.isSuccess()) {
										start(msg);
									} else {
										AndroidEventManager.getInstance().notifyEvent(EventCode.VoicePlayErrored, msg);
									}
								}
							}
						}, msg);
			}
		}
	}

	private void start(XMessage msg) {
		// A new player is made for each playback; prepare runs synchronously on the calling
		// thread.
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(msg.getVoiceFilePath());
			mPlayer.prepare();
			mPlayer.start();
			mPlayingMessage = msg;
			AndroidEventManager.getInstance().notifyEvent(EventCode.VoicePlayStarted, msg);
		} catch (Exception e) {
			e.printStackTrace();
			release();
			AndroidEventManager.getInstance().notifyEvent(EventCode.VoicePlayErrored, msg);
		}
	}

	public boolean isPlaying(XMessage msg) {
		// Compares ids, so another XMessage object for the same message also counts as playing.
		return mPlayingMessage != null && mPlayingMessage.getId().equals(msg.getId());
	}

	public boolean isDownloading(XMessage msg) {
		return mMapIdToDownloading.containsKey(msg.getId());
	}

	public void stop() {
		// Clearing the waiting message first keeps a download that ends later from starting
		// playback; VoicePlayStoped is raised only when something was playing.
		mWaitingMessage = null;
		XMessage msg = mPlayingMessage;
		if (msg != null) {
			release();
			AndroidEventManager.getInstance().notifyEvent(EventCode.VoicePlayStoped, msg);
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPlayingMessage = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		XMessage msg = mPlayingMessage;
		release();
		AndroidEventManager.getInstance().notifyEvent(EventCode.VoicePlayCompletioned, msg);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		XMessage msg = mPlayingMessage;
		release();
		AndroidEventManager.getInstance().notifyEvent(EventCode.VoicePlayErrored, msg);
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called
		// after it.
		return true;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage msg = (XMessage) event.getParamAtIndex(0);
		try {
			// No progress runnable or cancel flag is passed, so voice downloads report no
			// percentage and cannot be cancelled.
			if (HttpUtils.doDownload(msg.getVoiceDownloadUrl(), msg.getVoiceFilePath(), null,
					XApplication.getApplication().getMainThreadHandler(), null)) {
				msg.setDownloaded();
				msg.updateDB();
				event.setSuccess(true);
			}
		} finally {
			mMapIdToDownloading.remove(msg.getId());
		}
	}
}
