// Replacement for Android-PullToRefresh (com.handmark.pulltorefresh, served only as Android source, not as a library): turns a list's overscroll at its ends into a shift of the frame, springing back when the touch ends.
package com.handmark.pulltorefresh.library;

import android.view.View;

public final class OverscrollHelper {
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            boolean isTouchEvent) {
        if (view.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }
        View content = view.getRefreshableView();
        boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL;
        int delta = vertical ? deltaY : deltaX;
        if (isTouchEvent && delta != 0) {
            float shift = (vertical ? content.getTranslationY() : content.getTranslationX()) - delta / 2f;
            float max = (vertical ? view.getHeight() : view.getWidth()) / 4f;
            shift = Math.max(-max, Math.min(max, shift));
            if (vertical) {
                content.setTranslationY(shift);
            } else {
                content.setTranslationX(shift);
            }
        } else if (!isTouchEvent) {
            content.animate().translationX(0).translationY(0).setDuration(200).start();
        }
    }
}
