/*
 * Shows a category screen of three grids, each filled from one channel of a list fetched over the
 * network. onCreate binds views and listeners, then prepareForData either shows a reload panel or
 * calls obtainServerData, whose callback posts a Message to handler. The handler's SUCCESS branch
 * stores the list in sourceChanels and runs prepareForUI, which builds the grid adapters and
 * compares each channel's sum against counts saved in the "BookCategory" preferences to show a
 * per-grid new-count label. Tapping a grid item opens BooksCategoryListActivity for that category,
 * and the header buttons either finish the screen or open QuickSearchActivity.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.BookshopBaseActivity;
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
 * The activity is itself the listener for grid item taps and header button clicks, while the
 * reload image uses its own anonymous listener.
 */
public class BooksCategoryActivity extends BookshopBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	public static final String TAG = "BOOKS_CATEGORY";
	
	private Context mContext;
	
	private BSNetWoker netWorker;
	
	/**
	 * These are the Message.what codes that obtainServerData sets and handler switches on.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;

	/**
	 * Both are created in prepareForData and read in prepareForUI, so prepareForData must run
	 * before any result is handled.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	
	/**
	 * This value is passed unchanged with every category list request.
	 */
	private String functionType = "source_bookcategory";
	
	private ImageView ivLeftButton, ivRightButton;

	private LinearLayout progress;
	private ScrollView svMainContent;

	private TextView tvTitle;
	
	private TextView newAddBoy, newAddGirl, newAddOther;
	
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;

	private GridView gvBoyCategory, gvGirlCategory, gvOtherCategory;
	
	/**
	 * This stays null until the first SUCCESS message. prepareForUI reads indices 0, 1 and 2 as
	 * the boy, girl and other channels, so the list must hold at least three entries or get throws
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<BooksChanelCategory> sourceChanels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_books_category_main);
		
		mContext = BooksCategoryActivity.this;
		
		// This call must come before the listener lines, because they dereference fields it
		// assigns. This private no-argument overload is distinct from the framework
		// findViewById(int) that it calls.
		findViewById();
		
		gvBoyCategory.setOnItemClickListener(this);
		gvGirlCategory.setOnItemClickListener(this);
		gvOtherCategory.setOnItemClickListener(this);
		
		ivNetStatusReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry goes straight to the request without checking the network state again.
				obtainServerData();
			}
		});
		
		prepareForData();
	}

	
	
	/**
	 * Besides looking up views, this wires the header buttons to onClick and sets the title text
	 * and color.
	 */
	private void findViewById() {
		ivLeftButton = (ImageView) findViewById(R.id.iv_leftButton);
		ivRightButton = (ImageView) findViewById(R.id.iv_rightButton);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		ivLeftButton.setOnClickListener(this);
		ivRightButton.setOnClickListener(this);
		tvTitle.setText("示例阅读");
		tvTitle.setTextColor(getResources().getColor(R.color.bookshop_black));
		
		progress = (LinearLayout) findViewById(R.id.progress);
		
		newAddBoy = (TextView) findViewById(R.id.tv_newadd_boycategory);
		newAddGirl = (TextView) findViewById(R.id.tv_newadd_girlcategory);
		newAddOther = (TextView) findViewById(R.id.tv_newadd_othercategory);
		
		gvBoyCategory = (GridView) findViewById(R.id.gv_boy_category);
		gvGirlCategory = (GridView) findViewById(R.id.gv_girl_category);
		gvOtherCategory = (GridView) findViewById(R.id.gv_other_category);
		
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
		
		svMainContent = (ScrollView) findViewById(R.id.sv_main_content);
	}
	
	public BooksCategoryActivity() {
	}
	
	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		sp = mContext.getSharedPreferences("BookCategory", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		// When getNetWorkState returns 0, no request is made. The spinner and content are hidden
		// and only the reload panel shows, and tapping it calls obtainServerData.
		if (CloudTools.getNetWorkState(mContext) == 0 ) {
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			obtainServerData();
		}
	}
	
	private void obtainServerData() {
		// Only the spinner is visible while the request runs. handleMessage later swaps in either
		// the content or the reload panel.
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		
		// One Message is obtained per request and filled in by whichever callback fires. Sending
		// it through handler moves the result onto the handler's thread, so the views are only
		// touched there.
		final Message message = handler.obtainMessage();
		netWorker.getBookshopBookCategoryList(new BSNetWokerListener.GetBookshopBookCategoryListListener() {
			@Override
			public void onFinish(ArrayList<BooksChanelCategory> sourceChannels) {
				message.what = SUCCESS;
				message.obj = sourceChannels;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorInfo) {
				message.what = ERROR;
				message.obj = errorInfo;
				handler.sendMessage(message);
			}
		}, functionType);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The cast is unchecked because Message.obj is typed as Object.
				sourceChanels = (ArrayList<BooksChanelCategory>) msg.obj;
				
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);
				
				prepareForUI();
				break;
				
			case ERROR:
				// The error text carried in msg.obj is not displayed. The user only sees the
				// reload panel.
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, BooksCategoryListActivity.class);
		// The parent's id picks the grid. Each branch reads the BooksCategory at position from
		// that grid's adapter, passes its name, id and a channel tag to the list screen, then
		// reports the name to Umeng and Baidu analytics under a per-grid event id.
		switch ( parent.getId() ) {
		case R.id.gv_boy_category:
			BooksCategory sourceCategoryBoy = (BooksCategory) gvBoyCategory.getAdapter().getItem(position);
			intent.putExtra("category_name", sourceCategoryBoy.getName());
			intent.putExtra("category_id", sourceCategoryBoy.getCategoryId());
			intent.putExtra("come_from_channel", "boy_category");
			
			ActivityTools.startCustomActivity(intent, this);
			
			MobclickAgent.onEvent(mContext, "Bookshop_Category_Boypart", sourceCategoryBoy.getName());
			StatService.onEvent(mContext, "BS_CT_Boypart", sourceCategoryBoy.getName());
			break;
		case R.id.gv_girl_category:
			BooksCategory sourceCategoryGirl = (BooksCategory) gvGirlCategory.getAdapter().getItem(position);
			intent.putExtra("category_name", sourceCategoryGirl.getName());
			intent.putExtra("category_id", sourceCategoryGirl.getCategoryId());
			intent.putExtra("come_from_channel", "girl_category");
			
			ActivityTools.startCustomActivity(intent, this);
			
			MobclickAgent.onEvent(mContext, "Bookshop_Category_Girlpart", sourceCategoryGirl.getName());
			StatService.onEvent(mContext, "BS_CT_Girlpart", sourceCategoryGirl.getName());
			break;
		case R.id.gv_other_category:
			BooksCategory sourceCategoryOther = (BooksCategory) gvOtherCategory.getAdapter().getItem(position);
			intent.putExtra("category_name", sourceCategoryOther.getName());
			intent.putExtra("category_id", sourceCategoryOther.getCategoryId());
			intent.putExtra("come_from_channel", "other_category");
			
			ActivityTools.startCustomActivity(intent, this);
			
			MobclickAgent.onEvent(mContext, "Bookshop_Category_Otherpart", sourceCategoryOther.getName());
			StatService.onEvent(mContext, "BS_CT_Otherpart", sourceCategoryOther.getName());
			break;
		}
	}
	
	/**
	 * This must run only after sourceChanels is set and sp/editor exist, which the SUCCESS path
	 * guarantees.
	 */
	protected void prepareForUI() {
		gvBoyCategory.setAdapter(new BooksCategoryAdapter(sourceChanels.get(0), mContext));
		gvGirlCategory.setAdapter(new BooksCategoryAdapter(sourceChanels.get(1), mContext));
		gvOtherCategory.setAdapter(new BooksCategoryAdapter(sourceChanels.get(2), mContext));
		
		ScrollViewHandler.handleVerticalGridview(gvBoyCategory, 4);
		ScrollViewHandler.handleVerticalGridview(gvGirlCategory, 4);
		ScrollViewHandler.handleVerticalGridview(gvOtherCategory, 4);
		
		// ShowNewAdd is false until the first successful load. On that load, the else branch hides
		// all labels and stores the baseline sums and time instead of showing counts.
		if (sp.getBoolean("ShowNewAdd", false)) {
			int lastBookCountBoy = sp.getInt("LastBookCountBoy", 0);
			int lastBookCountGirl = sp.getInt("LastBookCountGirl", 0);
			int lastBookCountOther = sp.getInt("LastBookCountOther", 0);

			int lastBoyNewAdd = sp.getInt("LastBoyNewAdd", 0);
			int lastGirlNewAdd = sp.getInt("LastGirlNewAdd", 0);
			int lastOtherNewAdd = sp.getInt("LastOhterNewAdd", 0);
			
			// Each count is the channel's current sum minus its stored baseline. For example, a
			// baseline of 120 and a sum of 135 gives 15. The label then reads 15, and 15 is saved
			// as LastBoyNewAdd.
			int newAddBoyCount = sourceChanels.get(0).getSum() - lastBookCountBoy;
			int newAddGirlCount = sourceChanels.get(1).getSum() - lastBookCountGirl;
			int newAddOtherCount = sourceChanels.get(2).getSum() - lastBookCountOther;
			
			if ( newAddBoyCount > 0 ) {
				newAddBoy.setVisibility(View.VISIBLE);
				newAddBoy.setText("新增：" + newAddBoyCount + "本");
				editor.putInt("LastBoyNewAdd", newAddBoyCount);
				editor.commit();
			} else {
				// When the difference is zero or negative (for example, after the baseline has
				// been refreshed to 135), the label falls back to the last saved positive count.
				// It is hidden only if that saved count is 0.
				if ( lastBoyNewAdd > 0 ) {
					newAddBoy.setVisibility(View.VISIBLE);
					newAddBoy.setText("新增：" + lastBoyNewAdd + "本");
				} else {
					newAddBoy.setVisibility(View.INVISIBLE);
				}
			}
			if ( newAddGirlCount > 0 ) {
				newAddGirl.setVisibility(View.VISIBLE);
				newAddGirl.setText("新增：" + newAddGirlCount + "本");
				editor.putInt("LastGirlNewAdd", newAddGirlCount);
				editor.commit();
			} else {
				if ( lastGirlNewAdd > 0 ) {
					newAddGirl.setVisibility(View.VISIBLE);
					newAddGirl.setText("新增：" + lastGirlNewAdd + "本");
				} else {
					newAddGirl.setVisibility(View.INVISIBLE);
				}
			}
			if ( newAddOtherCount > 0 ) {
				newAddOther.setVisibility(View.VISIBLE);
				newAddOther.setText("新增：" + newAddOtherCount + "本");
				editor.putInt("LastOhterNewAdd", newAddOtherCount);
				editor.commit();
			} else {
				if ( lastOtherNewAdd > 0 ) {
					newAddOther.setVisibility(View.VISIBLE);
					newAddOther.setText("新增：" + lastOtherNewAdd + "本");
				} else {
					newAddOther.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			newAddBoy.setVisibility(View.INVISIBLE);
			newAddGirl.setVisibility(View.INVISIBLE);
			newAddOther.setVisibility(View.INVISIBLE);
			// These keys are written together so that later loads have a baseline and a timestamp
			// to compare against.
			editor.putBoolean("ShowNewAdd", true);
			editor.putInt("LastBookCountBoy", sourceChanels.get(0).getSum());
			editor.putInt("LastBookCountGirl", sourceChanels.get(1).getSum());
			editor.putInt("LastBookCountOther", sourceChanels.get(2).getSum());
			editor.putLong("LastRegistTime", System.currentTimeMillis());
			editor.commit();
		}

		// Refresh the stored baseline counts once more than a day has passed
		long timeDistance = System.currentTimeMillis() - sp.getLong("LastRegistTime", 0);
		// Integer division truncates to whole days. A gap of 36 hours gives 1, so no refresh
		// happens, while 48 hours gives 2 and the baseline is refreshed. Just after a first-run
		// commit the gap is about 0, so nothing changes.
		long day = timeDistance / 1000 / 60 / 60 / 24;
		if ( day > 1 ) {
			editor.putInt("LastBookCountBoy", sourceChanels.get(0).getSum());
			editor.putInt("LastBookCountGirl", sourceChanels.get(1).getSum());
			editor.putInt("LastBookCountOther", sourceChanels.get(2).getSum());
			editor.putLong("LastRegistTime", System.currentTimeMillis());
			editor.commit();
		}
	}

	@Override
	public void onClick(View v) {
		// The left button closes the screen through ActivityTools, and the right one opens
		// QuickSearchActivity.
		switch ( v.getId() ) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.iv_rightButton:
			startActivity(new Intent(mContext, QuickSearchActivity.class));
			break;
		}
	}

}
