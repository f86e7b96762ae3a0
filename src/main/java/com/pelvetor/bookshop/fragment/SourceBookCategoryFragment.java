/*
 * Loads book categories from the network and shows them in three grids for the boy, girl and other
 * channels; tapping an entry opens the subcategory screen. onCreateView binds the views, opens the
 * "BookCategory" preferences and starts the request. The network callback posts a Message to the
 * handler, which switches between the loading, content and error panels and, on success, fills the
 * grids through prepareForUI. prepareForUI compares each channel's current sum with a baseline
 * kept in preferences to show "new added" badges, and moves that baseline forward once it is old
 * enough. The reload icon repeats the request.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.ThirdSubCategoryActivity;
import com.pelvetor.bookshop.adapter.ThirdBookCategoryAdapter;
import com.pelvetor.bookshop.launch.ActivityTransition;
import app.model3.CategoryItem2;
import com.pelvetor.bookshop.model.Channel;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetCallback;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 
 * 原生书分类
 * 
 */
public class SourceBookCategoryFragment extends BookshopBaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "sourcebook";

	private LinearLayout llNetStatus;
	private LinearLayout progress;
	private ImageView ivNetReload;

	private ScrollView svMainContent;
	private NoScrollGridView gvBoyCategory, gvGirlCategory, gvOtherCategory;

	/**
	 * Filled from the server response; prepareForUI reads indexes 0, 1 and 2 as boy, girl and
	 * other, so the list needs at least three channels.
	 */
	private ArrayList<Channel> sourceChanels;

	// 用于区分新增的图书
	private TextView newAddBoy, newAddGirl, newAddOther;

	// 数据存储 包含上次书量，获取数据时间
	private SharedPreferences sp;
	/**
	 * One editor is shared by every write in prepareForUI, and each commit() writes synchronously.
	 */
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_sourcebook_category,
				container, false);

		// The order matters: views must be bound before obtainServerData calls setNetStatus, and
		// sp must exist before a response can reach prepareForUI.
		findViewById(view);
		prepareForData();
		obtainServerData();
		return view;
	}

	// 初始化数据
	private void prepareForData() {
		sp = context.getSharedPreferences("BookCategory", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		Intent intent = new Intent(context, ThirdSubCategoryActivity.class);
		CategoryItem2 item;
		// All three grids share this listener, so the grid is told apart by its view id; the
		// tapped item's name is logged, and its name and id are passed to
		// ThirdSubCategoryActivity.
		switch (parent.getId()) {
		case R.id.gv_boy_category:
			item = (CategoryItem2) gvBoyCategory.getAdapter().getItem(position);
			StatisticsLogger.logEventWithLabel(context,
					"L_Third_Categ_C", item.getName());
			intent.putExtra("category_name", item.getName());
			intent.putExtra("category_id", item.getCategoryId());
			ActivityTransition.startSlideIn(intent, (Activity) context);
			break;
		case R.id.gv_girl_category:
			item = (CategoryItem2) gvGirlCategory.getAdapter().getItem(position);
			StatisticsLogger.logEventWithLabel(context,
					"L_Third_Categ_C", item.getName());
			intent.putExtra("category_name", item.getName());
			intent.putExtra("category_id", item.getCategoryId());
			ActivityTransition.startSlideIn(intent, (Activity) context);
			break;
		case R.id.gv_other_category:
			item = (CategoryItem2) gvOtherCategory.getAdapter().getItem(position);
			StatisticsLogger.logEventWithLabel(context,
					"L_Third_Categ_C", item.getName());
			intent.putExtra("category_name", item.getName());
			intent.putExtra("category_id", item.getCategoryId());
			ActivityTransition.startSlideIn(intent, (Activity) context);
			break;
		}
	}

	protected void prepareForUI() {
		gvBoyCategory.setAdapter(new ThirdBookCategoryAdapter(sourceChanels.get(0), context));
		gvGirlCategory.setAdapter(new ThirdBookCategoryAdapter(sourceChanels.get(1), context));
		gvOtherCategory.setAdapter(new ThirdBookCategoryAdapter(sourceChanels.get(2), context));

		// 新增书籍提示信息
		if (sp.getBoolean("ShowNewAdd", false)) {
			int oldBook_Boy = sp.getInt("LastBookCountBoy", 0);
			int oldBook_Girl = sp.getInt("LastBookCountGirl", 0);
			int oldBook_Other = sp.getInt("LastBookCountOther", 0);
			int oldNewAdd_Boy = sp.getInt("LastBoyNewAdd", 0);
			int oldNewAdd_Girl = sp.getInt("LastGirlNewAdd", 0);
			// This key must match the one written in the other-channel branch below; the two
			// change together.
			int oldNewAdd_Other = sp.getInt("LastOhterNewAdd", 0);
			// For example, a stored baseline of 120 and a current sum of 125 give 5, shown as
			// "新增：5本" and saved in LastBoyNewAdd.
			int newAdd_Boy = sourceChanels.get(0).getSum() - oldBook_Boy;
			int newAdd_Girl = sourceChanels.get(1).getSum() - oldBook_Girl;
			int newAdd_Other = sourceChanels.get(2).getSum() - oldBook_Other;
			if (newAdd_Boy > 0) {
				newAddBoy.setVisibility(View.VISIBLE);
				newAddBoy.setText("新增：" + newAdd_Boy + "本");
				editor.putInt("LastBoyNewAdd", newAdd_Boy);
				editor.commit();
			} else {
				// With no growth over the baseline, the last saved count keeps the badge visible;
				// for example, after the baseline moves forward and the difference becomes 0, the
				// stored 5 is still shown.
				if (oldNewAdd_Boy > 0) {
					newAddBoy.setVisibility(View.VISIBLE);
					newAddBoy.setText("新增：" + oldNewAdd_Boy + "本");
				} else {
					newAddBoy.setVisibility(View.INVISIBLE);
				}
			}
			if (newAdd_Girl > 0) {
				newAddGirl.setVisibility(View.VISIBLE);
				newAddGirl.setText("新增：" + newAdd_Girl + "本");
				editor.putInt("LastGirlNewAdd", newAdd_Girl);
				editor.commit();
			} else {
				if (oldNewAdd_Girl > 0) {
					newAddGirl.setVisibility(View.VISIBLE);
					newAddGirl.setText("新增：" + oldNewAdd_Girl + "本");
				} else {
					newAddGirl.setVisibility(View.INVISIBLE);
				}
			}
			if (newAdd_Other > 0) {
				newAddOther.setVisibility(View.VISIBLE);
				newAddOther.setText("新增：" + newAdd_Other + "本");
				editor.putInt("LastOhterNewAdd", newAdd_Other);
				editor.commit();
			} else {
				if (oldNewAdd_Other > 0) {
					newAddOther.setVisibility(View.VISIBLE);
					newAddOther.setText("新增：" + oldNewAdd_Other + "本");
				} else {
					newAddOther.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			newAddBoy.setVisibility(View.INVISIBLE);
			newAddGirl.setVisibility(View.INVISIBLE);
			newAddOther.setVisibility(View.INVISIBLE);
			// This branch runs only once, because it sets ShowNewAdd to true; it also stamps
			// LastRegistTime, which the day check below reads.
			editor.putBoolean("ShowNewAdd", true);
			editor.putInt("LastBookCountBoy", sourceChanels.get(0).getSum());
			editor.putInt("LastBookCountGirl", sourceChanels.get(1).getSum());
			editor.putInt("LastBookCountOther", sourceChanels.get(2).getSum());
			editor.putLong("LastRegistTime", System.currentTimeMillis());
			editor.commit();
		}
		
		//如果天数差大于1，那么，更新存储图书数量，更新最后获取时间
		long current = System.currentTimeMillis();
		long minus = current - sp.getLong("LastRegistTime", 0);
		// Integer division truncates, so days > 1 needs at least 48 hours: 47 hours gives 1 and
		// skips the refresh, while 48 hours gives 2.
		long days = minus / 1000 / 60 / 60 / 24;
		// Moving the baseline forward makes later differences count only books added since this
		// point.
		if (days > 1) {
			editor.putInt("LastBookCountBoy", sourceChanels.get(0).getSum());
			editor.putInt("LastBookCountGirl", sourceChanels.get(1).getSum());
			editor.putInt("LastBookCountOther", sourceChanels.get(2).getSum());
			editor.putLong("LastRegistTime", System.currentTimeMillis());
			editor.commit();
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Only the reload icon has this fragment as its click listener.
		if (v.getId() == ivNetReload.getId()) {
			obtainServerData();
		}
	}

	private void obtainServerData() {
		setNetStatus(NetStatus.NetLoading);
		// The Message is obtained before the request starts; whichever callback runs fills it and
		// sends it to the handler, so the UI work runs on the handler's thread and not on the
		// network thread.
		final Message message = handler.obtainMessage();
		DocinApplication.getInstance().bsNetWoker.getSourceBookCategories(new NetCallback.ChannelListCallback() {

			@Override
			public void onData(ArrayList<Channel> channels) {
				// what 0 carries the channel list and what 1 carries the error text; these codes
				// must match the cases in handleMessage.
				message.what = 0;
				message.obj = channels;
				handler.sendMessage(message);
			}

			@Override
			public void onError(String e) {
				message.what = 1;
				message.obj = e;
				handler.sendMessage(message);
			}
		});

	}

	/**
	 * A no-argument Handler is bound to the Looper of the thread that creates the fragment, and
	 * handleMessage turns network results into UI updates.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setNetStatus(NetStatus.NetSuccess);
				// This unchecked cast depends on onData putting an ArrayList<Channel> into obj.
				sourceChanels = (ArrayList<Channel>) msg.obj;
				prepareForUI();
				break;
			case 1:
				setNetStatus(NetStatus.NetError);
				break;
			}
		};
	};

	@Override
	public void setNetStatus(NetStatus status) {
		// curNetStatus is the inherited field that records the current state.
		curNetStatus = status;
		// Each state leaves exactly one of the three panels visible: progress, content or error.
		switch (status) {
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void findViewById(View view) {
		newAddBoy = (TextView) view.findViewById(R.id.tv_newadd_boycategory);
		newAddGirl = (TextView) view.findViewById(R.id.tv_newadd_girlcategory);
		newAddOther = (TextView) view.findViewById(R.id.tv_newadd_othercategory);
		gvBoyCategory = (NoScrollGridView) view.findViewById(R.id.gv_boy_category);
		gvGirlCategory = (NoScrollGridView) view.findViewById(R.id.gv_girl_category);
		gvOtherCategory = (NoScrollGridView) view.findViewById(R.id.gv_other_category);
		// The progress layout is looked up with an id from another library's R class, not from the
		// app's own R.
		progress = (LinearLayout) view.findViewById(com.baidu.paysdk.lib.R.id.progress);
		llNetStatus = (LinearLayout) view.findViewById(R.id.ll_netstatus_layout);
		ivNetReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		svMainContent = (ScrollView) view.findViewById(R.id.sv_main_content);
		// The grids are told apart later by their view ids in onItemClick.
		gvBoyCategory.setOnItemClickListener(this);
		gvGirlCategory.setOnItemClickListener(this);
		gvOtherCategory.setOnItemClickListener(this);
		ivNetReload.setOnClickListener(this);
	}

}
