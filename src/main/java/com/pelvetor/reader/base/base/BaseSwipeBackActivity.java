/*
 * BaseActivity variant that differs only by carrying the SwipeBack annotation.
 */
package com.pelvetor.reader.base.base;

import swipe.SwipeBack;

@SwipeBack
public abstract class BaseSwipeBackActivity extends BaseActivity {

}
