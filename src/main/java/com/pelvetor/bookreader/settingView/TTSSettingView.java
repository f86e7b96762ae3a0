/*
 * Builds the full-screen listening settings panel and forwards its taps and speed slider moves to
 * a weakly held ReaderEventListener. Construction inflates the panel, wires the buttons and
 * slider, loads slide-up animations and sizes a placeholder to the status bar height. Callers
 * supply the delegate and, if they choose, a SystemBarTintManager, then restyle buttons through
 * the setters to mark the current choice. show pads the rows away from a landscape notch and makes
 * the status bar tint transparent; hide turns it opaque black again. Choosing the system engine
 * hides the language and voice row; choosing the other engine shows it.
 */
package com.pelvetor.bookreader.settingView;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;

import reader.listener.ReaderEventListener;

import util.AppContext;

/**
 * 听书设置界面
 */
public class TTSSettingView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, OnClickListener {

    /**
     * Held weakly so the panel does not keep the listener alive; each forwarder checks get() and
     * drops the event once it is collected. setDelegate must run before the first tap or slider
     * move, since the reference itself is used without a null check.
     */
    private WeakReference<ReaderEventListener> delegate;

    private RelativeLayout rlTTSSettingTitle;
    private RelativeLayout rlTTSVoiceSpeed;
    private RelativeLayout rlTTSLanguageSex;
    private ImageView BtnTTSSettingClose;
    private SeekBar SeekBarPlayingSpeed;
    private TextView BtnPlayingChinese;
    private TextView BtnPlayingCantonese;
    private TextView BtnPlayingWoman;
    private TextView BtnPlayingMan;
    /**
     * Optional: when set, show and hide switch the status bar tint between transparent and black;
     * when null the tint is left alone.
     */
    private SystemBarTintManager tintManager;
    private TextView mBtnPlayingAndroidTts;//系统引擎TTS

    private TextView mBtnPlayingZky;

    public TTSSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public TTSSettingView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 给中间层的状态栏占位
     */
    private void addStatusBar() {
        // The placeholder's layout params are cast to LinearLayout.LayoutParams, so it must sit
        // inside a LinearLayout. Its height becomes the status bar height, which pushes the panel
        // content below the bar.
        RelativeLayout statusBar = findViewById(R.id.rl_statusBar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        int statusBarHeight = AppContext.getStatusBarHeight();
        params.height = statusBarHeight;
        statusBar.setLayoutParams(params);
    }

    /**
     * Looks up all controls and registers this view as the one click and seek listener, so onClick
     * and the seek callbacks tell sources apart by reference.
     */
    private void findView() {
        rlTTSSettingTitle = findViewById(R.id.tv_ttsSetting);

        rlTTSVoiceSpeed = findViewById(R.id.rl_ttsVoiceSpeed);

        rlTTSLanguageSex = findViewById(R.id.rl_ttsLanguageSel);

        BtnTTSSettingClose = findViewById(R.id.BtnTTSClose);
        BtnPlayingChinese = findViewById(R.id.BtnPlayingChinese);
        BtnPlayingCantonese = findViewById(R.id.BtnPlayingCantonese);
        BtnPlayingWoman = findViewById(R.id.BtnPlayingWoman);
        BtnPlayingMan = findViewById(R.id.BtnPlayingMan);
        SeekBarPlayingSpeed = findViewById(R.id.seekBar_ttsSpeed);
        SeekBarPlayingSpeed.setOnSeekBarChangeListener(this);

        BtnTTSSettingClose.setOnClickListener(this);
        BtnPlayingChinese.setOnClickListener(this);
        BtnPlayingCantonese.setOnClickListener(this);
        BtnPlayingWoman.setOnClickListener(this);
        BtnPlayingMan.setOnClickListener(this);

        mBtnPlayingAndroidTts = findViewById(R.id.BtnPlayingAndroid);
        mBtnPlayingAndroidTts.setOnClickListener(this);
        mBtnPlayingZky = findViewById(R.id.BtnPlayingZky);
        mBtnPlayingZky.setOnClickListener(this);
    }

    /**
     * Restores an opaque black tint before leaving, undoing the transparent tint that show sets.
     */
    public void hide(boolean anim) {
        if (null != tintManager) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(0xff000000);
        }

        if (anim){
            this.startAnimation(mHiddenAction);
        }
        setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // Inflated with no parent and added match-parent in both directions, so the panel fills
        // this view. addStatusBar runs last because it needs the placeholder that this inflation
        // creates.
        View view = LayoutInflater.from(context).inflate(R.layout.yuewen_viewer_tts_setting, null, true);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findView();
        // Bottom-edge animations are loaded once here and reused by every show and hide.
        mShowAction = AnimationUtils.loadAnimation(context, R.anim.yuewen_bottom_in);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.yuewen_bottom_out);
        addStatusBar();
    }

    /**
     * 安卓自带朗读按钮
     */
    private void onTTSAndroidReadButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSAndroidReadButton();
        }
    }

    private void onTTSCantoneseReadButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSCantoneseReadButton();
        }
    }

    private void onTTSChineseReadButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSChineseReadButton();
        }
    }

    private void onTTSManReadButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSManReadButton();
        }
    }

    private void onTTSReadSpeedSeekBarProgress(SeekBar aSeekBar, int aProgress) {
        if (delegate.get() != null) {
            delegate.get().onTTSReadSpeedSeekBarProgress(aSeekBar, aProgress);
        }
    }

    private void onTTSReadSpeedSeekBarStart(SeekBar aSeekBar) {
        if (delegate.get() != null) {
            delegate.get().onTTSReadSpeedSeekBarStart(aSeekBar);
        }
    }

    private void onTTSReadSpeedSeekBarStop(SeekBar aSeekBar) {
        if (delegate.get() != null) {
            delegate.get().onTTSReadSpeedSeekBarStop(aSeekBar);
        }
    }

    private void onTTSSettingCloseButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSSettingCloseButton();
        }
    }

    private void onTTSWomanReadButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSWomanReadButton();
        }
    }


    private void onTTSZkyReadButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSZkyReadButton();
        }
    }

    public void setDelegate(WeakReference<ReaderEventListener> newDelegate) {
        delegate = newDelegate;
    }

    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View arg0) {
        // Engine buttons update the language and voice row before notifying the delegate: the
        // system engine passes true, which hides the row, and the other engine passes false, which
        // shows it. The remaining buttons only forward.
        if (arg0 == BtnPlayingMan) {
            onTTSManReadButton();
        } else if (arg0 == BtnPlayingWoman) {
            onTTSWomanReadButton();
        } else if (arg0 == BtnPlayingChinese) {
            onTTSChineseReadButton();
        } else if (arg0 == BtnPlayingCantonese) {
            onTTSCantoneseReadButton();
        } else if (arg0 == BtnTTSSettingClose) {
            onTTSSettingCloseButton();
        } else if (arg0 == mBtnPlayingAndroidTts) {
            setTTSLanguageSexVisibility(true);
            onTTSAndroidReadButton();//安卓系统听书

        } else if (arg0 == mBtnPlayingZky) {
            setTTSLanguageSexVisibility(false);
            onTTSZkyReadButton();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set through setSeekBarProgress also reaches the
        // delegate, not just drags.
        onTTSReadSpeedSeekBarProgress(seekBar, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        onTTSReadSpeedSeekBarStart(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onTTSReadSpeedSeekBarStop(seekBar);
    }

    /**
     * The Bg and TextColor setters only restyle and fire no delegate callbacks, so callers use
     * them to mark the current selection without setting off another choice.
     */
    public void setBtnPlayingAndroidTtsBg(int resid) {
        mBtnPlayingAndroidTts.setBackgroundResource(resid);
    }

    public void setBtnPlayingAndroidTtsTextColor(int color) {
        mBtnPlayingAndroidTts.setTextColor(color);
    }

    public void setBtnPlayingCantoneseBg(int resid) {
        BtnPlayingCantonese.setBackgroundResource(resid);
    }

    public void setBtnPlayingCantoneseTextColor(int color) {
        BtnPlayingCantonese.setTextColor(color);
    }

    public void setBtnPlayingChineseBg(int resid) {
        BtnPlayingChinese.setBackgroundResource(resid);
    }

    public void setBtnPlayingChineseTextColor(int color) {
        BtnPlayingChinese.setTextColor(color);
    }

    public void setBtnPlayingManBg(int resid) {
        BtnPlayingMan.setBackgroundResource(resid);
    }

    public void setBtnPlayingManTextColor(int color) {
        BtnPlayingMan.setTextColor(color);
    }

    public void setBtnPlayingWomanBg(int resid) {
        BtnPlayingWoman.setBackgroundResource(resid);
    }

    public void setBtnPlayingWomanTextColor(int color) {
        BtnPlayingWoman.setTextColor(color);
    }

    public void setBtnPlayingZkyBg(int resid) {
        mBtnPlayingZky.setBackgroundResource(resid);
    }

    public void setBtnPlayingZkyTextColor(int color) {
        mBtnPlayingZky.setTextColor(color);
    }

    /**
     * Set the maximum before the progress, since SeekBar clamps progress to the current max; for
     * example, progress 80 with the max still at 50 would end up as 50.
     */
    public void setSeekBarMax(int max) {
        SeekBarPlayingSpeed.setMax(max);
    }

    /**
     * Moves the slider, and through onProgressChanged also notifies the delegate with the new
     * value.
     */
    public void setSeekBarProgress(int progress) {
        SeekBarPlayingSpeed.setProgress(progress);
    }

    public void setSystemBarTintManager(SystemBarTintManager newTintManager) {
        tintManager = newTintManager;
    }


    /**
     * forTTSLocal true hides the language and voice row and false shows it; onClick passes true
     * for the system engine and false for the other engine.
     */
    public void setTTSLanguageSexVisibility(boolean forTTSLocal) {
        rlTTSLanguageSex.setVisibility(forTTSLocal ? View.GONE : View.VISIBLE);
    }

    public void show(boolean anim) {
        // Only landscape changes the padding. Left padding uses the status bar height and right
        // padding the right inset, each zero when no notch is on that side; in portrait the rows
        // keep whatever padding they already have.
        Configuration configuration = AppContext.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            int statusLeftMargin = 0;
            int statusRightMargin = 0;
            if (AppContext.isNotchOnLeft()) {//部分带异形屏的全面屏横屏时会出现挖孔在左
                statusLeftMargin = AppContext.getStatusBarHeight();
            }
            if (AppContext.isNotchOnRight()) {//部分带异形屏的全面屏横屏时会出现挖孔在右
                statusRightMargin = AppContext.getRightInset();
            }
            // The same padding goes on all three rows so that their contents line up.
            rlTTSSettingTitle.setPadding(statusLeftMargin, 0, statusRightMargin, 0);
            rlTTSVoiceSpeed.setPadding(statusLeftMargin, 0, statusRightMargin, 0);
            rlTTSLanguageSex.setPadding(statusLeftMargin, 0, statusRightMargin, 0);
        }
        // Transparent tint while the panel is open; hide sets it back to black.
        if (null != tintManager) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(0x0);
        }
        if (anim){
            this.startAnimation(mShowAction);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * 消费所有触摸事件，不向下层传递
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Public, and loaded in init from the bottom-in and bottom-out animation resources.
     */
    public Animation mShowAction;
    public Animation mHiddenAction;
}
