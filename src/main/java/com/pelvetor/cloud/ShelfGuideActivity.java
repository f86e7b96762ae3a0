/*
 * Shows the shelf guide layout without a title bar and closes on the first touch down. While alive
 * it is registered in the application's activity list, and it reports page start and end to Umeng
 * analytics in onResume and onPause.
 */
package com.pelvetor.cloud;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

public class ShelfGuideActivity extends DocinSwipeBackAcitvity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate and setContentView add any
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		Logger.log("ShelfGuideActivity taskid:="+getTaskId());
		setContentView(R.layout.activity_shelf_guide);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShelfGuideActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShelfGuideActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			finish();
		}
		return super.onTouchEvent(event);
	}

	
}
