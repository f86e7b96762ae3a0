/*
 * Drives HackyViewPager with synthetic touch sequences and counts calls to its finish callback. A
 * tap in place must call it once, and a horizontal swipe afterwards must not call it again.
 */
package com.zenvivel.mmpicturereader;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In the picture viewer a tap closes the viewer; a swipe to the next picture does not. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPictureTapTest {

    /**
     * Counts the callback's calls; it starts at zero for each test instance.
     */
    private int closed;

    /**
     * Every gesture sits at y 100 and spans 60 ms. When the end differs from the start, two moves
     * are sent: from 400 to 100 they land at 250 and then 100. When the end equals the start, only
     * down and up are sent, which is a tap.
     */
    private void touch(HackyViewPager pager, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        if (fromX != toX) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, toX, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void aTapClosesTheViewerAndASwipeDoesNot() {
        // The pager is built on the application context and is never attached to an activity.
        HackyViewPager pager = new HackyViewPager(RuntimeEnvironment.getApplication());
        pager.setCallBack(new HackyViewPager.FinishCallback() {
            @Override
            public void finishActivity() {
                closed++;
            }
        });

        touch(pager, 300, 300);
        assertEquals(1, closed);

        // A leftward swipe of 300 px; the count must stay at 1.
        touch(pager, 400, 100);
        assertEquals(1, closed);
    }
}
