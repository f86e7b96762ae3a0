/*
 * A ViewPager for book preview that turns taps into paging and bar toggling: the left third of the
 * screen goes back a page, the right third goes forward, the middle toggles the top and bottom
 * bars from ViewCallback, and a swipe hides them. Touches that begin or lift above the top bar's
 * bottom edge are not passed to the pager. Exceptions thrown while the base pager intercepts are
 * caught and treated as no interception. setCallBack must run before the first touch, because
 * touch handling reads the bars without a null check.
 */
package com.pelvetor.bookstore.fragment.preview.bean;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.pelvetor.comtools.AppUtils;
import com.pelvetor.docinreaderx3.DocinApplication;

/**
 * 图书预览使用的ViewPager
 *
 */
public class PreViewViewPager extends ViewPager {

    /**
     * 是否显示bar栏
     */
    public boolean barsVisible = true;

    /**
     * 设置回调
     */
    public void setCallBack(ViewCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 回调接口
     *
     */
    public interface ViewCallback {
        public RelativeLayout getTopBar();

        public RelativeLayout getBottomBar();
    }

    public PreViewViewPager(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public PreViewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        // Paging slop scaled for the screen density, used to tell taps from swipes.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    private int touchSlop;

    /**
     * 手指按下时x坐标
     */
    int downX = 0;

    /**
     * Supplies the bars; read on every down and up event.
     */
    ViewCallback callBack;

    /**
     * 点击左右两侧翻页,点击中间切换bar栏,滑动时将bar栏隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            // Returning false on a down event over the top bar means the rest of that gesture is
            // not delivered to this view.
            if (ev.getY() < callBack.getTopBar().getBottom()) {
                return result;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Lifting over the top bar skips paging, bar changes and the base pager.
            if (ev.getY() < callBack.getTopBar().getBottom()) {
                return result;
            }
            // Only horizontal movement is checked. With a screen width of 1080, a tap below 360
            // pages back, above 720 pages forward, and anything from 360 to 720 toggles the bars.
            if (Math.abs(ev.getX() - downX) < this.touchSlop) {
                if (ev.getX() < AppUtils.getScreenWidth(DocinApplication.getInstance().getLastActivity()) / 3) {
                    // Paging by tap also hides the bars at once, without animation.
                    this.arrowScroll(FOCUS_BACKWARD);
                    setBarsInvisible(false);
                } else if (ev.getX() > AppUtils.getScreenWidth(DocinApplication.getInstance().getLastActivity()) / 3 * 2) {
                    this.arrowScroll(FOCUS_FORWARD);
                    setBarsInvisible(false);
                } else {
                    toggleBars();
                }
            } else {
                // A swipe hides the bars immediately and still reaches the pager so it can change
                // page.
                setBarsInvisible(false);
            }
        }
        // Every event not returned early above goes to the base pager.
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 直接捕获ViewPager拦截事件时抛出的异常
        boolean bol = false;
        try {
            // IllegalArgumentException and IndexOutOfBoundsException are logged and counted as not
            // intercepting, so the touch stays with the children.
            bol = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return bol;
    }

    private void setBarsVisible(boolean withAnim) {
        barsVisible = true;
        if (withAnim) {
            showBar(this.callBack.getTopBar(), "top");
            showBar(this.callBack.getBottomBar(), "bottom");
        } else {
            this.callBack.getTopBar().setVisibility(View.VISIBLE);
            this.callBack.getBottomBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The non-animated path uses INVISIBLE, which keeps the bars' layout space; the animated path
     * ends with GONE.
     */
    private void setBarsInvisible(boolean withAnim) {
        barsVisible = false;
        if (withAnim) {
            hideBar(this.callBack.getTopBar(), "top");
            hideBar(this.callBack.getBottomBar(), "bottom");
        } else {
            this.callBack.getTopBar().setVisibility(View.INVISIBLE);
            this.callBack.getBottomBar().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Taps in the middle third always use the animated path.
     */
    public void toggleBars() {
        if (barsVisible) {
            setBarsInvisible(true);
        } else {
            setBarsVisible(true);
        }
    }

    /**
     * 显示Bar动画
     */
    private void showBar(RelativeLayout layout, String mode) {
        // The top bar slides down from one bar height above; the bottom bar slides up from one
        // parent height below.
        AnimationSet as = new AnimationSet(true);
        TranslateAnimation ta;
        if (mode.equals("top")) {
            ta = new TranslateAnimation(0, 0,
                    -this.callBack.getTopBar().getHeight(), 0);
        } else {
            ta = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0);
        }
        ta.setDuration(300);
        as.addAnimation(ta);
        layout.startAnimation(as);
        // Both bars are made visible at the start and end of either slide, so one call affects
        // both bars.
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                PreViewViewPager.this.callBack.getTopBar()
                        .setVisibility(View.VISIBLE);
                PreViewViewPager.this.callBack.getBottomBar().setVisibility(
                        View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                PreViewViewPager.this.callBack.getTopBar()
                        .setVisibility(View.VISIBLE);
                PreViewViewPager.this.callBack.getBottomBar().setVisibility(
                        View.VISIBLE);
                layout.clearAnimation();
            }
        });
    }

    /**
     * 隐藏Bar
     */
    private void hideBar(RelativeLayout layout, String mode) {
        // The top bar slides up by its own height; the bottom bar slides down by one parent
        // height.
        AnimationSet as = new AnimationSet(true);
        TranslateAnimation ta;
        if (mode.equals("top")) {
            ta = new TranslateAnimation(0, 0, 0,
                    -this.callBack.getTopBar().getHeight());
        } else {
            ta = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1);
        }
        ta.setDuration(300);
        as.addAnimation(ta);
        layout.startAnimation(as);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Both bars become GONE when either bar's slide ends.
                PreViewViewPager.this.callBack.getTopBar()
                        .setVisibility(View.GONE);
                PreViewViewPager.this.callBack.getBottomBar().setVisibility(
                        View.GONE);
                layout.clearAnimation();
            }
        });
    }
}
