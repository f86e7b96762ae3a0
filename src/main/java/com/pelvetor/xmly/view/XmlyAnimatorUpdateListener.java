package com.pelvetor.xmly.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Pause and resume for a rotation before API 19, where Animator has neither: while paused, each
 * frame puts the animation back at the time it was paused at.
 */
public class XmlyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final ObjectAnimator animator;
	public boolean isPause = false;
	private long pausedTime;

	public XmlyAnimatorUpdateListener(ObjectAnimator animator) {
		this.animator = animator;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if (isPause) {
			animation.setCurrentPlayTime(pausedTime);
		}
	}

	public void pause() {
		pausedTime = animator.getCurrentPlayTime();
		isPause = true;
	}

	/** Stops at the current angle, like pause; play() goes on from there. */
	public void stop() {
		pause();
	}

	public void play() {
		isPause = false;
		animator.setCurrentPlayTime(pausedTime);
	}
}
