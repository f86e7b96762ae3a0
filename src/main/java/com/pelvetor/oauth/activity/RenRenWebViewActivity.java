/*
 * Runs a RenRen authorization inside a WebView. The same flow serves both login and sharing.
 * onCreate configures the view, clears cookies and loads the authorization URL that the isShare
 * extra selects. The WebViewClient watches each page start for a URL containing "code=". On the
 * first such URL, a background thread posts the code for an access token. In share mode the name
 * and token are saved and returned as result 1. Otherwise a second request fetches a user id and
 * session key for the platform login, and success is broadcast before finishing. closewebview is
 * the common exit for errors, the back key and the return button.
 */
package com.pelvetor.oauth.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.cloud.CloudSettings;
import util.AppContext;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.OAuthLoginManager;
import com.pelvetor.oauth.tools.RenRenParams;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnCancelListener so that cancelling the loading dialog finishes the activity, through
 * onCancel below.
 */
public class RenRenWebViewActivity extends Activity implements DialogInterface.OnCancelListener{

    WebView webview;
    EditText urlText;
    String url1 = "";
    
    private TextView titleTextView;
    private ProgressBar mProgressBar;
    private ImageView btnReturn;
    
    /**
     * True between onResume and onPause. onProgressChanged only shows the loading dialog while
     * this is set, so no dialog is shown for a paused activity.
     */
    private boolean mIsRunning;
    /**
     * Once true, error handling, URL overriding and the page-start check all stop acting. The
     * worker thread sets it after a successful exchange.
     */
    private Boolean successFlag = false;
    /**
     * Set on the UI thread when a token exchange is started, so only one exchange runs.
     */
    private boolean codeExchangeStarted = false;
    /**
     * Read from the isShare intent extra. It picks the authorization URL, the share-only branch of
     * the worker thread and the exit taken by closewebview.
     */
    private Boolean isShare = false;

    private MessageBar mMessageBar;
    
    private NormalProgressDialog1 loadingDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature must be requested before super.onCreate and setContentView. The
        // title layout itself can only be applied with setFeatureInt after the content view is
        // set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        DocinApplication.getInstance().addActivity(this);
        Logger.log("RenRenWebViewActivity taskid:="+getTaskId());
        setContentView(R.layout.activity_oauth_login);
        mMessageBar = new MessageBar(RenRenWebViewActivity.this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_oauth_login_title);
        
        isShare = getIntent().getBooleanExtra("isShare", false);
        // 显示进度条
        mProgressBar = (ProgressBar) this.findViewById(R.id.mProgressBar);
        mProgressBar.setProgress(0);
        
        // The dialog is created once here and is only shown later, by onProgressChanged while a
        // page is still loading.
        if (loadingDialog == null) {
    		loadingDialog = new NormalProgressDialog1(this, "正在加载中...");
    	}
        
        titleTextView = (TextView) findViewById(R.id.txtTitle);
        titleTextView.setText(getText(R.string.Account_RenRen).toString() + getText(R.string.OAuth_title).toString());
        
        btnReturn = (ImageView) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                closewebview();
            }
        });
        
        this.webview = (WebView) this.findViewById(R.id.webviewid);
        // Caches are cleared and app cache is disabled so the login pages are fetched fresh on
        // each visit.
        this.webview.clearCache(true);
        this.webview.getSettings().setJavaScriptEnabled(true);
        this.webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webview.getSettings().setSupportZoom(true);
        this.webview.getSettings().setAppCacheEnabled(false); 
        this.webview.getSettings().setDatabaseEnabled(true); 
        this.webview.getSettings().setDomStorageEnabled(true);
        this.webview.getSettings().setBuiltInZoomControls(true);//设置显示缩放按钮
        this.webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染优先级
        this.webview.getSettings().setLoadsImagesAutomatically(true);        //自动加载图片
        this.webview.getSettings().setUseWideViewPort(true);//调整到适合webview的大小
        // All cookies are removed before the first load, so the login page starts without any
        // earlier session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.getInstance().sync();
        cookieManager.removeAllCookie();
        
        this.webview.setWebViewClient(new WebViewClient() { 
            
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		Logger.log("errorCode   "+errorCode + "; description "+description +"; failingUrl "+ failingUrl);
        		// Errors after success are ignored. A host lookup or connect failure, or a
        		// description containing the given no-connection text, shows a network message and
        		// leaves through closewebview. Any other error only reaches the default handler.
        		if(!successFlag){
        			if(description.contains("未能连接到") || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT){
        				Logger.logTagged("renren", "onReceivedError");
        				mMessageBar.show("网络不可用，请检查网络设置", "Button", R.drawable.ic_messagebar_undo, null);
        				closewebview();
        			}
        			super.onReceivedError(view, errorCode, description, failingUrl);
        		}
        	}
        	
        	@Override
        	public void onReceivedSslError(WebView view, SslErrorHandler handler,
        			SslError error) {
        		 // 证书无效时不继续加载
        		 handler.cancel(); 
        	}
        	
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Logger.log("url   "+ url);
        		// After success and for the denial, help and registration pages the load is
        		// blocked, so those never open here. Other URLs are loaded in this WebView by
        		// loadUrl.
        		if(!successFlag && !url.contains("login_denied") && !url.contains("http://3g.renren.com/help/") && !url.contains("http://reg.renren.com/")){
        			view.loadUrl(url);
        		}
        		// Returning true stops the WebView from loading the URL by itself, so only the
        		// explicit loadUrl above causes navigation.
        		return true;
            }
        	
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            	Logger.logTagged("renren", "url: "+url);
            	if(!successFlag){

            		// codeExchangeStarted makes the exchange start at most once, even if a
            		// callback URL starts loading again.
            		if(url.contains("code=") && !codeExchangeStarted){
            			// 授权回调地址中 "code=" 之后的部分为授权码
            			String codeString = url.substring(url.indexOf("code=")+5, url.length());
            			Logger.logTagged("renren", "codeString: "+codeString);
            			// An empty code, as in a URL that ends with "code=", starts nothing and
            			// leaves codeExchangeStarted unset, so a later URL can still begin the
            			// exchange.
            			if(!codeString.isEmpty()){
            				final String codeStr = codeString;
            				codeExchangeStarted = true;
            				// The network requests run on this new thread. Dialog and message bar
            				// updates are therefore posted back to the UI thread.
            				new Thread(new Runnable() {
            					@Override
            					public void run() {
            						try{
            							String urlString = "https://graph.renren.com/oauth/token";
            							// RenRenParams builds the request body from the code. It
            							// is posted as UTF-8 and the reply is parsed as JSON.
            							String urlContent = RenRenParams.getRenRenAccessTokenParam(codeStr);
            							Logger.logTagged("renren", "urlContent: "+urlContent);
            							String content = OAuthLoginManager.postRequest(urlString, urlContent, "UTF-8");
            							Logger.logTagged("renren", "content received");
            							JSONObject jsonObject = new JSONObject(content);
            							// The access_token value is kept as openid and is later
            							// sent as oauth_token. The nested user object supplies the
            							// display name.
            							String openid = jsonObject.optString("access_token");
            							JSONObject json=new JSONObject();
            							json = jsonObject.optJSONObject("user");
            							String username = json.optString("name");
            							
            							// Share mode stores only the name and token, then returns
            							// result code 1. closewebview uses the same code when it
            							// leaves share mode.
            							if(isShare){
            								successFlag = true;
            								CloudSettings.saveRenRenInfo(RenRenWebViewActivity.this, username, openid);
            								hideLoadingDialog();
            								
            								Intent i = new Intent();
            								i.putExtra("userName", username);
            								setResult(1, i);
            								finish();
            								overridePendingTransition(
            										R.anim.hold,
            										R.anim.slide_right_out);
            							}else{
            								// The avatar array is scanned for the first entry
            								// whose type is "main". head stays empty if no entry
            								// matches.
            								JSONArray avatarjs = new JSONArray();
            								avatarjs =json.optJSONArray("avatar");
            								String head = "";
            								for (int i =0;i<avatarjs.length();i++) {

                                                JSONObject obj = (JSONObject)avatarjs.get(i);

                                                String headtype = obj.optString("type");
                                                if(headtype.equals("main")){
                                            		head = obj.optString("url");
                                                	break;
                                                }
                                            }	
            								
            								// A second request trades the access token for a user
            								// id and a session key, read from the renren_token
            								// object. The platform login needs both of them along
            								// with the name and avatar.
            								String urlSesString = "https://graph.renren.com/renren_api/session_key";
            								String urlContent1 = "oauth_token=" + openid;
            								String tString2 = OAuthLoginManager.postRequest(urlSesString, urlContent1, "UTF-8");
            								Logger.log("-----------44444-----tString received");
            								JSONObject json1 =new JSONObject(tString2);
            								JSONObject user = new JSONObject();
            								user =json1.optJSONObject("user");
            								String ID = user.optString("id");
            								json=json1.optJSONObject("renren_token");
            								String session_key = json.optString("session_key");

            								// loginWithPlatformThree returns a string, and only a
            								// case-insensitive "success" counts as logged in.
            								String result = OAuthLoginManager.loginWithPlatformThree(RenRenWebViewActivity.this, ID, session_key, username, head);
            								
            								hideLoadingDialog();
            								if(result.equalsIgnoreCase("success")){
            									Logger.logTagged("renren", "success");
            									
					        	    			StatisticsLogger.logEventWithLabel(RenRenWebViewActivity.this.getApplicationContext(), "Zhuan_DengLuChengGong", "转_登陆成功_人人登录成功");
					        	    			
					        	    			// The broadcast tells UserLoginBroadcastReceiver
					        	    			// listeners that login succeeded before the activity
					        	    			// finishes with the slide-out animation.
					        	    			Intent i=new Intent(UserLoginBroadcastReceiver.loginAction);
												i.putExtra(UserLoginBroadcastReceiver.keyExtra, UserLoginBroadcastReceiver.loginSuccessValue);
												RenRenWebViewActivity.this.sendBroadcast(i);
            									finish();
            									overridePendingTransition(
            											R.anim.hold,
            											R.anim.slide_right_out);
            									successFlag = true;
            								}else{
            									
            									// Any other result shows the server error message
            									// and goes back through closewebview.
            									runOnUiThread(new Runnable() {
            										@Override
            										public void run() {
            											Logger.logTagged("renren", "onPageStarted");
            											mMessageBar.show(getResources().getString(R.string.err_msg_fail_server_offline_forreg), "Button", R.drawable.ic_messagebar_undo, null);
            										}
            									});
            									closewebview();
            								}
            							}
            							
            						}catch(Exception e){
            							
            							// An exception from either request or from JSON parsing
            							// ends up here. The UI work is posted, and it is skipped
            							// when the activity is already finishing.
            							runOnUiThread(new Runnable() {

            								@Override
            								public void run() {
            									if(isFinishing()){
            										return;
            									}
            									Logger.logTagged("renren", "onPageStarted Exception");
            									// The loading dialog is closed, the server error is
            									// shown and the page is left.
            									hideLoadingDialog();
            									mMessageBar.show(getResources().getString(R.string.err_msg_fail_server_offline_forreg), "Button", R.drawable.ic_messagebar_undo, null);
            									closewebview();
            								}
            							});
            							e.printStackTrace();
            						}
            					}
            				}).start();
            			}

            		}
            		super.onPageStarted(view, url, favicon);
            	}
            }
        }); 
		
        VdsAgent.setWebChromeClient(webview, new WebChromeClient() {
        	
        	@Override
        	public void onShowCustomView(View view, CustomViewCallback callback) {
        		super.onShowCustomView(view, callback);
        	}
        	
            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
            		String message, JsResult result) {
            	return super.onJsBeforeUnload(view, url, message, result);
            }
            
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
            		JsResult result) {
            	return super.onJsAlert(view, url, message, result);
            }
            
            // progress runs from 0 to 100. The window progress is scaled by 1000, so 100 becomes
            // 10000, while the bar gets the raw value. At 100 the dialog is hidden; below 100 it
            // is shown as not cancelable.
            public void onProgressChanged(WebView view, int progress) {
                //Activity和Webview根据加载程度决定进度条的进度大小
            	RenRenWebViewActivity.this.setProgress(progress * 1000);
            	mProgressBar.setProgress(progress);
            	if(progress == 100){
            		hideLoadingDialog();
            	}else{
            		if (mIsRunning) {
            			loadingDialog.setCancelable(false);
            			loadingDialog.setOnCancelListener(RenRenWebViewActivity.this);
            			loadingDialog.show();
            		}
            	}
            }
        });
		// Loading starts only after both clients are attached, so the first page start and its
		// progress events are observed.
		this.webview.loadUrl(RenRenParams.getAuthoUrl(isShare));
    }

	/**
	 * mIsRunning is set here and cleared in onPause, next to the analytics page start and end
	 * calls.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RenRenWebViewActivity");
		MobclickAgent.onResume(this);
		mIsRunning = true;
	};
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RenRenWebViewActivity");
		MobclickAgent.onPause(this);
		mIsRunning = false;
	}
	@Override
	protected void onDestroy() {
		// The activity removes itself from the application's activity list before the normal
		// teardown.
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Share mode returns result code 1 with an empty intent. Otherwise LoginActivity is opened
	 * before finishing. Each path uses its own transition animations.
	 */
	public void closewebview(){
    	if(isShare){
    		setResult(1, new Intent());
			finish();
			overridePendingTransition(
					R.anim.hold,
					R.anim.slide_right_out);
    	}else{
    		startActivity(new Intent(this,LoginActivity.class));
			finish();
			overridePendingTransition(R.anim.zoom_right_in,
					R.anim.zoom_right_out);
    	}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and only leaves through closewebview when there is
		// no earlier page. The key is consumed either way.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webview.canGoBack()) {
				webview.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				closewebview();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog only finishes the activity, without setting a result or
		// opening LoginActivity the way closewebview does.
		finish();
		
	}
	
	/**
	 * The dismissal is posted through AppContext.runOnUiThread, so the worker thread can call this
	 * method. Nothing happens when the dialog is null or not showing.
	 */
	private void hideLoadingDialog(){
		AppContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog!=null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}	
}
