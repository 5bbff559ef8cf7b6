package org.webrtc;

/**
 * Stand-in for WebRTC's video source (see EglBase): the observer a capturer feeds.
 */
public class VideoSource {
	private final CapturerObserver observer = new CapturerObserver() {
	};

	public CapturerObserver getCapturerObserver() {
		return observer;
	}

	public void dispose() {
	}
}
