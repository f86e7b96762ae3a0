/*
 * Runs the Weibo OAuth authorization page in a WebView and turns its outcome into either an app
 * login or a share binding, depending on the isShare intent extra. onCreate configures the view,
 * and initData loads the authorize URL. When a page starts whose URL has a fixed prefix,
 * WeiboWebViewClient parses it and calls this activity's cancel, exception or completion handler.
 * Completion fetches the user's profile from the Weibo users/show endpoint on a worker thread,
 * then either saves share credentials or logs in and broadcasts the result. Once successFlag is
 * set, the WebView callbacks ignore further pages and navigations.
 */
package com.pelvetor.oauth.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import app.cloud.CloudSettings;

import app.login.LoginService;

import app.share.WeiboAuthCallback;
import app.share.WeiboException;
import app.share.WeiboUtils;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONObject;

import util.Logger2;
import util.ToastUtil;

/**
 * 功能:新浪微博授权 web view
 */
public class SinaWebViewActivity extends Activity implements WeiboAuthCallback,
        DialogInterface.OnCancelListener {
	public EditText urlText;
	/**
	 * Shared by the WebView callbacks and the worker threads in onComplete; once set, page events
	 * and navigations are ignored and repeat completions return early.
	 */
	private Boolean successFlag = false;
	private ImageView btnReturn = null;
	private MessageBar mMessageBar;
	/**
	 * Shown for each progress value under 100 and dismissed at 100; cancelling it finishes the
	 * activity through onCancel(DialogInterface).
	 */
	private LoadingDialog loadingDialog = null;
	private ProgressBar mProgressBar;
	private WeiboWebViewClient mWeiboWebViewClient;
	private WebView mWebView;
	private TextView titleTextView;
	
	/**
	 * Read from the isShare extra in onCreate; it selects between the share-binding and login
	 * branches and decides how closeWebview exits.
	 */
	private Boolean isShare = false;

    /**
     * In share mode the caller gets result code 2 with no extras, and the screen slides down.
     * Otherwise the phone login screen is opened and this one finished, unless the intent's
     * requestCode extra equals the book-share request code, in which case nothing happens here.
     */
    public void closeWebview() {
    	if(isShare){
    		setResult(2, new Intent());
			finish();
			overridePendingTransition(R.anim.go_up, R.anim.go_out_down);
    	}else{
       		 if (this.getIntent() == null || 
                 this.getIntent().getIntExtra("requestCode", 0) != BookShareActivity.BOOK_SHARE_REQUEST_CODE) {
                 startActivity(new Intent(this, PhoneLoginActivity.class));
                 finish();
            overridePendingTransition(R.anim.slide_enter_from_right,
                    R.anim.fade_out);
    	}
       }
    }
	
	/**
	 * Runs after mWebView is bound in onCreate; the client is set before loading so that the first
	 * page start already passes through it.
	 */
	public void initData() {
		mWeiboWebViewClient = new WeiboWebViewClient();
		mWebView.setWebViewClient(mWeiboWebViewClient);
		mWebView.loadUrl(WeiboUtils.buildAuthorizeUrl());
	}

	@Override
	public void onCancel() {
		mMessageBar.show("用户取消登陆！", "Button", R.drawable.messagebar_undo, null);
		closeWebview();
	}

	@Override
	public void onComplete(Bundle values) {
		// Prevents handling the outcome twice once a branch below has set successFlag.
		if (successFlag)
			return;
		String errorStr = values.getString("error:");
		if (!TextUtils.isEmpty(errorStr)) {
			ToastUtil.showMessage(errorStr);
			closeWebview();
			return;
		}

		// Flushes the cookies gathered on the authorization pages to storage before continuing.
		CookieSyncManager.getInstance().sync();
		final String accessToken = values.getString("access_token");
		// expiresIn is only logged at the end of the login branch.
		final String expiresIn = values.getString("expires_in");
		final String uid = values.getString("uid");

		final String userInfoParams = WeiboUtils.buildUserInfoParams(accessToken, uid);
		// An empty parameter string from WeiboUtils is treated as a failed authorization.
		if (TextUtils.isEmpty(userInfoParams)) {
			ToastUtil.showMessage("授权失败");
			closeWebview();
			return;
		}

		if (isShare) {
			// Set before the request starts, so the WebView stops reacting while the profile is
			// fetched, whether or not the fetch later succeeds.
			successFlag = true;
			// 将新浪分享绑定到docin账号
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The network call and JSON parsing run off the main thread; any
						// exception, including a parse failure, lands in the catch below.
						String jsonObj = LoginService.httpGet("https://api.weibo.com/2/users/show.json?", userInfoParams, "UTF-8");
						JSONObject json = new JSONObject(jsonObj);
						String userName = json.optString("name");
						// Stores the profile name with the access token; the caller receives the
						// name under userName with result code 2.
						CloudSettings.saveSinaInfo(SinaWebViewActivity.this, userName, accessToken);
						Intent intent = new Intent();
						intent.putExtra("userName", userName);
						setResult(2, intent);
						finish();
						overridePendingTransition(R.anim.go_up, R.anim.go_out_down);
					} catch (Exception e) {
						e.printStackTrace();
						// The message bar and closing touch views, so failure handling is posted
						// to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMessageBar.show(getResources().getString(R.string.login_failed), "Button", R.drawable.messagebar_undo, null);
								closeWebview();
							}
						});
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String jsonObj =LoginService.httpGet("https://api.weibo.com/2/users/show.json?", userInfoParams, "UTF-8");
						JSONObject json = new JSONObject(jsonObj);
						
						// Missing fields become empty strings before they are passed to the token
						// login.
						String user_name =!TextUtils.isEmpty(json.optString("name")) ? json.optString("name") : "";//用户的新浪微博昵称
						String icon = !TextUtils.isEmpty(json.optString("avatar_hd")) ? json.optString("avatar_hd") : "";//用户大头像地址
						
						String result = LoginService.loginWithSsoToken(SinaWebViewActivity.this, uid, accessToken, user_name, icon, null);
						// Only "success", compared case-insensitively, counts as logged in; any
						// other string takes the failure branch.
						if (result.equalsIgnoreCase("success")) {
							successFlag = true;
							// Announces the successful login to receivers registered for the login
							// action.
							Intent intent = new Intent(UserLoginBroadcastReceiver.loginAction);
							intent.putExtra(UserLoginBroadcastReceiver.keyExtra, UserLoginBroadcastReceiver.loginSuccessValue);
							sendBroadcast(intent);
							if (DocinApplication.getInstance().isQrcodeScanLogin) {
								//更改web二维码登录状态
								Intent intent2 = new Intent("QRCODE_SCAN_LOGIN_ACTION");
								sendBroadcast(intent2);
							}
							finish();
							
							overridePendingTransition(R.anim.go_up, R.anim.go_out_down);
						} else {
							// The flag is set even on failure, so the page cannot deliver a second
							// completion while the screen closes.
							successFlag = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mMessageBar.show(getResources().getString(R.string.login_failed), "Button", R.drawable.messagebar_undo, null);
								}
							});
							closeWebview();
						}
					} catch (Exception e) {
						successFlag = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMessageBar.show(getResources().getString(R.string.login_failed), "Button", R.drawable.messagebar_undo, null);
							}
						});
						e.printStackTrace();
						closeWebview();
					}
					// Runs after either outcome, including after the catch block.
					Logger2.e("expires_in = " + expiresIn);
				}
			}).start();
		}
	}

	public class WeiboWebViewClient extends WebViewClient {

		/**
		 * Parses the intercepted URL into a Bundle and dispatches exactly one outcome.
		 * access_denied calls onCancel, network-type failures show a message and call
		 * closeWebview, other errors call onWeiboException, and a URL with neither error field
		 * calls onComplete. The return value is always false.
		 */
		public final boolean handleAuthUrl(WebView view, String parseurl,
				WeiboAuthCallback weiboAuthCallback) {
			Bundle bundle = WeiboUtils.parseWeiboUrl(parseurl);
			String errorStr = bundle.getString("error");
			String errorCodeStr = bundle.getString("error_code");
			Logger2.e("error = " + errorStr + "\n error_code = "+ errorCodeStr);
			if (errorStr != null || errorCodeStr != null) {
				if ("access_denied".equals(errorStr)) {
					weiboAuthCallback.onCancel();
				} else {
					// Error codes -2 and -6, or an error text containing a specific phrase, are
					// reported as a network problem.
					if ((errorStr != null && errorStr.contains("找不到"))|| "-2".equals(errorCodeStr) || "-6".equals(errorCodeStr)) {
						mMessageBar.show("网络不给力，请检查网络设置", "Button", R.drawable.messagebar_undo, null);
						closeWebview();
					} else {
						// A missing code becomes -1; a non-numeric code would throw from parseInt.
						weiboAuthCallback.onWeiboException(new WeiboException(errorStr, errorCodeStr == null ? -1 : Integer.parseInt(errorCodeStr)));
					}
				}
			} else {
				weiboAuthCallback.onComplete(bundle);
			}
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// After success, page-finish events are ignored.
			if(successFlag)return;
			Logger2.e("onPageFinished url = " + url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(successFlag)return;
			Logger2.e("onPageStarted url = " + url + "\nthreadid = " + Thread.currentThread().getId());
			// A page start with this prefix marks the end of authorization: its parameters are
			// handled here, and loading stops.
			if (url.startsWith("http://www.pelvetor.com")) {
				handleAuthUrl(view, url, SinaWebViewActivity.this);
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// After success, load errors are ignored.
			if(successFlag)return;
			Logger2.e("onReceivedError failingUrl = " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// After success every navigation is swallowed; before that, all links load inside this
			// WebView.
			if(successFlag)return true;
			Logger2.e("shouldOverrideUrlLoading url = " + url);
			view.loadUrl(url);
			return true;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set; the custom title layout is then
		// applied after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed again in onDestroy.
		DocinApplication.getInstance().addActivity(this);
		Logger2.e("SinaWebViewActivity taskid:="+getTaskId());
		setContentView(R.layout.activity_sinawebview);
		mMessageBar = new MessageBar(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		isShare = getIntent().getBooleanExtra("isShare", false);
		Logger2.e("isShare:"+isShare);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressBar.setProgress(0);
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "正在加载...");
		}
		titleTextView = (TextView)findViewById(R.id.tv_center_title);
		titleTextView.setText(getText(R.string.tab_login).toString()+getText(R.string.weibo));
		btnReturn = (ImageView) findViewById(R.id.iv_back_btn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebview();
			}
		});
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.requestFocus();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				mProgressBar.setProgress(progress);
				// Progress below 100 re-shows the loading dialog on each update; at 100 the dialog
				// is dismissed only while the activity is not already finishing.
				if (progress == 100) {
					if(loadingDialog != null && !isFinishing()){
						loadingDialog.dismiss();
					}
				} else {
					loadingDialog.setCancelable(true);
					loadingDialog.setOnCancelListener(SinaWebViewActivity.this);
					loadingDialog.show();
				}
			}
		});
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DocinApplication.getInstance().removeActivity(this);
		// All cookies are cleared when the screen goes, so the next authorization starts without
		// this session's login state.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks WebView history first and otherwise leaves through closeWebview, matching the
		// return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				closeWebview();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng page timing ends here and restarts in onResume, keeping each pair balanced.
		MobclickAgent.onPageEnd("SinaWebViewActivity");
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SinaWebViewActivity");
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog finishes the activity directly, without the result or
		// login screen that closeWebview applies.
		this.finish();
	}

	@Override
	public void onWeiboException(WeiboException exception) {
		// Other authorization errors only show a message; the screen stays open.
		mMessageBar.show(exception.getMessage(), "Button", R.drawable.messagebar_undo, null);
	}
}
