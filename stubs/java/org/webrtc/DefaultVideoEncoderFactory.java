package org.webrtc;

/**
 * Stand-in for WebRTC's default video encoder factory (see EglBase); encodes nothing.
 */
public class DefaultVideoEncoderFactory {
	public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
			boolean enableH264HighProfile) {
	}
}
