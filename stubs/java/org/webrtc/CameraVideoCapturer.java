package org.webrtc;

/**
 * Stand-in for WebRTC's camera capturer interface (see EglBase).
 */
public interface CameraVideoCapturer extends VideoCapturer {
	interface CameraEventsHandler {
		void onCameraError(String errorDescription);

		void onCameraDisconnected();

		void onCameraFreezed(String errorDescription);

		void onCameraOpening(String cameraName);

		void onFirstFrameAvailable();

		void onCameraClosed();
	}

	/** Told when a camera switch is done; the app passes none. */
	interface CameraSwitchHandler {
	}

	/**
	 * The handler type declares no callbacks here, while WebRTC's has onCameraSwitchDone and
	 * onCameraSwitchError.
	 */
	void switchCamera(CameraSwitchHandler switchEventsHandler);
}
