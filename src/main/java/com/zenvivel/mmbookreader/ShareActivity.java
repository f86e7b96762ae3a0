/*
 * Lets the user edit a text excerpt and share it to Sina Weibo through WeiboShareManager. The
 * excerpt and channel come from the starting intent; the editor is prefilled with a fixed hashtag
 * line plus the excerpt. Pressing Share builds shareContent (trimmed text, a space, then the app
 * link) and sends it only for channel 2 when the Weibo app is installed. The share result comes
 * back through onActivityResult with request code 10001 and is passed to the manager, which calls
 * onComplete, onCancel or onError; each shows a toast and closes the screen. The bound user name
 * shown comes from stored settings, a broadcast receiver registered in initContentViews and
 * unregistered in onDestroy, or a request-code 2 result.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetor.oauth.activity.WbUserNameReceiver;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.Map;

import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.gesture2.ReaderSettings;
import app.share.WeiboShareManager;
import app.share.WeiboUserNameFetcher;
import app.util.AppConfig2;
import app.util.AppUtils;
import util.AppContext;
import util.ToastUtil;

public class ShareActivity extends BaseToolbarActivity implements View.OnClickListener,
        WbShareCallback
{
	/**
	 * Appended after the edited text in every share message.
	 */
	public static final String url = AppConfig2.HTTP_BASE_URL
                + "mobile_web/index.jsp";

	private WeiboShareManager mWbLoginManager;
	private TextView mTvUserName;
	private Button BtnShare;
	private EditText mEtShareContent;
	private WbUserNameReceiver mWbUserNameReceiver;
	
	public int channel = 0;
	public String content = "";
	public String shareContent = "";
	public String theme;
	public int textColor = 0;

	@SuppressLint("SourceLockedOrientationActivity")
	private void initScreenOrientation()
	{
		int orien = CloudSettings.getScreenOrientation(this);
		if (orien == 0)
			this.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orien == 1)
			this.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void initUI()
	{
		mTvUserName = (TextView) findViewById(R.id.TvUserName);
		mTvUserName.setText("未绑定");
		BtnShare =  (Button) findViewById(R.id.BtnShare);
		BtnShare.setOnClickListener(this);
		mEtShareContent = (EditText) findViewById(R.id.EtShareContent);

		// Only channel 2 sets a title and looks up a stored user name; for other channels the
		// label stays at its default text.
		if (channel == 2)
		{
			setToolbarTitle("新浪微博分享");
			Map<?, ?> sinaInfo = CloudSettings.getSinaInfo(this);
			String userName = (String) sinaInfo.get("SinaInfoUserName ");
			if (userName != null)
			{
				mTvUserName.setText(userName);
			}
		}

		mEtShareContent.setText("#青木阅读#\n" + content);
		// Places the cursor at the end of the prefilled text so the user types after the excerpt.
		mEtShareContent.setSelection(mEtShareContent.length());

	}
	
//微博分享内容
	private void shareToSina()
	{
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		// The edited text is sent trimmed, followed by the app link.
		textObject.text = shareContent;
		weiboMessage.textObject = textObject;
		
		// 发送请求消息给微博
		mWbLoginManager.shareMessage(weiboMessage);
	}
	
	@Override
	public void initContentViews() {
		initScreenOrientation();
		
		//获取Intent对象
		Intent intent = getIntent();
		
		//获得其中携带的键值
		channel = intent.getIntExtra("channel", 0);
		content = intent.getStringExtra("content");
		textColor = ReaderSettings.getInstance().getTextColor();
		int theme = ReaderSettings.getInstance().getThemeType();
		if (theme == 3)
			this.theme = "night";
		else if (theme == 2)
			this.theme = "green";
		else
			this.theme = "day";
		
		initUI();
		
		// Updates the user name label when a broadcast with WeiboUserNameFetcher.USER_NAME_ACTION
		// arrives.
		mWbUserNameReceiver  = new WbUserNameReceiver(new WbUserNameReceiver.UserNameListener() {
            @Override
            public void onUserName(String userName) {
                mTvUserName.setText(userName);
            }
        });

        mWbLoginManager = WeiboShareManager.create(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WeiboUserNameFetcher.USER_NAME_ACTION);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mWbUserNameReceiver,intentFilter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String userName = "";
		if (data != null)
		{
			userName = data.getStringExtra("userName");
		}

		// Request code 2 returns a user name in the extras; an empty or missing name leaves the
		// label unchanged.
		if (requestCode == 2)
		{
			if (!TextUtils.isEmpty(userName))
			{
				mTvUserName.setText(userName);
			}
		}
        else if(requestCode == 10001){
            // 交给微博处理分享结果
            mWbLoginManager.handleResultIntent(data, this);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mWbUserNameReceiver);
        super.onDestroy();
    }

    @Override
	public int getContentLayoutId()
	{
		return R.layout.activity_share_toolbar;
	}

	@Override
	public void onClick(View v)
	{
		if (v == BtnShare)
		{
			// Built on every click, even when the share is not sent.
			shareContent  = mEtShareContent.getText().toString().trim() + " " + url;
			if (channel == 2)
			{
				// Without the Weibo app installed nothing is sent and a toast is shown instead.
				if(AppUtils.getPackageInfoSafe("com.sina.weibo") != null){
					shareToSina();
                }
				else
					showToast("尚未安装微博应用");
			}
		}
	}

	@Override
	public String getToolbarTitle()
	{
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here and the screen is closed through ActivityTransition rather than
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityTransition.closeActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


    /**
     * Success, cancel and error all finish the activity, so any share attempt that reports a
     * result closes the screen.
     */
    @Override
    public void onComplete() {
        toast("分享成功");
        ShareActivity.this.finish();
    }

    @Override
    public void onCancel() {
        toast("分享取消");
        ShareActivity.this.finish();
    }

    @Override
    public void onError(UiError uiError) {
        toast("分享失败");
        ShareActivity.this.finish();
    }

    private void showToast(final String msg)
    {
    	// Posted through AppContext instead of shown directly from the calling code.
    	AppContext.post(new Runnable() {
    		public void run() {
    			ToastUtil.showMessage(msg);
    		}
    	});
    }
}
