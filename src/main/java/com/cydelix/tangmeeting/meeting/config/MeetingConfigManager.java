/*
 * Holds one process-wide meeting configuration with three integer settings (watermark, video
 * control and video standard set), and tells registered observers when a JSON update changes any
 * of them. updateMeetingConfig(String) parses the JSON and compares each setting with the stored
 * value. When a setting differs it notifies observers and then stores the new value, so observers
 * run while the old value is still stored. The integer overload and resetMeetingConfig replace
 * values without any notification. Observers live in a Vector that registConfigChanged,
 * unRegistConfigChanged and clearRegisters maintain.
 */
package com.cydelix.tangmeeting.meeting.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.net.utils.LogUtil;

import java.util.Vector;

public class MeetingConfigManager {

	public static final String TAG="MeetingConfigManager";

	private static MeetingConfigManager configManager;
	private MeetingConfig meetingConfig = new MeetingConfig();
	private Vector<MeetingConfigObserver> obs = new Vector<>();

	/**
	 * Creates the single instance on the first call, taking the class lock only while the instance
	 * is still null.
	 */
	public static MeetingConfigManager getInstance() {
		if (configManager == null) {
			synchronized (MeetingConfigManager.class) {
				if (configManager == null)
					configManager = new MeetingConfigManager();
			}
		}
		return configManager;
	}

	private MeetingConfigManager() {
	}

	/**
	 * Null or empty text is ignored. Settings are checked and stored in a fixed order: watermark,
	 * video control, then video standard set. For example, a stored watermark of 0 and a JSON
	 * watermark of 1 sends onWaterMarkChanged(0, 1) before the stored value becomes 1.
	 */
	public void updateMeetingConfig(String meetingConfig) {
		if (TextUtils.isEmpty(meetingConfig))
			return;

		MeetingConfig config = new Gson().fromJson(meetingConfig, MeetingConfig.class);
		LogUtil.i(TAG, this.meetingConfig.toString() + "-> " + config.toString());

		if(config.getWatermark() != this.meetingConfig.getWatermark())
			notifyObservers("waterMark", this.meetingConfig.getWatermark(), config.getWatermark());
		this.meetingConfig.setWatermark(config.getWatermark());

		if(config.getVideoControl() != this.meetingConfig.getVideoControl())
			notifyObservers("videoControl", this.meetingConfig.getVideoControl(), config.getVideoControl());
		this.meetingConfig.setVideoControl(config.getVideoControl());

		if(config.getVideoStandardSet() != this.meetingConfig.getVideoStandardSet())
			notifyObservers("videoStandardSet", this.meetingConfig.getVideoStandardSet(), config.getVideoStandardSet());
		this.meetingConfig.setVideoStandardSet(config.getVideoStandardSet());
	}

	/**
	 * Sets both video values directly; no observer is notified of these changes.
	 */
	public void updateMeetingConfig(int videoStandardSet, int videoControl) {
		LogUtil.i(TAG, "update meeting config from cmd line, videoControl:" +videoControl+", videoStandardSet:" +videoStandardSet);
		meetingConfig.setVideoStandardSet(videoStandardSet);
		meetingConfig.setVideoControl(videoControl);
	}

	/**
	 * Rejects null and ignores an observer that is already registered, so each observer gets at
	 * most one callback per change.
	 */
	public synchronized void registConfigChanged(MeetingConfigObserver ob) {
		if (ob == null) {
			throw new NullPointerException();
		}
		if (!obs.contains(ob)) {
			obs.addElement(ob);
		}
	}

	public synchronized void unRegistConfigChanged(MeetingConfigObserver ob) {
		obs.removeElement(ob);
	}

	/**
	 * Iterates over a snapshot array, so an observer may unregister inside its callback without
	 * disturbing the loop. Calls run from the last registered observer to the first. Any field
	 * name other than the three known ones notifies nobody.
	 */
	public void notifyObservers(String filed, int oldVal, int newVal) {
		LogUtil.i(TAG, "notify observer, " +filed + " : "+ oldVal + " -> " +newVal);
		Object[] arrLocal = obs.toArray();
		if(TextUtils.equals("waterMark", filed)) {
			for (int i = arrLocal.length - 1; i >= 0; i--) {
				((MeetingConfigObserver) arrLocal[i]).onWaterMarkChanged(oldVal, newVal);
			}

		}else if(TextUtils.equals("videoControl", filed)) {
			for (int i = arrLocal.length - 1; i >= 0; i--) {
				((MeetingConfigObserver) arrLocal[i]).onVideoControlChanged(oldVal, newVal);
			}

		}else if(TextUtils.equals("videoStandardSet", filed)) {
			for (int i = arrLocal.length - 1; i >= 0; i--) {
				((MeetingConfigObserver) arrLocal[i]).onVideoStandardSetChanged(oldVal, newVal);
			}
		}
	}

	public boolean isWaterMarkOn() {
		return meetingConfig != null
				&& meetingConfig.getWatermark() == 1;
	}

	/**
	 * Replaces the config with a fresh instance without notifying observers; the observer list is
	 * kept.
	 */
	public void resetMeetingConfig() {
		meetingConfig = new MeetingConfig();
	}

	public void clearRegisters() {
		LogUtil.i(TAG,"clear observers");
		if (obs != null)
			obs.clear();
	}
}
