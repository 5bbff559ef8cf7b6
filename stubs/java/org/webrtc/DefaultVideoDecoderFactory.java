package org.webrtc;

/**
 * Stand-in for WebRTC's default video decoder factory (see EglBase); decodes nothing.
 */
public class DefaultVideoDecoderFactory {
	public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
	}
}
