/*
 * A HorizontalScrollView that never takes a touch stream away from its children, so a child
 * handling a drag keeps it.
 */
package com.zenvivel.mmbookreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class BookNBookMarkView extends HorizontalScrollView
{

	public BookNBookMarkView(Context context) {
		super(context);
	}

    public BookNBookMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookNBookMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // Never intercepts touch events; they always go to the children.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here means scrolling only happens from touches that reach this view's
        // own onTouchEvent unconsumed.
        return false;
    }

}
