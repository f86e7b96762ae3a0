package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvetor.reader.base.R;

import util.DpUtils;

/**
 * Settings row configured from XML attributes. The right side shows an arrow, a checkbox or
 * nothing, chosen by rightIconStyle: 0 arrow, 1 checkbox, anything else neither.
 */
public class SettingItemView extends RelativeLayout {

    private static final int RIGHT_ICON_STYLE_ARROW = 0;
    private static final int RIGHT_ICON_STYLE_CHECKBOX = 1;
    private static final int RIGHT_ICON_STYLE_NONE = 2;
    private int rightIcon;
    private int leftIcon;
    private String title;
    private boolean leftIconVisible;
    private int rightIconStyle;
    private boolean flagVisible;
    private boolean dividerVisible;
    private float dividerLeftMargin;
    private float dividerRightMargin;
    private int titleColor;
    private int itemBgColor;
    private int itemBgResource;

    private CheckBox rightCheckBox;
    private TextView titleTextView;
    private ImageView leftImageView;
    private ImageView flagView;
    private TextView tvFlagView;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttrs must run before init, because init only applies the fields readAttrs fills;
        // reversed, the title would be null and the flags would keep Java defaults.
        readAttrs(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With this as root the layout is attached here and the returned view is this view itself,
        // so the background set below applies to the whole row.
        View inflate = inflate(context, R.layout.layout_setting_item_view, this);

        leftImageView = (ImageView) inflate.findViewById(R.id.iv_item_left_icon);
        titleTextView = (TextView) inflate.findViewById(R.id.tv_item_title);
        ImageView rightIcon = (ImageView) inflate.findViewById(R.id.iv_right_icon);
        rightCheckBox = (CheckBox) inflate.findViewById(R.id.cb_right_icon);
        flagView = (ImageView) inflate.findViewById(R.id.iv_item_flag);
        tvFlagView = (TextView) inflate.findViewById(R.id.tv_item_flag);

        View divider = inflate.findViewById(R.id.v_divider);

        titleTextView.setText(title);

        // A colour of 0 counts as unset (the default read in readAttrs), so a fully transparent
        // colour cannot be given here; the layout's own colour stays.
        if (titleColor != 0) {
            titleTextView.setTextColor(titleColor);
        }

        if (itemBgResource != 0) {
            inflate.setBackgroundResource(itemBgResource);
        }

        if (leftIcon != 0) {
            leftImageView.setImageResource(leftIcon);
        }
        leftImageView.setVisibility(leftIconVisible ? VISIBLE : GONE);

        if (rightIconStyle == RIGHT_ICON_STYLE_ARROW) {
            rightIcon.setVisibility(VISIBLE);
            rightCheckBox.setVisibility(GONE);
        } else if (rightIconStyle == RIGHT_ICON_STYLE_CHECKBOX) {
            rightIcon.setVisibility(GONE);
            rightCheckBox.setVisibility(VISIBLE);
        } else {
            rightIcon.setVisibility(GONE);
            rightCheckBox.setVisibility(GONE);
        }

        //设置分割线的margin
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) divider.getLayoutParams();
        // getDimension gives pixels as a float and the cast truncates, e.g. 10.5px becomes 10.
        layoutParams.leftMargin = (int) dividerLeftMargin;
        layoutParams.rightMargin = (int) dividerRightMargin;
        divider.setVisibility(dividerVisible ? VISIBLE : GONE);

        flagView.setVisibility(flagVisible ? VISIBLE : GONE);
        // The count badge always starts hidden; only setUnReadNum shows it.
        tvFlagView.setVisibility(GONE);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        // A resource id of 0 means none. Left icon and divider default to visible, the right side
        // to the arrow, and both divider margins to 10dp.
        leftIcon = ta.getResourceId(R.styleable.SettingItemView_leftIcon, 0);
        rightIcon = ta.getResourceId(R.styleable.SettingItemView_rightIcon, 0);
        title = ta.getString(R.styleable.SettingItemView_itemTitle);
        titleColor = ta.getColor(R.styleable.SettingItemView_itemTitleColor, 0);
        itemBgColor = ta.getColor(R.styleable.SettingItemView_itemBgColor, 0);
        itemBgResource = ta.getResourceId(R.styleable.SettingItemView_itemBgResource, 0);
        leftIconVisible = ta.getBoolean(R.styleable.SettingItemView_leftIconVisible, true);
        rightIconStyle = ta.getInt(R.styleable.SettingItemView_rightIconStyle, 0);
        flagVisible = ta.getBoolean(R.styleable.SettingItemView_flagVisible, false);
        dividerVisible = ta.getBoolean(R.styleable.SettingItemView_dividerVisible, true);
        dividerLeftMargin = ta.getDimension(R.styleable.SettingItemView_dividerLeftMargin, DpUtils.dp2px(context, 10));
        dividerRightMargin = ta.getDimension(R.styleable.SettingItemView_dividerRightMargin, DpUtils.dp2px(context, 10));
        // The TypedArray goes back to a shared pool and must not be read after this.
        ta.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events are reported as unhandled and skip the default handling; down and up still
        // go through it.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Fires the listener from setOnCheckedChangeListener when the state actually changes.
     */
    public void setChecked(boolean checked) {
        rightCheckBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        rightCheckBox.setOnCheckedChangeListener(listener);
    }

    /**
     * 未读角标
     *
     * @param unReadNum
     */
    public void setUnReadNum(int unReadNum) {
        // Both badges are hidden first, so a count replaces the dot and zero or a negative leaves
        // both hidden. 5 shows "5"; 150 shows "99+".
        flagView.setVisibility(View.GONE);
        tvFlagView.setVisibility(GONE);
        if (unReadNum > 0) {
            String flag = String.valueOf(unReadNum);
            String txt = unReadNum > 99 ? "99+" : flag;
            tvFlagView.setVisibility(VISIBLE);
            tvFlagView.setText(txt);
        }
    }

    public void setTitleText(String txt) {
        titleTextView.setText(txt);
    }

    /**
     * Only the dot; the count badge is left as it is.
     */
    public void showFlagView(boolean visible) {
        flagView.setVisibility(visible ? VISIBLE : GONE);
    }
}
