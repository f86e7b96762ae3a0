/*
 * Checks that a swipe-back screen closes only when a rightward fling starts at its left edge. The
 * same gesture is sent twice, once from the middle and once from the edge, and the test reads
 * isFinishing after each.
 */
package swipe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationSwipeBackTest {

    /**
     * Sends down, move and up events through the window callback, so the activity's own
     * dispatchTouchEvent handles them: a 400-pixel drag to the right over 40 ms, with a slight
     * downward drift.
     */
    private static void fling(Activity activity, float fromX) {
        Window.Callback cb = activity.getWindow().getCallback();
        cb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        cb.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, fromX + 150, 405, 0));
        cb.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, fromX + 400, 410, 0));
    }

    @Test
    public void swipeFromTheLeftEdgeClosesTheScreen() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity fromMiddle = Robolectric.buildActivity(DocinSwipeBackAcitvity.class).setup().get();
        // Starting at x 300 is far from the edge, so the same fling must leave the screen open.
        fling(fromMiddle, 300);
        assertFalse(fromMiddle.isFinishing());

        Activity fromEdge = Robolectric.buildActivity(DocinSwipeBackAcitvity.class).setup().get();
        // Starting at x 5 counts as the left edge, so the same fling must finish the activity.
        fling(fromEdge, 5);
        assertTrue(fromEdge.isFinishing());
    }
}
