/*
 * Builds the bottom panel for choosing a page-turn mode. It inflates its layout, wires four mode
 * buttons to itself and forwards each click to the ReaderEventListener held through a weak
 * reference. show lays the panel out for the current orientation and makes it visible; hide makes
 * it GONE. Either can be animated. The owner marks the chosen mode through the background and text
 * colour setters for each button, and the panel keeps no record of which mode is selected.
 * setDelegate must be called before the first click, since the forwarders dereference the
 * reference without a null check.
 */
package com.pelvetor.bookreader.settingView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import reader.listener.ReaderEventListener;

import util.Logger2;
import util.AppContext;
import com.pelvetor.zlibrary.ui.android.R;

public class ReaderBottomBarTurnPageSetting extends RelativeLayout implements View.OnClickListener {
    public Animation mShowAction, mHiddenAction;
    /**
     * Weak so the panel does not keep the listener alive; once the listener is collected, clicks
     * do nothing.
     */
    private WeakReference<ReaderEventListener> delegate;
    private TextView BtnReadingCover, BtnReadingSimulate, BtnReadingSlide, BtnReadingVertical;
	private LinearLayout llTurnpageContainer,llTurnpageSetting;
    private RelativeLayout readerNavBar;

    public ReaderBottomBarTurnPageSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderBottomBarTurnPageSetting(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The inflated tree becomes the only child, full width (-1) with wrapped height (-2).
        addView(LayoutInflater.from(context).inflate(R.layout.bookreader_bottombar_turnpage_setting, null, true), -1, -2);

        // findView runs before addNavBar and show, which rely on the fields it fills.
        findView();
        mShowAction = AnimationUtils.loadAnimation(context, R.anim.bottom_bar_in);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.bottom_bar_out);

        addNavBar();
    }

    /**
     * 添加底部虚拟导航栏
     */
    private void addNavBar() {
        // The spacer stays hidden unless a navigation bar exists. In that case its height becomes
        // the bar height plus the pixels AppContext.dip2px returns for 10.0, for example 126 + 30
        // = 156 px.
        readerNavBar = (RelativeLayout) findViewById(R.id.readerNavBar);
        readerNavBar.setVisibility(GONE);
        if (AppContext.hasNavigationBar()) {
            LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams) readerNavBar.getLayoutParams();
            lp.height = AppContext.getNavigationBarHeight() + AppContext.dip2px(10.0F);
            readerNavBar.setVisibility(VISIBLE);
        }
    }

    private void findView() {
        llTurnpageContainer= (LinearLayout) findViewById(R.id.ll_bookreader_bottombar_turnpage_setting_container);
        llTurnpageSetting = (LinearLayout) findViewById(R.id.ll_bookreader_bottombar_turnpage_setting);
        BtnReadingCover = (TextView) findViewById(R.id.bt_bottombar_turnpage_cover);
        BtnReadingSimulate = (TextView) findViewById(R.id.bt_bottombar_turnpage_simulate);
        BtnReadingSlide = (TextView) findViewById(R.id.bt_bottombar_turnpage_slide);
        BtnReadingVertical = (TextView) findViewById(R.id.bt_bottombar_turnpage_vertical);
        
        // The API level is only logged; the simulate button is made visible whatever its value.
        int currentapiVersion = Build.VERSION.SDK_INT;
        Logger2.log("tag", "currentapiVersion: " + currentapiVersion);
        BtnReadingSimulate.setVisibility(View.VISIBLE);

        // All four buttons share this listener and are told apart in onClick by reference.
        BtnReadingCover.setOnClickListener(this);
        BtnReadingSimulate.setOnClickListener(this);
        BtnReadingSlide.setOnClickListener(this);
        BtnReadingVertical.setOnClickListener(this);
    }

    /* ----------------------------------  M E T H O D S ---------------------------------------- */

    /**
     * 显示视图
     */
    public void show(boolean animate) {
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the spacer
        // stays hidden unless the navigation bar is at the bottom. The settings panel is inset by
        // the status bar height on the left and the navigation bar height on the right.
        int state = AppContext.getResources().getConfiguration().orientation;

        if (state == 2) {
            readerNavBar.setVisibility(GONE);
            MarginLayoutParams lp = (MarginLayoutParams) llTurnpageSetting.getLayoutParams();

            if (AppContext.hasStatusBar()) {
                lp.leftMargin = AppContext.getStatusBarHeight();
            }
            if (AppContext.hasNavigationBar()) {
                lp.rightMargin = AppContext.getNavigationBarHeight();
                if (AppContext.isNavigationBarAtBottom()) {
                    readerNavBar.setVisibility(VISIBLE);
                }
            }
        } else {
            // In portrait the spacer is shown without checking for a navigation bar, so its height
            // is whatever addNavBar or the layout gave it.
            readerNavBar.setVisibility(VISIBLE);
        }
        if (animate) {
            startAnimation(mShowAction);
        }

        setVisibility(VISIBLE);
    }

    /**
     * 隐藏视图
     */
    public void hide(boolean animate) {
        // The hide animation and GONE are applied in one call; the visibility change does not wait
        // for the animation.
        if (animate) {
            startAnimation(mHiddenAction);
        }
        setVisibility(GONE);
    }

    /**
     * 是否正在显示
     */
    public boolean isShowing() {
        return View.VISIBLE == getVisibility();
    }

    /**
     * Reaction to click events.
     */
    @Override
    public void onClick(View v) {
        // A click from any other view does nothing.
        if (v == BtnReadingSlide) {
            onSlideTurnButton();
        } else if (v == BtnReadingCover) {
            onCoverTurnButton();
        } else if (v == BtnReadingSimulate) {
            onSimulateTurnButton();
        } else if (v == BtnReadingVertical) {
            onVerticalTurnButton();
        }
    }

    /* ----------------------------------  EVENT  ---------------------------------------- */

    /**
     * turnpage
     */
    private void onSlideTurnButton() {
        // Passes the click on only while the weakly held listener is still reachable.
        if (delegate.get() != null) {
            delegate.get().onSlideTurnButton();
        }
    }

    private void onCoverTurnButton() {
        if (delegate.get() != null) {
            delegate.get().onCoverTurnButton();
        }
    }
    private void onSimulateTurnButton() {
        if (delegate.get() != null) {
            delegate.get().onSimulateTurnButton();
        }
    }
    private void onVerticalTurnButton() {
        if (delegate.get() != null) {
            delegate.get().onVerticalTurnButton();
        }
    }

    /* ----------------------------------  SETTER GETTER  ---------------------------------------- */

    public void setDelegate(WeakReference<ReaderEventListener> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setBackground(Drawable background) {
        // The drawable goes to the inner container, not this view, so the outer area keeps its own
        // background.
        llTurnpageContainer.setBackground(background);
    }

    /**
     * The owner calls these setters for each button to show which mode is chosen; the panel does
     * not work out the selection itself.
     */
    public void setBtnReadingCoverBg(Drawable background) {
        BtnReadingCover.setBackground(background);
    }
    public void setBtnReadingCoverTextColor(int textColor) { BtnReadingCover.setTextColor(textColor); }
    public void setBtnReadingSimulateBg(Drawable background) {
        BtnReadingSimulate.setBackground(background);
    }
    public void setBtnReadingSimulateTextColor(int textColor) { BtnReadingSimulate.setTextColor(textColor); }
    public void setBtnReadingSlideBg(Drawable background) {
        BtnReadingSlide.setBackground(background);
    }
    public void setBtnReadingSlideTextColor(int textColor) { BtnReadingSlide.setTextColor(textColor); }
    public void setBtnReadingVerticalBg(Drawable background) {
        BtnReadingVertical.setBackground(background);
    }
    public void setBtnReadingVerticalTextColor(int textColor) { BtnReadingVertical.setTextColor(textColor); }
}
