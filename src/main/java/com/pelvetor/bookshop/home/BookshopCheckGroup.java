/*
 * Builds a horizontal row of radio-button tabs, one per label in strs, and reports the position of
 * whichever tab becomes checked to one registered OnTabSelectedListener. Each button carries its
 * position as its view tag, which onCheckedChanged reads back. onLayout replaces the normal row
 * layout and spreads the buttons so that equal gaps sit before the first, between each pair and
 * after the last. setChecked lets a caller select a tab by position, which then fires the same
 * listener callback as a tap does.
 */
package com.pelvetor.bookshop.home;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class BookshopCheckGroup extends RadioGroup implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Tab labels in display order; their count also sets the number of gaps that onLayout divides
	 * the free width into.
	 */
	private String strs[] = { "精选", "出版", "原创", "分类", "三方小说" };
	private OnTabSelectedListener listener;
	private LayoutInflater inflater;
	private Context context;

	public BookshopCheckGroup(Context context) {
		super(context);

		Init(context);
	}

	private void Init(Context mContext) {
		this.context = mContext;
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Both constructors call Init, so the buttons are created whether the view is built in
		// code or inflated from XML.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < strs.length; i++) {
			// 加载视图布局文件，并指定父容器
			RadioButton rb = (RadioButton) inflater.inflate(
					R.layout.bookshop_checkgroup_item, this, false);
			rb.setText(strs[i]);
			// 设置索引，用以标记，便于在触发时判断哪个被选中了
			rb.setTag(i);
			rb.setOnCheckedChangeListener(this);
			this.addView(rb);
		}
		
	}

	public BookshopCheckGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		Init(context);
	}

	public void setOnCheckedChangedLIstener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Changing the selection also fires this callback with false for the button being
		// unchecked; only the newly checked one is reported. The listener is called without a null
		// check, so it must be registered before any button is checked.
		if (isChecked) {
			// 获得被选中的视图的索引
			int index = (Integer) buttonView.getTag();
			listener.onTabSelected(index);
			Log.i("DJT", index+"");
			

		}

	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int tabCount = getChildCount();
		int width = getMeasuredWidth();

		for (int i = 0; i < tabCount; i++) {
			View child = getChildAt(i);
			width -= child.getMeasuredWidth();
		}
		int paddingleft = getPaddingLeft();
		int paddingright = getPaddingRight();
		// Free width is split into strs.length + 1 equal gaps, for example width 1000, buttons 800
		// in total and padding 20 + 20 give (200 - 40) / 6 = 26 pixels per gap.
		int tabGapWidth = (width - paddingleft - paddingright)
				/ (strs.length + 1);

		int left = paddingleft + tabGapWidth;

		for (int i = 0; i < tabCount; i++) {
			View child = getChildAt(i);
			RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) child
					.getLayoutParams();

			child.layout(left + lp.leftMargin, getPaddingTop() + lp.topMargin,
					left + child.getMeasuredWidth() + lp.leftMargin,
					getPaddingTop() + child.getMeasuredHeight());

			// Advances past this button and its horizontal margins plus one gap to the left edge
			// of the next button.
			left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
					+ tabGapWidth;
		}
	}

	// 监听接口
	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}

	/**
	 * index must be 0 to getChildCount() - 1; checking the button goes through onCheckedChanged
	 * and so reaches the listener.
	 */
	public void setChecked(int index) {
		RadioButton rd = (RadioButton) getChildAt(index);
		rd.setChecked(true);

	}

}
