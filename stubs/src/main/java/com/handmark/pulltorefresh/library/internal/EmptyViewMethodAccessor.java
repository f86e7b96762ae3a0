// Replacement for Android-PullToRefresh (com.handmark.pulltorefresh, served only as Android source, not as a library): lets the wrapper set a list's empty view without looping back through its own setter.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
