/*
 * Hosts two tabs in one screen, the table of contents and the bookmarks activities, with a top bar
 * holding a return button and the current book's title. On creation it sets window brightness from
 * the day or night option, chosen by the current color profile.
 */
package com.pelvetor.android.fbreader;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.util.DocinCon;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;
import com.mobclick.android.MobclickAgent;

public class MyAdapterMarkActivity extends ActivityGroup {	
	private TabHost mTabHost;//选卡控件 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (DocinCon.catchExceptionFlag) {
			MobclickAgent.onError(this);
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adaptermark);
		
		initTabs();
		initReturnSetting();
		String st = null;
		// A missing app or profile throws NullPointerException here, leaving st null and the
		// brightness unchanged.
		try {
			st = FBReaderApp.Instance().getColorProfileName();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if(st != null){
			// 当屏幕是白色背景（日间模式）时使用读取日间模式亮度值。
			if (FBReaderApp.Instance().getColorProfileName().equals("defaultLight")) {
				int brightness_value = ZLAndroidApplication.Instance().ScreenDayBrightnessLevelOption.getValue();
				setScreenBrightness(brightness_value);
			} else {
				int brightness_value = ZLAndroidApplication.Instance().ScreenNightBrightnessLevelOption.getValue();
				setScreenBrightness(brightness_value);
			}
		}
	}
	
	public final void setScreenBrightness(int percent) {
		// Clamped to 1..100 and then scaled: 150 gives 1.0f, 0 gives 0.01f, 45 gives 0.45f.
		percent = (percent > 100) ? 100 :((percent < 1) ? 1 : percent);
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.screenBrightness = ((float) percent) / 100.0f;
		getWindow().setAttributes(attrs);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initTabs() {
		RelativeLayout indicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.minitab_left, null);
		RelativeLayout indicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.minitab_right, null);

		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// setup must get the local activity manager because both tab contents are intents.
		mTabHost.setup(this.getLocalActivityManager());// 创建  
		
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_setting")
				.setIndicator(indicator1)
				.setContent(new Intent(this, TOCActivity.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("tab_log")
				.setIndicator(indicator3)
				.setContent(new Intent(this, BookmarksActivity.class)));
		
		// "tab_log" maps to index 1 and every other id to index 0.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabId.equals("tab_log")) {
					mTabHost.setCurrentTab(1);
				} else {
					mTabHost.setCurrentTab(0);
				}
			}
		});
	}
	
	private void initReturnSetting(){
		Button btn = (Button) findViewById(R.id.tabTopReturnButton);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		TextView bookTitle = (TextView)findViewById(R.id.booktitle);
		String title="";
		// A null anywhere in the chain throws NullPointerException and leaves the title empty.
		try {
			if(FBReader.myFbreader.Model.Book.File.getLongName() != null)
				title = FBReader.myFbreader.Model.Book.File.getLongName();
		} catch (NullPointerException e) {
		}
		// Drops the extension after the last dot: "book.epub" becomes "book", and a name with no
		// dot stays unchanged.
		int space = title.lastIndexOf('.');
		if(space != -1){
			title = (String)title.subSequence(0, space);
		}
		bookTitle.setText(title);
	}
}
