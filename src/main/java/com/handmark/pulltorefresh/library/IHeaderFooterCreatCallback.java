/*
 * Declares the two getters that supply the IndicatorLayout to show at the top and at the bottom.
 */
package com.handmark.pulltorefresh.library;

import com.handmark.pulltorefresh.library.internal.IndicatorLayout;

/**
 * 头部底部创建的回调，控制要在头部和底部显示的View
 */
public interface IHeaderFooterCreatCallback {
	
	public IndicatorLayout getTopIndicator();
	public IndicatorLayout getBottomIndicator();
}
