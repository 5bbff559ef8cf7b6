package org.webrtc;

/**
 * Stand-in for WebRTC's video track (see EglBase); no frames are carried to its sinks.
 */
public class VideoTrack extends MediaStreamTrack {
	public void addSink(VideoSink sink) {
	}
}
