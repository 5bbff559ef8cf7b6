/*
 * Here RtcStats and AudioVolumeInfo hold no fields, while Agora's carry the call totals and each
 * speaker's uid and volume.
 */
package io.agora.rtc;

/**
 * Stand-in for the Agora RTC 1.x event handler (the served SDK is 3.x/4.x and needs its native
 * library): the callbacks the app's handler overrides, with empty bodies.
 */
public abstract class IRtcEngineEventHandler {
	/** Call statistics; this stand-in carries no media and reports none. */
	public static class RtcStats {
	}

	/** One speaker's volume in a volume indication. */
	public static class AudioVolumeInfo {
	}

	public void onError(int err) {
	}

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onLeaveChannel(RtcStats stats) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	public void onUserMuteVideo(int uid, boolean muted) {
	}

	public void onUserMuteAudio(int uid, boolean muted) {
	}

	public void onNetworkQuality(int quality) {
	}

	public void onAudioQuality(int uid, int quality, short delay, short lost) {
	}

	public void onRtcStats(RtcStats stats) {
	}
}
