/*
 * Bottom menu of the reader. It inflates its layout, connects six image buttons, a
 * reading-progress seek bar and a hint row to itself, and forwards each click or seek event to a
 * ReaderEventListener held through a weak reference that setDelegate supplies. show() sets the
 * insets and spacer visibility for the current orientation, fades the bar in and then decides on
 * the free-font hint. hide() fades it out and removes it from layout. The owner changes button
 * images and drives the seek bar through the public setters.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;

import app.reader2.FontInfo;
import app.util.PrefUtils;

import font.download.FontDownloadManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import reader.listener.ReaderEventListener;

import util.AppContext;

public class ReaderBottomBar extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Fade animations loaded once in init and reused by every show and hide call. They are public,
     * so the owner can reach the same instances.
     */
    public Animation mHiddenAction;

    public Animation mShowAction;

    private ImageView BtnChange;

    private ImageView BtnFont;

    private ImageView BtnMode;

    private ImageView BtnProBack;

    private ImageView BtnTTS;

    private ImageView BtnTurnPage;

    private LinearLayout bottomBarContainer;

    /**
     * Held weakly so the bar does not keep the listener alive. It stays null until setDelegate is
     * called, and the forwarding helpers dereference it directly. An event before setDelegate
     * therefore throws a NullPointerException, while an event after the listener has been
     * collected does nothing.
     */
    private WeakReference<ReaderEventListener> delegate;

    private RelativeLayout readerNavBar;

    private RelativeLayout rlReadedProgress;

    private RelativeLayout rl_recommend_freefont_hint;

    private SeekBar SeekBarPg;

    private Context mContext;

    public ReaderBottomBar(Context context) {
        super(context);

        init(context);
    }

    public ReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Turns the spacer row into padding for the system navigation bar: its height becomes the bar
     * height plus 10 dp, and it is shown only when AppContext reports a navigation bar. The cast
     * assumes that the spacer's parent in the layout is a LinearLayout. This runs from the
     * constructor, before the first measure, so the new height is picked up without a
     * requestLayout.
     */
    private void addNavBar() {
        readerNavBar = findViewById(R.id.ll_booreader_nav_bar);
        readerNavBar.setVisibility(GONE);
        if (AppContext.hasNavigationBar()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) readerNavBar.getLayoutParams();
            params.height = AppContext.getNavigationBarHeight() + AppContext.dp2px(10);
            readerNavBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Called at the start of show so the insets follow the current orientation. In landscape the
     * spacer is hidden, the progress row moves right by the notch height when there is a notch and
     * stays clear of the navigation bar on its right, and the spacer returns only when the
     * navigation bar sits at the bottom. In portrait both margins drop to 0 and the spacer follows
     * hasNavigationBar.
     */
    private void checkHasNotchInScreen() {
        if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            readerNavBar.setVisibility(GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlReadedProgress.getLayoutParams();
            if (AppContext.hasNotchInScreen()) {
                params.leftMargin = AppContext.getNotchHeight();
                rlReadedProgress.requestLayout();
            }
            if (AppContext.hasNavigationBar()) {
                params.rightMargin = AppContext.getNavigationBarHeight();
                if (AppContext.isNavigationBarAtBottom()) {
                    readerNavBar.setVisibility(VISIBLE);
                }
            }
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlReadedProgress.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            rlReadedProgress.requestLayout();
            readerNavBar.setVisibility(AppContext.hasNavigationBar() ? VISIBLE : GONE);
        }
    }

    /**
     * Must run after the layout has been added, because findViewById searches this view's
     * children. Every button, the seek bar and the hint row report back to this class.
     */
    private void findView() {

        bottomBarContainer = findViewById(R.id.ll_bookreader_bottombar);
        rlReadedProgress = findViewById(R.id.rl_readed_progress);

        SeekBarPg = findViewById(R.id.seekBar_Pg1);
        BtnProBack = findViewById(R.id.BtnProBack);
        BtnChange = findViewById(R.id.BtnChange);
        BtnFont = findViewById(R.id.BtnFont);
        BtnTTS = findViewById(R.id.BtnTTS);
        BtnMode = findViewById(R.id.BtnMode);
        BtnTurnPage = findViewById(R.id.BtnTurnPage);

        SeekBarPg.setOnSeekBarChangeListener(this);
        BtnProBack.setOnClickListener(this);
        BtnChange.setOnClickListener(this);
        BtnFont.setOnClickListener(this);
        BtnTTS.setOnClickListener(this);
        BtnMode.setOnClickListener(this);
        BtnTurnPage.setOnClickListener(this);

        //推荐免费字体提示
        rl_recommend_freefont_hint = findViewById(R.id.rl_recommend_freefont_hint);
        rl_recommend_freefont_hint.setOnClickListener(this);
    }

    private void init(Context context) {
        mContext = context;
        // With a null root the attachToRoot flag is ignored, so the inflated tree comes back
        // unattached and is added on the next line at full width and content height.
        View inflate = LayoutInflater.from(context).inflate(R.layout.bookreader_bottom_menu, null, true);
        addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        findView();

        mShowAction = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.alpha_out);

        // Runs after findView so that readerNavBar is set before any call to
        // checkHasNotchInScreen.
        addNavBar();
    }

    private void onChangeScreenButton() {
        // Every forwarding helper follows this pattern: it skips the call when the weakly held
        // listener has been collected and otherwise calls the matching ReaderEventListener method.
        if (delegate.get() != null) {
            delegate.get().onChangeScreenButton();
        }
    }

    //点击推荐免费字体提示
    private void onClickRecommendFreefontHint() {
        if (delegate.get() != null) {
            delegate.get().onClickRecommendFreefontHint();
        }
    }

    private void onFontSettingButton() {
        if (delegate.get() != null) {
            delegate.get().onFontSettingButton();
        }
    }

    private void onNightModeButton() {
        if (delegate.get() != null) {
            delegate.get().onNightModeButton();
        }
    }

    private void onProgressBackButton() {
        if (delegate.get() != null) {
            delegate.get().onProgressBackButton();
        }
    }

    private void onReadProgressSeekBarProgress(SeekBar seekBar, int progress) {
        if (delegate.get() != null) {
            delegate.get().onReadProgressSeekBarProgress(seekBar, progress);
        }
    }

    private void onReadProgressSeekBarStart(SeekBar seekBar) {
        if (delegate.get() != null) {
            delegate.get().onReadProgressSeekBarStart(seekBar);
        }
    }

    private void onReadProgressSeekBarStop(SeekBar seekBar) {
        if (delegate.get() != null) {
            delegate.get().onReadProgressSeekBarStop(seekBar);
        }
    }

    private void onTTSControlButton() {
        if (delegate.get() != null) {
            delegate.get().onTTSControlButton();
        }
    }

    private void onTurnPageButton() {
        if (delegate.get() != null) {
            delegate.get().onTurnPageButton();
        }
    }

    /**
     * Starts the fade and sets GONE in the same call, without waiting for the animation to end.
     */
    public void hide(boolean animatable) {
        if (animatable) {
            this.startAnimation(mHiddenAction);
        }

        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Compares view references against the fields set in findView. A view not wired there
        // falls through and is ignored.
        if (view == BtnProBack) {
            onProgressBackButton();
        } else if (view == BtnChange) {
            onChangeScreenButton();
        } else if (view == BtnFont) {
            onFontSettingButton();
        } else if (view == BtnTTS) {
            onTTSControlButton();
        } else if (view == BtnMode) {
            onNightModeButton();
        } else if (view == BtnTurnPage) {
            onTurnPageButton();
        } else if (view == rl_recommend_freefont_hint) {
            onClickRecommendFreefontHint();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onReadProgressSeekBarProgress(seekBar, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        onReadProgressSeekBarStart(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onReadProgressSeekBarStop(seekBar);
    }

    /**
     * Paints the inner container instead of this RelativeLayout.
     */
    @Override
    public void setBackground(Drawable drawable) {
        bottomBarContainer.setBackground(drawable);
    }

    public void setBtnChangeBg(int resid) {
        BtnChange.setImageResource(resid);
    }

    public void setBtnModeBg(int resid) {
        BtnMode.setImageResource(resid);
    }

    public void setBtnProBackBg(int resid) {
        BtnProBack.setImageResource(resid);
    }

    public void setDelegate(WeakReference<ReaderEventListener> sdelegate) {
        delegate = sdelegate;
    }

    /**
     * Covers the seek bar and five of the buttons. BtnProBack and the hint row keep their current
     * enabled state.
     */
    public void setEnable(boolean enable) {
        SeekBarPg.setEnabled(enable);
        BtnChange.setEnabled(enable);
        BtnFont.setEnabled(enable);
        BtnTTS.setEnabled(enable);
        BtnMode.setEnabled(enable);
        BtnTurnPage.setEnabled(enable);
    }

    // The hint is kept hidden whatever the argument is.
    public void setRlRecommendFreefontHintVisibility(boolean isVisibility) {
        rl_recommend_freefont_hint.setVisibility(GONE);
    }

    public void setSeekBarEnable(boolean enable) {
        SeekBarPg.setEnabled(enable);
    }

    public void setSeekBarMax(int max) {
        SeekBarPg.setMax(max);
    }

    public void setSeekBarProgress(int progress) {
        SeekBarPg.setProgress(progress);
    }

    /**
     * Insets and spacer visibility are applied before the view becomes visible, so the fade starts
     * from the final layout.
     */
    public void show(boolean animatable) {
        checkHasNotchInScreen();

        if (animatable) {
            this.startAnimation(mShowAction);
        }
        this.setVisibility(View.VISIBLE);
        // Counts the fonts in the application-wide list that are fully downloaded.
        ArrayList<FontInfo> fontlist = DocinApplication.getInstance().mAllFontInfos;
        int downloadedFontTypeSize = 0;
        for (FontInfo info : fontlist) {
            // A font counts as downloaded only when the manager reports it downloaded and its file
            // also exists on disk, so a deleted file counts as missing. getTask runs for every
            // font on every show.
            File model = new File(info.getFilePath());
            FontDownloadManager downloadManager = FontDownloadManager.getInstance();
            if (downloadManager.getTask(info).state == FontDownloadManager.DownloadState.STATE_DOWNLOADED.getValue() && model.exists()) {
                downloadedFontTypeSize++;
            }
        }
        // The count must equal the size of a non-empty list. With 3 fonts and 2 downloaded, 2 !=
        // 3, so the stored preferences are consulted, and an empty list goes there too. A value of
        // "never_yes" or "next_yes" leads to false, and anything else, including a missing
        // preference, leads to true.
        if (fontlist.size() > 0 && downloadedFontTypeSize == fontlist.size()) {
            setRlRecommendFreefontHintVisibility(false);
        } else {
            // The literals sit on the left of equals, so a null value from a missing key simply
            // fails the match.
            String showNever = PrefUtils.getStringPref(mContext, "DocinReaderProfile", "ShowNever");
            String showNextTime = PrefUtils.getStringPref(mContext, "DocinReaderProfile", "ShowNextTime");
            if ("never_yes".equals(showNever)) {
                setRlRecommendFreefontHintVisibility(false);
            } else if ("next_yes".equals(showNextTime)) {
                setRlRecommendFreefontHintVisibility(false);
            } else {
                setRlRecommendFreefontHintVisibility(true);
            }
        }
    }

    /**
     * Computed from screen metrics rather than the view's laid-out position: screen height minus
     * navigation bar height minus 96 dp. For a 1920 px screen, a 126 px navigation bar and
     * dp2px(96) returning 288, the result is 1506.
     */
    public int getViewTop() {
        return AppContext.getScreenHeight() - AppContext.getNavigationBarHeight() - AppContext.dp2px(96);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both report false.
     */
    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }
}
