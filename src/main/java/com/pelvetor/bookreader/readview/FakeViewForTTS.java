/*
 * Full-screen touch layer that reports taps in the horizontal middle third to a
 * ReaderBarsListener. onTouchEvent feeds each event to a GestureDetector2. A single tap goes
 * through dispatchCenterTouch to onCenterTouch, which checks the x coordinate and calls
 * onMiddleTap. The listener must be set through setBookAndViewConnection before such a tap.
 */
package com.pelvetor.bookreader.readview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.gesture2.GestureDetector2;
import app.reader.page.ReaderBarsListener;
import app.util.AppUtils;

/**
 * 
 * 全屏TTS的辅助类，该类用于向上传递屏幕中间的点击回调
 */
public class FakeViewForTTS extends View{
	
	public Context context;
	public ReaderBarsListener ttsCallback;
	public GestureDetector2 gestureDetector ;
	
	public FakeViewForTTS(Context context) {
		super(context);
		this.context = context;
		// gestureListener is a field initializer, which runs before this constructor body, so it
		// is already set here.
		gestureDetector = new GestureDetector2(this.context,gestureListener);
		
	}
	
	

	public FakeViewForTTS(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gestureDetector = new GestureDetector2(this.context,gestureListener);
	}



	public void setBookAndViewConnection(ReaderBarsListener ttsCallback) {
		this.ttsCallback = ttsCallback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// When the detector consumes the event, true is returned; otherwise the default View
		// handling decides.
		boolean isTapped = gestureDetector.onTouchEvent(event);
		boolean result = false;
		if (!isTapped) {
			result = super.onTouchEvent(event);
		}else
			result = isTapped;
			
		return result;
	}
	
	public GestureDetector2.OnGestureListener gestureListener = new GestureDetector2.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(GestureDetector2.PointerEvent e) {
			dispatchCenterTouch(FakeViewForTTS.this,(int)e.getX(),e.getEvent());
			return true;
		}
		
		@Override
		public boolean onScroll(GestureDetector2.PointerEvent e1, GestureDetector2.PointerEvent e2, float distanceX,
				float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(GestureDetector2.PointerEvent e) {
			
		}
		
		@Override
		public void onLongPress(GestureDetector2.PointerEvent e) {

		}
		
		@Override
		public boolean onFling(GestureDetector2.PointerEvent e1, GestureDetector2.PointerEvent e2, float velocityX,
				float velocityY) {
			return true;
		}
		
		@Override
		public boolean onDown(GestureDetector2.PointerEvent e) {
			return true;
		}
	};
	
	public final void onCenterTouch(int x, MotionEvent event) {
		int landscapeHeight = AppUtils.getLandscapeHeight();
		// Both bounds are exclusive: if the value were 1920, the third is 640 and only x from 641
		// to 1279 triggers the callback.
		landscapeHeight /=3;
		boolean isMiddleTouch = false;
		// 只响应落在中间三分之一区域的点击
		isMiddleTouch = (landscapeHeight < x) && (landscapeHeight * 2 > x);			
		
		if (isMiddleTouch) {
			ttsCallback.onMiddleTap();
		}	
	}


	/**
	 * 通过indicator的Listener往上传递点击事件
	 * @param indicatorFlipper
	 * @param x
	 * @param event
	 */
	public static void dispatchCenterTouch(FakeViewForTTS indicatorFlipper, int x, MotionEvent event) {
		// Static forwarder; the event is passed along, but onCenterTouch decides from x alone.
		indicatorFlipper.onCenterTouch(x, event);
	}
}
