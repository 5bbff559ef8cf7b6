/*
 * Loads the animation resource once, in the constructor. The same Animation object is started on
 * every view passed to startAnimation, and setLinearInterpolator changes it for all later starts,
 * so call it before starting.
 */
package com.garbenor.view.sendmorephoto;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

/**
 * Plays an animation resource on a view.
 */
public class AnimationUtil {

	private Animation mAnimation;

	public AnimationUtil(Context context, int animId) {
		mAnimation = AnimationUtils.loadAnimation(context, animId);
	}

	public void setLinearInterpolator() {
		mAnimation.setInterpolator(new LinearInterpolator());
	}

	public void startAnimation(View view) {
		view.startAnimation(mAnimation);
	}
}
