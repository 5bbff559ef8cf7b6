/*
 * Builds a centred toast around its own rounded TextView, whose background colour depends on type;
 * the caller still has to call show on the result.
 */
package com.garbenor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast that tells an outcome by its colour: type 0 a success (green), 1 a failure (red).
 */
public class GoComToast {

	private static final int TYPE_FAIL = 1;

	public static Toast makeText(Context context, String text, int duration, int type) {
		TextView view = new TextView(context);
		// Padding and corner radius are converted from dp, so they look the same at every screen
		// density.
		int padding = SystemUtils.dipToPixel(context, 12);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setText(text);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(SystemUtils.dipToPixel(context, 6));
		// Only TYPE_FAIL gets the red background; every other type, not only 0, gets the green
		// one.
		background.setColor(type == TYPE_FAIL ? 0xE0C62828 : 0xE02E7D32);
		view.setBackground(background);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
