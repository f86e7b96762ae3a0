package com.pelvetor.bookshop.util;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.zlibrary.ui.android.R;

/**
 * Screen changes of the settings and personal-centre screens, with the bookstore's slide
 * animations (see ActivityTools).
 */
public class ActivityHelper {

    public static void openActivity(Intent intent, Activity activity) {
        ActivityTools.startCustomActivity(intent, activity);
    }

    public static void startActivity(Intent intent, Activity activity) {
        ActivityTools.startCustomActivity(intent, activity);
    }

    /** Opens a screen that slides in from the left, the way a screen closes. */
    public static void openActivityReverse(Intent intent, Activity activity) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public static void closeActivity(Activity activity) {
        ActivityTools.finishCustomActivity(activity);
    }

    public static void finishActivity(Activity activity) {
        ActivityTools.finishCustomActivity(activity);
    }
}
