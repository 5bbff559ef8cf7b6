package org.webrtc;

/**
 * Stand-in for WebRTC's EGL holder (org.webrtc is not served and its native library cannot load
 * here). Nothing is rendered, so no EGL context is made; the context object only ties the
 * renderers and codec factories of one call together.
 */
public class EglBase {
	/** The shared rendering context of one EglBase. */
	public interface Context {
	}

	private final Context context = new Context() {
	};

	public static EglBase create() {
		return new EglBase();
	}

	public Context getEglBaseContext() {
		return context;
	}

	/** Nothing was made, so there is nothing to free. */
	public void release() {
	}
}
