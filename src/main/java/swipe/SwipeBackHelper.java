package swipe;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

/**
 * Gives a {@link SwipeBack} screen its gesture: a fling to the right that starts within 30 dp of
 * the left edge closes it. Attached to each such screen when it is created (see
 * util.AppContext).
 */
public class SwipeBackHelper {

    private static final float EDGE_DP = 30f;

    public static boolean isSwipeBack(Activity activity) {
        return activity.getClass().isAnnotationPresent(SwipeBack.class);
    }

    public static void attach(final Activity activity) {
        final float edge = EDGE_DP * activity.getResources().getDisplayMetrics().density;
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
                if (down != null && down.getX() < edge && vx > 0
                        && up.getX() - down.getX() > 3 * Math.abs(up.getY() - down.getY())) {
                    activity.finish();
                    return true;
                }
                return false;
            }
        });
        Window window = activity.getWindow();
        window.setCallback(new WindowCallbackWrapper(window.getCallback()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return detector.onTouchEvent(event) || super.dispatchTouchEvent(event);
            }
        });
    }
}
