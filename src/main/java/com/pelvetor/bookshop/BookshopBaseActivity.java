/*
 * Base activity whose instances stay in the application's activity list from onCreate to
 * onDestroy, with the back key routed through ActivityTools.finishCustomActivity; a subclass that
 * overrides these callbacks must call super to keep that pairing.
 */
package com.pelvetor.bookshop;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity父类，实现了：
 * 1、将此Activity加入到Activity列表管理类中
 * 2、在OnPause()中清理内存缓存
 * 3、实现KeyDown返回键，finish当前自定义Activity
 *
 */
public class BookshopBaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加到activity管理类中
		DocinApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//从管理类中将此activty移除
		DocinApplication.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * 处理返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTools.finishCustomActivity(this);
			return true;
		}
		// Other keys return false without calling super, so the platform's default handling does
		// not run for them.
		return false;
	}


}
