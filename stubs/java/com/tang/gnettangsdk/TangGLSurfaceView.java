package com.tang.gnettangsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

/**
 * Stand-in for the conferencing engine's desktop renderer view. Nothing is drawn into it; while a
 * shared desktop is viewed, getBitmap() gives a frame of the shared desktop's size filled with the
 * surface background colour.
 */
public class TangGLSurfaceView extends SurfaceView {
	private int backgroundColor;
	private Bitmap frame;

	public TangGLSurfaceView(Context context) {
		super(context);
	}

	void showFrame(long width, long height) {
		if (width > 0 && height > 0) {
			frame = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
			frame.eraseColor(backgroundColor);
		}
	}

	void clearFrame() {
		frame = null;
	}

	/** The current frame, or null when no shared desktop is viewed. */
	public Bitmap getBitmap() {
		return frame;
	}

	public void setSurfaceBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** Zoom and pan gestures are handled by the module's own views here. */
	public void setGestureEnable(boolean enable) {
	}
}
