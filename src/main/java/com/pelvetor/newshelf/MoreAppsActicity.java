/*
 * Shows a list of recommended apps fetched from the book store API, with each row's name,
 * description and icon, and opens an app's download link when it is tapped. The fetch runs on a
 * background thread. The progress dialog, toasts, list swap and adapter refresh are all posted to
 * the UI thread. Page start and end are reported to the analytics agent on resume and pause.
 */
package com.pelvetor.newshelf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import image.ImageOptions;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.network.model.AppInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MoreAppsActicity extends DocinSwipeBackAcitvity implements
		View.OnClickListener {
	/**
	 * Backs the adapter. When the fetch returns, the whole list is replaced rather than appended
	 * to, so getCount reads the latest list.
	 */
	ArrayList<AppInfo> mAppList = new ArrayList<AppInfo>();
	ImageView mBtnBack;
	ListView mGVMoreApp;
	ProgressBar mPBPro;//转动的圈圈
	TextView mTvTitle;//推荐应用的标题
	AppListAdapter moreAppsAdapter;
	/**
	 * Progress dialog shown while the fetch is pending; it is dismissed on data, on error, or when
	 * the activity is destroyed.
	 */
	ProgressDialog pd;
	BookStoreApi bsNetWoker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		Logger.log("MoreAppsActicity taskid:="+this.getTaskId());
		setContentView(R.layout.activity_moreapps);
		// initView must run before getAppList, because the fetch callback calls
		// notifyDataSetChanged on the adapter created there.
		initView();
		bsNetWoker = DocinApplication.getInstance().bsNetWoker;
		// 获取应用列表
		getAppList();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MoreAppsActicity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoreAppsActicity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still showing at destroy time is dismissed here, so it does not outlive its
		// window.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
		DocinApplication.getInstance().removeActivity(this);
	}

	private void getAppList() {
		// 显示进度框
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The dialog is posted to the UI thread because this code runs on a background
				// thread; the network call below starts without waiting for it.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						pd = ProgressDialog.show(MoreAppsActicity.this, "",
								getText(R.string.msg_load_waiting), true);
						pd.setCancelable(true);
						pd.setCanceledOnTouchOutside(false);
					}
					
				});
				bsNetWoker.getAppList(new NetCallback.AppInfoListCallback() {
	
					@Override
					public void onError(String msg) {
						// The callback's own message is not shown; the user sees this fixed text
						// instead.
						final String msg2 = "暂时无法获取应用列表，请稍后再试！";
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								pd.dismiss();
								Toast toast = Toast.makeText(MoreAppsActicity.this, msg2,
										Toast.LENGTH_LONG);
								if(toast instanceof Toast){
									VdsAgent.showToast(toast);
								}else{
									toast.show();
								}
							}
							
						});
												
					}
	
					@Override
					public void onData(ArrayList<AppInfo> result) {
						final ArrayList<AppInfo> list = result;
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// An empty result still replaces the list and refreshes the
								// adapter, clearing any rows, after a toast says there are no
								// recommendations.
								mAppList = list;
								if(mAppList.size()==0){
									String msg = "暂时无应用推荐列表！";
									Toast toast = Toast.makeText(MoreAppsActicity.this, msg,
											Toast.LENGTH_LONG);
									if(toast instanceof Toast){
										VdsAgent.showToast(toast);
									}else{
										toast.show();
									}
								}
								moreAppsAdapter.notifyDataSetChanged();
								pd.dismiss();
							}
							
						});
						
					}
				});
			}
		}).start();

	}

	private void initView() {
		mBtnBack = (ImageView) findViewById(R.id.moreapps_btn_back);
		mBtnBack.setOnClickListener(this);
		mGVMoreApp = (ListView) findViewById(R.id.moreapps_gv);
		moreAppsAdapter = new AppListAdapter(mGVMoreApp);
		mGVMoreApp.setAdapter(moreAppsAdapter);
		
		mTvTitle = ((TextView) findViewById(R.id.moreapps_tv_title));
		mPBPro = (ProgressBar) findViewById(R.id.moreapps_pb);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key finishes with the same slide-out animation as the back button and consumes
		// the event; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		if (v == mBtnBack) {
			this.finish();
			this.overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
		}
	}

	/**
	 * Icons load asynchronously through the shared image loader, using the ImageOptions.Empty
	 * display options.
	 */
	public void setAppIcon(ImageView iconView, String url) {
		ImageLoader.getInstance().displayImage(url, iconView,
				ImageOptions.Empty.getOption());
	}

	class AppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		ListView listView;

		/**
		 * Attaches itself to the list view and registers as its item click listener, so
		 * constructing the adapter is enough to wire the list.
		 */
		AppListAdapter(ListView lv) {
			listView = lv;
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
		}

		@Override
		public int getCount() {
			return mAppList.size();
		}

		public AppInfo getApp(int pos) {
			// A negative position yields null; any other position indexes the current list
			// directly.
			return pos >= 0 ? mAppList.get(pos) : null;
		}

		@Override
		public Object getItem(int arg0) {
			return getApp(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Row ids are just positions, so they change meaning when the list is replaced.
			return arg0;
		}

		@Override
		public View getView(int pos, View reuseView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			// A row is inflated only when no view is recycled. Its child views are cached in a
			// ViewHolder tag, so recycled rows skip the findViewById lookups.
			if (reuseView == null) {
				reuseView = LayoutInflater.from(arg2.getContext()).inflate(
						R.layout.activity_moreapps_item, arg2, false);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) reuseView
						.findViewById(R.id.moreapps_icon);
				viewHolder.titleView = (TextView) reuseView
						.findViewById(R.id.moreapps_title);
				viewHolder.messageView = (TextView) reuseView
						.findViewById(R.id.moreapps_msg);
				reuseView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) reuseView.getTag();
			}
			
			final AppInfo appInfo = getApp(pos);
			viewHolder.titleView.setText(appInfo.name);
			viewHolder.messageView.setText(appInfo.desc);
			setAppIcon(viewHolder.icon, appInfo.icon_url);
			
			return reuseView;
		}

		class ViewHolder {
			ImageView icon;
			TextView titleView;
			TextView messageView;
		}

		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			Logger.log("onItemClick:   "+getApp(position).download);
			// The download field is parsed as a URI and opened with ACTION_VIEW, so the system
			// picks the handler, for example a browser for an http link.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(getApp(position).download));
			startActivity(it);
		}
	}

}
