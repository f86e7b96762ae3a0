/*
 * Loads the book-shop category groups from the server and shows the first three in separate grids,
 * each with a badge that counts newly added books. onCreateView finds the views and sets the click
 * listeners, then prepareForData opens the "BookCategory" preferences and either shows the offline
 * panel or calls obtainServerData. The request callback sends SUCCESS or ERROR to handler, and on
 * success prepareForUI fills the grids and works out the badges from baseline counts stored in the
 * preferences. Tapping a grid cell opens BooksCategoryListActivity with the category's name, its
 * id and a channel tag, and logs an analytics event.
 */
package com.pelvetor.bookshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.BooksCategoryListActivity;
import com.pelvetor.bookshop.adapter.BooksCategoryAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.entity.BooksCategory;
import com.pelvetor.bookshop.entity.BooksChanelCategory;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 此类为书城主页分类书籍
 */
public class BooksCategoryMainFragment extends Fragment implements AdapterView.OnItemClickListener{

	public static final String TAG = "BOOKS_CATEGORY";
	// 分类-整个页面
	private ScrollView svMainContent;
	// 分类-男生分类
	private GridView gvBoyCategory;
	// 分类-女生分类
	private GridView gvGirlCategory;
	// 分类-其他分类
	private GridView gvOtherCategory;
	// 标示新加书籍的数量
	private TextView newAddBoy, newAddGirl, newAddOther;

	private ImageView ivNetStatusReload;

	// 网络数据
	private BSNetWoker netWorker;

	// 处理网络加载状态
	private LinearLayout progress, llBaseNetStatus;

	private Context mContext;

	/**
	 * This holds the groups from the last successful request. prepareForUI reads indexes 0, 1 and
	 * 2, so at least three groups are needed.
	 */
	private ArrayList<BooksChanelCategory> sourceChanels;
	
	/**
	 * The preferences keep the ShowNewAdd flag, the per-group baseline sums, the last badge counts
	 * and the time the baseline was taken, across launches.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshop_books_category_main,
				container, false);
		
		mContext = getActivity();
		
		findViewById(view);

		gvBoyCategory.setOnItemClickListener(this);
		gvGirlCategory.setOnItemClickListener(this);
		gvOtherCategory.setOnItemClickListener(this);

		ivNetStatusReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload always sends a new request, without the connection check made in
				// prepareForData.
				obtainServerData();
			}
		});
		
		// This must follow findViewById, because it changes the visibility of the progress,
		// content and status views found there.
		prepareForData();

		return view;
	}
	
	/** 参数决定了在网络访问时所要请求的数据的种类 */
	private String functionType = "source_bookcategory";

	/**
	 * 初始化控件对象
	 * 
	 * @param view
	 */
	private void findViewById(View view) {
		progress = (LinearLayout) view.findViewById(R.id.ll_progess);

		newAddBoy = (TextView) view.findViewById(R.id.tv_newadd_boycategory);
		newAddGirl = (TextView) view.findViewById(R.id.tv_newadd_girlcategory);
		newAddOther = (TextView) view
				.findViewById(R.id.tv_newadd_othercategory);

		gvBoyCategory = (GridView) view.findViewById(R.id.gv_boy_category);
		gvGirlCategory = (GridView) view.findViewById(R.id.gv_girl_category);
		gvOtherCategory = (GridView) view.findViewById(R.id.gv_other_category);

		llBaseNetStatus = (LinearLayout) view
				.findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView) view
				.findViewById(R.id.iv_base_status_reload);

		svMainContent = (ScrollView) view.findViewById(R.id.sv_main_content);
	}

	private final int SUCCESS = 1;

	private final int ERROR = 2;

	/**
	 * 获取数据
	 */
	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		
		sp = mContext.getSharedPreferences("BookCategory",
				Context.MODE_PRIVATE);
		// A single editor is kept and reused, and each commit writes the pending values to
		// storage.
		editor = sp.edit();
		
		/** 在此处添加网络判断 */
		if (CloudTools.getNetWorkState(mContext) == 0) {
			// 网络未连接 无数据显示 显示网络状态
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else {
			obtainServerData();
		}

	}

	/** 请求数据 */
	private void obtainServerData() {
		// Every request begins by showing only the progress bar, so repeated reloads reset the
		// screen in the same way.
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		final Message message = handler.obtainMessage();
		netWorker.getBookshopBookCategoryList(
				new BSNetWokerListener.GetBookshopBookCategoryListListener() {

					@Override
					public void onFinish(
							ArrayList<BooksChanelCategory> sourceChannels) {
						message.what = SUCCESS;
						message.obj = sourceChannels;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String error_info) {
						message.what = ERROR;
						message.obj = error_info;
						handler.sendMessage(message);
					}
				}, functionType);
	}
	
	/** GridView的Item点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BooksCategory category;
		Intent intent;
		// Each branch reads the tapped category from its own grid's adapter and starts the list
		// activity with a different come_from_channel tag. It then logs one Umeng event and one
		// Baidu event for that section, with the category name.
		switch (parent.getId()) {
		case R.id.gv_boy_category:
			category = (BooksCategory) gvBoyCategory.getAdapter()
			.getItem(position);
			
			intent = new Intent(mContext, BooksCategoryListActivity.class);
			intent.putExtra("category_name", category.getName());
			intent.putExtra("category_id", category.getCategoryId());
			intent.putExtra("come_from_channel", "boy_category");
			
			ActivityTools.startCustomActivity(intent, getActivity());
			
			MobclickAgent.onEvent(mContext, "Bookshop_Category_Boypart", category.getName());
			StatService.onEvent(mContext, "BS_CT_Boypart", category.getName());
			break;
		case R.id.gv_girl_category:
			category = (BooksCategory) gvGirlCategory.getAdapter()
			.getItem(position);
			
			intent = new Intent(mContext, BooksCategoryListActivity.class);
			intent.putExtra("category_name", category.getName());
			intent.putExtra("category_id", category.getCategoryId());
			intent.putExtra("come_from_channel", "girl_category");
			
			ActivityTools.startCustomActivity(intent, getActivity());
			
			MobclickAgent.onEvent(mContext, "Bookshop_Category_Girlpart", category.getName());
			StatService.onEvent(mContext, "BS_CT_Girlpart", category.getName());
			break;
		case R.id.gv_other_category:
			category = (BooksCategory) gvOtherCategory.getAdapter()
			.getItem(position);
			
			intent = new Intent(mContext, BooksCategoryListActivity.class);
			intent.putExtra("category_name", category.getName());
			intent.putExtra("category_id", category.getCategoryId());
			intent.putExtra("come_from_channel", "other_category");
			
			ActivityTools.startCustomActivity(intent, getActivity());
			
			MobclickAgent.onEvent(mContext, "Bookshop_Category_Otherpart", category.getName());
			StatService.onEvent(mContext, "BS_CT_Otherpart", category.getName());
			break;
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The field must be set before prepareForUI runs, because prepareForUI reads it
				// rather than taking a parameter.
				sourceChanels = (ArrayList<BooksChanelCategory>) msg.obj;
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);
				prepareForUI();
				break;
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.INVISIBLE);
				// The error text in msg.obj is not shown.
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/** 显示数据在对应的GridView上 */
	protected void prepareForUI() {
		// Group indexes 0, 1 and 2 feed the boy, girl and other grids, and the badge code below
		// uses the same mapping.
		gvBoyCategory
				.setAdapter(new BooksCategoryAdapter(sourceChanels.get(0),
						mContext));
		gvGirlCategory.setAdapter(new BooksCategoryAdapter(sourceChanels.get(1),
				mContext));
		gvOtherCategory.setAdapter(new BooksCategoryAdapter(sourceChanels.get(
				2), mContext));
		
		ScrollViewHandler.handleVerticalGridview(gvBoyCategory, 4);
		ScrollViewHandler.handleVerticalGridview(gvGirlCategory, 4);
		ScrollViewHandler.handleVerticalGridview(gvOtherCategory, 4);
		
		// On the first run the flag is missing, so the else branch below saves the baselines.
		// Every later run shows, for each group, the current sum minus its saved baseline.
		if (sp.getBoolean("ShowNewAdd", false)) {
			int lastBookCountBoy = sp.getInt("LastBookCountBoy", 0);
			int lastBookCountGirl = sp.getInt("LastBookCountGirl", 0);
			int lastBookCountOther = sp.getInt("LastBookCountOther", 0);
			int lastBoyNewAdd = sp.getInt("LastBoyNewAdd", 0);
			int lastGirlNewAdd = sp.getInt("LastGirlNewAdd", 0);
			// This key is written with the same spelling further down, so the read and the write
			// must be changed together.
			int lastOtherNewAdd = sp.getInt("LastOhterNewAdd", 0);
			// Example: with a baseline of 120 and a server sum of 127, the count is 7, so the
			// badge shows "新增：7本" and 7 is saved as LastBoyNewAdd.
			int newAddBoyCount = sourceChanels.get(0).getSum()
					- lastBookCountBoy;
			int newAddGirlCount = sourceChanels.get(1).getSum()
					- lastBookCountGirl;
			int newAddOtherCount = sourceChanels.get(2).getSum()
					- lastBookCountOther;
			if (newAddBoyCount > 0) {
				newAddBoy.setVisibility(View.VISIBLE);
				newAddBoy.setText("新增：" + newAddBoyCount + "本");
				editor.putInt("LastBoyNewAdd", newAddBoyCount);
				editor.commit();
			}else {
				// If the difference is zero or negative, the last saved badge count is shown again
				// when it is positive; otherwise the badge is hidden.
				if (lastBoyNewAdd > 0) {
					newAddBoy.setVisibility(View.VISIBLE);
					newAddBoy.setText("新增：" + lastBoyNewAdd + "本");
				}else {
					newAddBoy.setVisibility(View.INVISIBLE);
				}
			}
			if (newAddGirlCount > 0) {
				newAddGirl.setVisibility(View.VISIBLE);
				newAddGirl.setText("新增：" + newAddGirlCount + "本");
				editor.putInt("LastGirlNewAdd", newAddGirlCount);
				editor.commit();
			}else {
				if (lastGirlNewAdd > 0) {
					newAddGirl.setVisibility(View.VISIBLE);
					newAddGirl.setText("新增：" + lastGirlNewAdd + "本");
				}else {
					newAddGirl.setVisibility(View.INVISIBLE);
				}
			}
			if (newAddOtherCount > 0) {
				newAddOther.setVisibility(View.VISIBLE);
				newAddOther.setText("新增：" + newAddOtherCount + "本");
				editor.putInt("LastOhterNewAdd", newAddOtherCount);
				editor.commit();
			}else {
				if (lastOtherNewAdd > 0) {
					newAddOther.setVisibility(View.VISIBLE);
					newAddOther.setText("新增：" + lastOtherNewAdd + "本");
				}else {
					newAddOther.setVisibility(View.INVISIBLE);
				}
			}
		}else {
			// First run: the badges are hidden and the current sums become the baselines, with the
			// timestamp and the flag saved.
			newAddBoy.setVisibility(View.INVISIBLE);
			newAddGirl.setVisibility(View.INVISIBLE);
			newAddOther.setVisibility(View.INVISIBLE);
			editor.putBoolean("ShowNewAdd", true);
			editor.putInt("LastBookCountBoy", sourceChanels.get(0).getSum());
			editor.putInt("LastBookCountGirl", sourceChanels.get(1).getSum());
			editor.putInt("LastBookCountOther", sourceChanels.get(2).getSum());
			editor.putLong("LastRegistTime", System.currentTimeMillis());
			editor.commit();
		}
		// Integer division gives whole elapsed days, and the baseline is reset only after more
		// than one. 47 hours gives 1, so it is kept; 48 hours gives 2, so it is reset. The saved
		// LastXNewAdd counts are not cleared by a reset, so an old badge can still appear
		// afterwards.
		if ((System.currentTimeMillis() - sp.getLong("LastRegistTime", 0))
				/ 1000 / 60 / 60 / 24 > 1) {
			editor.putInt("LastBookCountBoy", sourceChanels.get(0).getSum());
			editor.putInt("LastBookCountGirl", sourceChanels.get(1).getSum());
			editor.putInt("LastBookCountOther", sourceChanels.get(2).getSum());
			editor.putLong("LastRegistTime", System.currentTimeMillis());
			editor.commit();
		}
	}
}
