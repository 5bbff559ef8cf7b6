package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for WebRTC's SurfaceView renderer (see EglBase): a plain SurfaceView; no frame arrives,
 * so nothing is drawn.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
	public SurfaceViewRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
	}

	public void setScalingType(RendererCommon.ScalingType scalingType) {
	}

	public void setEnableHardwareScaler(boolean enabled) {
	}

	public void setMirror(boolean mirror) {
	}

	public void release() {
	}
}
