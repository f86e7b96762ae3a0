// Replacement for Android-PullToRefresh (com.handmark.pulltorefresh, served only as Android source, not as a library): the arrow indicator shown at an end of the list.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.widget.FrameLayout;

public class IndicatorLayout extends FrameLayout {
    public IndicatorLayout(Context context) {
        super(context);
    }
}
