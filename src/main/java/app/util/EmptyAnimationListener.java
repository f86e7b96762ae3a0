package app.util;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Empty implementation of {@link AnimationListener}; subclasses only need to
 * implement onAnimationEnd.
 */
public abstract class EmptyAnimationListener implements AnimationListener {

	/**
	 * Start and repeat are no-ops, leaving onAnimationEnd as the only method subclasses must
	 * supply.
	 */
	@Override
	public void onAnimationRepeat(final Animation animation) {
		// Nothing
	}

	@Override
	public void onAnimationStart(final Animation animation) {
		// Nothing
	}
}
