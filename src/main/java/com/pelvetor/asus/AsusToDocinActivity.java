/*
 * Shows a web catalog page for one document id passed in by intent extra, logs the web view in
 * with stored cloud credentials, and routes the page's callbacks to other screens. onCreate builds
 * the start URL from the "DocinPid" extra and hands it to a DocinCatalogWebClient, which loads it
 * through CatalogWebView and reports back through the CatalogListener methods here. The client's
 * public hasLogin flag is shared state: onResume and needUserName post the login form only while
 * it is false, and they set it afterwards. Both buttons and the back key finish the activity; the
 * shelf button and a "return:" link first open SplashActivity.
 */
package com.pelvetor.asus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.AppConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.messagebar.MessageBar;

public class AsusToDocinActivity extends Activity implements View.OnClickListener, CatalogListener {
	/**
	 * Intent extra key whose value becomes the id parameter of the start URL.
	 */
	private static final String ASUS_URL_FLAG = "DocinPid";
	CatalogWebView mWebView;
	MessageBar mMessageBar;
	Intent mIntent = null;
	Button BtnShelf;
	Button BtnReturn;
	ProgressBar progressBar;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed again in onDestroy.
		DocinApplication.getInstance().addActivity(this);
		Logger.log("AsusToDocinActivity taskid:="+getTaskId());
		setContentView(R.layout.activity_asus);
		mMessageBar = new MessageBar(this);
		progressBar = (ProgressBar)findViewById(R.id.bookstore_progressBar);
		mIntent = getIntent();
		TextView titleText = (TextView)findViewById(R.id.bookstore_title);
		titleText.setText(R.string.asus_collect);
		mWebView = (CatalogWebView)findViewById(R.id.catalogWebView);
		// The id is URL-encoded so characters such as & or spaces cannot split the query string.
		String start = AppConfig.baseUrl+"mobile/detail.do?id="+Uri.encode(mIntent.getStringExtra(ASUS_URL_FLAG))+"&from=1";
		// The client has to exist before loadHistory, which installs it on the view and loads this
		// start URL while its history stack is empty; onResume also reads mWebClient.
		mWebClient = new DocinCatalogWebClient(mMessageBar, start);
		mWebClient.setLitener(this);
		mWebView.loadHistory(mWebClient);
		BtnShelf = (Button) findViewById(R.id.bookstore_shelf);
		BtnShelf.setOnClickListener(this);
		BtnReturn = (Button) findViewById(R.id.bookstore_return);
		BtnReturn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AsusToDocinActivity"); 
		MobclickAgent.onResume(this);
		
		CloudAccount account = new CloudAccount(AsusToDocinActivity.this);
        // A stored session is required, and hasLogin stops a later resume from posting the login
        // form again once this client has done so.
        if (account.refreshSession() && !mWebClient.hasLogin){
        	// The form's username is the decrypted userId field and its password is the decrypted
        	// userName field, while the client keeps the values still encrypted.
        	String uname = CloudSettings.appKeyCipher.decrypt(account.userId);
    		String upwd = CloudSettings.appKeyCipher.decrypt(account.userName);
    		String param = String.format("username=%s&password=%s", Uri.encode(uname), Uri.encode(upwd));
    		// The login runs inside the web view itself, posting the URL-encoded form bytes to the
    		// login URL.
    		mWebView.postUrl(AppConfig.loginUrl, param.getBytes());
    		mWebClient.hasLogin = true;
    		// With both fields set, the client's invoice path in onLoadResource no longer returns
    		// early.
    		mWebClient.UserName = account.userId;
    		mWebClient.PassWord = account.userName;
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AsusToDocinActivity");
		MobclickAgent.onPause(this);
	}

	private DocinCatalogWebClient mWebClient;

	@Override
	public void needUserName(DocinCatalogWebClient webClient) {
		CloudAccount account = new CloudAccount(AsusToDocinActivity.this);
        if (account.refreshSession() && !mWebClient.hasLogin){
        	String uname = CloudSettings.appKeyCipher.decrypt(account.userId);
    		String upwd = CloudSettings.appKeyCipher.decrypt(account.userName);
    		String param = String.format("username=%s&password=%s", Uri.encode(uname), Uri.encode(upwd));
    		mWebView.postUrl(AppConfig.loginUrl, param.getBytes());
    		mWebClient.hasLogin = true;
    		webClient.UserName = account.userId;
    		webClient.PassWord = account.userName;
        }else {
        	Intent intent = new Intent(AsusToDocinActivity.this, LoginActivity.class);
    		startActivity(intent);
        }
        
	}

	@Override
	public void openShelfByIntenet(String url) {
		// Keeps the text between the first and second colon and appends "&", e.g.
		// "return:shelf?id=5" gives "shelf?id=5&", which SplashActivity receives as intent data.
		String params = url.split(":")[1]+"&";
		Intent intent = new Intent(AsusToDocinActivity.this, com.pelvetor.splash.SplashActivity.class);
		Uri data = Uri.parse(params);
		intent.setData(data);
		startActivity(intent);
		mWebView.goBack();
		finish();
	}
	@Override
	public void saveToFolder(String json) {
	}

	@Override
	public void showWait() {
		progressBar.setVisibility(ProgressBar.VISIBLE);
	}

	@Override
	public void hideWait() {
		progressBar.setVisibility(ProgressBar.INVISIBLE);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// VdsAgent.onClick records the click before it is handled.
		VdsAgent.onClick(this, v);
		if( v == BtnReturn){
			finish();
		}else {
			startActivity(new Intent(AsusToDocinActivity.this, com.pelvetor.splash.SplashActivity.class));
			finish();
		}
		
	}
	@Override
	public void onBackPressed() {
		// Back closes the activity at once instead of stepping through the web view's pages.
		finish();
	}
}
