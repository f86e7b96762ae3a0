/*
 * Static helpers that start or finish an Activity and then call overridePendingTransition, so each
 * screen change gets a slide animation. Starting slides the new screen in from the left over a
 * held one, and finishing holds the screen below while the old one slides out to the right.
 */
package com.pelvetor.bookshop.launch;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.zlibrary.ui.android.R;

public class ActivityTransition {

    /**
     * 启动Activity，带滑入动画
     */
    public static void startSlideIn(Intent intent, Activity activity) {
        activity.startActivity(intent);
        // overridePendingTransition applies to the transition just requested, so it must come
        // right after startActivity.
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    /**
     * 带返回值启动Activity，带滑入动画
     */
    public static void startSlideInForResult(Intent intent, Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    /**
     * 关闭Activity：右侧划出
     */
    public static void finishSlideOut(Activity activity) {
        activity.finish();
        // Called after finish so the exit uses the slide-out pair instead of the default
        // animation.
        activity.overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    /**
     * 启动Activity，带滑入动画
     */
    public static void startSlideInAlt(Intent intent, Activity activity) {
        // Same calls as startSlideIn.
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    /**
     * 关闭Activity：右侧划出
     */
    public static void finishSlideOutAlt(Activity activity) {
        // Same calls as finishSlideOut.
        activity.finish();
        activity.overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }
}
