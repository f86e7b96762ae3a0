/*
 * Builds animations that finish at once: an empty Animation and an alpha ObjectAnimator, both with
 * zero duration.
 */
package app.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.Animation;

public class AnimationUtils2 {
    public static Animation createEmptyAnimation() {
        Animation emptyAnimation = new Animation() {};
        emptyAnimation.setDuration(0);
        return emptyAnimation;
    }

    public static Animator createAlphaAnimator() {
        // The start and end values are equal and no target is set, so running it changes nothing.
        Animator animator = ObjectAnimator.ofFloat(null, "alpha", new float[]{255.0F, 255.0F});
        animator.setDuration(0);
        return animator;
    }
}
