/*
 * Hosts bookshop web pages in a WebView that exposes itself to page scripts under InterfaceName. A
 * script calls preventParentTouchEvent to raise a flag, and onTouchEvent then stops ancestor views
 * from intercepting move events until the gesture ends with up or cancel, when the flag is
 * cleared. Long presses are consumed, and existVerticalScrollbar reports whether the content
 * overflows vertically.
 */
package com.pelvetor.bookshop.wap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelvetor.comtools.Logger;

public class CustomWebView extends WebView implements View.OnLongClickListener {

    public final static String TAG = "Webview";
    /**
     * js调用的接口名称
     */
    public final static String InterfaceName = "JsNativeInterfaceBookshop";
    /**
     * Set from the script bridge thread and read on the UI thread, hence volatile; it is raised by
     * preventParentTouchEvent and cleared at the end of the current gesture.
     */
    private volatile boolean preventParentTouchEvent;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attriSet) {
        this(context, attriSet, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int Index) {
        super(context, attrs, Index);
        this.setOnLongClickListener(this);
        // Registers this view itself, so each method marked JavascriptInterface here can be called
        // from page scripts through this name.
        this.addJavascriptInterface(this, InterfaceName);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean webViewAtTheButtom = (getContentHeight() * getScale()) - (getHeight() + getScrollY()) == 0;
        if (getScrollY() == 0) {
            webViewAtTheButtom = false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
        boolean result = super.onTouchEvent(event);
        if (preventParentTouchEvent){
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE:{
                    // While the flag is set, each move keeps ancestors such as a pager from taking
                    // over the drag, and the event is reported as handled.
                    requestDisallowInterceptTouchEvent(true);
                    result = true;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    requestDisallowInterceptTouchEvent(false);
                    // The flag covers a single gesture, so the script must call again before the
                    // next one.
                    preventParentTouchEvent = false;
                    break;
                }
            }
        }
        return result;
    }

    @JavascriptInterface
    public void preventParentTouchEvent(){
        Logger.log("BSWapBoutiqueBookFragment", "preventParentTouchEvent");
        preventParentTouchEvent = true;
    }

    /**
     * 看WebView是否可以纵向滚动
     */
    public boolean existVerticalScrollbar() {
        // Compares the total content height with the visible part; equal values, as with short
        // content, give false.
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so WebView's default long-press handling does
        // not run.
        return true;
    }

}
