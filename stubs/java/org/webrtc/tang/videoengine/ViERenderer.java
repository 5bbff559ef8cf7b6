package org.webrtc.tang.videoengine;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the conferencing engine's video renderer factory: a plain SurfaceView that the
 * stand-in engine renders nothing into.
 */
public class ViERenderer {
	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}
}
