/*
 * Activity shell with a status-bar spacer and a toolbar. It locks getLayoutId and initView,
 * injects the subclass layout from getContentLayoutId into the container, and then calls
 * initContentViews. Colours, title and back-button handling come from overridable methods. It also
 * owns a single LoadingDialog that both showDialog overloads reuse and closeDialog dismisses.
 */
package com.pelvetor.reader.base.base;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvetor.reader.base.R;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.reader.base.base.view.DocinToolbar;
import com.pelvetor.reader.base.widget.StatusBarHolderView;

import util.ActivityStyler;

public abstract class BaseToolbarActivity extends BaseActivity {

    public DocinToolbar mDocinToolbar;
    private StatusBarHolderView mStatusBar;
    public LoadingDialog loadingDialog;

    public void closeDialog() {

        // Does nothing if no dialog was ever shown or if the activity is already finishing.
        if (loadingDialog != null && !this.isFinishing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public final int getLayoutId() {
        return R.layout.activity_base_toolbar;
    }

    @Override
    public final void initView() {
        ActivityStyler.init(this);
        setStatusBarMode(true);
        // The layout is inflated with no parent, so the root's XML layout params are dropped; the
        // explicit MATCH_PARENT params below make it fill the container.
        View contentView = getLayoutInflater().inflate(getContentLayoutId(), null);
        FrameLayout contentContainer = findViewById(R.id.docin_container);
        contentContainer.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mStatusBar = findViewById(R.id.docin_status_bar);
        mStatusBar.setBackgroundColor(getStatusBarColor());
        mDocinToolbar = findViewById(R.id.docin_toolbar);
        mDocinToolbar.setBackgroundColor(getToolBarColor());
        mDocinToolbar.setTitle(getToolbarTitle());
        mDocinToolbar.setNavBackIconRes(R.drawable.arrow_black_left);
        mDocinToolbar.getNavBackIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavBackClick();
            }
        });
        // This is called last, so subclasses can find both their own views and the toolbar.
        initContentViews();
    }

    public void onNavBackClick() {
        finish();
    }

    public int getToolBarColor() {
        return Color.WHITE;
    }

    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * initView calls this with true; true routes to setStatusBarDark and false to
     * setStatusBarLight.
     */
    public void setStatusBarMode(boolean light) {
        if (light) {
            ActivityStyler.setStatusBarDark(this);
        } else {
            ActivityStyler.setStatusBarLight(this);
        }
    }

    public abstract int getContentLayoutId();

    public abstract String getToolbarTitle();

    /**
     * Valid only after initView has run; before that, mDocinToolbar is null.
     */
    public void setToolbarTitle(String title) {
        this.mDocinToolbar.setTitle(title);
    }

    public abstract void initContentViews();

    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "正在加载...");
        } else {
            loadingDialog.setHintMessage("正在加载...");
        }
        // Overrides the LoadingDialog default: the back key may cancel the dialog, but a touch
        // outside may not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void showDialog(String s) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, s);
        } else {
            loadingDialog.setHintMessage(s);
        }
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public DocinToolbar getDocinToolbar() {
        return mDocinToolbar;
    }
}
