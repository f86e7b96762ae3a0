/*
 * Builds a fixed-height toolbar as a FrameLayout: a back icon with a small label beneath it at the
 * start, a bold centered title, and a one-pixel divider along the bottom. Optional menu views are
 * pinned to the end. The constructor reads the title attribute and converts 48 dp to pixels before
 * initViews builds the children, because the icon, label and menu sizes all use heightPx.
 * onMeasure then forces that same height whatever the parent asks for, so children sized to
 * heightPx fill it exactly.
 */
package com.pelvetor.reader.base.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.reader.base.R;

import util.DpUtils;

public class DocinToolbar extends FrameLayout {

    private ImageView navBackIcon;
    private TextView titleView;
    private View lineView;
    private String title;
    private final int heightPx;
    private static final int TOOLBAR_HEIGHT_DP = 48;

    public DocinToolbar(Context context) {
        this(context, null);
    }

    public DocinToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocinToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DocinToolbar);
        title = a.getString(R.styleable.DocinToolbar_Docin_Title);
        a.recycle();

        // Has to run before initViews, which reads heightPx for the back icon and label sizes.
        heightPx = DpUtils.dp2px(TOOLBAR_HEIGHT_DP);

        initViews();
    }

    private void initViews() {
        // 默认加载一个返回按钮
        // Its word shows under it, and hides with it.
        final TextView navBackWord = new TextView(getContext());
        // navBackWord is created first because this override captures it, so setVisibility called
        // through getNavBackIcon also reaches the label.
        navBackIcon = new ImageView(getContext()) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                navBackWord.setVisibility(visibility);
            }
        };
        navBackIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Bottom padding lifts the arrow inside its square so it clears the label placed at the
        // bottom of the same heightPx-wide column.
        navBackIcon.setPadding(0, 0, 0, DpUtils.dp2px(14));
        LayoutParams navBackIconLp = new LayoutParams(heightPx, heightPx);
        addView(navBackIcon, navBackIconLp);
        navBackWord.setText(R.string.ctl_back);
        navBackWord.setTextColor(Color.parseColor("#333333"));
        navBackWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        navBackWord.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(navBackWord, new LayoutParams(heightPx, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setNavBackIconRes(R.drawable.arrow_black_left);

        // 默认加载一个 Title
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.getPaint().setFakeBoldText(true);
        LayoutParams titleViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleViewLp.gravity = Gravity.CENTER;
        addView(titleView, titleViewLp);
        // A missing or empty Docin_Title attribute falls back to the placeholder text.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("Toolbar Title");
        }

        // 加载下方的分割线
        lineView = new View(getContext());
        lineView.setBackgroundColor(Color.parseColor("#d1d1d1"));
        LayoutParams lineViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineViewLp.gravity = Gravity.BOTTOM;
        // Added last among the default children, so it is drawn above the icon, label and title
        // where they overlap.
        addView(lineView, lineViewLp);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is replaced by an exact heightPx; the width spec passes
        // through unchanged.
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
    }

    public ImageView getNavBackIcon() {
        return navBackIcon;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void showLineView() {
        lineView.setVisibility(VISIBLE);
    }

    public void hideLineView() {
        lineView.setVisibility(INVISIBLE);
    }

    public void setNavBackIconRes(@DrawableRes int resId) {
        navBackIcon.setImageResource(resId);
    }

    public void setTitle(@NonNull String title) {
        titleView.setText(title);
    }

    public void addMenu(View item) {
        // The default menu item is as tall as the toolbar and as wide as its content, aligned to
        // the end edge. Items added later sit at the same end position and overlap earlier ones,
        // since FrameLayout does not stack children.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, heightPx);
        lp.gravity = Gravity.END;
        addView(item, lp);
    }

    public void addMenu(View item, LayoutParams lp) {
        // The caller's LayoutParams object is modified: any gravity already set on it is replaced
        // by END.
        lp.gravity = Gravity.END;
        addView(item, lp);
    }
}
