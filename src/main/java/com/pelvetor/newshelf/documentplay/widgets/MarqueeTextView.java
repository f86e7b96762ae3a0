/*
 * A text view that always reports itself focused, so TextView marquee scrolling of ellipsized text
 * runs without the view really holding focus.
 */
package com.pelvetor.newshelf.documentplay.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true unconditionally makes every focus check on this view pass.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
