/*
 * Shows the bookshop's category screen: three grids of categories filled from one network request,
 * each with a badge counting newly added books. onCreate wires the views and listeners, then
 * loadCategories checks connectivity and calls fetchCategories. The request callback posts a
 * Message to handler, which switches between the loading, content and empty layouts and calls
 * showCategories when exactly three groups arrive. showCategories compares each group's book total
 * with a baseline kept in SharedPreferences to size the badges. Tapping a grid item opens
 * ThirdBookCategoryListActivity with that category's name and id.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.ThirdBookCategoryAdapter;
import com.pelvetor.bookshop.model.Channel;
import app.model3.CategoryItem2;
import com.pelvetor.bookshop.util.ActivityHelper;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.statistics.StatisticsLogger;

import java.util.ArrayList;

import util.NetworkUtils;

public class ThirdBookCategoryActivity extends BaseActivity implements
View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds the activity itself; it is set in onCreate before loadCategories, which uses it to
	 * open the preferences.
	 */
	private Context context;
	private ImageView refreshButton;
	private NoScrollGridView boyGrid,girlGrid,otherGrid;
	/**
	 * Assigned in loadCategories even when there is no network, so the refresh button can still
	 * call fetchCategories later.
	 */
	private BookStoreApi categoryManager;
	ScrollView contentScrollView;
	LinearLayout loadingLayout;
	LinearLayout emptyLayout;
	private TextView boyNewAddView,girlNewAddView,otherNewAddView;
	/**
	 * Opened in loadCategories under the name "BookCategory". showCategories reads baseline counts
	 * from it and writes through prefsEditor.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Keeps the raw list from the last success message, read as Channel objects in index order 0,
	 * 1, 2 for the boy, girl and other grids. On a later failure, a list of at least three keeps
	 * the old content visible.
	 */
	ArrayList categories ;
	private ImageView backButton,searchButton;
	private TextView titleView;
	// 消息类型：1 成功，2 失败
	private final int typeFirst = 1, typeSecond = 2;
	
	/**
	 * The request type; getSourceBookCategories sends it.
	 */
	private String source = "source_bookcategory";
	// ===================获取分类列表===============
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The handler is created as a field of the activity, so it runs on the main thread and may
		// touch views that the network callbacks cannot.
		@Override
		public void handleMessage(Message msg) {
			int dataType = msg.what;

			// On success the content layout is shown even when the list is null or not of size
			// three; only the grids and badges are refilled, and only for exactly three groups.
			if (dataType == typeFirst) {
				categories = (ArrayList) msg.obj;
				if (categories != null && categories.size() == 3) {
					showCategories();
					//瞬间回到顶部
					contentScrollView.scrollTo(0, 0);
				}
				loadingLayout.setVisibility(View.INVISIBLE);
				contentScrollView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			} else if (dataType == typeSecond) {
				// On failure the old grids stay visible if an earlier success left at least three
				// groups; otherwise the empty layout with its refresh button is shown.
				if(categories == null || categories.size() < 3){
					loadingLayout.setVisibility(View.INVISIBLE);
					contentScrollView.setVisibility(View.INVISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
				}else{
					loadingLayout.setVisibility(View.INVISIBLE);
					contentScrollView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.documents_category_activity);

		this.context = this;

		initViews();

		boyGrid.setOnItemClickListener(this);
		girlGrid.setOnItemClickListener(this);
		otherGrid.setOnItemClickListener(this);
		// The refresh button skips the connectivity check in loadCategories and always sends a new
		// request.
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchCategories();
			}
		});

		loadCategories();

	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.top_rl_back_iv);
		searchButton = (ImageView) this.findViewById(R.id.top_rl_search);
		titleView = (TextView) this.findViewById(R.id.top_rl_title_tv);
		
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		titleView.setText("书浓网");
		titleView.setTextColor(getResources().getColor(R.color.white));

		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		
		boyNewAddView = (TextView) findViewById(R.id.tv_boy_newadd);
		girlNewAddView = (TextView) findViewById(R.id.tv_girl_newadd);
		otherNewAddView = (TextView) findViewById(R.id.tv_other_newadd);
		boyGrid = (NoScrollGridView) findViewById(R.id.gridview_boy);
		girlGrid = (NoScrollGridView) findViewById(R.id.gridview_girl);
		otherGrid = (NoScrollGridView) findViewById(R.id.gridview_other);
		
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		refreshButton = (ImageView) findViewById(R.id.iv_refresh);
		contentScrollView = (ScrollView) findViewById(R.id.scrollview_content);
	}

	/**
	 * 从接口获取分类列表
	 */
	private void loadCategories() {

		// Sets the fields that fetchCategories and showCategories depend on, so it must run before
		// either of them.
		categoryManager = DocinApplication.getInstance().bsNetWoker;
		prefs = context.getSharedPreferences("BookCategory", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		if (NetworkUtils.getNetworkType(context) == 0) {
			// 当前无网络连接
			loadingLayout.setVisibility(View.INVISIBLE);
			contentScrollView.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);

		} else {
			// Only on this path is a request sent at start-up; when offline, the user must tap
			// refresh to retry.
			fetchCategories();
		}

	}

	/**
	 * 从服务器获取所有分类
	 */
	final void fetchCategories() {
		// Shows the loading layout and hides both the content and empty layouts. Only a message to
		// handler brings one of them back.
		loadingLayout.setVisibility(View.VISIBLE);
		contentScrollView.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		
		// Each request gets its own Message, obtained before the call. The callback fills it and
		// sends it once, with what set to typeFirst for a list or typeSecond for an error text.
		final Message message = handler.obtainMessage();
		categoryManager.getSourceBookCategories(new NetCallback.ChannelListCallback() {

			@Override
			public void onData(ArrayList<Channel> list) {
				message.obj = list;
				message.what = typeFirst;
				handler.sendMessage(message);
			}

			@Override
			public void onError(String error) {
				message.obj = error;
				message.what = typeSecond;
				handler.sendMessage(message);

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One Intent serves all three grids. A click from any other parent id matches no case and
		// opens nothing.
		Intent intent = new Intent(context, ThirdBookCategoryListActivity.class);
		// The parent's view id tells which grid was tapped. The item comes from that grid's
		// adapter and is cast to CategoryItem2, whose name is logged and passed on together with
		// its id.
		switch (parent.getId()) {
		case R.id.gridview_boy:
			CategoryItem2 bookCategory = (CategoryItem2) boyGrid.getAdapter()
					.getItem(position);
			StatisticsLogger.logEventWithLabel(context, "L_Third_Categ_C", bookCategory.getName());
			intent.putExtra(
					"category_name",
					bookCategory.getName());
			intent.putExtra("category_id",
					bookCategory.getCategoryId());
			ActivityHelper.openActivity(intent, this);

			break;
		case R.id.gridview_girl:
			CategoryItem2 bookCategory2 = (CategoryItem2) girlGrid.getAdapter()
					.getItem(position);
			StatisticsLogger.logEventWithLabel(context, "L_Third_Categ_C", bookCategory2.getName());
			intent.putExtra(
					"category_name",
					bookCategory2.getName());
			intent.putExtra("category_id",
					bookCategory2.getCategoryId());
			ActivityHelper.openActivity(intent, this);

			break;
		case R.id.gridview_other:
			CategoryItem2 bookCategory3 = (CategoryItem2) otherGrid.getAdapter()
					.getItem(position);
			StatisticsLogger.logEventWithLabel(context, "L_Third_Categ_C", bookCategory3.getName());
			intent.putExtra(
					"category_name",
					bookCategory3.getName());
			intent.putExtra("category_id",
					bookCategory3.getCategoryId());
			ActivityHelper.openActivity(intent, this);
			break;
		default:
			break;
		}
	}

	

	/**
	 * 更新UI，显示分类信息
	 */
	protected void showCategories() {
		// Index order is fixed: group 0 fills the boy grid, group 1 the girl grid and group 2 the
		// other grid.
		ThirdBookCategoryAdapter bAdapter = new ThirdBookCategoryAdapter(
				(Channel) categories.get(0), context);
		boyGrid.setAdapter(bAdapter);
		ThirdBookCategoryAdapter gAdapter = new ThirdBookCategoryAdapter(
				(Channel) categories.get(1), context);
		girlGrid.setAdapter(gAdapter);
		ThirdBookCategoryAdapter oAdapter = new ThirdBookCategoryAdapter(
				(Channel) categories.get(2), context);
		otherGrid.setAdapter(oAdapter);
		
		// ShowNewAdd is false until the first successful show. That first show hides every badge
		// and stores the current totals and the time as the baseline.
		if(prefs.getBoolean("ShowNewAdd", false)){
			
			int boyLastCount = prefs.getInt("LastBookCountBoy", 0);
			int girlLastCount = prefs.getInt("LastBookCountGirl", 0);
			int otherLastCount = prefs.getInt("LastBookCountOther", 0);
			
			int boyLastNewAdd = prefs.getInt("LastBoyNewAdd", 0);
			int girlLastNewAdd = prefs.getInt("LastGirlNewAdd", 0);
			int otherLastNewAdd = prefs.getInt("LastOhterNewAdd", 0);
			
			int boyCount = ((Channel) categories.get(0)).getSum();
			int girlCount = ((Channel) categories.get(1)).getSum();
			int otherCount = ((Channel) categories.get(2)).getSum();
			
			// The new count is the current total minus the stored baseline. For example, a
			// baseline of 120 and a total of 135 gives 15, which is shown and saved as
			// LastBoyNewAdd.
			int boyNewAdd = boyCount - boyLastCount;
			int girlNewAdd = girlCount - girlLastCount;
			int otherNewAdd = otherCount - otherLastCount;
			
			if(boyNewAdd > 0){
				boyNewAddView.setVisibility(View.VISIBLE);
				boyNewAddView.setText("新增：" + boyNewAdd +"本");
				
				prefsEditor.putInt("LastBoyNewAdd", boyNewAdd);
				prefsEditor.commit();
			}else if(boyLastNewAdd > 0){
				boyNewAddView.setVisibility(View.VISIBLE);
				boyNewAddView.setText("新增：" + boyLastNewAdd +"本");
			}else{
				boyNewAddView.setVisibility(View.INVISIBLE);
			}
			
			if(girlNewAdd > 0){
				girlNewAddView.setVisibility(View.VISIBLE);
				girlNewAddView.setText("新增：" + girlNewAdd +"本");
				
				prefsEditor.putInt("LastGirlNewAdd", girlNewAdd);
				prefsEditor.commit();
			}else if(girlLastNewAdd > 0){
				girlNewAddView.setVisibility(View.VISIBLE);
				girlNewAddView.setText("新增：" + girlLastNewAdd +"本");
			}else{
				girlNewAddView.setVisibility(View.INVISIBLE);
			}
			
			if(otherNewAdd > 0){
				otherNewAddView.setVisibility(View.VISIBLE);
				otherNewAddView.setText("新增：" + otherNewAdd +"本");
				
				prefsEditor.putInt("LastOhterNewAdd", otherNewAdd);
				prefsEditor.commit();
			}else if(otherLastNewAdd > 0){
				otherNewAddView.setVisibility(View.VISIBLE);
				otherNewAddView.setText("新增：" + otherLastNewAdd +"本");
			}else{
				otherNewAddView.setVisibility(View.INVISIBLE);
			}
		}else{
			boyNewAddView.setVisibility(View.INVISIBLE);
			girlNewAddView.setVisibility(View.INVISIBLE);
			otherNewAddView.setVisibility(View.INVISIBLE);
			
			prefsEditor.putBoolean("ShowNewAdd", true);
			prefsEditor.putInt("LastBookCountBoy", ((Channel) categories.get(0)).getSum());
			prefsEditor.putInt("LastBookCountGirl", ((Channel) categories.get(1)).getSum());
			prefsEditor.putInt("LastBookCountOther", ((Channel) categories.get(2)).getSum());
			prefsEditor.putLong("LastRegistTime", System.currentTimeMillis());
			prefsEditor.commit();
		}
		
		//存当前书籍数
		long lastRegistTime = prefs.getLong("LastRegistTime", 0L);
		long current = System.currentTimeMillis();
		// Whole days since the baseline was saved, using integer division. For example, 47 hours
		// gives 1 and 48 hours gives 2.
		long days = (current - lastRegistTime)/1000/60/60/24;
		
		// The baseline moves to the current totals only after at least two whole days. On a first
		// show, LastRegistTime has just been written, so days is 0.
		if(days > 1){
			prefsEditor.putInt("LastBookCountBoy", ((Channel) categories.get(0)).getSum());
			prefsEditor.putInt("LastBookCountGirl", ((Channel) categories.get(1)).getSum());
			prefsEditor.putInt("LastBookCountOther", ((Channel) categories.get(2)).getSum());
			prefsEditor.putLong("LastRegistTime", System.currentTimeMillis());
			prefsEditor.commit();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Handles only the title-bar search and back buttons; the refresh button has its own
		// listener.
		switch (v.getId()) {
		case R.id.top_rl_search:
			intent = new Intent(context, ThirdQuickSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.top_rl_back_iv:
			ActivityHelper.closeActivity(this);
			break;
		default:
			break;
		}

	}
}
