/*
 * Only the current page has a view: setupChild replaces it whenever the index changes, so no
 * neighbouring pages are kept or built ahead as in the MuPDF viewer. onLayout builds the first
 * view once the viewer has a width.
 */
package com.pelvetor.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Stand-in for the MuPDF library's page viewer (its zooming, scrolling ReaderView is not part of
 * this build). It shows one page view at a time, filling the view: a fling or a tap on the outer
 * thirds turns the page (sideways, or up and down after changeOrientation), a tap in the middle
 * calls onTapMainDocArea, a drag calls onDocMotion.
 */
public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener {

    /** Told when the reader reaches the last page of a lite (trial) book. */
    public interface PdfLiteBookListener {
        void handlerPdfLiteBook();
    }

    public boolean isPreView;

    private Adapter adapter;
    private View child;
    private int current;
    private boolean horizontal = true;
    private PdfLiteBookListener liteBookListener;
    private final GestureDetector gestureDetector;

    public ReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        child = null;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return child;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public View getDisplayedView() {
        return child;
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    public void setDisplayedViewIndex(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        current = index;
        setupChild(child);
        onMoveToChild(index);
        if (index == adapter.getCount() - 1 && liteBookListener != null) {
            liteBookListener.handlerPdfLiteBook();
        }
    }

    /** Builds the current page view again, e.g. after the pages were laid out anew. */
    public void refresh(boolean reflow) {
        // The reflow flag is ignored, whereas the MuPDF viewer uses it to switch to a reflowed
        // text layout and to reset zoom and scroll.
        setupChild(null);
    }

    public void refreshUI() {
        requestLayout();
        invalidate();
        if (child != null) {
            child.invalidate();
        }
    }

    /** Lets the current page view take up changes such as a new search result. */
    public void resetupChildren() {
        if (child != null) {
            onChildSetup(current, child);
        }
    }

    public void changeOrientation() {
        horizontal = !horizontal;
    }

    public boolean isHorizontalScrolling() {
        return horizontal;
    }

    public void setHorizontalReadData(boolean widthSmaller) {
        horizontal = true;
    }

    public void setVerticalReadData() {
        horizontal = false;
    }

    public void setOnPdfLiteBookListener(PdfLiteBookListener listener) {
        liteBookListener = listener;
    }

    protected void onChildSetup(int index, View view) {
    }

    public void onMoveToChild(int index) {
    }

    public void onTapMainDocArea() {
    }

    public void onDocMotion() {
    }

    private void setupChild(View convertView) {
        if (adapter == null || getWidth() == 0 || current >= adapter.getCount()) {
            return;
        }
        removeAllViewsInLayout();
        child = adapter.getView(current, convertView, this);
        addViewInLayout(child, 0, generateDefaultLayoutParams(), true);
        onChildSetup(current, child);
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (child == null && adapter != null) {
            setupChild(null);
            if (child != null) {
                onMoveToChild(current);
            }
        }
        if (child != null) {
            if (child.getMeasuredWidth() != right - left || child.getMeasuredHeight() != bottom - top) {
                child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            }
            child.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /** Outer thirds turn the page, the middle third shows or hides the menus. */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float pos = horizontal ? e.getX() : e.getY();
        float size = horizontal ? getWidth() : getHeight();
        if (pos < size / 3) {
            setDisplayedViewIndex(current - 1);
        } else if (pos > size * 2 / 3) {
            setDisplayedViewIndex(current + 1);
        } else {
            onTapMainDocArea();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Nothing moves here: a drag only calls onDocMotion, whereas the MuPDF viewer scrolls the
        // page by the dragged distance.
        onDocMotion();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any nonzero velocity along the reading axis turns exactly one page, with no speed
        // threshold and no momentum scroll as in the MuPDF viewer.
        float velocity = horizontal ? velocityX : velocityY;
        if (velocity < 0) {
            setDisplayedViewIndex(current + 1);
        } else if (velocity > 0) {
            setDisplayedViewIndex(current - 1);
        }
        return true;
    }
}
