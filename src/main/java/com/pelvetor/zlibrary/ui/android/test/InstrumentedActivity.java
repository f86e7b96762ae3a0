/*
 * Extends DocinOpenInActivity so that an optional FinishListener, set through setFinishListener,
 * is told through onActivityFinished when the activity is destroyed.
 */
package com.pelvetor.zlibrary.ui.android.test;

import com.pelvetor.splash.DocinOpenInActivity;

import listener.FinishListener;

public class InstrumentedActivity extends DocinOpenInActivity {

	public static String TAG = "InstrumentedActivity";
	
	private FinishListener mListener;
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if(mListener != null)mListener.onActivityFinished();
    }
    
    public void setFinishListener(FinishListener listener){
    	mListener = listener;
    }
	

}
