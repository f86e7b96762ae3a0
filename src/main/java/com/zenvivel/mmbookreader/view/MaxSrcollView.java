/*
 * Limits a ScrollView to a maximum width and height read from layout attributes. Each measure pass
 * keeps the size its parent offers as long as it stays within those limits and otherwise caps it.
 * It records that chosen size for the two getters.
 */
package com.zenvivel.mmbookreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelvetor.zlibrary.ui.android.R;

import app.common.util.TextFormatUtils;

/**   
 * 类描述： 可限制最大高度和最大宽度的ScrollView
 * 1. 通过属性设置最大高度和最大宽度.
 * 2. 使用getSrcollViewHight() 和getSrcollViewWidth()获取ScrollView的高和宽.
 */
public class MaxSrcollView extends ScrollView {

	/** 最大高度 */
	private int mMaxHight;
	/** 最大宽度 */
	private int mMaxWidth;

	/** 自定义measure方法 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//获取控件parent给的尺寸
		int ScrollViewWidthWithoutMode = MeasureSpec.getSize(widthMeasureSpec);
		int ScrollViewHightWithoutMode = MeasureSpec.getSize(heightMeasureSpec);
		
		//重新计算ScrollView高和宽
		int widthSpec;
		int hightSpec;
		// Example: the parent offers 1200 and the maximum is 600. The spec becomes AT_MOST 600 and
		// mWidth is 600. If the parent offers 400, the parent's spec passes through unchanged and
		// mWidth is 400.
		if (ScrollViewWidthWithoutMode > mMaxWidth) {
			mWidth = mMaxWidth;
			widthSpec = MeasureSpec.makeMeasureSpec(mMaxWidth,
					MeasureSpec.AT_MOST);
		} else {
			mWidth = ScrollViewWidthWithoutMode;
			widthSpec = widthMeasureSpec;
		}
		if (ScrollViewHightWithoutMode > mMaxHight) {
			mHight = mMaxHight;
			hightSpec = MeasureSpec.makeMeasureSpec(mMaxHight,
					MeasureSpec.AT_MOST);
		} else {
			mHight = ScrollViewHightWithoutMode;
			hightSpec = heightMeasureSpec;
		}
		// mWidth and mHight hold the size chosen above, not the size super.onMeasure finally sets.
		super.onMeasure(widthSpec, hightSpec);

	}

	public MaxSrcollView(Context context) {
		this(context, null);
	}

	public MaxSrcollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaxSrcollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MaxSrcollView, defStyle, 0);
		final int N = a.length();
		// The loop visits only attributes actually set in attrs. The 100dp fallback applies when a
		// set attribute yields no dimension.
		for (int i = 0; i < N; i++) {

			int attr = a.getIndex(i);
			switch (attr) {
			case 0:
				// 最大高度
				mMaxHight = a.getDimensionPixelSize(attr,
						TextFormatUtils.dpToPx(context, 100.0F));
				break;
			case 1:
				// 最大宽度
				mMaxWidth = a.getDimensionPixelSize(attr,
						TextFormatUtils.dpToPx(context, 100.0F));
				break;
			default:
				break;
			}
		}
		// The TypedArray must be recycled after reading.
		a.recycle();
	}
	private int mWidth;
	private int mHight;
	/**
	 * 获取ScrollView高
	 */
	public int getSrcollViewHight(){
		return mHight;
		
	}
	/**
	 * 获取ScrollView宽
	 */
	public int getSrcollViewWidth(){
		return mWidth;
		
	}


	

}
