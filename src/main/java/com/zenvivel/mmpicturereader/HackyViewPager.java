/*
 * ViewPager that hands every touch event to a TapGesture before normal paging, and reports a
 * detected tap to a FinishCallback. The listener calls callBack without a null check, so
 * setCallBack must run before the first tap reaches the pager.
 */
package com.zenvivel.mmpicturereader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import ui.gesture.TapGesture;

public class HackyViewPager extends ViewPager {

	public TapGesture gestureHelper;
	public boolean swipeEnabled;
	public FinishCallback callBack;
	public TapGesture.TapListener gestureListener;

	public HackyViewPager(Context context) {
		super(context); 
		swipeEnabled = true; 
		gestureListener = new TapGesture.TapListener(){
			@Override
			public boolean onTap(TapGesture tap) {
				callBack.finishActivity();
				return true;
			}
        };
        // gestureListener must already be assigned here, because the TapGesture is built with it.
        initGestureHelper(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipeEnabled = true; 
		gestureListener = new TapGesture.TapListener(){
			@Override
			public boolean onTap(TapGesture tap) {
				callBack.finishActivity();
				return true;
			}
        };
        initGestureHelper(context);
	}
	
	public void initGestureHelper(Context context){
		gestureHelper = new TapGesture(context, gestureListener);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
      // The tap detector sees each event first, even when the pager then fails on it.
      gestureHelper.onTouch(event);
      // errors thrown by the pager during dispatch are swallowed
      try {
    	  return super.dispatchTouchEvent(event);
      } catch (Exception ex) {
      }
      // Reached only when the superclass threw, and reports the event as not handled.
      return false;
    }
	
	public void setCallBack(FinishCallback callBack) {
		this.callBack = callBack;
	}

	public static interface FinishCallback {

		void finishActivity();		
	}

}
