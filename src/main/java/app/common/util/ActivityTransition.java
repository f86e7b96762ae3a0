/*
 * Pairs each start or finish of an activity with an immediate overridePendingTransition call.
 * Forward navigation plays the flow_right_in/go_back_in pair, and closing plays the
 * go_back_in/go_back_out pair.
 */
package app.common.util;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.docinreaderx3.R;

public class ActivityTransition {
    public static void finishActivity(Activity activity){
        activity.finish();
        // The animation override must follow finish directly so that it applies to this transition
        // rather than to a later one.
        activity.overridePendingTransition(R.anim.go_back_in, R.anim.go_back_out);
    }

    /**
     * Identical to finishActivity; both finish and then play the back animation.
     */
    public static void closeActivity(Activity activity){
        activity.finish();
        activity.overridePendingTransition(R.anim.go_back_in, R.anim.go_back_out);
    }

    public static void startActivityWithAnim(Intent intent,Activity activity){
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.flow_right_in, R.anim.go_back_in);
    }
    public static void startActivityForResultWithAnim(Intent intent,Activity activity, int requestCode){
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.flow_right_in, R.anim.go_back_in);
    }

    /**
     * Same body as startActivityWithAnim.
     */
    public static void startActivityAnimated(Intent intent,Activity activity){
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.flow_right_in, R.anim.go_back_in);
    }

}
