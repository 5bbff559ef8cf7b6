/*
 * Extends the click-forwarding layout with empty callback hooks whose parameters follow the Agora
 * RTC engine's event handler types, such as RtcStats and AudioVolumeInfo. Subclasses override only
 * the events they care about; every hook here does nothing, so an event with no override is
 * silently dropped.
 */
package com.garbenor.gocom.activity.agora_media;

import android.content.Context;
import android.util.AttributeSet;

import io.agora.rtc.IRtcEngineEventHandler;

public class BaseEngineHandlerAgora extends BaseAgora {

	public BaseEngineHandlerAgora(Context context) {
		super(context);
	}

	public BaseEngineHandlerAgora(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public BaseEngineHandlerAgora(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseEngineHandlerAgora(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The byte array is passed through untouched; any parsing belongs to an overriding subclass.
	 */
	public void onRecap(byte[] message) {

	}

	public void onMediaEngineEvent(int event) {

	}

	public void onUserOffline(final int uid, int reason) {

	}

	public void onUserMuteVideo(final int uid, final boolean muted) {

	}

	public void onUserMuteAudio(final int uid, final boolean muted) {

	}

	public void onUserJoined(final int uid, int elapsed) {

	}

	public void onUserBitrateChanged(final int uid, boolean changed) {

	}

	/**
	 * Both this hook and onLeaveChannel take the engine's RtcStats object, so an override can
	 * share handling for mid-session and end-of-session statistics.
	 */
	public void onUpdateSessionStats(IRtcEngineEventHandler.RtcStats stat) {

	}

	/**
	 * Delay and loss arrive as short here and in onAudioTransportQuality and onAudioQuality, while
	 * onRemoteVideoStat passes delay as int.
	 */
	public void onVideoTransportQuality(int uid, short delay, short lost) {

	}

	public void onAudioTransportQuality(int uid, short delay, short lost) {

	}

	public void onError(int error) {

	}

	public void onNetworkQuality(final int quality) {

	}

	public void onLocalVideoStat(int sentBitrate, int sentFrameRate, int encoderFrameRate, int rendererFrameRate, int delay) {

	}

	public void onRemoteVideoStat(final int uid, int delay, int width, int height, int bitrate, int frameRate) {

	}

	public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {

	}

	public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {

	}

	public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {

	}

	public void onFirstRemoteVideoFrame(final int uid, int width, int height, int elapsed, int err) {

	}

	public void onFirstLocalVideoFrame(int width, int height, int elapsed) {

	}

	/**
	 * speakers holds one AudioVolumeInfo per reported speaker alongside the single totalVolume
	 * figure; the array length is whatever the caller supplies.
	 */
	public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {

	}

	public void onConnectionLost() {

	}

	public void onConnectionInterrupted() {

	}

	public void onCameraReady() {

	}

	public void onAudioRecorderException(int error) {

	}

	public void onAudioQuality(int uid, int quality, short delay, short lost) {

	}

	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

	}

}
