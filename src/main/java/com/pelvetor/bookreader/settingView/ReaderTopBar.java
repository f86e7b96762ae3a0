/*
 * Builds the reader's top toolbar from the reader_topbar layout and turns taps on its buttons into
 * calls on a weakly held ReaderEventListener. Construction inflates the layout, looks up and wires
 * every button, and loads the slide-in and slide-out animations that show and hide play. Callers
 * set the delegate, then choose which optional buttons appear. Showing open-by-other, open-by-WPS
 * or buy first hides all four optional actions, so those three never appear together. In
 * landscape, show moves the bar away from a notch on either side before making it visible.
 */
package com.pelvetor.bookreader.settingView;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import reader.listener.ReaderEventListener;

import util.AppContext;

/**
 * 阅读界面顶部工具栏
 */
public class ReaderTopBar extends RelativeLayout implements OnClickListener {

    /**
     * Held weakly so the toolbar does not keep the listener alive; each forwarder checks get() and
     * drops the tap once the listener is collected. setDelegate must run before the first tap,
     * since the reference itself is used without a null check.
     */
    private WeakReference<ReaderEventListener> delegate;

    private ImageView BtnBack;
    private ImageView BtnTOC;
    private ImageView BtnShareWX;
    private ImageView BtnSearch;
    private ImageView BtnBookMark;
    private ImageView BtnDelete;
    private Button btnOpenByOther;
    private TextView tobuybook;
    private Button btnOpenByWPS;
    private TextView btnDaShang;

    private RelativeLayout rlTopbar;

    private LinearLayout topBarContainer;//顶部阅读bar布局容器

    public ReaderTopBar(Context context) {
        super(context);
        init(context);
    }

    public ReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 横屏时为挖孔屏留出左右边距
     */
    private void checkHasNotchInScreen(){
        // Only landscape is adjusted; in portrait the margins stay as they are. A left notch is
        // cleared by the status bar height and a right one by the right inset, and requestLayout
        // makes each new margin take effect.
        if(AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rlTopbar.getLayoutParams();
            if (AppContext.isNotchOnLeft()) {
                lp.leftMargin = AppContext.getStatusBarHeight();
                rlTopbar.requestLayout();
            }
            if (AppContext.isNotchOnRight()){
                lp.rightMargin = AppContext.getRightInset();
                rlTopbar.requestLayout();
            }
        }
    }

    /**
     * Resolves every child from the inflated layout and registers this view as their one click
     * listener, so onClick must tell them apart by reference. It must run after the layout is
     * added, because findViewById searches only attached children.
     */
    private void findView() {
        topBarContainer = findViewById(R.id.top_bar_container);
        rlTopbar = findViewById(R.id.rl_topbar);
        BtnBack = findViewById(R.id.BtnBack);
        BtnTOC = findViewById(R.id.BtnTOC);
        BtnShareWX = findViewById(R.id.BtnShareWX);
        BtnSearch = findViewById(R.id.BtnSearch);
        BtnBookMark = findViewById(R.id.BtnBookMark);
        BtnDelete = findViewById(R.id.BtnDelete);
        btnOpenByOther = findViewById(R.id.BtnOpenByOther);
        tobuybook = findViewById(R.id.tobuybook);
        btnOpenByWPS = findViewById(R.id.BtnOpenByWPS);
        btnDaShang = findViewById(R.id.tv_daShang);

        BtnBack.setOnClickListener(this);
        BtnTOC.setOnClickListener(this);
        BtnShareWX.setOnClickListener(this);
        BtnSearch.setOnClickListener(this);
        BtnBookMark.setOnClickListener(this);
        BtnDelete.setOnClickListener(this);
        btnOpenByOther.setOnClickListener(this);
        tobuybook.setOnClickListener(this);
        btnOpenByWPS.setOnClickListener(this);
        btnDaShang.setOnClickListener(this);
    }

    private void init(Context context) {
        // Inflated without a parent, then added with match-parent width and wrap-content height,
        // so the bar spans the full width but takes only its content's height.
        View view = LayoutInflater.from(context).inflate(R.layout.reader_topbar, null, true);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findView();
        // Both constructors reach this, so show and hide can rely on these animations being
        // loaded.
        mShowAction = AnimationUtils.loadAnimation(context, R.anim.yuewen_top_in);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.yuewen_top_out);
    }

    /**
     * Hides the four optional actions (open by other, buy, open by WPS, DaShang) so a caller
     * showing one of them starts from an empty row; BtnDelete and BtnShareWX are not touched.
     */
    private void initAllBtnState() {
        btnOpenByOther.setVisibility(GONE);
        tobuybook.setVisibility(GONE);
        btnOpenByWPS.setVisibility(GONE);
        btnDaShang.setVisibility(GONE);
    }

    private void onBackToShelfButton() {
        if (delegate.get() != null) {
            delegate.get().onBackToShelfButton();
        }
    }

    private void onBookMarkButton() {
        if (delegate.get() != null) {
            delegate.get().onBookMarkButton();
        }
    }

    /**
     * 删除按钮单击事件
     */
    private void onClickDelete() {
        if (delegate.get() != null) {
            delegate.get().onClickDeleteButton();
        }
    }

    private void onDaShangButton() {
        if (delegate.get() != null) {
            delegate.get().onDaShangButton();
        }
    }

    private void onOpenBookByOtherButton() {
        if (delegate.get() != null) {
            delegate.get().onOpenBookByOtherButton();
        }
    }

    private void onOpenBookByWPSButton() {
        if (delegate.get() != null) {
            delegate.get().onOpenBookByWPSButton();
        }
    }

    private void onSearchButton() {
        if (delegate.get() != null) {
            delegate.get().onSearchButton();
        }
    }

    private void onShareButton() {
        if (delegate.get() != null) {
            delegate.get().onShareButton();
        }
    }

    private void onTOCButton() {
        if (delegate.get() != null) {
            delegate.get().onTOCButton();
        }
    }

    private void onToBuyBookButton() {
        if (delegate.get() != null) {
            delegate.get().onToBuyBookButton();
        }
    }

    public void setDelegate(WeakReference<ReaderEventListener> newDelegate) {
        delegate = newDelegate;
    }

    /**
     * The view is marked GONE in the same call that starts the animation, so isShowing reports
     * false at once.
     */
    public void hide(boolean anim) {
        if (anim){
            this.startAnimation(mHiddenAction);
        }
        this.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }
    @Override
    public void onClick(View arg0) {
        // Dispatch compares against the fields set in findView; a view not listed here is ignored.
        if (arg0 == BtnBack) {
            onBackToShelfButton();
        } else if (arg0 == BtnTOC) {
            onTOCButton();
        } else if (arg0 == BtnShareWX) {
            onShareButton();
        } else if (arg0 == BtnSearch) {
            onSearchButton();
        } else if (arg0 == BtnBookMark) {
            onBookMarkButton();
        } else if (arg0 == btnOpenByOther) {
            onOpenBookByOtherButton();
        } else if (arg0 == tobuybook) {
            onToBuyBookButton();
        } else if (arg0 == btnOpenByWPS) {
            onOpenBookByWPSButton();
        } else if (arg0 == btnDaShang) {
            onDaShangButton();
        } else if (arg0 == BtnDelete) {
            onClickDelete();
        }
    }

    /**
     * Back and delete are left out, so they stay usable while the rest of the bar is disabled.
     */
    public void setEnable(boolean enabled) {
        BtnTOC.setEnabled(enabled);
        BtnShareWX.setEnabled(enabled);
        BtnSearch.setEnabled(enabled);
        BtnBookMark.setEnabled(enabled);
        btnOpenByOther.setEnabled(enabled);
        tobuybook.setEnabled(enabled);
        btnOpenByWPS.setEnabled(enabled);
        btnDaShang.setEnabled(enabled);
    }

    /**
     * Showing resets all optional actions first, so this becomes the only one of the four that is
     * visible; hiding touches only this button.
     */
    public void setBtnOpenByOtherVisibility(boolean visible) {
        if (visible) {
            initAllBtnState();
            btnOpenByOther.setVisibility(VISIBLE);
        } else {
            btnOpenByOther.setVisibility(GONE);
        }
    }

    public void setBtnOpenByWPSVisibility(boolean visible) {
        if (visible) {
            initAllBtnState();
            btnOpenByWPS.setVisibility(VISIBLE);
        } else {
            btnOpenByWPS.setVisibility(GONE);
        }
    }

    /**
     * The button's parent then copies the button's final visibility, so hiding share also
     * collapses its whole container.
     */
    public void setBtnShareWXVisibility(boolean visble) {
        if (visble) {
            BtnShareWX.setVisibility(VISIBLE);
        } else {
            BtnShareWX.setVisibility(GONE);
        }
        ((View) BtnShareWX.getParent()).setVisibility(BtnShareWX.getVisibility());
    }

    /**
     * Showing also resets the label to 购买, so a custom label from setBtnToBuyBookContent must be
     * applied after this call to stick.
     */
    public void setBtnToBuyBookVisibility(boolean visble) {
        if (visble) {
            initAllBtnState();
            tobuybook.setText("购买");
            tobuybook.setVisibility(VISIBLE);
        } else {
            tobuybook.setVisibility(GONE);
        }
    }

    /**
     * Unlike the other optional actions this skips initAllBtnState, so DaShang can appear
     * alongside one of them. A later show of open-by-other, WPS or buy hides it again.
     */
    public void setBtnDaShangVisibility(boolean visible) {
        if (visible) {
            btnDaShang.setVisibility(VISIBLE);
        } else {
            btnDaShang.setVisibility(GONE);

        }
    }

    /**
     * As with share, the parent copies the button's visibility, so the delete slot collapses when
     * hidden.
     */
    public void setBtnDeleteVisibility(boolean visible) {
        if (visible) {
            BtnDelete.setVisibility(VISIBLE);
        } else {
            BtnDelete.setVisibility(GONE);
        }
        ((View) BtnDelete.getParent()).setVisibility(BtnDelete.getVisibility());
    }

    public void setBtnToBuyBookContent(String msg) {
        tobuybook.setText(msg);
    }

    public void setBtnBookMarkBg(int resid) {
        BtnBookMark.setImageResource(resid);
    }

    /**
     * Notch margins are checked again on every show, so a rotation between shows is picked up.
     */
    public void show(boolean anim) {
        checkHasNotchInScreen();
        if (anim){
            this.startAnimation(mShowAction);
        }
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Bottom edge of the bar measured from the screen top: status bar height plus 48dp converted
     * by AppContext.dp2px. For example, with a 72px status bar and a density of 3 this gives 72 +
     * 144 = 216.
     */
    public int getViewBottom() {
        return AppContext.getStatusBarHeight() + AppContext.dp2px(48.0F);
    }

    /**
     * 背景设置在顶部阅读bar容器上
     */
    @Override
    public void setBackground(Drawable background) {
        topBarContainer.setBackground(background);
    }

    /**
     * Public, and loaded in init; show and hide start them on this view.
     */
    public Animation mShowAction;
    public Animation mHiddenAction;

}
