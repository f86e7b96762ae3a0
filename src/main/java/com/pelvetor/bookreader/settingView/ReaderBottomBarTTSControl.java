/*
 * Builds the text-to-speech control bar at the bottom of the reader. It inflates its layout and
 * wires six buttons and a progress seek bar to itself, and each click or seek event becomes a call
 * on the ReaderEventListener held through a weak reference. show lays the bar out for the current
 * orientation and makes it visible: in landscape it moves the side margins clear of the status and
 * navigation bars, and in portrait it restores the margins read at construction. The owning screen
 * pushes state back in through the setters: the play icon, the seek range and position, and the
 * progress and timer text. setDelegate must be called before the user can touch the bar, because
 * every forwarder dereferences the reference without a null check.
 */
package com.pelvetor.bookreader.settingView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import reader.listener.ReaderEventListener;

import util.AppContext;
import com.pelvetor.zlibrary.ui.android.R;

public class ReaderBottomBarTTSControl extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Loaded once in init; show and hide start them on this whole view, not only on the inner
     * panel.
     */
    public Animation mShowAction, mHiddenAction;
    /**
     * Held weakly so this view does not keep the listener alive; once the listener is collected,
     * each forwarder sees null from get() and drops the event.
     */
    private WeakReference<ReaderEventListener> delegate;

    private ImageView BtnTTSClose, BtnTTSSetting, BtnTTSPlaying, BtnTTSPlayBack, BtnTTSPlayForward;
    private SeekBar SeekBarTTSProgress;
    private TextView TvTTSReadedProgress;
    private Button BtnTTSTimeSetting;
    private LinearLayout llBottomBarTTS;
    private RelativeLayout rlBottomBarTTS;
    private RelativeLayout readerNavBar;
    /**
     * The margins the layout gives the inner panel, kept so that portrait can put them back after
     * landscape has changed them.
     */
    private int baseLeftMargin, baseRightMargin;

    public ReaderBottomBarTTSControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderBottomBarTTSControl(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // With a null root the attach flag has no effect and the inflated tree is returned; it is
        // then added as the only child, matching this view's width (-1) and wrapping its content
        // height (-2).
        addView(LayoutInflater.from(context).inflate(R.layout.bookreader_bottombar_tts_control, null, true), -1, -2);
        // Must run before addNavBar and show, which use the views and margins looked up here.
        findView();

        mShowAction = AnimationUtils.loadAnimation(context, R.anim.bottom_bar_in);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.bottom_bar_out);

        addNavBar();
    }

    /**
     * 添加底部虚拟导航栏
     */
    private void addNavBar() {
        // The spacer starts hidden and is shown only when the device reports a navigation bar. Its
        // height is the bar height plus the pixels AppContext.dip2px returns for 10.0; for a 126
        // px bar and a result of 30, the spacer is 156 px tall.
        readerNavBar = (RelativeLayout) findViewById(R.id.readerNavBar);
        readerNavBar.setVisibility(GONE);
        if (AppContext.hasNavigationBar()) {
            LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams) readerNavBar.getLayoutParams();
            lp.height = AppContext.getNavigationBarHeight() + AppContext.dip2px(10.0F);
            readerNavBar.setVisibility(VISIBLE);
        }
    }

    private void findView() {
        llBottomBarTTS = (LinearLayout) findViewById(R.id.ll_bookreader_bottombar_tts_control);
        rlBottomBarTTS = (RelativeLayout) findViewById(R.id.rl_bookreader_bottombar_tts_control);
        // Read here, before any call to show can change them, so these are the layout's own
        // margins and not ones set for landscape.
        MarginLayoutParams baseLp = (MarginLayoutParams) rlBottomBarTTS.getLayoutParams();
        baseLeftMargin = baseLp.leftMargin;
        baseRightMargin = baseLp.rightMargin;
        SeekBarTTSProgress = (SeekBar) findViewById(R.id.sb_bottombar_tts_progress);
        TvTTSReadedProgress = (TextView) findViewById(R.id.tv_bottombar_tts_readedprogress);
        BtnTTSClose = (ImageView) findViewById(R.id.bt_bottombar_tts_close);
        BtnTTSSetting = (ImageView) findViewById(R.id.bt_bottombar_tts_playsetting);
        BtnTTSPlaying = (ImageView) findViewById(R.id.bt_bottombar_tts_playing);
        BtnTTSPlayBack = (ImageView) findViewById(R.id.bt_bottombar_tts_playback);
        BtnTTSPlayForward = (ImageView) findViewById(R.id.bt_bottombar_tts_playforward);
        BtnTTSTimeSetting = (Button) findViewById(R.id.bt_bottombar_tts_timesetting);

        // This view is the single listener for every control; onClick tells the sources apart by
        // identity.
        SeekBarTTSProgress.setOnSeekBarChangeListener(this);
        BtnTTSClose.setOnClickListener(this);
        BtnTTSSetting.setOnClickListener(this);
        BtnTTSPlaying.setOnClickListener(this);
        BtnTTSPlayBack.setOnClickListener(this);
        BtnTTSPlayForward.setOnClickListener(this);
        BtnTTSTimeSetting.setOnClickListener(this);
    }

    /* ----------------------------------  M E T H O D S ---------------------------------------- */

    /**
     * 展示视图
     */
    public void show(boolean animate) {
        // In landscape the spacer is hidden first and shown again only when a navigation bar
        // exists and reports being at the bottom. The panel is inset by the status bar height on
        // the left and the navigation bar height on the right, for example 72 px and 126 px.
        int state = AppContext.getResources().getConfiguration().orientation;

        if (state == Configuration.ORIENTATION_LANDSCAPE) {
            readerNavBar.setVisibility(GONE);
            MarginLayoutParams lp = (MarginLayoutParams) rlBottomBarTTS.getLayoutParams();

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
            // In portrait the side margins return to the layout's own values, and the spacer is
            // shown only on devices with a navigation bar, as in addNavBar.
            MarginLayoutParams lp = (MarginLayoutParams) rlBottomBarTTS.getLayoutParams();
            lp.leftMargin = baseLeftMargin;
            lp.rightMargin = baseRightMargin;
            readerNavBar.setVisibility(AppContext.hasNavigationBar() ? VISIBLE : GONE);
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
        // The hide animation is started and the view made GONE in the same call, so the visibility
        // change does not wait for the animation to finish.
        if (animate) {
            startAnimation(mHiddenAction);
        }
        setVisibility(View.GONE);
    }

    /**
     * 返回是否正在显示
     */
    public boolean isShowing() {
        return View.VISIBLE == getVisibility();
    }

    /**
     * Reaction to the change of reading progress seek bar position.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a position set through setSeekBarProgress is forwarded to
        // the delegate just as a drag is.
        onTTSReadProgressSeekBarProgress(seekBar, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        onTTSReadProgressSeekBarStart(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onTTSReadProgressSeekBarStop(seekBar);
    }

    @Override
    public void onClick(View v) {
        // Sources are compared by reference to the fields set in findView; a click from any other
        // view is ignored.
        if (v == BtnTTSClose) {
            onTTSCloseButton();
        } else if (v == BtnTTSSetting) {
            onTTSSettingButton();
        } else if (v == BtnTTSPlaying) {
            onTTSPlayButton();
        } else if (v == BtnTTSPlayBack) {
            onTTSLastPageButton();
        } else if (v == BtnTTSPlayForward) {
            onTTSNextPageButton();
        } else if (v == BtnTTSTimeSetting) {
            onTTSTimeSettingButton();
        }
    }

    /* ----------------------------------  EVENT  ---------------------------------------- */

    /**
     * tts
     */
    private void onTTSCloseButton() {
        // Each forwarder passes the event on only if the weakly held listener is still reachable,
        // and does nothing otherwise.
        if (delegate.get() != null) {
            delegate.get().onTTSCloseButton();
        }
    }
    private void onTTSSettingButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSSettingButton();
        }
    }
    private void onTTSPlayButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSPlayButton();
        }
    }
    private void onTTSLastPageButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSLastPageButton();
        }
    }
    private void onTTSNextPageButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSNextPageButton();
        }
    }
    private void onTTSTimeSettingButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSTimeSettingButton();
        }
    }

    /**
     * TTS ProgressBar Update
     * - 滚动条开始拖动
     * - 滚动条拖动，更新进度
     * - 滚动条停止拖动
     */
    private void onTTSReadProgressSeekBarStart(SeekBar seekBar) {
        if (delegate.get() != null) {
            delegate.get().onTTSReadProgressSeekBarStart(seekBar);
        }
    }
    private void onTTSReadProgressSeekBarProgress(SeekBar seekBar, int progress) {
        if (delegate.get() != null) {
            delegate.get().onTTSReadProgressSeekBarProgress(seekBar, progress);
        }
    }
    private void onTTSReadProgressSeekBarStop(SeekBar seekBar) {
        if (delegate.get() != null) {
            delegate.get().onTTSReadProgressSeekBarStop(seekBar);
        }
    }

    /* ----------------------------------  SETTER GETTER  ---------------------------------------- */

    public void setDelegate(WeakReference<ReaderEventListener> delegate) {
        this.delegate = delegate;
    }

    /**
     * id is a drawable resource id, so the owner can swap the play button's icon as playback state
     * changes.
     */
    public void setBtnTTSPlayingBg(int id) {
        BtnTTSPlaying.setImageResource(id);
    }

    /**
     * Sets the upper end of the range that the progress callbacks report; progress runs from zero
     * up to this value.
     */
    public void setSeekBarMax(int max) {
        SeekBarTTSProgress.setMax(max);
    }

    public void setSeekBarProgress(int progress) {
        SeekBarTTSProgress.setProgress(progress);
    }

    /**
     * While the seek bar is disabled the user cannot drag it, so only setSeekBarProgress moves it.
     */
    public void setSeekBarEnable(boolean enable) {
        SeekBarTTSProgress.setEnabled(enable);
    }

    @Override
    public void setBackground(Drawable background) {
        // Applies the drawable to the inner panel instead of this view, so the bar's outer area
        // keeps its own background.
        llBottomBarTTS.setBackground(background);
    }

    public void setTvTTSReadedProgressText(String text) {
        TvTTSReadedProgress.setText(text);
    }

    public void setBtnTTSTimeSettingText(String text) {
        BtnTTSTimeSetting.setText(text);
    }
}
