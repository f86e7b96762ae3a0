/*
 * A TabLayout that, after the normal measure pass, resizes each tab to the width of its label text
 * with a 25 dp margin on each side. It reaches the tab list, each tab's view and that view's text
 * view through reflection on the Material library's private fields named tabs, view and textView.
 * Any failure during that lookup is printed and swallowed, which leaves the sizes set by the
 * superclass measure.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

import util.AppContext;

public class NewTabLayout extends TabLayout {
    private Context context;

    public NewTabLayout(Context context) {
        this(context, null);
    }

    public NewTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int every_table_padding = AppContext.dpToPx(25.0F);
        // The first child is the strip that holds one view per tab, in the same order as the tabs
        // list.
        LinearLayout mTabStrip = (LinearLayout) getChildAt(0);
        try {
            Field mField = TabLayout.class.getDeclaredField("tabs");
            mField.setAccessible(true);
            ArrayList<TabLayout.Tab> mArray = (ArrayList<TabLayout.Tab>) mField.get(this);

            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                // Strip child i and tabs entry i are treated as the same tab.
                TabLayout.Tab tab = mArray.get(i);
                // 这里采用反射获得TabLayout.Tab类的内部变量：view
                Field mView = tab.getClass().getDeclaredField("view");
                // 同样也是使变量不是私有的
                mView.setAccessible(true);
                // 获得该变量的实例
                Object inst = mView.get(tab);
                // 获得不是公有的类TabView
                Class<?> cls = context.getClassLoader().loadClass("com.google.android.material.tabs.TabLayout$TabView");
                // 同样的采用反射的方式
                Field textView = cls.getDeclaredField("textView");
                // 使变量不是私有的
                textView.setAccessible(true);
                TextView mTextView = (TextView) textView.get(inst);
                // Label width as drawn with the label's own paint; for example, 60 px of text
                // gives a 60 px wide tab plus two 25 dp margins.
                float textwidth = mTextView.getPaint().measureText(mTextView.getText().toString());
                View child = mTabStrip.getChildAt(i);
                // Padding is cleared so that the tab's width is just the measured text width.
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) textwidth, LinearLayout.LayoutParams.FILL_PARENT);
                layoutParams.leftMargin = every_table_padding;
                layoutParams.rightMargin = every_table_padding;
                child.setLayoutParams(layoutParams);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
