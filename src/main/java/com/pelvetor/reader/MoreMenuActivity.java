/*
 * Shows the app's "more" screen: a five-row list whose click positions lead to store rating, an
 * about screen, an update check, a recommended-software page and feedback. The update check runs
 * getServerVersion on a worker thread, which fills serverVersionCode and serverUpdateUrl, then
 * posts message 0 to myHandler. On the UI thread, myHandler compares those values with the
 * installed versionCode and either configures and shows the dialog created in onCreate or shows a
 * toast. On a non-wifi connection the check first passes through the confirmation dialog built by
 * onCreateDialog. Row order in MoreListAdapter must match the case numbers in
 * MyOnItemClickListener.
 */
package com.pelvetor.reader;

import com.pelvetor.newshelf.setting.SettingAboutUsActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多Activity
 * 
 */
public class MoreMenuActivity extends Activity {

	private Button returnBackBtn = null;
	private Context mContext;
	private ListView listView;
	private CheckBox autoGetCoverBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_menu);
		mContext = this;
		if(DocinCon.catchExceptionFlag)
			MobclickAgent.onError(this);
		
		returnBackBtn = (Button) findViewById(R.id.more_arrow_back_to_network);
		returnBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The height fix must come after setAdapter, because setListViewHeightBasedOnChildren
		// reads the adapter from the ListView.
		MoreListAdapter adapter = new MoreListAdapter();
		listView = (ListView) findViewById(R.id.more_list);
		listView.setAdapter(adapter);
		setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Created empty here so myHandler only has to fill in icon, title, message and buttons; it
		// must exist before any update check posts its message.
		dialog = builder.create();
	}
	
	/**按所有子项的高度设置ListView的高度*/
    public void setListViewHeightBasedOnChildren(ListView listView) 
    { 
    // 获取ListView对应的Adapter 
    ListAdapter listAdapter = listView.getAdapter(); 
    // Without an adapter the ListView keeps its layout height.
    if (listAdapter == null) { 
      return; 
    } 

    int totalHeight = 0; 
    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
      // Passing null as convertView inflates a fresh row, and measure(0, 0) uses an unspecified
      // spec, so each row reports its natural height.
      View listItem = listAdapter.getView(i, null, listView); 
      // 计算子项View的宽高 
      listItem.measure(0, 0); 
      // 统计所有子项的总高度 
      totalHeight += listItem.getMeasuredHeight(); 
    } 

    ViewGroup.LayoutParams params = listView.getLayoutParams(); 
    // Rows plus one divider between each pair plus 20 px of slack; for example, five 60 px rows
    // with a 1 px divider give 300 + 4 + 20 = 324.
    params.height = totalHeight 
    		+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
    		+ 20; 
    listView.setLayoutParams(params); 
  } 
	
	class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the itemNames order in MoreListAdapter: 0 rate, 1 about, 2 update
			// check, 3 recommended software, 4 feedback.
			switch (position) {
			case 0:
				// If no installed app handles the market URI, startActivity throws, and the catch
				// opens DocinGradeActivity instead.
				try {
					Intent grade = new Intent("android.intent.action.VIEW");
					grade.setData(Uri.parse("market://details?id=com.pelvetor.zlibrary.ui.android"));
					startActivity(grade);
				} catch (Exception e) {
					Intent grade = new Intent(mContext, DocinGradeActivity.class);
					startActivity(grade);
				}
				break;
			case 1:
				Intent intent = new Intent(mContext, SettingAboutUsActivity.class);
				startActivity(intent);
				break;
			case 2:
				// equalsIgnoreCase(null) is false, so with no active network control falls to the
				// else branch.
				if("wifi".equalsIgnoreCase(getCurrentNetworkInfo())) {
					checkServerVersion();
				}
				else {
					// Any other active network type gets the confirmation dialog; no active
					// network at all only shows a toast.
					if(is3G())
					showDialog(DIALOG_REQUIRE_NETWORK);
					else
						Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				Intent recommandIntent = new Intent(mContext,RecommandSoftwaresActivity.class);
				startActivity(recommandIntent);
				break;
			case 4:
				UMFeedbackService.openUmengFeedbackSDK(mContext);
				break;
			}
		}
	}
	
	enum ViewBackGround {
		TOP,
		MIDDLE,
		BOTTOM,
		NOSTYLE
	}
	
	/**
	 * Returns the active network's type name, or null when no network is active.
	 */
	public String getCurrentNetworkInfo() {
	    ConnectivityManager conMan =  (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
	    String NetState = null;
	    if (activeNetInfo != null)
	    	NetState = activeNetInfo.getTypeName();//CMWAP,CMNET,WIFI
	    return NetState;
	}
	
	public static boolean NEED_NOTIFY_3G_MODE = true;
	// 当前网络是3G或GPRS连接
	private boolean is3G() {
		// True for any active network whose type name is not "wifi", for example "MOBILE"; false
		// when there is no network.
		boolean result = false;
		String netWorkState = getCurrentNetworkInfo();
		L.l("-----netState----------: "+netWorkState);
		if(netWorkState != null) {
			if(!netWorkState.equalsIgnoreCase("wifi")) {
				L.l("!netWorkState.equalsIgnoreCase wifi: "+netWorkState);
				result = true;
			}
		}
		return result;
	}
	
	private AlertDialog dialog;
	private final int DIALOG_REQUIRE_NETWORK = 0;
	/**
	 * Stays 0 until a check finishes; getServerVersion sets -1 on failure, and myHandler reads
	 * that as "check failed".
	 */
	private int serverVersionCode = 0;
	private String serverUpdateUrl = "";
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		switch (id) {
		case DIALOG_REQUIRE_NETWORK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("为节省流量，请开启wifi，您当前是3G/GPRS模式，点确定继续")
			       .setCancelable(false)
			       .setPositiveButton("继续检查", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   checkServerVersion();
			           }
			       })
			       .setNegativeButton("取消检查", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			alert = builder.create();
			break;
		default:
			break;
		}
		return alert;
	}
	
	/**
	 * Created during activity construction, so it is tied to the main thread's looper and its
	 * handleMessage runs where views may be touched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// With an installed versionCode of 12, a server value of 13 shows the update dialog,
			// -1 shows the failure toast, and 12 or 0 shows the "already latest" toast.
			if(serverVersionCode > getVersionCode()) {
			StringBuffer sb = new StringBuffer();
			sb.append("检测到新版本,");
			sb.append("是否升级？");
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setIcon(R.drawable.openreader);
			dialog.setTitle("软件更新");
			dialog.setMessage(sb.toString());
			dialog.setButton3("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The confirm button starts UpdateNewAPKService with the URL read from the
					// server and a fixed apk file name as extras.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Intent intent = new Intent(mContext, com.pelvetor.reader.UpdateNewAPKService.class);
								intent.putExtra("updateurl", serverUpdateUrl);
								intent.putExtra("updatename", "开放阅读器.apk");
								startService(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			});
			dialog.setButton2("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dialog.show();
			}
			else if(serverVersionCode < 0) {
				Toast.makeText(mContext, "检查更新失败，请稍后再试", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(mContext, "您的阅读器已是最新版本", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	// The version is read off the main thread; message 0 shows the result.
	private void checkServerVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getServerVersion();
				myHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void getServerVersion() {
		// Expects an integer "version" and a string "fileurl". Any exception, including a parse
		// failure or a missing key, sets serverVersionCode to -1. serverUpdateUrl then keeps
		// whatever value it held before.
		String jsonString = DocinLibraryActivity.getWebViewContent("https://www.vendor.example/app/dbox/version.do?platform=android&desktype=1", "UTF-8");
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			L.l("version: "+jsonObject.getInt("version"));
			serverVersionCode = jsonObject.getInt("version");
			L.l("fileurl: "+jsonObject.getString("fileurl"));
			serverUpdateUrl = jsonObject.getString("fileurl");
		} catch (Exception e) {
			e.printStackTrace();
			serverVersionCode = -1;
		}
	}
	
	/**
	 * Falls back to 1 if the package lookup fails.
	 */
	private int getVersionCode() {
          PackageManager packageManager = this.getPackageManager();
          int versionCode = 1;
          
          PackageInfo packInfo = null;
          try {
              packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
              versionCode = packInfo.versionCode;
              L.l("code:  "+packInfo.versionCode);
          } catch (NameNotFoundException e) {
              e.printStackTrace();
          }

		return versionCode;
	}
	
	/**
	 * Returns null if the package lookup fails; MoreListAdapter shows this value on the
	 * update-check row.
	 */
	private String getVersionName() {
          PackageManager packageManager = getPackageManager();
          String versionName = null;

          try {
              PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
              versionName = packInfo.versionName;
          } catch (NameNotFoundException e) {
              e.printStackTrace();
          }

		return versionName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly, like the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class MoreListAdapter extends BaseAdapter {

		/**
		 * The index of each entry is the position handled by MyOnItemClickListener, so adding or
		 * reordering entries needs matching cases there.
		 */
		private ArrayList<String> itemNames = new ArrayList<String>();

		public MoreListAdapter() {
			itemNames.add("喜欢这个应用," + "就打分鼓励");
			itemNames.add("关于我们");
			itemNames.add("检查更新");
			itemNames.add("推荐软件");
			itemNames.add("用户反馈, 可以加入QQ群 123456789 进行讨论哦");
		}

		@Override
		public int getCount() {
			return itemNames.size();
		}

		@Override
		public String getItem(int position) {
			return itemNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.more_menu_list_item, parent, false);
			TextView tvNameTextView = (TextView) view
					.findViewById(R.id.more_menu_item_name);
			tvNameTextView.setTextSize(16);
			tvNameTextView.setText(itemNames.get(position));
			TextView ivImageView = (TextView) view.findViewById(R.id.more_menu_item_img);
			// Rows 1 and 3 get an arrow background, row 2 shows the installed version name as
			// small text, and rows 0 and 4 have their background cleared.
			if (position == 1 || position == 3)
				ivImageView.setBackgroundResource(R.drawable.arrow);
			else if (position == 2) {
				ivImageView
						.setText("当前版本: " + getVersionName());
				ivImageView.setTextSize(12);
			} else {
				ivImageView.setBackgroundResource(0);
			}
			return view;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, so each visible period of this screen is
		// reported as a session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//用户反馈
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
	}
}
