/*
 * Bottom panel for reading appearance. It holds a brightness seek bar, smaller and bigger text
 * buttons, four theme swatches, and buttons for more font settings and system brightness, each
 * forwarded to a weakly held ReaderEventListener set through setDelegate. findView records the
 * brightness row's margins from the layout. show later either overrides those margins with
 * landscape insets for the notch and navigation bar or restores them in portrait. The owner
 * restyles the controls for the active theme through the public setters and places the panel using
 * getViewTop.
 */
package com.pelvetor.bookreader.settingView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelvetor.docinreaderx3.R;

import java.lang.ref.WeakReference;

import reader.listener.ReaderEventListener;

import util.AppContext;

public class ReaderBottomBarFontSetting extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public Animation mHiddenAction;

    public Animation mShowAction;

    private Button BtnFontMoreSetting;

    private Button BtnReadingBigSize;

    private Button BtnReadingSmallSize;

    private Button BtnSystemLightSetting;

    private ImageView IvReadingThemeGreen;

    private ImageView IvReadingThemeNight;

    private ImageView IvReadingThemePaper;

    private ImageView IvReadingThemeWhite;

    private View LineHorizontal_1;

    private View LineHorizontal_2;

    private View LineHorizontal_3;

    private View LineVertical_1;

    private SeekBar SeekBarReadingBrightness;

    /**
     * Null until setDelegate is called. The helpers dereference it directly, so events before then
     * throw, while a collected listener turns them into no-ops.
     */
    private WeakReference<ReaderEventListener> delegate;

    private LinearLayout ll_bookreader_bottombar_font;

    private RelativeLayout rlLightProgress;

    private RelativeLayout readerNavBar;

    /**
     * Margins as inflated from the layout, captured once in findView so that show can return the
     * brightness row to them after a landscape pass.
     */
    private int lightProgressLeftMargin;

    private int lightProgressRightMargin;

    public ReaderBottomBarFontSetting(Context context) {
        super(context);

        init(context);
    }

    public ReaderBottomBarFontSetting(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Same spacer handling as the main bottom bar: its height is the navigation bar height plus 10
     * dp, and it is shown only when a navigation bar exists. LayoutParams here resolves to
     * LinearLayout.LayoutParams through this class's superclass.
     */
    private void addNavBar() {
        readerNavBar = findViewById(R.id.ll_booreader_nav_bar);
        readerNavBar.setVisibility(GONE);
        if (AppContext.hasNavigationBar()) {
            LinearLayout.LayoutParams params = (LayoutParams) readerNavBar.getLayoutParams();
            params.height = AppContext.getNavigationBarHeight() + AppContext.dp2px(10);
            readerNavBar.setVisibility(VISIBLE);
        }
    }

    private void findView() {

        rlLightProgress = findViewById(R.id.rl_light_progress);
        // Read before show ever touches these params, so the stored values are the layout's own.
        ViewGroup.MarginLayoutParams lightParams = (ViewGroup.MarginLayoutParams) rlLightProgress.getLayoutParams();
        lightProgressLeftMargin = lightParams.leftMargin;
        lightProgressRightMargin = lightParams.rightMargin;
        ll_bookreader_bottombar_font = findViewById(R.id.ll_bookreader_bottombar_font);

        SeekBarReadingBrightness = findViewById(R.id.SeekBarReadingBrightness);
        BtnReadingSmallSize = findViewById(R.id.BtnReadingSmallSize);
        BtnReadingBigSize = findViewById(R.id.BtnReadingBigSize);
        IvReadingThemeWhite = findViewById(R.id.IvReadingThemeWhite);
        IvReadingThemePaper = findViewById(R.id.IvReadingThemePaper);
        IvReadingThemeGreen = findViewById(R.id.IvReadingThemeGreen);
        IvReadingThemeNight = findViewById(R.id.IvReadingThemeNight);
        BtnFontMoreSetting = findViewById(R.id.BtnFontMoreSetting);
        BtnSystemLightSetting = findViewById(R.id.BtnSystemLightSetting);

        LineHorizontal_1 = findViewById(R.id.LineHorizontal_1);
        LineHorizontal_2 = findViewById(R.id.LineHorizontal_2);
        LineHorizontal_3 = findViewById(R.id.LineHorizontal_3);
        LineVertical_1 = findViewById(R.id.LineVertical_1);

        SeekBarReadingBrightness.setOnSeekBarChangeListener(this);
        BtnReadingSmallSize.setOnClickListener(this);
        BtnReadingBigSize.setOnClickListener(this);
        IvReadingThemeWhite.setOnClickListener(this);
        IvReadingThemePaper.setOnClickListener(this);
        IvReadingThemeGreen.setOnClickListener(this);
        IvReadingThemeNight.setOnClickListener(this);
        BtnFontMoreSetting.setOnClickListener(this);
        BtnSystemLightSetting.setOnClickListener(this);
    }

    private void init(Context context) {

        // The two-argument inflate with a null root returns the tree unattached. It is then added
        // at full width and content height, and findView must follow it.
        View inflate = LayoutInflater.from(context).inflate(R.layout.bookreader_bottom_theme_menu, null);
        addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        findView();

        mShowAction = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.alpha_out);

        // Must run before the first show, because show reads readerNavBar.
        addNavBar();
    }

    private void onFontMoreSettingButton() {
        if (delegate.get() != null) {
            delegate.get().onFontMoreSettingButton();
        }
    }

    private void onReadBrightnessSeekBarProgress(SeekBar seekBar, int progress) {
        if (delegate.get() != null) {
            delegate.get().onReadBrightnessSeekBarProgress(seekBar, progress);
        }
    }

    private void onReadBrightnessSeekBarStart(SeekBar seekBar) {
        if (delegate.get() != null) {
            delegate.get().onReadBrightnessSeekBarStart(seekBar);
        }
    }

    private void onReadBrightnessSeekBarStop(SeekBar seekBar) {
        if (delegate.get() != null) {
            delegate.get().onReadBrightnessSeekBarStop(seekBar);
        }
    }

    private void onSystemLightSettingButton() {
        if (delegate.get() != null) {
            delegate.get().onSystemLightSettingButton();
        }
    }

    private void onThemeGreenButton() {
        if (delegate.get() != null) {
            delegate.get().onThemeGreenButton();
        }
    }

    private void onThemeNightButton() {
        if (delegate.get() != null) {
            delegate.get().onThemeNightButton();
        }
    }

    private void onThemePaperButton() {
        if (delegate.get() != null) {
            delegate.get().onThemePaperButton();
        }
    }

    private void onThemeWhiteButton() {
        if (delegate.get() != null) {
            delegate.get().onThemeWhiteButton();
        }
    }

    private void onZoomInFontButton() {
        if (delegate.get() != null) {
            delegate.get().onZoomInFontButton();
        }
    }

    private void onZoomOutFontButton() {
        if (delegate.get() != null) {
            delegate.get().onZoomOutFontButton();
        }
    }

    public void hide(boolean animatable) {
        if (animatable) {
            this.startAnimation(mHiddenAction);
        }

        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == BtnReadingSmallSize) {
            // The small-size button calls onZoomInFontButton and the big-size button calls
            // onZoomOutFontButton. The listener's handlers have to match this pairing.
            onZoomInFontButton();
        } else if (view == BtnReadingBigSize) {
            onZoomOutFontButton();
        } else if (view == IvReadingThemeWhite) {
            onThemeWhiteButton();
        } else if (view == IvReadingThemePaper) {
            onThemePaperButton();
        } else if (view == IvReadingThemeGreen) {
            onThemeGreenButton();
        } else if (view == IvReadingThemeNight) {
            onThemeNightButton();
        } else if (view == BtnFontMoreSetting) {
            onFontMoreSettingButton();
        } else if (view == BtnSystemLightSetting) {
            onSystemLightSettingButton();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onReadBrightnessSeekBarProgress(seekBar, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        onReadBrightnessSeekBarStart(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onReadBrightnessSeekBarStop(seekBar);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Repaints the inner container, not this LinearLayout.
        ll_bookreader_bottombar_font.setBackgroundDrawable(drawable);
    }

    /**
     * The value goes to setTextColor, so it must be a color int, not a resource id. The same holds
     * for setSplitLineBg, while setBtnSystemLightSettingBg takes a drawable resource id.
     */
    public void setBtnReadingBigSizeTextColor(int resid) {
        BtnReadingBigSize.setTextColor(resid);
    }

    public void setBtnReadingSmallSizeTextColor(int resid) {
        BtnReadingSmallSize.setTextColor(resid);
    }

    public void setBtnSystemLightSettingBg(int resid) {
        BtnSystemLightSetting.setBackgroundResource(resid);
    }

    public void setDelegate(WeakReference<ReaderEventListener> sdelegate) {
        delegate = sdelegate;
    }

    public void setIvReadingThemeGreenBg(int resid) {
        IvReadingThemeGreen.setImageResource(resid);
    }

    public void setIvReadingThemeNightBg(int resid) {
        IvReadingThemeNight.setImageResource(resid);
    }

    public void setIvReadingThemePaperBg(int resid) {
        IvReadingThemePaper.setImageResource(resid);
    }

    public void setIvReadingThemeWhiteBg(int resid) {
        IvReadingThemeWhite.setImageResource(resid);
    }

    public void setSeekBarMax(int max) {
        SeekBarReadingBrightness.setMax(max);
    }

    public void setSeekBarProgress(int progress) {
        SeekBarReadingBrightness.setProgress(progress);
    }

    /**
     * Applies one color to all four divider views.
     */
    public void setSplitLineBg(int resid) {
        LineHorizontal_1.setBackgroundColor(resid);
        LineHorizontal_2.setBackgroundColor(resid);
        LineHorizontal_3.setBackgroundColor(resid);
        LineVertical_1.setBackgroundColor(resid);
    }

    /**
     * In landscape the spacer is hidden, and the brightness row gets the notch height on the left
     * when there is a notch and the navigation bar height on the right when there is a navigation
     * bar. The spacer returns only if the navigation bar sits at the bottom. In portrait the saved
     * layout margins come back and the spacer follows hasNavigationBar. All of this happens before
     * the visibility change below.
     */
    public void show(boolean animatable) {
        if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            readerNavBar.setVisibility(GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlLightProgress.getLayoutParams();
            if (AppContext.hasNotchInScreen()) {
                params.leftMargin = AppContext.getNotchHeight();
            }
            if (AppContext.hasNavigationBar()) {
                params.rightMargin = AppContext.getNavigationBarHeight();
                if (AppContext.isNavigationBarAtBottom()) {
                    readerNavBar.setVisibility(VISIBLE);
                }
            }
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlLightProgress.getLayoutParams();
            params.leftMargin = lightProgressLeftMargin;
            params.rightMargin = lightProgressRightMargin;
            readerNavBar.setVisibility(AppContext.hasNavigationBar() ? VISIBLE : GONE);
        }

        if (animatable) {
            this.startAnimation(mShowAction);
        }

        this.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the value straight from the seek bar, bounded by the max set through setSeekBarMax.
     */
    public int getSeekBarProgress() {
        return SeekBarReadingBrightness.getProgress();
    }

    /**
     * Computed from screen metrics: screen height minus navigation bar height minus the panel
     * height dimension. getDimension returns pixels as a float and the cast truncates, so 412.5
     * becomes 412; with a 1920 px screen and a 126 px bar the result is 1382.
     */
    public int getViewTop() {
        return AppContext.getScreenHeight() - AppContext.getNavigationBarHeight() - (int) AppContext.getResources().getDimension(R.dimen.reader_themes_view_height);
    }

    /**
     * Only VISIBLE counts as showing.
     */
    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }
}
