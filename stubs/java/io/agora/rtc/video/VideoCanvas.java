/*
 * The constructors keep nothing, while Agora's canvas stores the view, render mode and uid.
 */
package io.agora.rtc.video;

import android.view.View;

/**
 * Stand-in for Agora's video canvas: the view a user's video would be shown in. The stand-in
 * engine renders nothing into it.
 */
public class VideoCanvas {
	public VideoCanvas(View view) {
	}

	public VideoCanvas(View view, int renderMode, int uid) {
	}
}
