/*
 * Draws the pages of a book supplied by a PageRenderer and turns them in response to touch, in one
 * of three drawing modes chosen by isAutoPageTurn and isVerticalScroll. These are automatic
 * turning (slide or scroll), a continuous vertical strip of page bitmaps, and single-page turning
 * drawn through the configured PageCurlRenderer. Touch events go through onTouchEvent to a
 * long-press, scroll, drag and tap detector in that order. Each detector's listener is a
 * dispatcher that picks a per-mode listener from isVerticalScroll. The listeners and draw methods
 * share scroller, scrollY, dragDelta, pageTopOffset, horizontalOffset and pageIndex, and the
 * renderer reports loaded pages back through onPageBitmapReady. setDataSource and setDelegate must
 * run before touch reaches the listeners, which call both without null checks.
 */
package com.pelvetor.bookreader.readview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import app.common.util.TextFormatUtils;
import app.gesture2.PageCurlRenderer;
import app.gesture2.ReaderSettings;
import app.reader.data.AppDisplayHelper;
import app.reader.page.BitmapRecycler;
import app.reader.page.PageScroller;
import app.reader.page.TouchEventListener;

import attachments.Attachment;

import ui.gesture.DragGesture;
import ui.gesture.LongPressGesture;
import ui.gesture.ScrollGesture;
import ui.gesture.TapGesture;
import ui.gesture.TouchTracker;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.mmbookreader.MMBookReader;

import util.Logger2;

/**
 * 书籍阅读视图的主要视图
 */
@SuppressLint({"WrongCall", "NewApi"})
public class DocinReadView2 extends View implements PageRenderer.PageRendererCallback {

    // Duration in milliseconds passed to every Scroller.startScroll here, for drag snap-backs,
    // page scrolls and animated turns alike.
    private static final int SCROLL_DURATION = 300;
    // Start x and duration handed to flipAnimator.startOscillation for the bounce played when a
    // turn is refused at the first or last page.
    private static final int FLIP_START_X = -40;
    private static final int FLIP_CURL_DURATION = 500;
    // Delay in milliseconds before notifyPageChanged runs after a backward animated turn; forward
    // turns notify at once.
    private static final int PAGE_CHANGE_DELAY = 500;

    // When false, both long-press listeners return true at once, so presses are swallowed without
    // reaching the delegate.
    public boolean isOnScreen;
    public Scroller scroller;
    // While it runs, drawIdleFrame draws only the current page shifted by its x, instead of the
    // curl transition.
    public PageScroller flipAnimator;
    public LongPressGesture gestureDetector;
    public ScrollGesture horizontalDetector;
    public DragGesture verticalDetector;
    public TapGesture tapDetector;
    public PageRenderer dataSource;
    public Scroller linearScroller;               // 滚动
    public TouchEventListener delegate;           // 事件控制
    public boolean isVerticalScroll = false;
    public PageEventListener pageListener = new PageEventListener.EmptyPageEventListener();     // 书籍听者
    public boolean isTouchLocked = false;               // 锁定触摸事件
    // Current page in page-turn and auto modes; in scroll mode it is the page whose top is at or
    // just above the screen top, kept so by advancePageIfNeeded.
    public int pageIndex;
    // Fallback returned by getPageIndex while pageIndex has no cached bitmap; onPageBitmapReady
    // moves it toward each loaded page without passing pageIndex.
    public int pageId = 0;
    public int pendingOffset = 0;
    // Settled scroll position; the live position is scrollY + dragDelta while scroller is
    // finished, and scroller.getCurrY() while it runs, which every reader here checks in that
    // order.
    public int scrollY = 0;                          // 当前偏移量，仅垂直滚动使用
    public int stagedOffset = 0;
    // Raw screen Y of the last touch, so touchDelta is not affected by the view's own position.
    public int lastTouchY;
    // Uncommitted finger travel of the current drag, added to scrollY on release and then zeroed.
    public int dragDelta = 0;                            // 拖动增量
    // Sum of the heights of pages stepped over; pageTopOffset plus the live scroll position is the
    // screen y of the top of pageIndex.
    public int pageTopOffset = 0;                        // 本页的偏移量，仅垂直滚动使用
    // Finger displacement in page-turn mode: negative turns forward, positive turns back. The
    // vertical pull branch and the long-press listeners also store into it.
    public int horizontalOffset = 0;                     // 水平偏移量
    // With the MAX_VALUE sentinel no upper limit applies; clampScrollBounds sets a real value once
    // the first page is reached.
    public int upperBound = Integer.MAX_VALUE;            // 最顶面需要拖动的Y值，超过这个值就停止拖动
    // With the MIN_VALUE sentinel no lower limit applies; clampScrollBounds sets a real value once
    // the last page is reached.
    public int lowerBound = Integer.MIN_VALUE;            // 最底下需要拖动的Y值，超过这个值就停止拖动
    // Half of this is how far a drag may overshoot upperBound before it is hard-capped.
    public int upperPageSpan = 50;                   // 当前页的高度
    // Half of this is how far a drag may overshoot lowerBound before it is hard-capped.
    public int lowerPageSpan = 50;                   // 当前页的高度
    public boolean isAutoPageTurn = false;          // 自动翻页
    public boolean isPauseAutoPageTurn = false;      // 暂停自动翻页
    // Pixels added to slideOffset per frame during auto turning, kept in 1..20 by the increase and
    // decrease methods.
    public int autoPageTurnSpeed = 1;        // 自动翻页速度
    // 1 selects drawSlideFrame and 2 selects drawScrollFrame; drawAutoTurnFrame resets any other
    // value to 1.
    public int autoTurnMode;                 // 自动翻页方式
    // Screen size is read once at construction; the auto-turn frames use these cached values
    // rather than asking AppDisplayHelper again.
    public int screenheight = AppDisplayHelper.getInstance().getScreenRect().height();
    public int screenwidth = AppDisplayHelper.getInstance().getScreenRect().width();
    // Auto-turn progress within the current page, from 0 up to screenheight, after which the page
    // advances and it restarts at 1.
    public int slideOffset;              // 滚动
    // Offscreen surface the slide frame is composed on before one blit to the view canvas, sized
    // to the screen at construction.
    public Bitmap frameBitmap = Bitmap.createBitmap(AppDisplayHelper.getInstance().getScreenRect().width(), AppDisplayHelper.getInstance().getScreenRect().height(), Bitmap.Config.ARGB_8888);            // 滚屏
    public Bitmap currentBitmap;
    public Bitmap nextBitmap;
    public Paint gradientPaint;
    public Rect clipRect;
    // Last raw Y minus the current raw Y, so it is positive when the finger moves up; ACTION_UP
    // zeroes it.
    public int touchDelta;               // 触碰增量
    // Ensures startSnapBack fires once per drag at a book end, not on every move event; it is
    // cleared when a drag starts.
    public boolean flipTriggered = false;        // 到达边界时已触发回弹
    // Width of the left and right tap zones that turn pages, fixed in initView.
    public int edgeZoneWidth;            // 边缘区域宽度
    public int shadowWidth;


    // Handles drags when isVerticalScroll is false, as routed by dragDispatchListener: with
    // isMoved() it drives a horizontal turn, otherwise a vertical pull that springs back.
    public DragGesture.DragListener verticalDragListener = new DragGesture.DragListener() {
        @Override
        public boolean onDragStart(DragGesture eGesture) {
            float dx = eGesture.deltaX;
            float dy = eGesture.deltaY;
            // Accepts when horizontal travel is more than half the vertical: dx=30, dy=50 gives 60
            // > 50 and is accepted, while dx=20, dy=50 gives 40 and is refused.
            if (Math.abs(dx) * 2.0F > Math.abs(dy)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onDragStep(DragGesture eGesture,
                                  int eAction) {
            float tempX = eGesture.x;
            float tempY = eGesture.y;
            // The page top and page index are still worked out and passed so the delegate can
            // hit-test, even though turning only uses the gesture deltas.
            float offset = computeScrollBottom(tempX, tempY);
            int pageIndex = DocinReadView2.this.pageIndex;
            if (isVerticalMode(DocinReadView2.this)) {
                pageIndex = findPageIndexAt(tempX, tempY);
            }

            // The delegate sees every step first; returning true consumes it before any turning
            // logic runs.
            if (getDelegate(DocinReadView2.this).onTouchMove(eGesture, pageIndex, eAction, offset)) {
                return true;
            }
            // Dragging does nothing until the current page bitmap is cached, though the event is
            // still consumed.
            if (!dataSource.isPageCached(DocinReadView2.this.pageIndex)) {
                return true;
            }

            // Same flag drawPageTransition reads to choose between drawing a horizontal curl and
            // the vertical pull.
            if (eGesture.isMoved()) {
                switch (eAction) {
                    case 0:
                        // Drag start: re-arm the one-shot snap-back and hide the menu.
                        flipTriggered = false;
                        pageListener.onMenuHide();
                        break;

                    case 1:
                        // Positive deltaX means the finger moved right, toward the previous page.
                        horizontalOffset = (int) eGesture.deltaX;
                        if (horizontalOffset > 0) {
                            if (!dataSource.isPageAboveMin(DocinReadView2.this.pageIndex)) {
                                // At a book end the page refuses to follow the finger; the bounce
                                // plays only on the first blocked move event.
                                if (!flipTriggered) {
                                    flipTriggered = true;
                                    startSnapBack();
                                }
                                // Zeroing keeps drawPageTransition from showing a partial turn
                                // toward a page that does not exist.
                                horizontalOffset = 0;
                                return false;
                            }
                        } else {
                            if (!dataSource.isPageBelowMax(DocinReadView2.this.pageIndex)) {
                                if (!flipTriggered) {
                                    flipTriggered = true;
                                    startSnapBack();
                                }
                                horizontalOffset = 0;
                                return false;
                            }
                        }
                        // 如果能翻页，那么就用动画重新绘制一下
                        DocinReadView2.this.postInvalidate();
                        break;

                    case 2:
                        // On release the sign picks the direction. A negative offset turns
                        // forward; a positive one turns back when a previous page exists.
                        if (horizontalOffset < 0) {
                            // At the last page the drag is dropped with no animation; the
                            // snap-back already played during the move.
                            if (dataSource.isPageBelowMax(DocinReadView2.this.pageIndex)) {
                                turnToNextPage();
                            } else {
                                // Clearing the offset lets the next idle frame draw the page flat.
                                horizontalOffset = 0;
                            }
                        } else if (horizontalOffset > 0) {
                            if (dataSource.isPageAboveMin(DocinReadView2.this.pageIndex)) {
                                turnToPreviousPage();
                            } else {
                                horizontalOffset = 0;
                            }
                        }

                        break;

                }
            } else {
                switch (eAction) {
                    case 1:
                        Logger2.debug("gaga", "Action_Move");
                        // The pull follows a third of the finger's vertical travel, so a 90 px
                        // drag shows a 30 px offset.
                        horizontalOffset = (int) eGesture.deltaY / 3;
                        pageListener.onPageSelected(horizontalOffset);
                        DocinReadView2.this.postInvalidate();
                        break;

                    case 2:
                        if (horizontalOffset > 0) {
                            Logger2.debug("gaga", "Action_End");
                            pageListener.onPageChangeStart(horizontalOffset);
                            // Animates y from the pulled offset back to 0; while it runs
                            // drawPageTransition takes curY from scroller.getCurrY().
                            scroller.startScroll(0,
                                    horizontalOffset,
                                    0,
                                    -horizontalOffset,
                                    SCROLL_DURATION);
                        }
                        // Zeroed after the animation starts, because startScroll has already
                        // captured the start value.
                        horizontalOffset = 0;
                        DocinReadView2.this.postInvalidate();
                        break;

                    case 0:
                        pageListener.onMenuShow();
                        break;
                }
            }

            return true;
        }

    };

    // Handles drags when isVerticalScroll is true, as routed by dragDispatchListener. It scrolls
    // the page strip by changing dragDelta and scrollY, and acts only when isMoved() is false.
    public DragGesture.DragListener horizontalDragListener = new DragGesture.DragListener() {
        @Override
        public boolean onDragStart(DragGesture eGesture) {
            float dx = eGesture.deltaX;
            float dy = eGesture.deltaY;
            // Stricter than the other listeners: dx must exceed twice dy, so dx=50, dy=20 passes
            // (50 > 40) and dx=50, dy=30 does not (50 < 60).
            if (Math.abs(dx) > Math.abs(dy) * 2.0F) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onDragStep(DragGesture dragGesture, int action) {
            float tempX = dragGesture.x;
            float tempY = dragGesture.y;
            float offset = computeScrollBottom(tempX, tempY);
            int pageIndex = DocinReadView2.this.pageIndex;
            if (isVerticalMode(DocinReadView2.this)) {
                pageIndex = findPageIndexAt(tempX, tempY);
            }
            if (getDelegate(DocinReadView2.this).onTouchMove(dragGesture,
                    pageIndex, action, offset)) {
                return true;
            }
            if (!dataSource.isPageCached(DocinReadView2.this.pageIndex)) {
                return true;
            }
            if (!dragGesture.isMoved()) {
                switch (action) {
                    case 1:
                        // Rubber band past the last page. With scrollY=0, lowerBound=-100 and
                        // lowerPageSpan=400, a drag of -160 becomes -53. A drag of -1200 becomes
                        // -400, which is capped at lowerBound - 200 = -300.
                        dragDelta = (int) dragGesture.deltaY;
                        if (lowerBound != Integer.MIN_VALUE) {
                            if (scrollY + dragDelta < lowerBound) {
                                dragDelta /= 3;
                            }
                            if (scrollY + dragDelta < (lowerBound - lowerPageSpan / 2)) {
                                dragDelta = lowerBound - lowerPageSpan / 2 - scrollY;
                            }
                        }
                        // Mirror of the lower clamp for dragging past the first page.
                        if (upperBound != Integer.MAX_VALUE) {
                            if (scrollY + dragDelta > upperBound) {
                                dragDelta /= 3;
                            }

                            if (scrollY + dragDelta > (upperBound + upperPageSpan / 2)) {
                                dragDelta = upperBound + upperPageSpan / 2 - scrollY;
                            }
                        }
                        postInvalidate();
                        break;

                    case 0:
                        flipTriggered = false;

                        break;

                    case 2:
                        // Release applies the same clamps and then, if the position is still past
                        // a bound, animates back to it instead of flinging.
                        dragDelta = (int) dragGesture.deltaY;
                        if (lowerBound != Integer.MIN_VALUE) {
                            if (scrollY + dragDelta < lowerBound) {
                                dragDelta /= 3;
                            }
                            if (scrollY + dragDelta < (lowerBound - lowerPageSpan / 2)) {
                                dragDelta = lowerBound - lowerPageSpan / 2 - scrollY;
                            }
                            if (scrollY + dragDelta < lowerBound) {
                                stopScroll();
                                scroller.startScroll(0,
                                        scrollY + dragDelta,
                                        0,
                                        lowerBound - (scrollY + dragDelta),
                                        SCROLL_DURATION);
                                // scrollY jumps to the animation's end so that, once the scroller
                                // finishes, scrollY + dragDelta already equals the resting
                                // position.
                                scrollY = scroller.getFinalY();
                                dragDelta = 0;
                                postInvalidate();
                                return true;
                            }
                        }
                        if (upperBound != Integer.MAX_VALUE) {
                            if (scrollY + dragDelta > upperBound) {
                                dragDelta /= 3;
                            }
                            if (scrollY + dragDelta > (upperBound + upperPageSpan / 2)) {
                                dragDelta = upperBound + upperPageSpan / 2 - scrollY;
                            }
                            if (scrollY + dragDelta > upperBound) {
                                stopScroll();
                                scroller.startScroll(0,
                                        scrollY + dragDelta,
                                        0,
                                        upperBound - (scrollY + dragDelta),
                                        SCROLL_DURATION);
                                scrollY = scroller.getFinalY();
                                dragDelta = 0;
                                postInvalidate();
                                return true;
                            }
                        }
                        // Fling speed is two thirds of the finger's, so 3000 px/s becomes 2000. Y
                        // is limited to lowerBound..upperBound, which stay at the int extremes
                        // until clampScrollBounds sets them.
                        float velocityY = dragGesture.velocityY * 2.0F / 3.0F;
                        if (velocityY != 0) {
                            stopScroll();
                            scrollY += dragDelta;
                            scroller.fling(0,
                                    scrollY,
                                    0,
                                    (int) velocityY,
                                    Integer.MIN_VALUE,
                                    Integer.MAX_VALUE,
                                    lowerBound,
                                    upperBound);
                            // scrollY is committed to the fling's end position at once; frames
                            // read the moving value from scroller until it finishes.
                            scrollY = scroller.getFinalY();
                            dragDelta = 0;
                            postInvalidate();
                        } else {
                            // No velocity: commit the drag and force the scroller to rest at
                            // scrollY, so the next ACTION_DOWN reading getFinalY() starts from
                            // here.
                            stopScroll();
                            scrollY += dragDelta;
                            scroller.setFinalY(scrollY);
                            scroller.forceFinished(true);
                            dragDelta = 0;
                            postInvalidate();
                        }

                        break;
                }
            }
            return true;
        }

    };

    // The single drag listener given to verticalDetector. It calls horizontalDragListener in
    // scroll mode and verticalDragListener otherwise, for both start and step.
    public DragGesture.DragListener dragDispatchListener = new DragGesture.DragListener() {
        @Override
        public boolean onDragStart(DragGesture dragGesture) {
            if (isVerticalMode(DocinReadView2.this)) {
                return horizontalDragListener.onDragStart(dragGesture);
            } else {
                return verticalDragListener.onDragStart(dragGesture);
            }
        }

        @Override
        public boolean onDragStep(DragGesture dragGesture, int action) {
            if (isVerticalMode(DocinReadView2.this)) {
                return horizontalDragListener.onDragStep(dragGesture, action);
            } else {
                return verticalDragListener.onDragStep(dragGesture, action);
            }
        }
    };


    // Long-press handler for page-turn mode: the delegate gets the press with the current page
    // index. If the delegate declines, action 1 makes the page follow the total horizontal travel.
    public LongPressGesture.LongPressListener horizontalTapListener = new LongPressGesture.LongPressListener() {
        @Override
        public boolean onLongPressStep(TouchTracker touchTracker, int action) {
            if (!isViewOnScreen(DocinReadView2.this)) {
                return true;
            }
            float tapX = touchTracker.lastX;
            float tapY = touchTracker.lastY;
            float offset = computeScrollBottom(tapX, tapY);
            int pageIndex = DocinReadView2.this.pageIndex;
            if (getDelegate(DocinReadView2.this).onTouchDown(touchTracker, pageIndex, action, offset)) {
                return true;
            }
            switch (action) {
                case 1:
                    horizontalOffset = (int) touchTracker.totalDx;
                    DocinReadView2.this.postInvalidate();
                    break;
            }
            return true;
        }
    };

    // Long-press handler for scroll mode. It finds the page under the finger and gives the
    // delegate a page-local y: with that page's top at 300 on screen, a press at 450 arrives as
    // 150.
    public LongPressGesture.LongPressListener horizontalLongPressListener = new LongPressGesture.LongPressListener() {
        @Override
        public boolean onLongPressStep(TouchTracker touchTracker,
                                       int action) {
            if (!isViewOnScreen(DocinReadView2.this)) {
                return true;
            }
            int index = findPageIndexAt(touchTracker.lastX, touchTracker.lastY);
            int pageTop = (int) computeScrollBottom(touchTracker.lastX, touchTracker.lastY);
            float offset = computeScrollBottom(touchTracker.lastX, touchTracker.lastY);
            if (getDelegate(DocinReadView2.this).onTouchUp((int) touchTracker.lastX, (int) touchTracker.lastY - pageTop, index, action, offset)) {
                return true;
            }

            switch (action) {
                case 1:
                    horizontalOffset = (int) touchTracker.totalDx;
                    DocinReadView2.this.postInvalidate();
                    break;
            }
            return true;
        }

    };

    // The single listener given to gestureDetector, choosing the scroll-mode or page-mode
    // long-press handler from isVerticalScroll.
    public LongPressGesture.LongPressListener horizontalGestureListener = new LongPressGesture.LongPressListener() {
        @Override
        public boolean onLongPressStep(TouchTracker touchTracker, int action) {
            if (isVerticalMode(DocinReadView2.this)) {
                return horizontalLongPressListener.onLongPressStep(touchTracker, action);
            }
            return horizontalTapListener.onLongPressStep(touchTracker, action);
        }

    };


    // Does no drawing of its own; it only maps the three gesture phases (0, 1, 2) to three
    // pageListener callbacks, with the started flag and deltas.
    public ScrollGesture.ScrollListener horizontalFlingListener = new ScrollGesture.ScrollListener() {
        @Override
        public boolean onScrollStart(ScrollGesture flingGesture) {
            float dx = flingGesture.deltaX;
            float dy = flingGesture.deltaY;
            if (Math.abs(dx) * 2.0F > Math.abs(dy)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onScrollUpdate(ScrollGesture flingGesture, int eAction) {
            switch (eAction) {
                case 0:
                    pageListener.onNightModeChanged(flingGesture.isStarted());
                    break;

                case 1:
                    pageListener.onScrollChanged(flingGesture.isStarted(), flingGesture.deltaX, flingGesture.deltaY);
                    break;

                case 2:
                    pageListener.onFlipStateChanged(flingGesture.isStarted());
                    break;
            }
            return true;
        }
    };

    // Tap handling for page-turn mode, tried in order: delegate, pausing auto turn, the left edge
    // zone (back), the right edge zone (forward), then the centre.
    public TapGesture.TapListener verticalTapListener = new TapGesture.TapListener() {
        @Override
        public boolean onTap(TapGesture eTapGesture) {
            float tapX = eTapGesture.x;
            float tapY = eTapGesture.y;
            int index = pageIndex;
            float offset = 0;
            if (getDelegate(DocinReadView2.this).onScrollStart(tapX, tapY, index, offset)) {
                return true;
            }

            horizontalOffset = 0;
            int screenWidth = AppDisplayHelper.getInstance().getScreenRect().width();
            if (isAutoPageTurnEnabled(DocinReadView2.this)) {
                holdPage();
                return true;
            }

            // Both bounds are strict, so a tap at exactly x=0 or at the zone edge falls through to
            // the centre handler. With width 1080 and a 200 px zone, x in 1..199 goes back and
            // 881..1079 goes forward.
            if (tapX > 0 && tapX < getEdgeZoneWidth(DocinReadView2.this)) {
                handleTapLeft();
                return true;
            }

            if (tapX > screenWidth - getEdgeZoneWidth(DocinReadView2.this) && tapX < screenWidth) {
                turnPageForward();
                return true;
            }

            handleEdgeTurn(DocinReadView2.this);
            return true;
        }
    };

    // Tap handling for scroll mode. The delegate receives y relative to the top of the tapped
    // page, and taps in either edge zone are consumed without turning, so only the centre reaches
    // onCenterTap.
    public TapGesture.TapListener horizontalTapFlingListener = new TapGesture.TapListener() {
        @Override
        public boolean onTap(TapGesture eTapGesture) {
            float tapX = eTapGesture.x;
            float tapY = eTapGesture.y;
            int index = findPageIndexAt(tapX, tapY);
            float offset = computeScrollBottom(tapX, tapY);
            if (getDelegate(DocinReadView2.this).onScrollStart(tapX, tapY - offset, index, offset)) {
                return true;
            }

            horizontalOffset = 0;
            int screenWidth = AppDisplayHelper.getInstance().getScreenRect().width();
            if (isAutoPageTurnEnabled(DocinReadView2.this)) {
                holdPage();
                return true;
            }

            if (tapX > 0 && tapX < getEdgeZoneWidth(DocinReadView2.this)) {
                return true;
            }

            if (tapX > screenWidth - getEdgeZoneWidth(DocinReadView2.this) && tapX < screenWidth) {
                return true;
            }

            handleEdgeTurn(DocinReadView2.this);
            return true;
        }
    };

    // The single tap listener given to tapDetector, choosing the scroll-mode or page-mode handler
    // from isVerticalScroll.
    public TapGesture.TapListener tapGestureListener = new TapGesture.TapListener() {
        @Override
        public boolean onTap(TapGesture eTapGesture) {
            if (isVerticalMode(DocinReadView2.this)) {
                return horizontalTapFlingListener.onTap(eTapGesture);
            }
            return verticalTapListener.onTap(eTapGesture);
        }
    };


    public DocinReadView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DocinReadView2(Context context) {
        super(context);
        initView(context);
    }


    /*
        初始化视图
     */
    public void initView(Context context) {
        // The edge zone is about one inch (xdpi pixels), at least 100 px but never over a fifth of
        // the width. With xdpi 400 and width 1080 it is 216. The upper clamp runs last, so a
        // narrow screen can end below 100.
        if (context instanceof Activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            edgeZoneWidth = (int) metrics.xdpi;
            if (edgeZoneWidth < 100) {
                edgeZoneWidth = 100;
            }
            if (edgeZoneWidth > metrics.widthPixels / 5) {
                edgeZoneWidth = metrics.widthPixels / 5;
            }
        }
        // A context that is not an Activity leaves the width at 0, so it falls back to a fifth of
        // the screen width.
        if (edgeZoneWidth <= 0) {
            edgeZoneWidth = AppDisplayHelper.getInstance().getScreenRect().width() / 5;
        }
        // This eased scroller is shared by drags, flings, snap-backs and animated turns;
        // stopScroll before each startScroll keeps one animation at a time.
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        flipAnimator = new PageScroller(context);
        // onTouchEvent consults these detectors in creation order, long-press then scroll then
        // drag, and the tap detector only if none handled the event.
        gestureDetector = new LongPressGesture(context, horizontalGestureListener);
        horizontalDetector = new ScrollGesture(context, horizontalFlingListener);
        verticalDetector = new DragGesture(context, dragDispatchListener);
        tapDetector = new TapGesture(context, tapGestureListener);
        isOnScreen = true;
        // 滚屏
        linearScroller = new Scroller(context, new LinearInterpolator());
        gradientPaint = new Paint();
        shadowWidth = TextFormatUtils.dpToPx(context, 24.0F);
    }


    /**
     * 左边区域点击事件
     */
    public void handleTapLeft() {
        // Nothing happens until the current page is cached; at the first page the bounce plays
        // instead of a turn.
        if (dataSource.isPageCached(pageIndex)) {
            if (dataSource.isPageAboveMin(pageIndex)) {
                pageListener.onMenuHide();
                turnToPreviousPage();
            } else {
                startSnapBack();
            }
        }
    }

    /**
     * 右边区域点击事件
     */
    public void turnPageForward() {
        // Mirror of handleTapLeft: turns forward unless already at the last page, where it
        // bounces.
        if (dataSource.isPageCached(pageIndex)) {
            if (dataSource.isPageBelowMax(pageIndex)) {
                pageListener.onMenuHide();
                turnToNextPage();
            } else {
                startSnapBack();
            }
        }
    }


    /**
     * 自动翻页时点击屏幕事件
     */
    public void holdPage() {
        // A tap during auto turning only pauses it; the drawing loop keeps running but slideOffset
        // stops growing until the flag is cleared.
        pageListener.onSelectionCleared();
        isPauseAutoPageTurn = true;
    }

    /**
     * 中间区域点击事件
     */
    public final void onCenterTap() {
        Logger2.print(pageListener);
        // Page 0 is let through even before its bitmap is cached; other pages need a cached
        // bitmap.
        if (pageIndex == 0
                || dataSource.isPageCached(pageIndex)) {
            pageListener.onLoadStart();
        }
    }


    // Slide auto turn: the next page is revealed from the top down over the current one,
    // slideOffset rows at a time. At speed 3 and height 1920 a page takes 640 frames.
    public final void drawSlideFrame(Canvas canvas) {
        if (!isPauseAutoPageTurn)
            slideOffset += autoPageTurnSpeed;
        // Finger movement is subtracted, so dragging up (positive touchDelta) pulls the reveal
        // line back, and the result is clamped at 0 rather than stepping to the previous page.
        slideOffset = (slideOffset - touchDelta) < 0 ? 0 : slideOffset - touchDelta;
        // Past the bottom the next page becomes current and the reveal restarts at 1. Auto turning
        // is switched off once the new page has no page after it.
        if (slideOffset > screenheight) {
            slideOffset = 1;
            pageIndex++;
            notifyPageChanged();
            if (!dataSource.isPageBelowMax(pageIndex)) {
                isAutoPageTurn = false;
            }
        }
        // A 20 px band under the reveal line fading from black to transparent, drawn over the edge
        // to shade it.
        LinearGradient gradient = new LinearGradient(0.0F, this.slideOffset, 0.0F, this.slideOffset + 20, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        this.gradientPaint.setShader(gradient);
        currentBitmap = dataSource.getPageBitmap(pageIndex);
        nextBitmap = dataSource.getPageBitmap(pageIndex + 1);
        clipRect = new Rect(0, 0, this.screenwidth, this.slideOffset);
        // Composes current page, revealed strip and shadow on frameBitmap, then copies it in one
        // draw; postInvalidate keeps the frame loop going.
        Canvas frameCanvas = new Canvas(frameBitmap);
        frameCanvas.drawBitmap(currentBitmap, AppDisplayHelper.getInstance().getScreenRect(), AppDisplayHelper.getInstance().getScreenRect(), gradientPaint);
        frameCanvas.drawBitmap(nextBitmap, clipRect, clipRect, gradientPaint);
        clipRect.set(0, 0, this.screenwidth, this.slideOffset);
        frameCanvas.drawRect(0, slideOffset, screenwidth, slideOffset + 20, gradientPaint);
        canvas.drawBitmap(frameBitmap, 0, 0, gradientPaint);
        postInvalidate();
    }

    // The listener receives onTouchStart followed by onTouchEnd as its page-changed signal.
    public void notifyPageChanged() {
        if (pageListener != null) {
            pageListener.onTouchStart();
            pageListener.onTouchEnd();
        }
    }


    /**
     * 重新加载当前页
     */
    public void reloadCurrentPage() {
        // Keeps pageIndex and tells the renderer to restart from it, dropping the loader, cache
        // and recycled bitmaps before a redraw.
        dataSource.setCurrentPage(pageIndex);
        dataSource.shutdownLoader();
        dataSource.clearCache();
        BitmapRecycler.getInstance().release();
        postInvalidate();
    }


    /**
     * 重新加载书籍
     */
    public void reloadFromStart() {
        // Restarts at page 0. resetScrollState calls reloadCurrentPage again, by which time
        // pageIndex is 0 as well.
        dataSource.setCurrentPage(0);
        dataSource.shutdownLoader();
        dataSource.clearCache();
        resetScrollState();
        postInvalidate();
    }

    /**
     * 重置滚动状态
     */
    public void resetScrollState() {
        // Restores the unbounded sentinels so scrolling is not limited by the previous book's
        // ends.
        lowerBound = Integer.MIN_VALUE;
        upperBound = Integer.MAX_VALUE;
        // Runs before pageIndex is zeroed, so it receives the page that was current.
        dataSource.promotePageBitmap(pageIndex);
        upperPageSpan = 0;
        lowerPageSpan = 0;
        pageIndex = 0;
        // Page numbers now count from the new zero page, so the last ready page is forgotten too.
        pageId = 0;
        scrollY = 0;
        pageTopOffset = 0;
        dragDelta = 0;
        // ACTION_DOWN reads getFinalY() into scrollY, so the scroller must rest at 0 to match the
        // zeroed fields.
        scroller.setFinalY(0);

        // The drawing mode is re-read from settings on every reset.
        this.setVerticalScroll(ReaderSettings.getInstance().isOfficeAnimation());
        this.reloadCurrentPage();
    }

    // Scroll auto turn: the current page slides up and the next follows directly below. Finger
    // movement adds to the offset, so dragging up speeds it and dragging down can rewind into the
    // previous page.
    public final void drawScrollFrame(Canvas canvas) {
        if (!isPauseAutoPageTurn) {
            slideOffset += autoPageTurnSpeed;
        }
        slideOffset += touchDelta;
        if (slideOffset < 0) {
            // A negative offset wraps into the previous page: -30 with height 1920 gives 1890 and
            // pageIndex moves back one. At the first page it pauses at 0 instead.
            slideOffset = screenheight + slideOffset;
            if (!dataSource.isPageAboveMin(pageIndex)) {
                isPauseAutoPageTurn = true;
                slideOffset = 0;
            } else {
                pageIndex--;
                pageListener.onFontSizeChanged(pageIndex);
            }
        } else if (slideOffset > screenheight) {
            slideOffset = 1;
            pageIndex++;
            notifyPageChanged();

            if (!dataSource.isPageBelowMax(pageIndex)) {
                isAutoPageTurn = false;
                pageListener.onPageChangeEnd(autoTurnMode);
            }
            pageListener.onFontSizeChanged(pageIndex);
        }

        currentBitmap = dataSource.getPageBitmap(pageIndex);
        nextBitmap = dataSource.getPageBitmap(pageIndex + 1);
        canvas.drawBitmap(dataSource.getBlankBitmap(), 0, 0, null);
        canvas.drawBitmap(currentBitmap, 0, -slideOffset, null);
        canvas.drawBitmap(nextBitmap, 0, screenheight - slideOffset, null);
        // invalidate rather than postInvalidate is enough because this runs inside onDraw on the
        // UI thread, and it keeps frames coming.
        invalidate();
    }

    // Scrolls so that point localScrollY of page `page` sits a third of the content height from
    // the top. The heights of the pages between pageIndex and page are added or subtracted to the
    // current page top to find it.
    public void scrollToPage(float localScrollY, int page, boolean isAuto) {
        float offset = this.scrollY + this.pageTopOffset;
        for (int i = pageIndex; i < page; i++) {
            Bitmap bitmap = dataSource.getPageBitmap(i);
            offset += bitmap.getHeight();
        }
        for (int i = pageIndex; i > page; i--) {
            Bitmap bitmap = dataSource.getPageBitmap(i);
            offset -= bitmap.getHeight();
        }
        // Worked case: top of pageIndex at -200, page one ahead with height 1000 gives 800.
        // localScrollY 400 makes 1200, and content height 1500 leaves 700, so scrollY drops by 700
        // and the point lands at 500.
        offset = localScrollY + offset - AppDisplayHelper.getInstance().getContentRect().height() / 3;
        this.stopScroll();
        int oldScrollY = scrollY;
        scrollY -= offset;
        // advancePageIfNeeded runs after stopScroll and the scrollY update, so it sees a finished
        // scroller and re-bases pageIndex on the target before the animation from oldScrollY
        // begins.
        if(!isAuto)
            advancePageIfNeeded();
        scroller.startScroll(0,
                (int) (float) oldScrollY,
                0,
                -(int) offset,
                SCROLL_DURATION);
        this.postInvalidate();
    }

    // The scroller is stopped first so its own animation is not left running while the bounce
    // plays; computeScroll then advances flipAnimator.
    public void startSnapBack() {
        this.stopScroll();
        flipAnimator.startOscillation(FLIP_START_X, FLIP_CURL_DURATION);
        this.postInvalidate();
    }

    // Used while the bounce runs: only the current page is drawn, shifted by the oscillating x.
    public final void drawCurrentPage(Canvas canvas) {
        Bitmap currentBitmap = dataSource.getPageBitmap(pageIndex);
        canvas.drawBitmap(currentBitmap, flipAnimator.getCurrX(), 0, null);
    }

    public boolean turnToNextPage() {
        // Off the main thread it re-posts itself to the UI thread and returns false at once, so
        // that false does not mean the turn was refused. getContext() must be an Activity.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    turnToNextPage();
                }
            });
            return false;
        }
        if (!dataSource.isPageBelowMax(pageIndex)) {
            return false;
        }
        if (isVerticalScroll) {
            return scrollCurrentPageOut();
        }

        return animateNextPage();
    }

    // Same thread hop as turnToNextPage, but on the UI thread it returns true even if the chosen
    // scroll or animation did not start.
    public boolean turnToPreviousPage() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    turnToPreviousPage();
                }
            });
            return false;
        }
        if (!dataSource.isPageAboveMin(pageIndex)) {
            return false;
        }
        if (isVerticalScroll) {
            scrollPreviousPageIn();
        } else {
            animatePreviousPage();
        }

        return true;
    }

    // Called when a page comes back null in scroll mode. At the first page upperBound becomes
    // -pageTopOffset, the scroll value at which pageIndex's top sits at y 0; at the last page
    // lowerBound is set the same way.
    public void clampScrollBounds(Bitmap bitmap, int pageId) {
        if (!dataSource.isPageAboveMin(pageIndex)) {
            upperBound = -pageTopOffset;
            if (dataSource.isPageCached(pageIndex)) {
                bitmap = dataSource.getPageBitmap(pageIndex);
                if (bitmap != null) {
                    upperPageSpan = bitmap.getHeight();
                }
                // More than half a page past the top, the position jumps back so the live value
                // equals upperBound.
                if (scrollY + dragDelta > upperBound + upperPageSpan / 2) {
                    scrollY = upperBound - dragDelta;
                    postInvalidate();
                }
            }
        }
        if (!dataSource.isPageBelowMax(pageIndex)) {
            lowerBound = -pageTopOffset;
            if (dataSource.isPageCached(pageIndex)) {
                bitmap = dataSource.getPageBitmap(pageIndex);
                if (bitmap != null) {
                    lowerPageSpan = bitmap.getHeight();
                }
                // More than half a page past the bottom, it animates back to lowerBound instead of
                // jumping.
                if (scrollY + dragDelta < lowerBound - lowerPageSpan / 2) {
                    stopScroll();
                    scroller.startScroll(0,
                            scrollY + dragDelta,
                            0,
                            lowerBound - (scrollY + dragDelta),
                            SCROLL_DURATION);
                    scrollY = scroller.getFinalY();
                    dragDelta = 0;
                    postInvalidate();
                }
            }
        }
    }

    // Moves pageIndex at most one step per call so it stays the page at the screen top.
    // pageTopOffset changes by the page height while scrollY stays put, so nothing moves on
    // screen.
    public void advancePageIfNeeded() {
        Bitmap bitmap;
        float startY;
        if (scroller.isFinished()) {
            startY = scrollY + dragDelta;
        } else {
            startY = scroller.getCurrY();
        }
        // startY is now the screen y of the top of pageIndex.
        startY = pageTopOffset + startY;
        // A positive top means a gap above it, so the previous page, if cached, becomes current.
        // Its height is subtracted so the same screen position is kept.
        if (startY > 0) { // scroll up to previous page
            if (dataSource.isPageCached(pageIndex - 1)) {
                bitmap = dataSource.getPageBitmap(pageIndex - 1);
                if (bitmap != null) {
                    pageTopOffset -= bitmap.getHeight();
                    pageIndex--;
                    pageListener.onFontSizeChanged(pageIndex);
                    ((MMBookReader) this.getContext()).isAutoTurn = true;
                    this.notifyPageChanged();
                }
            }
            this.postInvalidate();
        }
        if (dataSource.isPageCached(pageIndex)) {
            bitmap = dataSource.getPageBitmap(pageIndex);
            // Once the page's bottom is at or above y 0 it is off screen. With pageTopOffset 0,
            // scrollY -1000 and height 1000 the sum is 0, so pageIndex advances and pageTopOffset
            // becomes 1000. This only happens if the next page is cached.
            if (bitmap != null && startY + bitmap.getHeight() <= 0 && dataSource.isPageCached(pageIndex + 1)) {
                // scroll down to next page
                pageTopOffset += bitmap.getHeight();
                pageIndex++;
                pageListener.onFontSizeChanged(pageIndex);
                ((MMBookReader) this.getContext()).isAutoTurn = true;
                this.notifyPageChanged();
                postInvalidate();
            }
        }
        // The bitmap fetch for the next page is made for its side effect; the result is discarded.
        if (dataSource.isPageBelowMax(pageIndex)) {
            dataSource.getPageBitmap(pageIndex + 1);
        }
    }

    // Walks down the visible pages from pageIndex and returns the screen y of the top of the page
    // containing y; x is not used. With the top at -300, heights 1000 and y=900, the first page
    // ends at 700, so it returns 700.
    public float computeScrollBottom(float x, float y) {
        float offset;
        if (scroller.isFinished()) {
            offset = scrollY + dragDelta;
        } else {
            offset = scroller.getCurrY();
        }
        float scrollBottom = pageTopOffset + offset;
        int index = pageIndex;
        while (true) {
            // The walk stops at the screen bottom or at an uncached page, returning that page's
            // top even if y lies further down.
            if (scrollBottom < AppDisplayHelper.getInstance().getScreenRect().height()) {
                if (!dataSource.isPageCached(index)) {
                    return scrollBottom;
                } else {
                    Bitmap bitmap = dataSource.getPageBitmap(index);
                    if (bitmap == null || y < bitmap.getHeight() + scrollBottom) {
                        break;
                    } else {
                        scrollBottom += bitmap.getHeight();
                        ++index;
                    }
                }
            } else {
                break;
            }
        }
        return scrollBottom;
    }

    // Draws the continuous strip each frame: blank background, the previous page filling any gap
    // above the top page, then pages downward until the screen is covered or a bitmap is null.
    public void drawScrollPages(Canvas canvas) {
        float offset;
        if (scroller.isFinished()) {
            offset = scrollY + dragDelta;
        } else {
            offset = scroller.getCurrY();
        }
        canvas.drawBitmap(dataSource.getBlankBitmap(), 0, 0, null);
        float currentOffset = pageTopOffset + offset;
        Bitmap currentBitmap = dataSource.getPageBitmap(pageIndex);
        Bitmap previousBitmap = dataSource.getPageBitmap(pageIndex - 1);
        if (previousBitmap != null && currentOffset > 0) {
            canvas.drawBitmap(previousBitmap, 0, currentOffset - previousBitmap.getHeight(), null);
        }
        int index = pageIndex;
        Bitmap bitmap;
        while (currentOffset < AppDisplayHelper.getInstance().getScreenRect().height()) {
            bitmap = dataSource.getPageBitmap(index++);
            if (bitmap == null) {
                break;
            } else {
                canvas.drawBitmap(bitmap, 0, currentOffset, null);
                currentOffset += bitmap.getHeight();
            }
        }
        // The bitmap after the last drawn page is requested without drawing it.
        dataSource.getPageBitmap(index);
        offset = pageTopOffset + offset;
        // drawPage is given the current page and the page after it at their screen tops, after the
        // bitmaps are drawn.
        dataSource.drawPage(canvas, 0, (int) offset, pageIndex);
        if (dataSource.isPageCached(pageIndex + 1)) {
            currentBitmap = dataSource.getPageBitmap(pageIndex);
            if (currentBitmap != null)
                dataSource.drawPage(canvas, 0, (int) offset + currentBitmap.getHeight(), pageIndex + 1);
        }
        // Re-basing runs after drawing, so a page change shows from the next frame.
        advancePageIfNeeded();
    }

    // Same walk as computeScrollBottom but returns the page index reached. In that example (top
    // -300, heights 1000, y=900) it returns pageIndex + 1.
    public int findPageIndexAt(float x, float y) {
        float offset;
        if (scroller.isFinished()) {
            offset = scrollY + dragDelta;
        } else {
            offset = scroller.getCurrY();
        }
        float scrollBottom = pageTopOffset + offset;
        int index = pageIndex;
        Bitmap bitmap;
        while (true) {
            if (scrollBottom < AppDisplayHelper.getInstance().getScreenRect().height()) {
                if (!dataSource.isPageCached(index)) {
                    break;
                } else {
                    bitmap = dataSource.getPageBitmap(index);
                    if (bitmap == null || y < bitmap.getHeight() + scrollBottom) {
                        break;
                    } else {
                        scrollBottom += bitmap.getHeight();
                        ++index;
                    }
                }
            } else {
                break;
            }
        }
        return index;
    }


    // The current page's bottom edge is at scrollY + pageTopOffset + height, so scrolling by minus
    // that puts the next page's top at y 0. With the top at -200 and height 1000 it scrolls up
    // 800.
    public boolean scrollCurrentPageOut() {
        int index = pageIndex;
        if (dataSource.isPageCached(index)) {
            Bitmap bitmap;
            bitmap = dataSource.getPageBitmap(index);
            float distance = scrollY + pageTopOffset + bitmap.getHeight();
            stopScroll();
            scroller.startScroll(0,
                    scrollY,
                    0,
                    -(int) distance,
                    SCROLL_DURATION);
            scrollY -= distance;
            this.postInvalidate();
            return true;
        }
        return false;
    }

    // scrollY + pageTopOffset - previous height is where the previous page's top is, so scrolling
    // by minus it brings that top to y 0. With the top at -200 and height 1000 it scrolls down
    // 1200.
    public boolean scrollPreviousPageIn() {
        int index = pageIndex;
        if (dataSource.isPageCached(index - 1)) {
            Bitmap bitmap;
            bitmap = dataSource.getPageBitmap(index - 1);
            float distance = scrollY + pageTopOffset - bitmap.getHeight();
            stopScroll();
            scroller.startScroll(0,
                    scrollY,
                    0,
                    -(int) distance,
                    SCROLL_DURATION);
            scrollY -= distance;
            this.postInvalidate();
            return true;
        }
        return false;
    }

    @Override
    public void onPageBitmapReady(final Bitmap bitmap, final int page) {
        // A null bitmap means no page: scroll mode fixes the scroll bounds, page mode moves
        // pageIndex back inside the book.
        if (bitmap == null) {
            if (isVerticalScroll) {
                clampScrollBounds(bitmap, page);
            } else {
                skipMissingPage(bitmap, page);
            }
        } else {
            // pageId steps toward the loaded page but stops at pageIndex. With pageIndex 5 and
            // pageId 2, page 7 gives 5 and page 3 gives 3.
            if (page > pageId) {
                pageId = Math.min(DocinReadView2.this.pageIndex, page);
            }
            if (page < pageId) {
                pageId = Math.max(DocinReadView2.this.pageIndex, page);
            }
            postInvalidate();
        }

        // Listener calls are posted to the UI thread through the Activity. pageIndex is compared
        // again inside the runnable because it can change before it runs.
        if (page == 0 || pageIndex == page) {
            final Activity activity = (Activity) this.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (page == 0) {
                        if (bitmap != null) {
                            pageListener.onBookClosed();
                        } else {
                            pageListener.onBookOpened();
                        }
                    }
                    if (DocinReadView2.this.pageIndex == page) {
                        DocinApplication.getInstance().setCurrentPageIndex(DocinReadView2.this.pageIndex);
                        pageListener.onTouchStart();
                        if (ReaderSettings.getInstance().isOfficeAnimation()) {
                            pageListener.onFontSizeChanged(pageIndex);
                        }
                    }
                }
            });
        }
    }


    // Scroller.abortAnimation moves the position to the final one, so callers that need the
    // visible position read getCurrY() first, as ACTION_DOWN does.
    public void stopScroll() {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    @Override
    public void computeScroll() {
        // || short-circuits, so flipAnimator is only stepped on frames where scroller reports no
        // motion.
        if (scroller.computeScrollOffset() || flipAnimator.computeScrollOffset()) {
            postInvalidate();
        }
        super.computeScroll();
    }

    // Falls back to pageId while the current page has no cached bitmap.
    public int getPageIndex() {
        if (dataSource.isPageCached(pageIndex)) {
            return pageIndex;
        }
        return pageId;
    }

    // Any mode other than 1 or 2 is reset to slide mode and the frame is redrawn, leaving this
    // frame blank.
    public final void drawAutoTurnFrame(Canvas canvas) {
        switch (autoTurnMode) {
            case 1:
                drawSlideFrame(canvas);
                break;

            case 2:
                drawScrollFrame(canvas);
                break;

            default:
                autoTurnMode = 1;
                invalidate();
                break;

        }
    }


    // The bounce from startSnapBack takes priority; otherwise the curl transition or the resting
    // page is drawn.
    public void drawIdleFrame(Canvas canvas) {
        if (!flipAnimator.isFinished()) {
            drawCurrentPage(canvas);
        } else {
            drawPageTransition(canvas);
        }
    }


    public boolean getAutoPageTurn() {
        return isAutoPageTurn;
    }

    public void setAutoPageTurn(boolean autoPageTurn) {
        this.isAutoPageTurn = autoPageTurn;
    }

    public int getAutoPageTurnSpeed() {
        return autoPageTurnSpeed;
    }

    // Speed stays within 1..20 px per frame.
    public void decreaseAutoTurnSpeed() {
        if (--autoPageTurnSpeed < 1)
            autoPageTurnSpeed = 1;
    }

    public void increaseAutoTurnSpeed() {
        if (++autoPageTurnSpeed > 20)
            autoPageTurnSpeed = 20;
    }

    public int getAutoTurnMode() {
        return autoTurnMode;
    }

    // Any mode other than 1 becomes 1. slideOffset is reset so the new mode starts at the top of
    // the page.
    public void toggleAutoTurnMode() {
        if (this.autoTurnMode == 1) {
            this.autoTurnMode = 2;
        } else {
            this.autoTurnMode = 1;
        }
        this.pageListener.onPageChangeEnd(autoTurnMode);
        this.slideOffset = 0;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until setDataSource. Auto turning wins over scroll mode, which wins
        // over the page-turn drawing.
        super.onDraw(canvas);
        if (dataSource != null) {
            if (isAutoPageTurn) {
                drawAutoTurnFrame(canvas);
                return;
            }
            if (isVerticalScroll) {
                drawScrollPages(canvas);
                return;
            }
            drawIdleFrame(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, every event is consumed and nothing reaches the gestures or the auto-turn
        // tracking.
        if (isTouchLocked) {
            return true;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a scroll freezes it where it is on screen: getCurrY() is read
                // before stopScroll, because aborting would jump to the final position.
                if (isVerticalScroll) {
                    if (!this.scroller.isFinished()) {
                        scrollY = this.scroller.getCurrY();
                        this.stopScroll();
                    } else {
                        scrollY = this.scroller.getFinalY();
                    }
                    dragDelta = 0;
                }
                this.lastTouchY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Any move pauses auto turning and records finger travel, which the auto-turn
                // frames apply to slideOffset.
                isPauseAutoPageTurn = true;
                touchDelta = lastTouchY - (int) event.getRawY();
                this.lastTouchY = (int) event.getRawY();
                break;

            // Lifting the finger resumes auto turning, even if a tap had paused it before.
            case MotionEvent.ACTION_UP:
                isPauseAutoPageTurn = false;
                lastTouchY = 0;
                touchDelta = 0;
                break;

            default:
                break;

        }
        // 自动翻页时只交给点击手势处理
        if (!isAutoPageTurn) {
            handled = gestureDetector.onTouch(event);
            if (!handled) {
                handled = horizontalDetector.onTouch(event);
            }
            if (!handled) {
                handled = verticalDetector.onTouch(event);
            }
        }
        if (!handled) {
            tapDetector.onTouch(event);
        }
        // Always true so the view keeps receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public void requestPage(int page) {
        dataSource.invalidatePage(page);
        postInvalidate();
    }


    // For a missing page above 0 while pageIndex is at or past it, pageIndex drops to the
    // renderer's maximum; for a missing page at or below 0 it rises to the minimum.
    public void skipMissingPage(Bitmap bitmap, final int page) {
        if (page > 0) {
            if(pageIndex >= page) {
                pageIndex = dataSource.getMaxPage();
                this.postInvalidate();
            }
        } else {
            if(pageIndex <= page) {
                pageIndex = dataSource.getMinPage();
                this.postInvalidate();
            }
        }
    }


    // Registers this view for the renderer's callbacks; must be called before drawing or touch can
    // do anything.
    public void setDataSource(PageRenderer dataSource) {
        this.dataSource = dataSource;
        dataSource.setPageCallback(this);
    }

    public void setDelegate(TouchEventListener delegate) {
        this.delegate = delegate;
    }

    public void refreshCurrentPage() {
        requestPage(pageIndex);
    }

    public static boolean isViewOnScreen(DocinReadView2 view) {
        return view.isOnScreen;
    }


    public static TouchEventListener getDelegate(DocinReadView2 view) {
        return view.delegate;
    }

    public static boolean isVerticalMode(DocinReadView2 view) {
        return view.isVerticalScroll;
    }

    public static boolean isAutoPageTurnEnabled(DocinReadView2 view) {
        return view.isAutoPageTurn;
    }

    public static int getEdgeZoneWidth(DocinReadView2 view) {
        return view.edgeZoneWidth;
    }

    // A centre tap from either tap listener ends up in onCenterTap.
    public static void handleEdgeTurn(DocinReadView2 view) {
        view.onCenterTap();
    }

    public static Scroller getScroller(DocinReadView2 view) {
        return view.scroller;
    }

    public void setIsOnScreen(boolean isOnScreen) {
        this.isOnScreen = isOnScreen;
    }

    public void setIsPauseAutoPageTurn(boolean isPauseAutoPageTurn) {
        this.isPauseAutoPageTurn = isPauseAutoPageTurn;
        // Redraws so an auto-turn frame loop picks up the new pause state.
        postInvalidate();
    }

    // Continues the turn from where the finger let go. Released at -300 on a 1080 px screen, x
    // runs from -300 with the end forced to -1080.
    public boolean animateNextPage() {
        if (dataSource.isPageCached(pageIndex)) {
            this.stopScroll();
            scroller.startScroll(horizontalOffset,
                    0,
                    -getWidth(),
                    0,
                    SCROLL_DURATION);
            scroller.setFinalX(-getWidth());
            scroller.setFinalY(0);
            horizontalOffset = 0;
            // Fetches the bitmaps for the current page and the next two before the index moves.
            dataSource.getPageBitmap(pageIndex);
            dataSource.getPageBitmap(pageIndex + 1);
            dataSource.getPageBitmap(pageIndex + 2);
            // pageIndex moves at once. drawPageTransition sees a final x below 0 and draws
            // pageIndex - 1 over pageIndex, so the old page is what slides away.
            pageIndex++;
            notifyPageChanged();
            invalidate();
            return true;
        }
        return false;
    }

    public boolean animatePreviousPage() {
        if (dataSource.isPageCached(pageIndex)) {
            this.stopScroll();
            // Starts at the finger offset minus the width and uses setFinalX(0) as the end.
            // Released at +300 on 1080 px, x runs from -780 to 0.
            scroller.startScroll(horizontalOffset + -getWidth(),
                    0,
                    0,
                    0,
                    SCROLL_DURATION);
            scroller.setFinalX(0);
            scroller.setFinalY(0);
            horizontalOffset = 0;
            dataSource.getPageBitmap(pageIndex);
            dataSource.getPageBitmap(pageIndex - 1);
            dataSource.getPageBitmap(pageIndex - 2);
            // Decremented before drawing. A final x of 0 makes drawPageTransition draw the new
            // pageIndex with the old page after it.
            pageIndex--;

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPageChanged();
                    invalidate();
                }
            }, PAGE_CHANGE_DELAY);
            invalidate();
            return true;
        }
        return false;
    }

    // Chooses the position and the two bitmaps handed to the page effect. During an animation they
    // come from scroller; otherwise they come from the horizontal drag, or from the vertical pull
    // when no horizontal move is recorded.
    public final void drawPageTransition(Canvas canvas) {
        PageCurlRenderer curlRenderer = ReaderSettings.getInstance().getPageEffect();
        int pageIndex = this.pageIndex;
        int curX;
        int curY;
        Bitmap blankBitmap;
        Bitmap frontBitmap;
        if (scroller.isFinished()) {
            if (verticalDetector.isMoved()) {
                curX = horizontalOffset;
                // A rightward drag draws the previous page coming in from the left. Offset 300 on
                // a 1080 px screen puts it at -780, with the local index moved back to match.
                if (curX > 0) {
                    curX = -getWidth() + horizontalOffset;
                    blankBitmap = dataSource.getPageBitmap(pageIndex - 1);
                    frontBitmap = dataSource.getPageBitmap(pageIndex);
                    pageIndex = pageIndex - 1;
                } else {
                    blankBitmap = dataSource.getPageBitmap(pageIndex);
                    frontBitmap = dataSource.getPageBitmap(pageIndex + 1);
                }
                curY = 0;
            } else {
                blankBitmap = dataSource.getPageBitmap(pageIndex);
                frontBitmap = dataSource.getPageBitmap(pageIndex + 1);
                // A vertical pull passes the offset as y with x at 0; an upward pull draws flat.
                curY = horizontalOffset;
                if (curY > 0) {
                    curX = 0;
                } else {
                    curX = 0;
                    curY = 0;
                }
            }
        } else {
            curX = scroller.getCurrX();
            curY = scroller.getCurrY();
            if (scroller.getFinalX() < 0) {
                blankBitmap = dataSource.getPageBitmap(pageIndex - 1);
                frontBitmap = dataSource.getPageBitmap(pageIndex);
                pageIndex = pageIndex - 1;
            } else {
                blankBitmap = dataSource.getPageBitmap(pageIndex);
                frontBitmap = dataSource.getPageBitmap(pageIndex + 1);
            }
        }
        int pageWidth = AppDisplayHelper.getInstance().getScreenRect().width();
        int pageHeight = AppDisplayHelper.getInstance().getScreenRect().height();
        curlRenderer.draw(canvas,
                curX,
                curY,
                pageWidth,
                pageHeight,
                0,
                0,
                blankBitmap,
                frontBitmap);

        // drawPage is given the same position and the same page the curl treated as the moving
        // one.
        dataSource.drawPage(canvas, curX, curY, pageIndex);
    }

    @Override
    public void onItemSelected(Attachment attachment, int pageIndex, float offset) {
        pageListener.onItemSelected(attachment, pageIndex, offset);
    }

    // Replaces the empty listener installed at construction; until then listener calls reach that
    // object.
    public void setBookViewConnection(PageEventListener pageListener) {
        this.pageListener = pageListener;
    }

    // Only flips the flag; scroll fields and bounds are left alone, and resetScrollState is what
    // re-reads the setting and resets them.
    public void setVerticalScroll(boolean verticalScroll) {
        isVerticalScroll = verticalScroll;
    }

    /**
     * 清空缓存
     */
    public void clearPageCache() {
        // Drops all of the renderer's pages and redraws from whatever it supplies next.
        dataSource.invalidateAll();
        postInvalidate();
    }

}
