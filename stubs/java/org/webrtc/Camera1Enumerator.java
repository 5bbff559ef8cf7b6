package org.webrtc;

import android.hardware.Camera;

/**
 * Stand-in for WebRTC's Camera1 enumerator (see EglBase): the device's cameras as Android reports
 * them, named "Camera <index>"; the capturers it makes capture nothing.
 */
public class Camera1Enumerator {
	public Camera1Enumerator(boolean captureToTexture) {
	}

	public String[] getDeviceNames() {
		String[] names = new String[Camera.getNumberOfCameras()];
		for (int i = 0; i < names.length; i++) {
			names[i] = "Camera " + i;
		}
		return names;
	}

	public boolean isFrontFacing(String deviceName) {
		return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public boolean isBackFacing(String deviceName) {
		return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	private static int facing(String deviceName) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(Integer.parseInt(deviceName.substring("Camera ".length())), info);
		return info.facing;
	}

	/**
	 * The capturer ignores every call and never opens the camera or delivers a frame. WebRTC's
	 * Camera1Capturer opens the camera and feeds frames to the observer.
	 */
	public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
		return new CameraVideoCapturer() {
			@Override
			public void initialize(SurfaceTextureHelper surfaceTextureHelper, android.content.Context context,
					CapturerObserver capturerObserver) {
			}

			@Override
			public void startCapture(int width, int height, int framerate) {
			}

			@Override
			public void stopCapture() {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isScreencast() {
				return false;
			}

			@Override
			public void switchCamera(CameraSwitchHandler switchEventsHandler) {
			}
		};
	}
}
