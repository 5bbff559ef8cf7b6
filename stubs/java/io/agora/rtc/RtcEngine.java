package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.UUID;

/**
 * Stand-in for the Agora RTC 1.x engine (the served SDK is 3.x/4.x and needs its native library).
 * No audio or video flows: joining a channel answers onJoinChannelSuccess with the channel and
 * uid asked for, leaving answers onLeaveChannel, on the main thread; the other calls are
 * accepted and return 0.
 */
public class RtcEngine {
	private final IRtcEngineEventHandler handler;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String callId;

	private RtcEngine(IRtcEngineEventHandler handler) {
		this.handler = handler;
	}

	public static RtcEngine create(Context context, String vendorKey, IRtcEngineEventHandler handler) {
		return new RtcEngine(handler);
	}

	public static SurfaceView CreateRendererView(Context context) {
		return new SurfaceView(context);
	}

	/**
	 * This always reports success, posted to the main thread, with the uid passed in (even 0) and
	 * an elapsed time of 0. Agora instead assigns a uid when 0 is given and calls its handler on
	 * its own thread.
	 */
	public int joinChannel(String key, final String channelName, String optionalInfo, final int optionalUid) {
		callId = UUID.randomUUID().toString();
		main.post(new Runnable() {
			@Override
			public void run() {
				handler.onJoinChannelSuccess(channelName, optionalUid, 0);
			}
		});
		return 0;
	}

	public int leaveChannel() {
		if (callId == null) {
			return 0;
		}
		callId = null;
		main.post(new Runnable() {
			@Override
			public void run() {
				handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
			}
		});
		return 0;
	}

	/** The id of the call in the joined channel, null outside one. */
	public String getCallId() {
		return callId;
	}

	/** There is no quality report service behind this stand-in. */
	public String makeQualityReportUrl(String channel, int listenerUid, int speakerUid, int format) {
		return "";
	}

	/**
	 * This call and the ones below return 0 and change nothing, where Agora applies the setting.
	 */
	public int enableNetworkTest() {
		return 0;
	}

	public int setLogFile(String filePath) {
		return 0;
	}

	public int enableVideo() {
		return 0;
	}

	public int disableVideo() {
		return 0;
	}

	public int setupLocalVideo(VideoCanvas local) {
		return 0;
	}

	public int setupRemoteVideo(VideoCanvas remote) {
		return 0;
	}

	public int muteLocalAudioStream(boolean muted) {
		return 0;
	}

	public int muteLocalVideoStream(boolean muted) {
		return 0;
	}

	public int muteAllRemoteAudioStreams(boolean muted) {
		return 0;
	}

	public int muteAllRemoteVideoStreams(boolean muted) {
		return 0;
	}

	public int monitorHeadsetEvent(boolean monitor) {
		return 0;
	}

	public int setEnableSpeakerphone(boolean enabled) {
		return 0;
	}
}
