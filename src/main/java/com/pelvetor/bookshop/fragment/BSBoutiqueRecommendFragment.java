/*
 * Fetches the boutique recommendation sections from the server and shows them in a list, with a
 * progress bar and a network-status panel that has a reload icon. onCreateView finds the views,
 * then prepareForData builds the network worker and calls refreshData, which shows either the
 * status panel or the progress bar and starts a request. The request callback fills a Message and
 * sends it to handler, whose handleMessage swaps the progress bar for the list on success or shows
 * the status panel on error. The login receiver is handed the same handler, is registered when the
 * view is created and is unregistered in onDestroyView.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvetor.bookshop.adapter.BoutiqueRecommendAdapter;
import com.pelvetor.bookshop.broadcast.LoginSuccessBroadcastReceiver;
import com.pelvetor.bookshop.datamanager.NetworkAccessor;
import com.pelvetor.bookshop.entity.BSBoutiqueSection;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class BSBoutiqueRecommendFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "BS_BOUTIQUE_RECOMMEND";

	/**
	 * These are the what codes that handler switches on; the request callbacks write the literals
	 * 0 and 1, so those must stay equal to these constants.
	 */
	private final int SUCCESS = 0;
	private final int ERROR = 1;

	private ListView lvDataContent;
	private LinearLayout progress;	//加载条
	private LinearLayout llBaseNetStatus;	//网络状态显示
	private ImageView ivBaseNetReload;	//刷新图标
	/**
	 * Only its replacement matters: each SUCCESS message swaps in the list from the callback, and
	 * this empty list is never given to an adapter.
	 */
	private ArrayList<BSBoutiqueSection> brDataList = new ArrayList<BSBoutiqueSection>();	//适配数据

	private BoutiqueRecommendAdapter brAdapter;
	
	private BSNetWoker netWorker;
	private Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_boutique_recommend,
				container, false);

		// 初始化控件对象
		prepareForUI(view);

		// This must come after prepareForUI, because refreshData changes the visibility of the
		// views that prepareForUI looks up.
		prepareForData();
		
		//注册账号变动时发送的广播
		loginSuccessReceiver = new LoginSuccessBroadcastReceiver(handler);
        IntentFilter filter = new IntentFilter(LoginSuccessBroadcastReceiver.LOGIN_BROADCAST_ACTION);
        // This runs on every view creation and is matched by the unregister call in onDestroyView,
        // so each registration has exactly one matching release.
        getActivity().registerReceiver(loginSuccessReceiver, filter);
        
		return view;
	}
	private LoginSuccessBroadcastReceiver loginSuccessReceiver;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		MM.sysout(getClass().getSimpleName() + "onDestory");
	}
	
	/*
	 * 在 Activity 生成期间，最先被调用
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MM.sysout(getClass().getSimpleName() + "onCreate");
	}
	
	/**
	 * 当 View 已经在 Fragment 中销毁后调用
	 */
	public void onDestroyView() {
		super.onDestroyView();
		
		getActivity().unregisterReceiver(loginSuccessReceiver);
	}

	/**
	 * 准备数据
	 */
	private void prepareForData() {
		mContext = getActivity();
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		
		refreshData();
	}
	/**
	 * 检查网络是否连接
	 */
	private void refreshData() {
		// The sliding-menu data is requested on every refresh, before the connection check, so it
		// also runs on the code 110 path and when offline.
		NetworkAccessor.getInstance(mContext).obtainSlidingMenuData(false);

		// A network state of 0 counts as offline: no request is made, and only the status panel
		// with its reload icon is shown.
		if (CloudTools.getNetWorkState(mContext) == 0) {
			// 网络未连接 无数据显示 显示网络状态
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			
			obtainServerData();
		}
		
	}

	/**
	 * 获取服务器数据
	 */
	private void obtainServerData() {
		// One Message serves each request, and whichever callback fires fills it; obtaining it
		// from handler makes sendMessage deliver it to handleMessage below.
		final Message message = handler.obtainMessage();
		netWorker.getBSBoutiqueRecommentData(new BSNetWokerListener.GetBSBoutiqueRecommentListener() {
			
			@Override
			public void onError(String error_info) {
				message.what = 1;
				message.obj = error_info;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFinish(ArrayList<BSBoutiqueSection> boutique_sections) {
				message.what = 0;
				message.obj = boutique_sections;
				handler.sendMessage(message);
			}
		}, "0");
	}

	/**
	 * 初始化控件对象
	 * @param view
	 */
	private void prepareForUI(View view) {
		lvDataContent = (ListView) view.findViewById(R.id.lv_data_content);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) view
				.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) view
				.findViewById(R.id.iv_base_status_reload);
		ivBaseNetReload.setOnClickListener(this);
	}

	/**
	 * Handler() binds to the looper of the thread that builds the fragment, so handleMessage runs
	 * there and can change the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				lvDataContent.setVisibility(View.VISIBLE);
				// Each success replaces the list and builds a new adapter, so a refresh drops the
				// old adapter instead of updating it.
				brDataList = (ArrayList<BSBoutiqueSection>) msg.obj;
				brAdapter = new BoutiqueRecommendAdapter(brDataList, mContext, getActivity());
				lvDataContent.setAdapter(brAdapter);
				break;
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				// The list stays hidden from refreshData, and the error text in msg.obj is not
				// read.
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			// Code 110 runs the full refreshData again, including the connection check and the
			// menu-data request.
			case 110:
				//在侧边栏刷新数据后 重新获取书架数据
				refreshData();
				break;
			default:
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_base_status_reload: // 网络重新加载按钮
			// Reload skips the connection check in refreshData and always sends a new request.
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			obtainServerData();
			break;
		}
	}

}
