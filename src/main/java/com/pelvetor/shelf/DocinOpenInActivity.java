/*
 * Forwards intents that open files or custom-scheme links to the right screen, then closes itself.
 * When the application reports a last activity, openIn clears the activity stack, turns the
 * intent's data into a file path, checks its extension, finds or registers a book id and starts
 * the home screen with these values. Otherwise it starts the splash screen in a new task, carrying
 * the incoming intent's data. Both onCreate and onNewIntent go through openIn, and every path ends
 * by calling finish.
 */
package com.pelvetor.shelf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.comtools.UriPathResolver;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.filter.DocumentFileFilter;
import com.pelvetor.home.DocinHomeActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

public class DocinOpenInActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.log("apkurl","DocinOpenInActivity taskid:" + getTaskId());
		openIn(getIntent());		
	}
	
	private void openIn (Intent intent){
		
		Logger.log("apkurl","DocinOpenInActivity->action: " + intent.getAction());
		// A non-null last activity means screens are already running; a plain MAIN launch then
		// just closes this activity and leaves them untouched.
		if(DocinApplication.getInstance().getLastActivity() != null) {
			
			if (Intent.ACTION_MAIN.equals(intent.getAction())) {
				finish();
				return;
			}
			
			DocinApplication.getInstance().clearActivity();
			Logger.log("apkurl","DocinOpenInActivity->DocinHomeActivity");
			Intent hIntent = new Intent(this, DocinHomeActivity.class);
			Bundle bundle = new Bundle();
			String contentUrl = "";
			String scheme = "";
			String path = "";
			long bookId = -1;
			boolean fileType = false;
			
			if (intent != null) {
				scheme = intent.getScheme();  
				// Only these two schemes set the application-wide auto-open flag; any other
				// scheme, including null, resets it to false.
				if(TextUtils.equals(scheme, "docinbaidu") || (TextUtils.equals(scheme, "docinbookiphone"))){
					DocinApplication.getInstance().isAutoOpenByIntent = true;
				}else{
					DocinApplication.getInstance().isAutoOpenByIntent = false;
				}

				contentUrl = intent.getDataString();
				Logger.log("apkurl", "contentUrl: " + contentUrl + ", scheme: " + scheme);
				
				if (intent.getData() != null) {
					Uri data = intent.getData();
					path = intent.getData().getPath();
					
					// A content URI's path is not a file path, so it is replaced by the path
					// UriPathResolver returns for the URI.
					if (TextUtils.equals(scheme,"content")) {
						path = UriPathResolver.resolvePath(this, data);
					}

					
					if (!TextUtils.isEmpty(path)) {
						// For "/x/Book.EPUB" the last dot is at 7, so substring(8) gives "EPUB",
						// lowercased to "epub"; with no dot, lastIndexOf gives -1 and the whole
						// path becomes the extension.
						String ext = path.substring(Math.min(path.length(), path.lastIndexOf('.') + 1)).toLowerCase();
						for (String supportExt : DocumentFileFilter.SUPPORTED_EXTENSIONS) {
							if (ext.equals(supportExt)) {
								fileType = true;
								break;
							}
						}
						if (fileType) {
							bookId = ShelfDatabase.getInstance().getBookIdByPath(path);
							// A result of -1 means the path is not on the shelf yet, so the file
							// is added and the returned id is used.
							if (bookId == -1) {
								bookId = new CloudBookManager(DocinOpenInActivity.this).addLocalBook(DocinOpenInActivity.this, path);
							}
						}else {
							ToastUtils2.showToast(getApplicationContext(), "不支持的图书格式");
							bookId = -1;
						}
						
						Logger.log("apkurl", "filePath: "+ path + ", bookId: " + bookId);

					}
				}else {

					// With no data but with extras, the extras go to the home screen unchanged and
					// the URL bundle below is skipped.
					Bundle bundles = intent.getExtras();
					if(bundles != null) {
						hIntent.putExtras(bundles);
						startActivity(hIntent);
						finish();
						return;
					}
				}
			}
				
			
			// Without data or extras, these keys keep their defaults: empty strings, -1 and false.
			bundle.putString("URL_SCHEME", scheme);
			bundle.putString("URL_CONTENT", contentUrl);
			bundle.putString("PATH_FILE", path);
			bundle.putLong("PATH_FILE_ID", bookId);
			bundle.putBoolean("FILE_TYPE", fileType);
			hIntent.putExtras(bundle);

			startActivity(hIntent);
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}else{
			Logger.log("apkurl","DocinOpenInActivity->SplashActivity");
			Intent hIntent = new Intent(this, SplashActivity.class);
			hIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			if (!TextUtils.isEmpty(intent.getScheme())) {
				Logger.log("apkurl","DocinOpenInActivity->SplashActivity, scheme="+intent.getScheme());
				// fillIn copies fields the splash intent has not set, such as action and data, and
				// with this flag its categories too, so the link is not lost.
				hIntent.fillIn(intent, Intent.FILL_IN_CATEGORIES);
			}
			startActivity(hIntent);
		}

		finish();
	}


	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		Logger.log("apkurl", "DocinOpenInActivity->onNewIntent: " + getTaskId());
		super.onNewIntent(intent);

		// A new intent delivered to an existing instance is routed through the same logic as the
		// first one.
		openIn(intent);
	}

	public void onResume() {
		super.onResume();
		// Umeng page tracking starts here and is ended in onPause.
		MobclickAgent.onPageStart("DocinOpenInActivity");
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DocinOpenInActivity");
		MobclickAgent.onPause(this);
	}
}
