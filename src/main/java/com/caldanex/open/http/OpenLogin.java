/*
 * Runs an OAuth implicit-grant login against Weibo or QQ inside a full-screen dialog holding a
 * WebView, then fetches the user's profile. Sina() or QQ() builds the authorize URL from the app
 * key, callback and display parameters, checks the INTERNET permission and shows a LoginDialog
 * tagged "sina" or "qq". LoginWebViewClient watches each URL the WebView loads; when one starts
 * with APP_CALLBACK it hands it to handleRedirectUrl, which reads the token and starts a
 * background thread that calls the static user-info helpers and prints the JSON result. The
 * Context sits in a static field shared by the dialog and the toasts.
 */
package com.caldanex.open.http;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldanex.open.model.CaldanexException;
import com.caldanex.open.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenLogin {
	
	private static final String SINA_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
	private static final String QQ_AUTHORIZE = "https://graph.qq.com/oauth2.0/authorize";
	private static final String QQ_OPENID = "https://graph.z.qq.com/moc2/me";

	private static final String URL_SINA_GET_USER_INFO = "https://api.weibo.com/2/users/show.json";
	private static final String URL_QQ_GET_USER_INFO = "https://graph.qq.com/user/get_user_info";

	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	/**
	 * Serves both as the redirect_uri sent to the authorize endpoints and as the prefix
	 * LoginWebViewClient matches to detect the end of login, so changing it changes the request
	 * and the detection together.
	 */
	private static final String APP_CALLBACK = "http://www.callback.example/";
	/**
	 * "token" asks the authorize endpoint to return the access token directly in the redirect URL
	 * instead of a code.
	 */
	private static final String RES_TYPE = "token";
	private static final String DISPLAY = "mobile";
	
	
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * Static and overwritten by every OpenLogin constructor, so the LoginDialog constructor, the
	 * permission checks and the toasts all use the Context of the most recently created OpenLogin;
	 * it is null until one is constructed.
	 */
	static Context mContext = null;

	public OpenLogin(Context context) {
		mContext = context;
	}

	/**
	 * 新浪微博登录
	 */
	public void Sina() throws CaldanexException {
		// The parameters are URL-encoded by Util.encodeUrl and appended after "?"; the permission
		// check runs before the dialog is created, so a missing INTERNET permission throws
		// CaldanexException and nothing is shown.
		Map<String, String> sina = new HashMap<String, String>();
		sina.put("client_id", SINA_APP_KEY);
		sina.put("response_type", RES_TYPE);
		sina.put("redirect_uri", APP_CALLBACK);
		sina.put("display", DISPLAY);
		String sinaAuthorize = SINA_AUTHORIZE + "?" + Util.encodeUrl(sina);
		if(mContext.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED){
			throw new CaldanexException("Application requires permission to access the Internet");
		}
		new LoginDialog(sinaAuthorize, "sina").show();
		
	}

	
	/**
	 * QQ登录
	 */
	public void QQ() throws CaldanexException {
		// Same steps as Sina() except for the QQ key, the extra scope=get_user_info that requests
		// the profile access getQQUserInfo relies on, and the "qq" type that selects the QQ branch
		// in handleRedirectUrl.
		Map<String, String> sina = new HashMap<String, String>();
		sina.put("client_id", QQ_APP_KEY);
		sina.put("response_type", RES_TYPE);
		sina.put("redirect_uri", APP_CALLBACK);
		sina.put("display", DISPLAY);
		sina.put("scope", "get_user_info");
		String sinaAuthorize = QQ_AUTHORIZE + "?" + Util.encodeUrl(sina);
		if(mContext.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED){
			throw new CaldanexException("Application requires permission to access the Internet");
		}
		new LoginDialog(sinaAuthorize, "qq").show();
	}
	
	
	/**
	 * Returns null when the request or JSON parsing throws CaldanexException; the error is only
	 * printed.
	 */
	static JSONObject getQQUserInfo(String access_token, String openid) {
		JSONObject json = null;
		// The QQ profile call needs the app key as oauth_consumer_key plus the openid, which must
		// be fetched first through getQQOpenId, so the QQ branch calls that before this.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", access_token);
		parameters.put("oauth_consumer_key", QQ_APP_KEY);
		parameters.put("openid", openid);
		String getUserInfo = URL_QQ_GET_USER_INFO + "?" + Util.encodeUrl(parameters);
		try {
			json = Util.stringToJSONObject(NetHelpers.request(getUserInfo, "GET", null));
		} catch (CaldanexException e) {
			e.printStackTrace();
		}
		return json;
		
	}
	
	static String getQQOpenId(String access_token) {
		// The body is decoded as URL form parameters by Util.decodeUrl; Bundle.getString yields
		// null when no openid key is present, and that null is passed on to getQQUserInfo.
		Bundle values = Util.decodeUrl(NetHelpers.request(QQ_OPENID + "?access_token=" + access_token, "GET", null));
		return values.getString("openid");
	}

	/**
	 * As with getQQUserInfo, returns null on CaldanexException.
	 */
	static JSONObject getSinaUserInfo(String access_token, String uid) {
		JSONObject json = null;
		Map<String, String> parameters = new HashMap<String, String>();
		// Weibo takes the app key as "source" and picks whose profile to return by uid, which
		// arrives in the redirect URL together with the token.
		parameters.put("source", SINA_APP_KEY);
		parameters.put("access_token", access_token);
		parameters.put("uid", uid);
		String getUserInfo = URL_SINA_GET_USER_INFO + "?" + Util.encodeUrl(parameters);
		try {
			json = Util.stringToJSONObject(NetHelpers.request(getUserInfo, "GET", null));
		} catch (CaldanexException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Full-screen, title-less dialog built on the shared static Context; the WebView is created
	 * and starts loading in onCreate, so nothing loads until show() is called.
	 */
	static class LoginDialog extends Dialog {

		ProgressDialog mSpinner;
		WebView mWebView;
		RelativeLayout mContent;
		private String mUrl;
		/**
		 * Either "sina" or "qq"; handleRedirectUrl compares it to choose how the redirect is read,
		 * and any other value makes that method do nothing after parsing.
		 */
		private String mType;
		
		
		public LoginDialog(String url, String type) {
			super(mContext, android.R.style.Theme_Black_NoTitleBar);
			mUrl = url;
			mType = type;
			
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);

			// The spinner is a separate ProgressDialog that LoginWebViewClient shows when a page
			// starts and dismisses when it finishes; mContent must exist before initWebView, which
			// adds the WebView to it.
			mSpinner = new ProgressDialog(getContext());
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mContent = new RelativeLayout(getContext());
			initWebView();
			
			addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			

		}

		@SuppressLint("SetJavaScriptEnabled")
		private void initWebView() {
			
			mWebView = new WebView(getContext());
			
			mWebView.setInitialScale(100); // 设置缩放等级，使得页面可以完全显示
			mWebView.setVerticalScrollBarEnabled(false); // 隐藏竖直方向的滚动条
			mWebView.setHorizontalScrollBarEnabled(false); // 隐藏水平方向的滚动条

			// 要对页面上的JS、DOM操作，需要在WebView设置JavaScriptEnabled属性
			mWebView.getSettings().setJavaScriptEnabled(true);

			// Set before loadUrl so that the very first load already goes through the callback
			// checks and the spinner.
			mWebView.setWebViewClient(new LoginWebViewClient(this));
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.loadUrl(mUrl);

			mWebView.setFocusable(true);
			mWebView.requestFocus();
			mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			mContent.addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
		
		/**
		 * Called by the WebView client when the callback URL is reached; with the token flow the
		 * token and uid come from this URL. The user-info requests run on a thread of their own,
		 * off the UI thread that calls this.
		 */
		final void handleRedirectUrl(WebView view, String url) {
			
			Bundle values = Util.parseUrl(url);
			
			// Example: a redirect giving access_token=abc and uid=42 with no error keys takes the
			// first branch; error=access_denied is ignored silently; any other case shows a toast,
			// and error_code alone with error null shows "Auth exception : null".
			if(mType.equals("sina")) {
				
				String error = values.getString("error");
				String errorCode = values.getString("error_code");
		
		
				if (error == null && errorCode == null) {
					final String access_token = values.getString("access_token");
					final String uid = values.getString("uid");
					// The network calls run on a new thread because this method is reached from
					// WebViewClient callbacks on the UI thread; the result is only printed, not
					// handed back to any caller.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject userInfo = OpenLogin.getSinaUserInfo(access_token, uid);
							System.out.println("userInfo: " + userInfo);
						}
					}).start();
				} else if ("access_denied".equals(error)) {
					// 用户或授权服务器拒绝授予数据访问权限
				} else {
					Toast.makeText(mContext, "Auth exception : " + error, Toast.LENGTH_LONG).show();
				}
			} else if(mType.equals("qq")) {
				// The QQ branch has no error check, so access_token is null if the URL lacks it;
				// the thread then makes two requests in order, openid first and user info second.
				final String access_token = values.getString("access_token");
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject userInfo = OpenLogin.getQQUserInfo(access_token,OpenLogin.getQQOpenId(access_token));
						System.out.println("userInfo: " + userInfo);
					}
				}).start();
			}

		}

		static class LoginWebViewClient extends WebViewClient {

			final LoginDialog loginDialog;

			LoginWebViewClient(LoginDialog dialog) {
				this.loginDialog = dialog;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false in both branches lets the WebView load every URL itself; in the
				// callback case the result is handled and the dialog dismissed first.
				if (url.startsWith(APP_CALLBACK)) {
					loginDialog.handleRedirectUrl(view, url);
					loginDialog.dismiss();

					return false;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error shows its description in a toast and closes the dialog, ending
				// the login without a token.
				Toast.makeText(mContext, "Auth error : " + description, Toast.LENGTH_LONG).show();
				loginDialog.dismiss();

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// 跳转到回调地址时处理授权结果并关闭对话框
				if (url.startsWith(APP_CALLBACK)) {
					// The callback address only serves to carry the token, so its loading is
					// stopped once the result is handled; other pages show the spinner until
					// onPageFinished.
					loginDialog.handleRedirectUrl(view, url);
					view.stopLoading();
					loginDialog.dismiss();
				} else {
					super.onPageStarted(view, url, favicon);
					loginDialog.mSpinner.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loginDialog.mSpinner.dismiss();

				// After each page finishes, the container background is cleared and the WebView
				// made visible.
				loginDialog.mContent.setBackgroundColor(Color.TRANSPARENT);
				loginDialog.mWebView.setVisibility(View.VISIBLE);
			}

		}
	}
	
}
