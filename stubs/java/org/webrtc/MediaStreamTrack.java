package org.webrtc;

/**
 * Stand-in for WebRTC's media track base class (see EglBase).
 */
public class MediaStreamTrack {
	public boolean setEnabled(boolean enable) {
		return true;
	}
}
