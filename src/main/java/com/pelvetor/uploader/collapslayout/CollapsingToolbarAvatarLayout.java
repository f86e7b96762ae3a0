/*
 * A FrameLayout placed directly inside an AppBarLayout that animates a Toolbar, an avatar
 * ImageView and a hand-drawn title as the app bar collapses. onMeasure finds the first Toolbar and
 * ImageView children, adds an invisible placeholder view to the toolbar whose bounds mark where
 * things land when collapsed, and grows the measured height to fit the toolbar, the enlarged title
 * and the avatar. Each offset callback from the parent stores the offset, and getOffsetRatio turns
 * it into a collapse fraction. That fraction drives a linear blend between the expanded and
 * collapsed layouts for the toolbar's pinning, the avatar's scale and position, and the title's
 * size and position. The title is painted in draw(), after the children, only while onLayout has
 * found the placeholder attached and visible.
 */
package com.pelvetor.uploader.collapslayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;
import com.google.android.material.appbar.AppBarLayout;

import com.google.android.material.internal.DescendantOffsetUtils;

public class CollapsingToolbarAvatarLayout extends FrameLayout
        implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Sizes in dp; the constructor converts them to pixels.
     */
    public static final int AVATAR_COLLAPSED_SIZE = 40;
    public static final int NORMAL_GAP = 8;
    public static final float TEXT_EXPANDED_RATIO = 1.5f;
    /**
     * The placeholder's bounds in this layout's coordinates, refreshed before every title draw and
     * every avatar offset.
     */
    private final Rect mDummyViewBounds = new Rect();
    private final Rect mImageViewBounds = new Rect();
    private final TextPaint mTextPaint;
    private final float mAvatarCollapsedSize;
    private final float mGap;
    private Toolbar mToolbar;
    private ImageView mImageView;
    /**
     * The last vertical offset reported by the AppBarLayout: 0 when fully expanded, more negative
     * as it scrolls up.
     */
    private int mAppBarLayoutOffset;
    private float mCurrentTextSize = 15.0f;
    /**
     * The expanded title is the collapsed size times this ratio.
     */
    private float mExpandedRatio = TEXT_EXPANDED_RATIO;
    private float mExpandedTextSize = 15f;
    private float mCollapsingSize = 15f;
    private View mDummyView;
    private boolean mIsDrawTitle;
    private ColorStateList mTitleColor;

    public CollapsingToolbarAvatarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarAvatarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsingToolbarAvatarLayout(final Context context, AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextPaint textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        this.mTextPaint = textPaint;

        float density = getResources().getDisplayMetrics().density;
        // The extra half pixel is a rounding bias kept in the float. Example: density 3 gives
        // 40*3+0.5=120.5.
        mAvatarCollapsedSize = density * AVATAR_COLLAPSED_SIZE + 0.5f;
        mGap = density * NORMAL_GAP + 0.5f;

        // The collapsed title size and color come from the AppCompat action bar title text
        // appearance, read through the TextAppearance styleable indices.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                R.style.TextAppearance_AppCompat_Widget_ActionBar_Title,
                R.styleable.TextAppearance);

        mCollapsingSize = typedArray.getDimension(0, 0);
        if (typedArray.hasValue(3)) {
            int textColorResId = typedArray.getResourceId(3, 0);
            if (textColorResId != 0) {
                ColorStateList textColor = AppCompatResources.getColorStateList(context, textColorResId);
                if (textColor != null) {
                    this.mTitleColor = textColor;
                }
            }
        }
        typedArray.recycle();
        // Without this, the FrameLayout can be flagged to skip its own drawing, and the title
        // painted in draw() would never appear.
        setWillNotDraw(false);
    }

    @SuppressLint("NewApi")
    private void drawTitle(Canvas canvas) {
        if (mToolbar == null || mDummyView == null) {
            return;
        }
        DescendantOffsetUtils.getDescendantRect(CollapsingToolbarAvatarLayout.this, mDummyView,
                mDummyViewBounds);

        if (mToolbar == null) {
            return;
        }
        CharSequence title = mToolbar.getTitle();
        if (title == null) {
            return;
        }
        TextPaint textPaint = mTextPaint;
        textPaint.setTextSize(mCurrentTextSize);
        if (mTitleColor != null) {
            textPaint.setColor(
                    mTitleColor.getColorForState(textPaint.drawableState,
                            mTitleColor.getDefaultColor()));
        }
        float ratio = getOffsetRatio();
        float desireX;
        float desireY;

        float titleWidth = mTextPaint.measureText(title.toString());
        if (mImageView != null) {
            // The title moves from horizontally centered (ratio 0) to just right of the
            // placeholder's left edge, past the avatar and a gap when there is an avatar (ratio
            // 1). Example: width 1000, title 200, placeholder left 150, avatar 120.5, gap 24.5,
            // ratio 0.5: 400*0.5+295*0.5=347.5.
            desireX = ((getWidth() - titleWidth) / 2) * (1 - ratio)
                    + (mDummyViewBounds.left + mAvatarCollapsedSize
                    + mGap) * ratio;

        } else {
            desireX = ((getWidth() - titleWidth) / 2) * (1 - ratio)
                    + mDummyViewBounds.left * ratio;
        }

        // The line width blends from the padded layout width to the placeholder width, and the
        // title is drawn as one line ellipsized at the end.
        StaticLayout textLayout = StaticLayout.Builder.obtain(title, 0, title.length(),
                mTextPaint,
                (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * (1 - ratio)
                        + mDummyViewBounds.width() * ratio))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setIncludePad(false)
                .setMaxLines(1).build();
        // When expanded, the title sits a gap above the bottom padding; when collapsed, it is
        // centred in the placeholder. The centring term is scaled by ratio.
        desireY = (getHeight() - mGap - textLayout.getHeight()
                - getPaddingBottom())
                * (1 - ratio) +
                (mDummyViewBounds.top + (mDummyViewBounds.height()
                - textLayout.getHeight()) / 2) * ratio;

        // Saving and restoring the canvas keeps the translation from affecting anything drawn
        // later.
        int saveCount = canvas.save();
        try {
            canvas.translate(desireX, desireY);
            textLayout.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Runs on every measure pass and keeps only the first Toolbar and first ImageView found; once
     * set, they are not replaced.
     */
    private final void findViews() {
        int count = getChildCount();
        for (int index = 0; index < count; ++index) {
            View child = getChildAt(index);
            if (mToolbar == null && child instanceof Toolbar) {
                mToolbar = (Toolbar) child;
            }
            if (mImageView == null && child instanceof ImageView) {
                mImageView = (ImageView) child;
            }
        }

        updateDummyView();
    }

    private final int getHeightWithMargins(View child) {
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        boolean param = layoutParams instanceof ViewGroup.MarginLayoutParams;
        int height = child.getMeasuredHeight();
        if (param) {
            height += (layoutParams.topMargin + layoutParams.bottomMargin);
        }
        return height;
    }

    /**
     * The avatar's scale goes from 1 to the collapsed size divided by its measured width. Example:
     * width 240 at ratio 1 gives 120.5/240, about 0.50. Expanded, it is centered horizontally a
     * gap below the placeholder; collapsed, it sits at the placeholder's left and is centered
     * vertically. It is never placed above the placeholder's top.
     */
    private final void offsetAvatar() {
        if (mImageView != null) {
            float ratio = getOffsetRatio();
            float scale =
                    (1 - ratio) * 1.0f + ratio * mAvatarCollapsedSize
                            / mImageView.getMeasuredWidth();
            mImageView.setScaleX(scale);
            mImageView.setScaleY(scale);
            DescendantOffsetUtils.getDescendantRect(this, mImageView, mImageViewBounds);
            DescendantOffsetUtils.getDescendantRect(this, mDummyView, mDummyViewBounds);
            float desireX = ((getWidth() - mImageView.getWidth()) / 2) * (1 - ratio)
                    + mDummyViewBounds.left * ratio;
            float desireY = (mDummyViewBounds.top + (mDummyViewBounds.height()
                    - mAvatarCollapsedSize) / 2) * ratio
                    + (mDummyViewBounds.bottom + mGap) * (1 - ratio);
            desireY = Math.max(desireY, mDummyViewBounds.top);
            // The offsets are differences from the current bounds, so repeated callbacks move the
            // avatar to the target instead of piling up.
            ViewCompat.offsetTopAndBottom(mImageView,
                    (int) (desireY - mImageViewBounds.top));
            ViewCompat.offsetLeftAndRight(mImageView,
                    (int) (desireX - mImageViewBounds.left));
        }
    }

    private void offsetToolBar() {
        if (mToolbar != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            // offY is the scroll distance beyond which the toolbar must be pushed down to stay at
            // the top of the visible area. Before that point it is held at the top padding.
            int offY = getTop() + getMinimumHeight() - mToolbar.getHeight() - layoutParams.topMargin
                    - getPaddingTop() - getPaddingBottom();
            int desire;
            if (-mAppBarLayoutOffset > offY) {
                desire = -mAppBarLayoutOffset - mToolbar.getTop() - getTop() + layoutParams.topMargin
                        + getPaddingTop();
            } else {
                desire = getPaddingTop() - mToolbar.getTop();
            }
            ViewCompat.offsetTopAndBottom(mToolbar, desire);
        }
    }

    /**
     * If the title is not being drawn, the placeholder is detached, and then it is re-added
     * whenever a toolbar exists. It is added at full width (-1) and the toolbar's minimum height.
     */
    private final void updateDummyView() {
        if (!mIsDrawTitle && mDummyView != null) {
            ViewParent parent = mDummyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mDummyView);
            }
        }

        if (mToolbar != null) {
            if (mDummyView == null) {
                mDummyView = new View(getContext());
            }
            if (mDummyView.getParent() == null) {
                mToolbar.addView(mDummyView, -1, mToolbar.getMinimumHeight());
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The title is drawn after super, so it appears over the children.
        super.draw(canvas);
        if (mIsDrawTitle) {
            drawTitle(canvas);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Offset callbacks arrive only when the direct parent is an AppBarLayout.
        if (parent instanceof AppBarLayout) {
            AppBarLayout parentView = (AppBarLayout) parent;
            parentView.addOnOffsetChangedListener(this);
            ViewCompat.requestApplyInsets(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mDummyView != null) {
            // The title is drawn only once the placeholder is in the window and visible, since its
            // bounds place the collapsed title.
            mIsDrawTitle =
                    ViewCompat.isAttachedToWindow(mDummyView) && mDummyView.getVisibility() == VISIBLE;
            if (mIsDrawTitle) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findViews();

        // The height is the sum of the padding, the toolbar, one line of the enlarged title plus a
        // gap, and the avatar. Example: toolbar 168, title spacing 80 plus gap 24.5 (truncated to
        // 104), avatar 240, no padding: 512. The result only ever enlarges the measured height.
        int height = getPaddingTop() + getPaddingBottom();

        if (mToolbar != null) {
            int toolbarHeight = getHeightWithMargins(mToolbar);
            // The minimum height is the fully collapsed height that getOffsetRatio scrolls toward.
            setMinimumHeight(getPaddingTop() + toolbarHeight + getPaddingBottom());
            height += toolbarHeight;

            CharSequence title = mToolbar.getTitle();
            if (!TextUtils.isEmpty(title)) {
                float textSize = mTextPaint.getTextSize();
                // The paint's size is swapped just to measure the expanded line, then restored.
                mTextPaint.setTextSize(mCollapsingSize * mExpandedRatio);
                height += (int) (mTextPaint.getFontSpacing() + mGap);
                mTextPaint.setTextSize(textSize);
            }
        }

        if (mImageView != null) {
            height += getHeightWithMargins(mImageView);
        }

        if (height > getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        mAppBarLayoutOffset = i;
        // The toolbar and avatar are moved first, then the title size is recomputed. Example:
        // collapsed size 60 at ratio 0.5 gives 90*0.5+60*0.5=75.
        offsetToolBar();
        offsetAvatar();
        if (mIsDrawTitle) {
            float ratio = getOffsetRatio();
            mCurrentTextSize =
                    mCollapsingSize * mExpandedRatio * (1 - ratio) + mCollapsingSize * ratio;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private float getOffsetRatio() {
        float ratio;
        // The ratio is 0 when no collapse range exists (which also avoids dividing by zero) or
        // when the scroll has not yet reached this view's top. Otherwise it is the scrolled
        // distance over the collapse range. Example: top 0, height 600, minimum 168, offset -216
        // gives 216/432=0.5.
        if (getMinimumHeight() == getHeight() || -mAppBarLayoutOffset < getTop()) {
            ratio = 0f;
        } else {
            ratio =
                    (mAppBarLayoutOffset + getTop()) * -1f / (getHeight() - getMinimumHeight());
        }
        return ratio;
    }
}
