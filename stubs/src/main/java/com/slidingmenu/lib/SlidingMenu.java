// Replacement for SlidingMenu (com.slidingmenu.lib, not served by the registry): a menu view lying behind the
// content view; the content slides aside to show it, by code (showMenu, showContent, toggle) or, as the touch
// mode allows, by a horizontal drag. The listeners hear when it opens, closes and has closed.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View menu;
    private View content;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private float behindScrollScale;
    private boolean menuShowing;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    private final int touchSlop;
    private float downX, downY, startTranslation;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyOffset(menuShowing ? menuWidth() : 0);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(menu, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    /**
     * Only stores the value: the menu always lies on the left, whereas the library can also place
     * it on the right or on both sides.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getContext().getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (!menuShowing && openListener != null) {
            openListener.onOpen();
        }
        menuShowing = true;
        slideTo(menuWidth());
    }

    public void showContent() {
        boolean wasShowing = menuShowing;
        if (wasShowing && closeListener != null) {
            closeListener.onClose();
        }
        menuShowing = false;
        slideTo(0);
        if (wasShowing && closedListener != null) {
            // As in the library, the listener hears of the close after this call has returned.
            final OnClosedListener listener = closedListener;
            post(listener::onClosed);
        }
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(float x) {
        if (menu != null && x > 0) {
            menu.setVisibility(VISIBLE);
        }
        if (content == null) {
            return;
        }
        final boolean closing = x == 0;
        content.animate().cancel();
        // The slide always takes 250 ms, whereas the library scales the duration with the distance
        // left and the fling speed.
        content.animate().translationX(x).setDuration(250).setUpdateListener(a -> applyOffset(content.getTranslationX()))
                .withEndAction(() -> {
                    if (closing && menu != null && !menuShowing) {
                        menu.setVisibility(INVISIBLE);
                    }
                }).start();
    }

    private void applyOffset(float x) {
        if (content != null) {
            content.setTranslationX(x);
        }
        if (menu != null) {
            int w = menuWidth();
            float open = w == 0 ? 0 : x / w;
            menu.setTranslationX(-(1 - open) * w * behindScrollScale);
            menu.setAlpha(1 - fadeDegree * (1 - open));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (menu != null) {
            // the menu is as wide as the part the slid content leaves, also when it is set after the first layout
            menu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyOffset(menuShowing ? menuWidth() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && shadowWidth > 0 && content != null) {
            int left = (int) content.getTranslationX() - shadowWidth;
            shadow.setBounds(left, 0, left + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    private boolean canDragFrom(float x) {
        if (menuShowing) {
            return content != null && x >= content.getTranslationX();
        }
        if (touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        return touchModeAbove == TOUCHMODE_FULLSCREEN || x <= getWidth() * 0.05f + touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (menuShowing && canDragFrom(downX)) {
                    // a tap on the content beside the open menu goes to the menu, not to the content
                    startTranslation = content.getTranslationX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && canDragFrom(downX) && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    startTranslation = content == null ? 0 : content.getTranslationX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canDragFrom(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    if (menu != null) {
                        menu.setVisibility(VISIBLE);
                    }
                    applyOffset(Math.max(0, Math.min(menuWidth(), startTranslation + dx)));
                }
                return true;
            // A release is settled by position alone, so past half the menu width it opens and
            // otherwise it closes; no fling speed is tracked, unlike the library, which also opens
            // or closes on a quick flick.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    showContent();
                } else if (content.getTranslationX() > menuWidth() / 2f) {
                    showMenu();
                } else {
                    showContent();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
