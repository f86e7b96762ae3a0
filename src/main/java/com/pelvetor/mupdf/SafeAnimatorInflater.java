/*
 * Plays the page_flip animator once on the given view as soon as the object is constructed. The
 * view becomes visible when the animation starts and invisible when it ends.
 */
package com.pelvetor.mupdf;

import com.pelvetor.zlibrary.ui.android.R;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;

public class SafeAnimatorInflater {
    private View mView;

    public SafeAnimatorInflater(Activity activity, int resid, View view)
    {
        // 加载动画
        AnimatorSet mAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.page_flip);
        mView = view;

        // Cancelling leaves visibility unchanged, since only start and end set it.
        mAnimatorSet.setTarget(view);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                mView.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animator animation) {
            }
            public void onAnimationEnd(Animator animation) {
                mView.setVisibility(View.INVISIBLE);
            }
            public void onAnimationCancel(Animator animation) {
            }
        });
        mAnimatorSet.start();
    }

}
