package com.pelvetor.bookreader.readview;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.gesture.TouchTracker;

/** A press on the reader's page before its book is set (opening, or closed for the shelf). */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageTouchTest {

    @Test
    public void aPressBeforeTheBookIsSetStartsNoFlip() {
        PageCache pages = new PageCache(Robolectric.buildActivity(Activity.class).get());
        TouchTracker touch = new TouchTracker();
        pages.onTouchDown(touch, 0, 0, 1f);
        assertFalse(pages.onTouchDown(touch, 0, 1, 1f));
        assertFalse(pages.onTouchDown(touch, 0, 2, 1f));
    }
}
