package org.webrtc;

/**
 * Stand-in for WebRTC's capture texture helper (see EglBase); no texture is made.
 */
public class SurfaceTextureHelper {
	public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
		return new SurfaceTextureHelper();
	}
}
