/*
 * Drives the search tab in the same way as DocinRecommend: a JavaScript-enabled WebView, a static
 * URL stack seeded with DocinCon.URL_SEARCH, and back handling that steps through the stack or
 * leaves for CatalogActivity. Link taps are fetched on a worker thread; JSON bodies go to
 * DocinCon.dealDownLoadByJSON and other bodies load in the WebView. It also reports a search event
 * through MobclickAgent when the user first leaves the start page. The shelves broadcast carries
 * source value 5.
 */
package com.pelvetor.reader;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.pelvetor.catalog.CatalogActivity;
import com.pelvetor.service.BookDownloaderServiceConnection;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.util.Stack;

/**
 *      DOCIN 书城
 */

public class DocinSearch extends Activity {
    private WebView webView=null;
    private Button returnBackBtn=null;
    private Button myShelveBtn=null;
    private TextView textView;
    private ProgressBar progressBar;
    
    private Context mContext ;
    private RelativeLayout titlebaRelativeLayout;
    
    private ProgressDialog progressDialog;
    
    BookDownloaderServiceConnection Connection;
    
    /**
     * Separate from DocinRecommend's stack, so each tab keeps its own trail; static, so it
     * survives recreation of this activity.
     */
    private static Stack<String> history = new Stack<String>();
    
    /**
     * Set by onReceivedError; while true, back clears the trail and leaves.
     */
    private boolean isError = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DocinCon.catchExceptionFlag) {
            MobclickAgent.onError(this);
        }
        setContentView(R.layout.docin_search);

    progressBar = (ProgressBar)findViewById(R.id.search_circleProgressBar); 
    textView = (TextView)findViewById(R.id.search_title);
    
    webView=(WebView)findViewById(R.id.search_webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.clearCache(true); //清cache 用和更新
    // Seeded only when empty, so returning to this tab resumes the last search page.
    if(history.size()== 0){
          history.push(DocinCon.URL_SEARCH);
    }
    webView.setWebViewClient(new HelloWebViewClient());
    
      mContext=this;
      
      titlebaRelativeLayout=(RelativeLayout)findViewById(R.id.search_library_titlebar) ;
      
      returnBackBtn=(Button)findViewById(R.id.search_arrow_back_to);
      returnBackBtn.setOnClickListener(new Button.OnClickListener()
      {
          
          @Override
          public void onClick(View v) {
              // With [S, R], back pops to [S] and loads S, and onPageStarted then finds S on top
              // and pushes nothing. Otherwise the activity finishes and opens CatalogActivity,
              // clearing the stack first only after an error.
              if(history.size()>1 && !isError){  //除第一个页面外 其他正常页面 返回上一页面
                  history.pop();
                  webView.loadUrl(history.peek());
              }
              else{
                  if(isError) history.clear();
                  finish();
                  Intent intent =new Intent(mContext,CatalogActivity.class);
                  startActivity(intent);//执行第二个activity
               
              }
              
          }
          
      });
      
      
      myShelveBtn=(Button)findViewById(R.id.search_back_to_shelves);
      myShelveBtn.setOnClickListener(new Button.OnClickListener()
      {
          
          @Override
          public void onClick(View v) {
              
              Intent intent =new Intent(); //通过Intent来广播
              // Broadcasts "back2Shelves" before finishing; the extra marks search as the source.
              intent.setAction("back2Shelves");
              intent.putExtra("backFromWitchActivity", 5);//search is 5
              sendBroadcast(intent);//执行sendBroadcast
              finish();
          }
      });
 
      
    } 
    
    @Override
    protected void onResume() {
        super.onResume();
        // Loads the stack top on every resume, which also performs the first load after onCreate.
        if(history.size()>0)
        webView.loadUrl(history.peek());
    } 
    

    @Override
    protected void onPause() {

        super.onPause();
    }
    
    @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {//按返回键操作并且不跳出程序
            if(history.size()>1 && !isError){  //除第一个页面外 其他正常页面 返回上一页面
                history.pop();
                webView.loadUrl(history.peek());
            }
            else{
                if(isError) history.clear();
                finish();
                Intent intent =new Intent(mContext,CatalogActivity.class);
                startActivity(intent);//执行第二个activity
            }
            
            // Same rule as the back button; the key is reported as handled in both branches.
            return true;
        }
     
        return super.onKeyDown(keyCode, event);
   }
     
    
    
    private class HelloWebViewClient extends WebViewClient {
        
        
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            L.l("url: "+url);
            // The link is fetched off the UI thread; its answer is handled back on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String getJSONString=DocinLibraryActivity.getWebViewContent(url,"UTF-8");
                    
                    L.l("sear --getJSONString: "+getJSONString);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!getJSONString.startsWith("{")){    //  for non-json content
                                view.loadUrl(url);
                                L.l("loadURL");
                            }
                            else if(!getJSONString.equals("default")){   // for json content
                                DocinCon.dealDownLoadByJSON(getJSONString,DocinSearch.this);
                            }
                            //else  do nothing  
                        }
                    });
                }
            }).start();
            return true;
        }
                       
            
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
              
            super.onPageStarted(view, url, favicon);
            // With only the start page S on the stack, the first load of another URL R logs the
            // event before R is pushed, giving [S, R]; a later page sees size 2 and logs nothing.
            // Going back to [S] and opening a new page logs again.
            if(history.size() == 1 && !url.equals( history.get(0) ))  //只有初始页面 第一次访问其他页面才统计
                MobclickAgent.onEvent(DocinSearch.this, "Event_Search", "docin");
            // Skips the push when the URL is already on top, so reloading the top page does not
            // duplicate it.
            if(!url.equals(history.peek())) history.push(url);

            progressBar.setVisibility(WebView.VISIBLE);
            
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
           
            progressBar.setVisibility(WebView.GONE);
        }        
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            isError = true;
            // The error page and its image are copied with MM.CopyPageErrorFromAssets and shown
            // from MM.BOOKSHELF_FOLDER; the page's file URL is then pushed in onPageStarted like
            // any other page.
            MM.CopyPageErrorFromAssets("pageerror.html", mContext);
            MM.CopyPageErrorFromAssets("pageerror.png", mContext);
            view.loadUrl("file://"+MM.BOOKSHELF_FOLDER + "pageerror.html");

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
