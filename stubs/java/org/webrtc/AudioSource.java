package org.webrtc;

/**
 * Stand-in for WebRTC's microphone source (see EglBase); records nothing.
 */
public class AudioSource {
	public void dispose() {
	}
}
