// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry): the WebView its
// order and phone-binding pages are shown in.
package com.obletec.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObleTecSDKWebView extends WebView {
    public ObleTecSDKWebView(Context context) {
        super(context);
    }

    public ObleTecSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObleTecSDKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
