package org.webrtc;

/**
 * Stand-in for WebRTC's description callbacks (see EglBase).
 */
public interface SdpObserver {
	void onCreateSuccess(SessionDescription sdp);

	void onSetSuccess();

	void onCreateFailure(String error);

	void onSetFailure(String error);
}
