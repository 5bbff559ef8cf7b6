package com.tang.gnettangsdk;

import android.view.View;

/**
 * Stand-in for the conferencing engine's annotation input bridge (called by WhiteboardBaseView).
 * The engine registers a view here while this user may draw on an annotation; this stand-in lets
 * nobody draw, so no view is registered and no strokes are sent.
 */
public class TouchEventHandler {
	public static boolean isViewExist(View view) {
		return false;
	}

	public static long getCPtr(View view) {
		return 0;
	}

	public static void handleTouchEvent(long cptr, int action, int count, float[] xs, float[] ys, int color,
			float[] zs, float[] fs) {
	}
}
