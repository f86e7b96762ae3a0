/*
 * Shows the bookstore recommendation pages in a WebView with JavaScript on, and tracks visited
 * URLs in a static stack so the back button and back key step through pages even after the
 * activity is recreated. Every link tap is intercepted and fetched with
 * DocinLibraryActivity.getWebViewContent on a worker thread. A body starting with "{" goes to
 * DocinCon.dealDownLoadByJSON, and any other body makes the WebView load the link. onPageStarted
 * pushes new URLs and onResume reloads the stack top. A load error swaps in a local error page and
 * makes the next back clear the stack and open CatalogActivity.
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

import com.pelvetor.catalog.CatalogActivity;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.util.Stack;

/**
 *      DOCIN 书城
 */

public class DocinRecommend extends Activity {
    private WebView webView=null;
    private Button returnBackBtn=null;
    private Button myShelveBtn=null;
    private TextView textView;
    private ProgressBar progressBar;
    
    private Context mContext ;
    private RelativeLayout titlebaRelativeLayout;
    
    /**
     * Static, so the page trail is shared by all instances and kept across recreation; its bottom
     * entry is the start page pushed in onCreate.
     */
    private static Stack<String> history = new Stack<String>();
    
    /**
     * Set by onReceivedError; while true, back leaves the page instead of stepping back.
     */
    private boolean isError = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DocinCon.catchExceptionFlag) {
            MobclickAgent.onError(this);
        }
        setContentView(R.layout.docin_recommand);

        progressBar = (ProgressBar)findViewById(R.id.recommand_circleProgressBar); 
        textView = (TextView)findViewById(R.id.recommand_title);
    
      webView=(WebView)findViewById(R.id.recommand_webview);
      webView.getSettings().setJavaScriptEnabled(true);
   
      webView.clearCache(true); //清cache 用和更新
      
      
      L.l("------------recommand Create size: "+history.size());
      // Seeded only when empty, so returning to this tab resumes the last page rather than the
      // start page.
      if(history.size()== 0){
          history.push(DocinCon.URL_RECOMMEND);
      }
      webView.setWebViewClient(new HelloWebViewClient());
      
      mContext=this;
      
      titlebaRelativeLayout=(RelativeLayout)findViewById(R.id.recommand_library_titlebar);
      
      returnBackBtn=(Button)findViewById(R.id.recommand_arrow_back_to);
      returnBackBtn.setOnClickListener(new Button.OnClickListener()
      {
          
          @Override
          public void onClick(View v) {
              L.l("------------history.size()---:"+history.size()+" !isError: "+!isError );
              // Pop then peek: with [A, B] the stack becomes [A] and A loads, and onPageStarted
              // then sees A on top and pushes nothing. With one entry, or after an error, the
              // activity finishes and opens CatalogActivity, clearing the trail only in the error
              // case.
              if(history.size()>1&&!isError){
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
      
      
      myShelveBtn=(Button)findViewById(R.id.recommand_back_to_shelves);
      myShelveBtn.setOnClickListener(new Button.OnClickListener()
      {
          
          @Override
          public void onClick(View v) {
              
              Intent intent =new Intent(); //通过Intent来广播
              // Notifies any receiver registered for "back2Shelves" before this activity finishes.
              intent.setAction("back2Shelves");
              intent.putExtra("backFromWitchActivity", 3);//recommand is 3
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
                    
                    L.l("re --getJSONString: "+getJSONString);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!getJSONString.startsWith("{")){    //  for non-json content
                                view.loadUrl(url);
                                L.l("loadURL");
                            }
                            else if(!getJSONString.equals("default")){   // for json content
                                DocinCon.dealDownLoadByJSON(getJSONString,DocinRecommend.this);
                            }
                        }
                    });
                }
            }).start();
            
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
  
            // Pushing only when the URL differs from the top keeps reloads of the top page, from
            // onResume or back, from duplicating it. The error page's file URL is pushed here as
            // well.
            if(!url.equals(history.peek())) history.push(url);
            
            progressBar.setVisibility(WebView.VISIBLE);//圈圈出现
         
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
           
            progressBar.setVisibility(WebView.GONE);//圈圈消失

            super.onPageFinished(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            isError = true;
            L.l("------------onReceivedError isError: "+isError);
            // Copies the page and its image with MM.CopyPageErrorFromAssets, then loads the page
            // by file URL from MM.BOOKSHELF_FOLDER.
            MM.CopyPageErrorFromAssets("pageerror.html", mContext);
            MM.CopyPageErrorFromAssets("pageerror.png", mContext);
            view.loadUrl("file://"+MM.BOOKSHELF_FOLDER + "pageerror.html");

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }    
}
