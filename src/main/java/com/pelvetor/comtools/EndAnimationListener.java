package com.pelvetor.comtools;

import android.view.animation.Animation;

/**
 * An animation listener for code that only acts when the animation ends.
 */
public abstract class EndAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
