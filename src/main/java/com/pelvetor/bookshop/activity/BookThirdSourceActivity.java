/*
 * Shows two grids of book sources: a recommended list fetched from the network, and a user-defined
 * list read from a cache file, shared with the application object and written back on pause.
 * onCreate binds the views, then either shows the reload panel or starts the request. The network
 * callback posts a message to handler, which fills both grids on the main thread.
 * processVerticalGridview builds a fresh adapter and click listener whenever a grid is refreshed.
 * thirdDiyBooks is the list shared by the DIY adapter, the delete icons and onPause, so a deletion
 * is shown by the grid and saved on the next pause.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.booksource.activity.AddOpdsActivity;
import com.pelvetor.booksource.opdsparser.BookstoreOPDSActivity;
import com.pelvetor.bookstore.network.bean.BSBookSource;
import app.model2.BookSource;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class BookThirdSourceActivity extends BookshopBaseActivity implements
		View.OnClickListener {
	// 左中右
	private ImageView ivLeftBtn;
	private TextView tvTitle;
	private ImageView ivRightBtn;

	// 精品推荐
	private ArrayList<BookSource> thirdRecommendBooks;

	// 推荐书源
	private RecommendBooksAdapter thirdRecomBooksAdapter;
	private GridView gvThirdBooksource;
	private BSNetWoker netWorker;

	// 自定义书源的顶部控制区
	private Button btnAddBook, btnEditBook;
	// 自定义书源
	private ArrayList<BookSource> thirdDiyBooks;
	private RecommendBooksAdapter thirdDiyAdapter;
	private GridView gvDiyBooksource;
	private TextView tvDiyEmptylint;

	private ScrollView svMainContent;
	private Context mContext;
	private LinearLayout progress;

	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	private LinearLayout llShunongPart;
	private TextView tvTopTitle;

	/**
	 * delShow sets the delete icon's visibility when a row view is first inflated. editMode makes
	 * a DIY item click open the edit screen instead of the catalog. onClick always sets both
	 * together.
	 */
	private boolean delShow = false;
	private boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshop_books);
		// prepareForUI must run first, because prepareForData and the request it may start use the
		// views it finds.
		prepareForUI();
		prepareForData();
	}

	/**
	 * Called only from handler on a successful response, after thirdRecommendBooks has been set to
	 * the response list.
	 */
	protected void fillNetworkData() {
		if (thirdRecommendBooks != null && thirdRecommendBooks.size() > 0) {
			// The first server entry is dropped before display, so 5 sources give 4 cells. A
			// one-entry response still takes this branch and shows an empty grid with its headers
			// visible.
			thirdRecommendBooks.remove(0);
			processVerticalGridview(gvThirdBooksource, thirdRecommendBooks,
					false);
		} else {
			llShunongPart.setVisibility(View.GONE);
			gvThirdBooksource.setVisibility(View.GONE);
			tvTopTitle.setVisibility(View.GONE);
		}

		// If the cache file is missing or unreadable, the exception is only printed and
		// thirdDiyBooks keeps its earlier list, so the DIY grid below still has data to show.
		try {
	            FileInputStream fis = new FileInputStream(mContext.getCacheDir() + File.separator + 
	                            "diyBookSources.obj"
	                            );
	            try {
	            ObjectInputStream ois = new ObjectInputStream(fis);
	            thirdDiyBooks = (ArrayList<BookSource>) ois.readObject();
	            // After a successful read, the application's diySources and thirdDiyBooks are the
	            // same list, which onResume later reads back.
	            if (thirdDiyBooks != null)
	                DocinApplication.getInstance().diySources = thirdDiyBooks;
	            ois.close();
	            } finally {
	            fis.close();
	            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		processVerticalGridview(gvDiyBooksource, thirdDiyBooks, true);

	}

	/**
	 * A new adapter is built on each call, and onClick relies on this to show or hide the delete
	 * icons after toggling edit mode. In the DIY case the emptiness check reads thirdDiyBooks
	 * rather than books. This matches because every DIY caller passes thirdDiyBooks, and that list
	 * must be non-null.
	 */
	private void processVerticalGridview(GridView gridView,
			ArrayList<BookSource> books, boolean isDIY) {
		if (isDIY) {
			if (thirdDiyBooks.size() != 0) {
				tvDiyEmptylint.setVisibility(View.INVISIBLE);
				gvDiyBooksource.setVisibility(View.VISIBLE);
				thirdDiyAdapter = new RecommendBooksAdapter(mContext, books);
				gridView.setAdapter(thirdDiyAdapter);
			} else {
				tvDiyEmptylint.setVisibility(View.VISIBLE);
				gvDiyBooksource.setVisibility(View.INVISIBLE);
			}
		} else {
			thirdRecomBooksAdapter = new RecommendBooksAdapter(mContext, books);
			gridView.setAdapter(thirdRecomBooksAdapter);
		}
		ScrollViewHandler.handleVerticalGridview(gridView, 2);
		// The listener holds the same list by reference, so a later removal from it changes which
		// source a position opens.
		gridView.setOnItemClickListener(new RecommendBooksItemClickEvent(books,
				isDIY));
	}

	private void prepareForData() {
		tvTitle.setText("第三方书源");
		tvTitle.setTextColor(getResources().getColor(R.color.bookshop_black));
		this.thirdDiyBooks = new ArrayList<BookSource>();
		this.thirdRecommendBooks = new ArrayList<BookSource>();
		mContext = this;
		netWorker = new BSNetWoker(DocinApplication.getInstance());

		// A network state of 0 skips the request and shows the panel whose reload icon calls
		// obtainServerData.
		if (CloudTools.getNetWorkState(mContext) == 0) {
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			obtainServerData();
		}
	}

	/**
	 * Shows the progress view and hides the content and the reload panel each time, so a retry
	 * from the reload icon starts from the same visible state as the first load.
	 */
	private void obtainServerData() {
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);

		netWorker
				.getOldRecommendSource(new BSNetWokerListener.GetOldRecommendBookListener() {

					@Override
					public void onFinish(ArrayList<BSBookSource> recommendSource) {
						// Results go through handler so that the view changes run on the looper
						// thread the handler was created on, the activity's main thread.
						Message message = handler.obtainMessage();
						message.what = SUCCESS;
						message.obj = recommendSource;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String errorInfo) {
						Message message = handler.obtainMessage();
						message.what = ERROR;
						message.obj = errorInfo;
						handler.sendMessage(message);
					}
				});

	}

	/**
	 * These are instance fields, but being final with constant values, Java accepts them as case
	 * labels in handleMessage.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					progress.setVisibility(View.INVISIBLE);
					svMainContent.setVisibility(View.VISIBLE);
					thirdRecommendBooks = (ArrayList<BookSource>) msg.obj;
					fillNetworkData();
					svMainContent.scrollTo(0, 0);
					break;
				case ERROR:
					progress.setVisibility(View.INVISIBLE);
					svMainContent.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};

	private void prepareForUI() {
		this.ivLeftBtn = (ImageView) findViewById(R.id.iv_leftButton);
		this.tvTitle = (TextView) findViewById(R.id.tv_title);
		this.ivRightBtn = (ImageView) findViewById(R.id.iv_rightButton);
		this.gvThirdBooksource = (GridView) findViewById(R.id.gv_third_booksource);
		this.btnAddBook = (Button) findViewById(R.id.btn_add_diybooksource);
		this.btnEditBook = (Button) findViewById(R.id.btn_edit_diybooksource);
		this.gvDiyBooksource = (GridView) findViewById(R.id.gv_diy_booksource);
		this.tvDiyEmptylint = (TextView) findViewById(R.id.tv_diy_emptylint);
		this.svMainContent = (ScrollView) findViewById(R.id.sv_main_content);
		this.progress = (LinearLayout) findViewById(R.id.progress);
		this.llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		this.ivBaseNetReload = (ImageView) findViewById(R.id.iv_base_status_reload);
		this.llShunongPart = (LinearLayout) findViewById(R.id.ll_shunong_part);
		this.tvTopTitle = (TextView) findViewById(R.id.tv_top_title);

		// Starts in the loading state; prepareForData then keeps it or switches to the reload
		// panel.
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);

		this.btnAddBook.setOnClickListener(this);
		this.btnEditBook.setOnClickListener(this);
		this.llShunongPart.setOnClickListener(this);
		this.ivBaseNetReload.setOnClickListener(this);
		this.ivLeftBtn.setOnClickListener(this);
		this.ivRightBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the application's diySources on each return to this screen. The field then
		// refers to that shared list, so deletions here act on it as well. The DIY branch of
		// processVerticalGridview needs it non-null.
		thirdDiyBooks = DocinApplication.getInstance().diySources;
		processVerticalGridview(gvDiyBooksource, thirdDiyBooks, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Writes to the same cache file that fillNetworkData reads. BookSource must be
			// serializable. Otherwise writeObject throws an IOException, which is only logged, and
			// nothing is saved.
			String path = mContext.getCacheDir() + File.separator + "diyBookSources.obj";
			FileOutputStream fos = new FileOutputStream(path);
			try {
				ObjectOutputStream objos = new ObjectOutputStream(fos);
				// A null list is written as null; reading it back in fillNetworkData then leaves
				// diySources as it was.
				objos.writeObject(this.thirdDiyBooks);
				objos.close();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ll_shunong_part:
				MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource_SN", "书浓网点击总和");
				StatService.onEvent(mContext, "BS_Third_Booksource_SN", "书浓网点击总和");

				/**
				 * 书籍分类页面入口
				 */
				Intent intent2 = new Intent(mContext, BooksCategoryActivity.class);
				ActivityTools.startCustomActivity(intent2, this);
				break;

			case R.id.btn_add_diybooksource:
				Intent intent3 = new Intent(mContext, AddOpdsActivity.class);
				ActivityTools.startCustomActivity(intent3, this);
				break;

			// Each toggle flips both flags, hides or shows the add button, and rebuilds the DIY
			// grid so the delete icons follow delShow.
			case R.id.btn_edit_diybooksource:
				if (this.editMode) {
					this.editMode = false;
					this.delShow = false;
					btnEditBook.setText("编辑");
					btnAddBook.setVisibility(View.VISIBLE);

					processVerticalGridview(gvDiyBooksource, thirdDiyBooks,
							true);
				} else {
					MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource",
							"\"编辑\"点击");
					StatService.onEvent(mContext, "BS_Third_Booksource",
							"\"编辑\"点击");

					this.editMode = true;
					this.delShow = true;
					btnEditBook.setText("完成");
					btnAddBook.setVisibility(View.GONE);

					processVerticalGridview(gvDiyBooksource, thirdDiyBooks,
							true);
				}
				break;

			case R.id.iv_leftButton:
				/**
				 * 点击关闭图标，关闭当前页面。
				 */
				ActivityTools.finishCustomActivity(this);
				break;

			case R.id.iv_rightButton:
				/**
				 * 搜索页面入口
				 */
				startActivity(new Intent(this, QuickSearchActivity.class));
				break;

			case R.id.iv_base_status_reload:
				obtainServerData();
				break;
			default:
				break;
		}
	}

	/**
	 * Serves both grids. It holds its list by reference, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private class RecommendBooksAdapter extends BaseAdapter {
		private ArrayList<BookSource> mBooks;
		private LayoutInflater mInflater;

		public RecommendBooksAdapter(Context context,
				ArrayList<BookSource> recommendBooks) {
			this.mBooks = recommendBooks;
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mBooks != null ? mBooks.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list or an out-of-range position instead of throwing, e.g.
			// position 3 of a three-item list.
			return mBooks != null && mBooks.size() > 0 && position >= 0
					&& position < mBooks.size() ? mBooks.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Unlike getItem, this indexes directly, so position must be below getCount().
			final BookSource bookItem = this.mBooks.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.bookshop_thirdbooksource_item, null);
				holder.iv_book_cover = (ImageView) convertView
						.findViewById(R.id.iv_book_cover);
				holder.tv_book_title = (TextView) convertView
						.findViewById(R.id.tv_book_title);
				holder.iv_book_del = (ImageView) convertView
						.findViewById(R.id.iv_book_del);

					// Set only when a row is inflated; a reused row keeps the visibility it had,
					// so a change of delShow needs a new adapter.
					if (!delShow) {
						holder.iv_book_del.setVisibility(View.GONE);
					} else {
						holder.iv_book_del.setVisibility(View.VISIBLE);
					}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Bound on every call so a recycled view deletes its current position
			holder.iv_book_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal shifts later items down. Deleting position 1 of A, B, C leaves A, C,
					// and notifyDataSetChanged rebinds so C's icon then removes position 1.
					thirdDiyBooks.remove(position);
					thirdDiyAdapter.notifyDataSetChanged();
				}
			});

			ImageLoader.getInstance().displayImage(bookItem.getLogo_icon(),
					holder.iv_book_cover,
					ImageLoaderProperity.thirdBooksourceImageOptions);
			holder.tv_book_title.setText(bookItem.getName());
			return convertView;
		}
	}

	/**
	 * Stored in each row's tag so reused rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView iv_book_cover;
		TextView tv_book_title;
		ImageView iv_book_del;
	}

	/**
	 * Routes a tap by grid and mode. Recommended items, and DIY items outside edit mode, open the
	 * OPDS catalog with OPDS_NAME and OPDS_URL extras. DIY items in edit mode open the edit
	 * screen.
	 */
	private class RecommendBooksItemClickEvent implements
			AdapterView.OnItemClickListener {
		private ArrayList<BookSource> mRecommendBooks;
		private boolean mIsDIY;

		public RecommendBooksItemClickEvent(
				ArrayList<BookSource> recommendBooks, boolean isDIY) {
			this.mRecommendBooks = recommendBooks;
			this.mIsDIY = isDIY;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource",
					"第三方书源总点击");
			StatService.onEvent(mContext, "BS_Third_Booksource",
					"第三方书源总点击");

			if (!mIsDIY) {
				Intent intent = new Intent(mContext, BookstoreOPDSActivity.class);
				BookSource booksource = this.mRecommendBooks.get(position);
				intent.putExtra("OPDS_NAME", booksource.getName());
				intent.putExtra("OPDS_URL", booksource.getSource_url());
				ActivityTools.startCustomActivity(intent, BookThirdSourceActivity.this);
			} else {
				// The source to edit goes through the application's booksource field, not the
				// intent; only the isUpdate flag is sent as an extra.
				if (editMode) {
					Intent intent = new Intent(mContext,
							AddOpdsActivity.class);
					intent.putExtra("isUpdate", true);
					DocinApplication.getInstance().booksource =
							this.mRecommendBooks.get(position);
					ActivityTools.startCustomActivity(intent,
							BookThirdSourceActivity.this);
				} else {
					Intent intent = new Intent(mContext, BookstoreOPDSActivity.class);
					BookSource booksource = this.mRecommendBooks
							.get(position);
					intent.putExtra("OPDS_NAME", booksource.getName());
					intent.putExtra("OPDS_URL", booksource.getSource_url());
					ActivityTools.startCustomActivity(intent,
							BookThirdSourceActivity.this);
				}
			}
		}
	}
}
