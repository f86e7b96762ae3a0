/*
 * WebView with JavaScript enabled and its cache cleared, which opens a DocinCatalogWebClient's
 * newest history URL, or the client's default URL when its history is empty.
 */
package com.pelvetor.asus;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CatalogWebView extends WebView {
 
    public CatalogWebView(Context context) {
        super(context);
        init();
    }
 
    public CatalogWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
 
    public CatalogWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
 
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        clearCache(true);
    }
    public void loadHistory(DocinCatalogWebClient webClient) {
    	setWebViewClient(webClient);
    	mWebClient = webClient;
    	if (mWebClient.mHistory.size() == 0){
    		loadUrl(webClient.mDefUrl);
    	}else 
    		loadUrl(mWebClient.mHistory.peek());
    }
 
    DocinCatalogWebClient mWebClient;
    /**
     * Returns true and pops the client's stack whenever that stack holds any entry, even when the
     * view itself has no page to go back to; returns false only on an empty stack.
     */
    public boolean callGoBack() {
    	if (mWebClient.goBack()) {
			if (canGoBack()) {
				goBack();
			}
			mWebClient.mHistory.pop();
			return true;
		}
    	return false;
    }
}
