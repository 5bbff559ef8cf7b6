package org.webrtc;

/**
 * Stand-in for WebRTC's renderer settings (see EglBase).
 */
public class RendererCommon {
	public enum ScalingType {
		SCALE_ASPECT_FIT
	}

	/** Renderer notifications; the stand-in renderer renders no frame and sends none. */
	public interface RendererEvents {
	}
}
