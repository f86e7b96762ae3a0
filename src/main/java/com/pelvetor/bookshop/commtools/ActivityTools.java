/*
 * Starts and finishes activities with fixed transition animations. Plain start slides the new
 * screen in from the left and finish slides out to the right. The "WithHold" pair keeps the screen
 * underneath still with R.anim.hold while only the top screen moves.
 */
package com.pelvetor.bookshop.commtools;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.zlibrary.ui.android.R;

public class ActivityTools {
	public static void startCustomActivity(Intent intent, Activity activity) {
		activity.startActivity(intent);
		// overridePendingTransition must come right after startActivity or finish to apply to that
		// transition.
		activity.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);
	}

	public static void finishCustomActivity(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	public static void startCustomActivityWithHold(Intent intent, Activity activity) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_left_in,
				R.anim.hold);
	}

	public static void finishCustomActivityWithHold(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.hold,
				R.anim.slide_right_out);
	}

}
