/*
 * Shows two grids of book sources: a recommended list fetched over the network and a user-made
 * list kept in the cache directory. onCreateView binds the views first and then starts an
 * asynchronous fetch if a network is reported. The fetch callbacks post SUCCESS or ERROR to a
 * Handler; on SUCCESS the recommended grid is filled, and the user list is read back from
 * diyBookSources.obj and published to the application object. onResume takes the user list from
 * that application field, and onPause writes the current list back to the same file. An edit
 * toggle shows delete icons on the user grid and turns its taps into update requests.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.pelvetor.bookshop.activity.BooksCategoryActivity;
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

public class BookshopBooksFragment extends Fragment implements View.OnClickListener {
	
	public static final String TAG = "BOOKSHOP_BOOKS";
	private GridView gvThirdBooksource;
	private Button btnAddBook;
	private Button btnEditBook;
	private GridView gvDiyBooksource;
	private Context mContext;
	private RecommendBooksAdapter thirdRecomBooksAdapter;
	private BSNetWoker netWorker;
	private RecommendBooksAdapter thirdDiyAdapter;
	/**
	 * Read by the adapter only when it inflates a new row, to decide whether that row's delete
	 * icon shows; it is always flipped together with editMode.
	 */
	private boolean delShow = false;
	/**
	 * When true, tapping a user-made source opens the add screen in update mode instead of
	 * browsing the source.
	 */
	private boolean editMode = false;
	private LinearLayout progress;
	private ScrollView svMainContent;
	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	/**
	 * Message codes shared by the network callbacks in obtainServerData and the handler below.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private LinearLayout llShunongPart;
	private TextView tvTopTitle;
	/**
	 * User-made sources; the same list object is wrapped by thirdDiyAdapter, shrunk by the delete
	 * icons and serialized in onPause.
	 */
	private ArrayList<BookSource> thirdDiyBooks;
	private ArrayList<BookSource> thirdRecommendBooks;
	private TextView tvDiyEmptylint;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);
				thirdRecommendBooks = (ArrayList<BookSource>) msg.obj;
				fillNetworkData();
				break;
			// The error text carried in obj is not read; this branch only swaps the spinner for
			// the reload panel.
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			}
		};

	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshop_books,container, false);
		// prepareForUI must run first because prepareForData sets the visibility of the views it
		// looks up.
		prepareForUI(view);
		prepareForData();
		return view;
	}

	protected void fillNetworkData() {
		if (thirdRecommendBooks != null && thirdRecommendBooks.size() > 0) {
			// The first recommended entry is dropped before display, so a response of 5 sources
			// shows 4 tiles.
			thirdRecommendBooks.remove(0);
			processVerticalGridview(gvThirdBooksource, thirdRecommendBooks, false);
		} else {
			// A null or empty response hides the whole recommended section, its title included.
			llShunongPart.setVisibility(View.GONE);
			gvThirdBooksource.setVisibility(View.GONE);
			tvTopTitle.setVisibility(View.GONE);
		}
		// 被其他Activity读取
		try {
			// If the file is missing, as on a first launch, the exception is printed and
			// thirdDiyBooks keeps its previous value.
			FileInputStream fis = new FileInputStream(mContext.getCacheDir() + File.separator + "diyBookSources.obj");
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				thirdDiyBooks = (ArrayList<BookSource>) ois.readObject();
				if (thirdDiyBooks != null) {
					// A null object read from the file is not published, so the application-wide
					// list keeps what it held.
					DocinApplication.getInstance().diySources = thirdDiyBooks;
				}
				ois.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		processVerticalGridview(gvDiyBooksource, thirdDiyBooks,true);
	}

	/**
	 * Each call builds a fresh adapter, and every call site passes thirdDiyBooks for the DIY case,
	 * so the emptiness check and the adapter see the same list.
	 */
	private void processVerticalGridview(GridView gridView,
			ArrayList<BookSource> books, boolean isDIY) {
		if (isDIY) {
			if (thirdDiyBooks.size() != 0) {
				tvDiyEmptylint.setVisibility(View.INVISIBLE);
				gvDiyBooksource.setVisibility(View.VISIBLE);
				this.thirdDiyAdapter = new RecommendBooksAdapter(mContext,books);
				gridView.setAdapter(thirdDiyAdapter);
			} else {
				tvDiyEmptylint.setVisibility(View.VISIBLE);
				gvDiyBooksource.setVisibility(View.INVISIBLE);
			}
		} else {
			this.thirdRecomBooksAdapter = new RecommendBooksAdapter(mContext,books);
			gridView.setAdapter(thirdRecomBooksAdapter);
		}
		ScrollViewHandler.handleVerticalGridview(gridView, 2);
		// The listener captures the same list as the adapter, so a tapped position is a direct
		// index into it.
		gridView.setOnItemClickListener(new RecommendBooksItemClickEvent(books,isDIY));
	}

	private void prepareForData() {
		// Empty lists keep the fields non-null until data arrives.
		thirdDiyBooks = new ArrayList<BookSource>();
		thirdRecommendBooks = new ArrayList<BookSource>();
		mContext = getActivity();
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		// With no network no request is made; the reload icon later calls obtainServerData.
		int state = CloudTools.getNetWorkState(mContext);
		if (state == 0) {// 无网络
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			obtainServerData();
		}
	}

	private void obtainServerData() {
		// Also reached from the reload icon, so it first resets all three panels to the loading
		// state.
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		netWorker.getOldRecommendSource(new BSNetWokerListener.GetOldRecommendBookListener() {

			@Override
			public void onFinish(ArrayList<BSBookSource> recommendSource) {
				// obtainMessage returns a pooled Message already targeted at this handler.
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

	private void prepareForUI(View view) {
		gvThirdBooksource = (GridView) view.findViewById(R.id.gv_third_booksource);
		btnAddBook = (Button) view.findViewById(R.id.btn_add_diybooksource);
		btnEditBook = (Button) view.findViewById(R.id.btn_edit_diybooksource);
		gvDiyBooksource = (GridView) view.findViewById(R.id.gv_diy_booksource);
		tvDiyEmptylint = (TextView) view.findViewById(R.id.tv_diy_emptylint);
		svMainContent = (ScrollView) view.findViewById(R.id.sv_main_content);
		progress = (LinearLayout) view.findViewById(R.id.ll_progess);
		llBaseNetStatus = (LinearLayout) view.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		llShunongPart = (LinearLayout) view.findViewById(R.id.ll_shunong_part);
		tvTopTitle = (TextView) view.findViewById(R.id.tv_top_title);
		// Only the spinner is visible until prepareForData or a network result decides otherwise.
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		btnAddBook.setOnClickListener(this);
		btnEditBook.setOnClickListener(this);
		llShunongPart.setOnClickListener(this);
		ivBaseNetReload.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Takes the application-wide list, which fillNetworkData publishes, and rebuilds the grid
		// from it.
		this.thirdDiyBooks = DocinApplication.getInstance().diySources;
        processVerticalGridview(gvDiyBooksource, thirdDiyBooks,true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Overwrites the same file that fillNetworkData reads, so deletions made in edit mode
			// survive.
			String path = mContext.getCacheDir() + File.separator + "diyBookSources.obj";
			FileOutputStream fos = new FileOutputStream(path);
			try {
				ObjectOutputStream objos = new ObjectOutputStream(fos);
				objos.writeObject(thirdDiyBooks);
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
			Intent intent = new Intent(mContext, BooksCategoryActivity.class);
			ActivityTools.startCustomActivity(intent, getActivity());
			break;
		case R.id.btn_add_diybooksource:
			Intent intentAddBookSource = new Intent(mContext,
					AddOpdsActivity.class);
			ActivityTools.startCustomActivity(intentAddBookSource, getActivity());
			break;
		case R.id.btn_edit_diybooksource:
			// Each branch flips both flags together and rebuilds the user grid, so freshly
			// inflated rows pick up the new delete-icon state.
			if (editMode) {
				editMode = false;
				delShow = false;
				btnEditBook.setText("编辑");
				btnAddBook.setVisibility(View.VISIBLE);
				processVerticalGridview(gvDiyBooksource, thirdDiyBooks,true);
			} else {
				MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource", "\"编辑\"点击");
				StatService.onEvent(mContext, "BS_Third_Booksource", "\"编辑\"点击");
				editMode = true;
				delShow = true;
				btnEditBook.setText("完成");
				btnAddBook.setVisibility(View.GONE);
				processVerticalGridview(gvDiyBooksource, thirdDiyBooks,true);
			}
			break;
		case R.id.iv_base_status_reload:
			// Retries the fetch without checking network state again.
			obtainServerData();
			break;
			default:
				break;
		}
	}

	// 第三方书源adapter
	private class RecommendBooksAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<BookSource> mBooks;

		public RecommendBooksAdapter(Context context, ArrayList<BookSource> recommendBooks) {
			this.mBooks = recommendBooks;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of failing.
			return mBooks != null ? mBooks.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range and negative positions return null instead of throwing.
			return (mBooks == null || mBooks.size() <= 0 || position < 0 || position >= mBooks.size())
					? null : mBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			BookSource bookItem = mBooks.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bookshop_thirdbooksource_item,null);
				holder.iv_book_cover = (ImageView) convertView.findViewById(R.id.iv_book_cover);
				holder.tv_book_title = (TextView) convertView.findViewById(R.id.tv_book_title);
				holder.iv_book_del = (ImageView) convertView.findViewById(R.id.iv_book_del);
				// The listener is created once per inflated row and reads the row index from the
				// icon's tag. Removing from thirdDiyBooks also changes mBooks, because the user
				// adapter wraps that list. After notifyDataSetChanged, deleting index 1 of 3 moves
				// the former index 2 to index 1.
				holder.iv_book_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the row position is refreshed on every getView, since rows are recycled
						thirdDiyBooks.remove(((Integer) v.getTag()).intValue());
						thirdDiyAdapter.notifyDataSetChanged();
					}
				});
				// Delete-icon visibility is set only when a row is first inflated; a recycled row
				// keeps the visibility it was given.
				if (!delShow) {
					holder.iv_book_del.setVisibility(View.GONE);
				} else {
					holder.iv_book_del.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_book_del.setTag(position);
			// Cover icons go through the shared ImageLoader with the options kept for third-party
			// source icons.
			ImageLoader.getInstance().displayImage(bookItem.getLogo_icon(),holder.iv_book_cover, ImageLoaderProperity.thirdBooksourceImageOptions);
			holder.tv_book_title.setText(bookItem.getName());

			return convertView;
		}

	}
	
	/**
	 * Holds a row's three child views, stored as the row's tag so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		ImageView iv_book_cover;
		TextView tv_book_title;
		ImageView iv_book_del;
	}

	// 第三方推荐和第三方diy项目点击事件
	private class RecommendBooksItemClickEvent implements
			AdapterView.OnItemClickListener {

		private ArrayList<BookSource> mRecommendBooks;
		private boolean mIsDIY;

		public RecommendBooksItemClickEvent(ArrayList<BookSource> recommendBooks,boolean isDIY) {
			this.mRecommendBooks = recommendBooks;
			this.mIsDIY = isDIY;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
			MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource", "第三方书源总点击");
			StatService.onEvent(mContext, "BS_Third_Booksource", "第三方书源总点击");
			if (!mIsDIY) {// 第三方推荐
				Intent intent = new Intent(mContext, BookstoreOPDSActivity.class);
				BookSource booksource = mRecommendBooks.get(position);
				intent.putExtra("OPDS_NAME", booksource.getName());
				intent.putExtra("OPDS_URL", booksource.getSource_url());
				ActivityTools.startCustomActivity(intent, getActivity());
			} else {// DIY
				if (editMode) {
					Intent intent = new Intent(mContext, AddOpdsActivity.class);
					intent.putExtra("isUpdate", true);
					// The chosen source is handed over through an application-wide field rather
					// than the intent, and only the isUpdate flag travels as an extra.
					DocinApplication.getInstance().booksource = mRecommendBooks.get(position);
					ActivityTools.startCustomActivity(intent, getActivity());
				} else {
					Intent intent = new Intent(mContext,BookstoreOPDSActivity.class);
					BookSource booksource = mRecommendBooks.get(position);
					intent.putExtra("OPDS_NAME", booksource.getName());
					intent.putExtra("OPDS_URL", booksource.getSource_url());
					ActivityTools.startCustomActivity(intent, getActivity());
				}
			}
		}
	}

}
