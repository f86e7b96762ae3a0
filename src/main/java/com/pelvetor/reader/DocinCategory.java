/*
 * Shows category pages in a WebView and keeps visited URLs on a static stack shared by every
 * instance, so history survives the activity being recreated. Link taps are intercepted: each URL
 * is fetched on a worker thread, and the result is handled on the UI thread. Non-JSON answers are
 * loaded as pages, and JSON answers go to DocinCon.dealDownLoadByJSON. The back button and back
 * key pop the stack. At the root or after a load error, they finish and open CatalogActivity,
 * clearing history on error. The shelves button broadcasts "back2Shelves" and closes.
 */
package com.pelvetor.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.service.BookDownloaderServiceConnection;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.util.Stack;

/**
 * The DocinCategory class for listing all the categories.
 *
 */
public class DocinCategory extends Activity {

	/**
	 * The top entry is the page to show; onResume reloads it, so the stack decides what appears
	 * after any return.
	 */
	private static Stack<String> history = new Stack<String>();
	private WebView webView=null;
	private Button returnBackBtn=null;
	private Button myShelveBtn=null;
	private RelativeLayout titlebaRelativeLayout;
	BookDownloaderServiceConnection Connection;
	private Context mContext;
	
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Set only in onReceivedError and never cleared, so after one failed load the back actions
	 * leave this screen.
	 */
	private boolean isError = false;
	
	
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(DocinCon.catchExceptionFlag)MobclickAgent.onError(this);
		setContentView(R.layout.docin_category);
		progressBar = (ProgressBar) findViewById(R.id.category_circleProgressBar);
		textView = (TextView) findViewById(R.id.category_title);
		webView = (WebView) findViewById(R.id.category_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Clearing the cache makes category pages fetch fresh on each creation.
		webView.clearCache(true);
		// The root URL is seeded only into an empty stack, so a new instance resumes at the last
		// visited page.
		if (history.size() == 0) {
			history.push(DocinCon.URL_CATEGORY);
		}
		webView.setWebViewClient(new HelloWebViewClient());	
		 
		mContext=this;
		titlebaRelativeLayout = (RelativeLayout)findViewById(R.id.category_library_titlebar);
		returnBackBtn = (Button) findViewById(R.id.category_arrow_back_to);
		returnBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With stack [root, A, B], back pops B and loads A. onPageStarted then sees A
				// already on top and does not push it again.
				if (history.size() > 1 && !isError) {
					history.pop();
					webView.loadUrl(history.peek());
				} else {
					if(isError){
						// Clearing history after an error makes the next visit start from the root
						// category URL.
						history.clear();
					}
					finish();
					Intent intent=new Intent(mContext,
							com.pelvetor.catalog.CatalogActivity.class);
					startActivity(intent);
				}
			}
		});
		myShelveBtn=(Button)findViewById(R.id.category_back_to_shelves);
		myShelveBtn.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("back2Shelves");
				// The extra value 4 tells the receiver which screen the return came from.
				intent.putExtra("backFromWitchActivity",4);
				sendBroadcast(intent);	
				finish();
			}
		});
	}
	
	
	
	/**
	 * onCreate loads nothing, so this is also where the first page loads.
	 */
	protected void onResume() {
		super.onResume();
		if (history.size() > 0) {
			webView.loadUrl(history.peek());
		}
	}

	
	protected void onPause() {
		super.onPause();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Mirrors the back button's logic; returning true keeps the system from also handling
			// the key.
			if (history.size() > 1 && !isError) {
				history.pop();
				webView.loadUrl(history.peek());
			} else {
				if(isError){
					history.clear();
				}
				finish();
				Intent intent=new Intent(mContext,
						com.pelvetor.catalog.CatalogActivity.class);
				startActivity(intent);
			}
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	private class HelloWebViewClient extends WebViewClient {
		/**
		 * Returning true stops the WebView from navigating by itself. The page loads only after
		 * the fetched content shows it is not JSON.
		 */
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			L.l("url: "+url);
			// The link is fetched off the UI thread; its answer is handled back on the UI thread.
			new Thread(new Runnable() {
				public void run() {
				    final String getJSONString=DocinLibraryActivity.getWebViewContent(url,"UTF-8");
				    L.l("ca --getJSONString: "+getJSONString);
				    runOnUiThread(new Runnable() {
				    	public void run() {
						    // Non-JSON responses are pages to show; JSON responses describe a download
						    if(!getJSONString.startsWith("{")){		    
				               view.loadUrl(url);
				               L.l("loadURL");		       
						    }else if(!getJSONString.equals("default")){
						    	DocinCon.dealDownLoadByJSON(getJSONString,DocinCategory.this);
						    }
				    	}
				    });
				}
			}).start();
			return true;
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Pushing only when the URL differs from the top avoids duplicate entries on reloads
			// and on back navigation.
			if (!url.equals(history.peek()))
				history.push(url);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The error page and image are copied from assets into the bookshelf folder, then the
			// local page is shown. The flag makes the next back action exit.
			isError = true;
			MM.CopyPageErrorFromAssets("pageerror.html", mContext);
			MM.CopyPageErrorFromAssets("pageerror.png", mContext);
			view.loadUrl("file://"+ MM.BOOKSHELF_FOLDER + "pageerror.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

}
