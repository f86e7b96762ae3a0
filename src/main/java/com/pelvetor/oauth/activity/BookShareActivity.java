/*
 * Shows a full-screen, short-lived screen that shares one book or document to a social channel
 * chosen by the caller, then closes itself. onCreate reads the title, link, summary, cover URI and
 * channel id from the launching intent into fields. It then dispatches on a background thread to
 * one shareTo method per channel. Outcomes come back through onActivityResult, the Tencent
 * listener, or the WbShareCallback methods, and most of them end in showToast, which also finishes
 * the activity. The WeChat and DingTalk paths call finish themselves.
 */
package com.pelvetor.oauth.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;

import app.cloud.CloudSettings;

import app.share.DingTalkShare;
import app.share.WeChatShare;
import app.share.WeakUiListener;
import app.share.WeiboShareManager;

import app.statistics.AnalyticsEvents;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import executor.BackgroundExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import util.AppContext;
import util.ToastUtil;

/**
 * Implements WbShareCallback so the Weibo manager can report the outcome of a share back to this
 * activity through onComplete, onCancel and onError.
 */
@SuppressWarnings("deprecation")
public class BookShareActivity extends Activity implements WbShareCallback {
	
	/**
	 * Default summaries: the document text always replaces the summary when isDocument is set,
	 * while the book text is used only when no usable summary was passed.
	 */
	public static final String SHARE_BOOK_DESCRIPTION = "我在“示例阅读”里找到了这本图书，或许对你有帮助。";
	public static final String SHARE_DOC_DESCRIPTION = "我在“示例阅读”里找到了这篇文档，或许对你有帮助。";
	
	/**
	 * These four fields are set only in onCreate from intent extras and stay null when an extra is
	 * absent.
	 */
	private String mBookTitle;
	private String mBookUrl;
	private String mCoverUri;
	private String mBookSummary;
	
	/**
	 * Holds a view id of the chosen share button; it defaults to 0 when the extra is missing,
	 * which matches no case and shares nothing.
	 */
	private int shareChannel;
	private WeiboShareManager mWbLoginManager;
	
	/**
	 * A result carrying this request code triggers the direct HTTP upload in shareBookToWb.
	 */
	public static int BOOK_SHARE_REQUEST_CODE = 99;
	private boolean isDocument;
	
	// 分享文本
	private TextObject getTextObject() {
		TextObject textObject = new TextObject();
		// Java string concatenation turns a null title or URL into the literal text "null".
		textObject.text = "我最近在读的《" + mBookTitle + "》内容不错，推荐给大家！点击链接阅读：" + mBookUrl;
		
		return textObject;
	}
	
	private void handleQQShareComplete() {
		showToast("分享成功");
		if (shareChannel == R.id.ll_share_QZone) {
			AnalyticsEvents.onEvent(BookShareActivity.this, "F_QZONE_SUCCESS", "QQ空间分享成功") ;
		} else if (shareChannel == R.id.ll_share_QQ) {
			AnalyticsEvents.onEvent(BookShareActivity.this, "F_QQ_FRIEND_SUCCESS", "QQ好友分享成功");
		}
	}
	
	private void shareBookToWb() {
		// With no stored access token, the cancel toast is shown, and like every toast it closes
		// the activity.
		final String accessToken = CloudSettings.getSinaInfo(this).get("SinaInfoAccessToken ");
		if (accessToken != null) {
			
			// The upload blocks on network and image decoding, so it runs on the background
			// executor rather than the UI thread.
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost("https://upload.api.weibo.com/2/statuses/upload.json");
					
					// Posts a multipart form with three parts: the token, the status text encoded
					// as UTF-8, and the cover as a JPEG at quality 100.
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					try {
						entity.addPart("access_token", new StringBody(accessToken));
						entity.addPart("status", new StringBody(getWeiBoShareContent(), Charset.forName("UTF-8")));
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// loadImageSync blocks this worker thread until the cover is fetched and
						// decoded.
						Bitmap bitmap = ImageLoader.getInstance().loadImageSync(mCoverUri);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						
						byte[] imageData = baos.toByteArray();
						entity.addPart("pic", new ByteArrayBody(imageData, "temp.jpg"));
						
						post.setEntity(entity);
						HttpResponse response = client.execute(post);
						
						BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
						
						String sResponse;
						StringBuilder s = new StringBuilder();
						// Lines are appended with no separators, which is harmless here because
						// the body is only parsed as JSON.
						while ((sResponse = reader.readLine()) != null) {
							s = s.append(sResponse);
						}
						reader.close();
						JSONObject obj = new JSONObject(s.toString());
						// optString returns an empty string for a missing key, so a non-empty id
						// means success; otherwise error_code is shown, and it may itself be
						// empty.
						final String id = obj.optString("id");
						final String errorCode = obj.optString("error_code");
						
						AppContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(id)) {
									AnalyticsEvents.onEvent(BookShareActivity.this, "F_WEIBO_SUCCESS", "微博分享成功");
									showToast("分享成功");
								} else {
									showToast(errorCode);
								}
							}
						});
					} catch (Exception e) {
						// Any failure while building, sending or parsing lands here and produces
						// the failure toast.
						e.printStackTrace();
						showToast("分享失败");
					} finally {
						// Runs on both success and failure, so the client's connections are always
						// released.
						client.getConnectionManager().shutdown();
					}
						
				}
			});
		} else {
			showToast("授权取消");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == BOOK_SHARE_REQUEST_CODE) {
			shareBookToWb();
		} else if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE || 
				   requestCode == com.tencent.connect.common.Constants.REQUEST_QZONE_SHARE) {
			
			// Tencent parses the returned intent and calls back into the listener's complete,
			// cancel or error handler.
			Tencent.onActivityResultData(requestCode, resultCode, data, new TencentShareListener(this));
			
		} else if (requestCode == 10001) {
			
			// Passes this activity as the callback, so the Weibo result arrives in onComplete,
			// onCancel or onError.
			mWbLoginManager.handleResultIntent(data, this);
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires requestWindowFeature before setContentView; calling it afterwards
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.app_activity_common_area);
		
		Intent intent = getIntent();
		// The fields are assigned before the task is submitted to the executor, so the worker
		// thread sees their values.
		shareChannel = intent.getIntExtra("shareChannel", 0);
		mBookUrl = intent.getStringExtra("bookUrl");
		mBookSummary = intent.getStringExtra("bookSummary");
		mCoverUri = intent.getStringExtra("coverUri");
		mBookTitle = intent.getStringExtra("bookTitle");
		isDocument = intent.getBooleanExtra("isDocument", false);
		// Example: summary "null" with isDocument false becomes the book text; any summary with
		// isDocument true becomes the document text.
		if(isDocument){
			mBookSummary = SHARE_DOC_DESCRIPTION;
		}else {
			if(TextUtils.isEmpty(mBookSummary)||TextUtils.equals("null",mBookSummary))
			mBookSummary = SHARE_BOOK_DESCRIPTION;
		}
		
		// Created on the calling thread before dispatch because shareToWeiBo and onActivityResult
		// both rely on it.
		mWbLoginManager = WeiboShareManager.create(this);
		
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				switch (shareChannel) {
				case R.id.ll_share_weixin:		// 微信好友
					AnalyticsEvents.onEvent(BookShareActivity.this, "F_WEIXIN_CLICK", "微信总渠道");
					AnalyticsEvents.onEvent(BookShareActivity.this, "F_WEIXIN_FRIEND_CLICK", "微信好友渠道点击");
					shareToWeiXin();
					break;
					
				case R.id.ll_share_moments:				// 朋友圈
					AnalyticsEvents.onEvent(BookShareActivity.this, "F_WEIXIN_CLICK", "微信总渠道");
					AnalyticsEvents.onEvent(BookShareActivity.this, "F_MOMENTS_CLICK", "朋友圈渠道点击") ;
					shareToMoments();
					break;
					
				case R.id.ll_share_QQ:					// QQ好友
					AnalyticsEvents.onEvent(BookShareActivity.this, "F_QQ_FRIEND_CLICK", "QQ好友渠道点击");
					// QQ and QZone shares go ahead only when the QQ package is installed;
					// otherwise the toast closes the activity.
					if(AppUtils.getPackageInfoSafe("com.tencent.mobileqq") != null){
						shareToQQ();
					} else {
						showToast("尚未安装QQ应用");
					}
					break;
					
				case R.id.ll_share_QZone:				// QQ空间
					AnalyticsEvents.onEvent(BookShareActivity.this, "F_QZONE_CLICK", "QQ空间渠道点击");
					if (AppUtils.getPackageInfoSafe("com.tencent.mobileqq") != null) {
						shareToQZone();
					} else {
						showToast("尚未安装QQ应用");
					}
					break;
					
				case R.id.ll_share_weibo:				// 微博
					AnalyticsEvents.onEvent(BookShareActivity.this, "F_WEIBO_CLICK", "微博渠道点击");
					if (AppUtils.getPackageInfoSafe("com.sina.weibo") != null) {
						shareToWeiBo();
					} else {
						showToast("尚未安装微博应用");
					}
					break;
				// DingTalk logs no click event and has no install check here; shareWebpage
				// reporting false is treated as not installed.
				case R.id.ll_share_dd:
					shareToDD();
					break;
				default:
					break;
				}
			}
		});
	}

	public void shareToDD(){
		try {
				// Exceptions are swallowed, but finish still runs afterwards, so the activity
				// closes either way.
				boolean isShared = DingTalkShare.shareWebpage(this, mCoverUri, mBookTitle, mBookUrl,mBookSummary, isDocument);
				if(!isShared) 
				showToast("尚未安装钉钉应用");
				DingTalkShare.unregister();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	/**
	 * 分享到朋友圈
	 */
	public void shareToMoments() {
		// Unlike shareToWeiXin, no summary is passed, so moments posts carry only the cover, title
		// and link.
		boolean isShared = WeChatShare.shareWebpage(this, mCoverUri, mBookTitle, mBookUrl, isDocument);
		if(!isShared) showToast("尚未安装微信应用");
		finish();
	}
	
	/**
	 * 分享到QQ好友
	 */
	public void shareToQQ() {
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		TencentShareListener listener = new TencentShareListener(this);
		
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mBookTitle);
		params.putString("summary", mBookSummary);
		params.putString("targetUrl", mBookUrl);
		
		// The listener receives the outcome directly; onActivityResult also routes QQ request
		// codes to a fresh listener.
		tencent.shareToQQ(this, params, listener);
	}
	
	/**
	 * 分享到QQ空间
	 */
	public void shareToQZone() {
		// Without a cover there is no image to attach, so the share falls back to a QQ friend
		// share.
		if (TextUtils.isEmpty(mCoverUri)) {
			shareToQQ();
			return;
		}
		
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		TencentShareListener listener = new TencentShareListener(this);
		
		ArrayList<String> imageList = new ArrayList<String>();
		imageList.add(mCoverUri);
		
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mBookTitle);
		params.putString("summary", mBookSummary);
		params.putString("targetUrl", mBookUrl);
		params.putStringArrayList("imageUrl", imageList);
		
		tencent.shareToQzone(this, params, listener);
	}
	
	/**
	 * 分享到微博
	 */
	public void shareToWeiBo() {
		final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObject();
		// The cover image is attached when it loads; otherwise the text is sent alone.
		ImageLoader.getInstance().loadImage(mCoverUri, new ImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View view) { }
			
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On load failure the text-only message is still sent; a cancelled load sends
				// nothing and leaves the activity open.
				mWbLoginManager.shareMessage(weiboMessage);
			}
			
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (bitmap != null) {
					ImageObject imageObject = new ImageObject();
					imageObject.setImageData(bitmap);
					weiboMessage.imageObject = imageObject;
				}
				
				mWbLoginManager.shareMessage(weiboMessage);
			}
			
			public void onLoadingCancelled(String imageUri, View view) { }
		});
	}
	
	/**
	 * 分享到微信
	 */
	public void shareToWeiXin() {
		boolean isShared = WeChatShare.shareWebpageWithDesc(this, mCoverUri, mBookTitle, mBookUrl, mBookSummary, isDocument);
		
		if(!isShared) showToast("尚未安装微信应用");
		finish();
	}
	
	private String getWeiBoShareContent() {
		// Produces the same sentence as getTextObject, used for the direct upload's status field.
		return "我最近在读的《" + mBookTitle + "》内容不错，推荐给大家！点击链接阅读：" + mBookUrl;
	}
	
	private void showToast(final String message) {
		// The message is shown on the UI thread and the activity then finishes, so any toast ends
		// the share flow.
		AppContext.runOnUiThread(new Runnable() {
			public void run() {
				ToastUtil.show(message);
				BookShareActivity.this.finish();
			}
		});
	}
	
	/**
	 * As a static nested class it holds no implicit reference to the activity; each handler
	 * receives the activity as a parameter instead.
	 */
	public static class TencentShareListener extends WeakUiListener<BookShareActivity> {

		public TencentShareListener(BookShareActivity context) {
			super(context);
		}

		@Override
		public void handleCancel(BookShareActivity activity) {
			activity.showToast("分享取消");
		}

		@Override
		public void handleComplete(Object response, BookShareActivity activity) {
			// Success shows the toast and logs a QZone or QQ event chosen by shareChannel.
			activity.handleQQShareComplete();
		}

		@Override
		public void handleError(com.tencent.tauth.UiError e, BookShareActivity activity) {
			activity.showToast("分享失败");
		}
	}
	
	@Override
	public void onCancel() {
		// Each of the three Weibo callbacks only maps the outcome to a toast, which also closes
		// the activity.
		showToast("分享取消");
	}
	
	@Override
	public void onComplete() {
		showToast("分享成功");
	}
	
	@Override
	public void onError(UiError e) {
		showToast("分享失败");
	}
}
