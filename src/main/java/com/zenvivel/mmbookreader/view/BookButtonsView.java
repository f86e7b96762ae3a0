/*
 * Lays an overlay over the reader's top bar and bottom setting bars. initAllViews must run first,
 * since it looks up the six bars that onTouchEvent and setDelegate use. setCallback must also run
 * before any touch reaches a showing bar. While a bar is showing, a touch in the page area between
 * the top bar and that bar hides this overlay and notifies the callback. dispatchTouchEvent
 * consumes every event, so touches never pass through to views underneath.
 */
package com.zenvivel.mmbookreader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvetor.bookreader.settingView.ReaderBottomBar;
import com.pelvetor.bookreader.settingView.ReaderBottomBarAutoTurnSetting;
import com.pelvetor.bookreader.settingView.ReaderBottomBarFontSetting;
import com.pelvetor.bookreader.settingView.ReaderBottomBarTTSControl;
import com.pelvetor.bookreader.settingView.ReaderBottomBarTurnPageSetting;
import com.pelvetor.bookreader.settingView.ReaderTopBar;
import com.pelvetor.zlibrary.ui.android.R;

import java.lang.ref.WeakReference;

import reader.listener.ReaderEventListener;

/** 按钮视图. */
public class BookButtonsView extends FrameLayout {
    public ReaderTopBar TopBar;
    public ReaderBottomBar BottomBar;
    public ReaderBottomBarAutoTurnSetting BottomBarAutoTurn;
    public ReaderBottomBarFontSetting BottomBarFont;
    public ReaderBottomBarTTSControl BottomBarTTS;
    public ReaderBottomBarTurnPageSetting BottomBarTurnPage;
    private BookButtonsCallback callback;
    public BookButtonsView(Context context) {
        this(context, null);
    }

    /**
     * Looks up each bar by id in the activity's layout, which must already be inflated, or the
     * fields stay null.
     */
    public void initAllViews(Activity activity) {
        TopBar = (ReaderTopBar) activity.findViewById(R.id.MainMenu);
        BottomBar = (ReaderBottomBar) activity.findViewById(R.id.NavigationBar);
        BottomBarFont = (ReaderBottomBarFontSetting)activity.findViewById(R.id.bottom_bar_font);
        BottomBarTTS = (ReaderBottomBarTTSControl)activity.findViewById(R.id.bottom_bar_tts);
        BottomBarTurnPage = (ReaderBottomBarTurnPageSetting)activity.findViewById(R.id.bottom_bar_turnpage);
        BottomBarAutoTurn = (ReaderBottomBarAutoTurnSetting) activity.findViewById(R.id.bottom_bar_autoturn);
    }

    /**
     * The main bottom bar is tested with getViewTop and getViewBottom, while the others use the
     * plain View getTop and getBottom.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: top bar bottom 100, bar top 800. A touch at y=500 lies strictly between them,
        // so the overlay hides; a touch at y=900 is on the bar and nothing happens.
        if (BottomBar.isShowing()) {
            if (event.getY() < BottomBar.getViewTop()
                    && TopBar.getViewBottom() < event.getY()) {
                this.setVisibility(View.INVISIBLE);
                callback.onBarHidden();
            }
        }

        if (BottomBarFont.isShowing()) {
            if (event.getY() < BottomBarFont.getTop()
                    && TopBar.getBottom() < event.getY()) {
                this.setVisibility(View.INVISIBLE);
                // Each showing bar is checked on its own, so if several are showing, the callback
                // can fire once per matching bar for one event.
                callback.onBarHidden();
            }
        }                                   
        if (BottomBarTTS.isShowing()) {
            if (event.getY() < BottomBarTTS.getTop()
                    && TopBar.getBottom() < event.getY()) {
                this.setVisibility(View.INVISIBLE);
                callback.onBarHidden();
            }
        }
        if (BottomBarTurnPage.isShowing()) {
            if (event.getY() < BottomBarTurnPage.getTop()
                    && TopBar.getBottom() < event.getY()) {
                this.setVisibility(View.INVISIBLE);
                callback.onBarHidden();
            }
        }
        if (BottomBarAutoTurn.isShowing()){
        	if (event.getY() < BottomBarAutoTurn.getTop()
                    && TopBar.getBottom() < event.getY()) {
                this.setVisibility(View.INVISIBLE);
                // The auto-turn bar reports through a separate callback method from the other
                // bars.
                callback.onAutoTurnHidden();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Passes the same weak listener reference to all six bars; call it only after initAllViews.
     */
    public void setDelegate(WeakReference<ReaderEventListener> delegate) {
        TopBar.setDelegate(delegate);
        BottomBar.setDelegate(delegate);
        BottomBarFont.setDelegate(delegate);
        BottomBarTTS.setDelegate(delegate);
        BottomBarTurnPage.setDelegate(delegate);
        BottomBarAutoTurn.setDelegate(delegate);
    }
    public BookButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 重写此方法，分发后始终消费触摸事件。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Returning true whatever children or onTouchEvent return keeps the whole gesture on this
    	// view.
    	super.dispatchTouchEvent(ev);
    	return true;
    }

	public void setCallback(BookButtonsCallback callback) {
		this.callback = callback;
	}
	public interface BookButtonsCallback{
		/**
		 * 底部弹出框被隐藏的回调
		 */
		void onBarHidden();
		void onAutoTurnHidden();
	}
}
