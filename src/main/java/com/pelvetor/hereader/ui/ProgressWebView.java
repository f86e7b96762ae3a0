/*
 * Shows page-load progress as a thin horizontal bar laid over a web view. The constructor adds the
 * bar as a 5-pixel-high child at the view's origin and installs a chrome client that hides the bar
 * at 100 and otherwise shows it with the current value. Scroll changes move the bar to the scroll
 * offset so it stays at the top of the visible area.
 */
package com.pelvetor.hereader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.obletec.sdk.ObleTecSDKWebView;

public class ProgressWebView extends ObleTecSDKWebView {
	private ProgressBar progressbar;
	
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);      
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);      
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
        addView(progressbar);
        // Installing a different chrome client later would replace this one, and the bar would
        // stop updating.
        setWebChromeClient(new WebChromeClient());   
    }        
    
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }        
    }
    
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {  
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();  
        lp.x = l;  
        lp.y = t;  
        progressbar.setLayoutParams(lp);  
        super.onScrollChanged(l, t, oldl, oldt);  
    }
}
