/*
 * Shows the bookstore category list. onCreateView binds the views, starts a load and registers a
 * receiver that can request a jump to the album section. BookListLoader returns five category
 * lists, which are wrapped in CategoryLists and handed to a new BookCategoryAdapter. setNetStatus
 * switches between the loading, list and error layouts. The jump to the album part happens only
 * while the shared BookshopSettings.needLocateAlbum flag is set, and it can be triggered either by
 * the handler message or by the end of a successful load.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvetor.bookshop.adapter.BookCategoryAdapter;
import com.pelvetor.broadcast.AlbumLocateBroadcastReceiver;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import app.bookstore.api.Callback2;
import app.book.net.BookListLoader;
import app.model3.CategoryDetail;
import bookshop.BookshopSettings;

import java.util.ArrayList;

public class BSBookCategoryFragment extends BookshopBaseFragment {
	public ListView categoryListView;

    public LinearLayout loadingLayout;
    public LinearLayout errorLayout;
    public ImageView refreshButton;

    public BookCategoryAdapter categoryAdapter;
    public AlbumLocateBroadcastReceiver albumLocateReceiver;

    /**
     * Message 310 is the only one acted on; any other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 专辑定位消息
			case 310:
				scrollToAlbumPart();
				break;
			}
		}
    };

    /**
     * 滚动到专辑部分
     */
    public void scrollToAlbumPart() {
		// Needs both an adapter and the pending flag. If a locate request arrives before the data
		// has loaded, it is skipped here but the flag stays set, and the post in loadCategoryData
		// then does the scroll. Clearing the flag afterwards makes each request jump only once.
		if(categoryAdapter != null && BookshopSettings.needLocateAlbum) {
			int albumPos = categoryAdapter.getAlbumPartPosition();
			categoryListView.requestFocus();
			categoryListView.setSelection(albumPos);
			BookshopSettings.needLocateAlbum = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initViews must run before refreshNetData, because setNetStatus uses the layouts that
		// initViews looks up.
		View view = inflater.inflate(R.layout.bs_fragment_book_category, container, false);
		initViews(view);
		refreshNetData();

		// 注册专辑定位广播
		if(albumLocateReceiver == null) {
			albumLocateReceiver = new AlbumLocateBroadcastReceiver(messageHandler);
			IntentFilter filter = new IntentFilter(AlbumLocateBroadcastReceiver.locateAction);
			context.registerReceiver(albumLocateReceiver, filter);
		}

		return view;
	}

	public final void initViews(View view) {
		categoryListView = (ListView) view.findViewById(R.id.lv_book_category);
		loadingLayout = (LinearLayout) view.findViewById(R.id.progress);
		errorLayout = (LinearLayout) view.findViewById(R.id.ll_netstatus_layout);
		refreshButton = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		
		//防止listview快速移动时图片加载缓慢，通过如下方式来控制加载
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);  
		// The two true arguments pause image loading both while scrolling and while flinging.
		categoryListView.setOnScrollListener(listener);  

		//点击刷新
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshNetData();
			}
		});
	}

	/**
	 * 刷新
	 */
	public void refreshNetData() {
		// Shows the loading layout and then loads with isRefresh false. The reload button uses
		// this same path.
		setNetStatus(NetStatus.NetLoading);
		loadCategoryData(false);
	};


    /**
     * 加载分类数据
     */
    public final void loadCategoryData(boolean isRefresh) {

		// 加载分类数据
		BookListLoader.getInstance(context).load(new Callback2.FiveListCallback() {
			@Override
			public void onFiveLists(ArrayList<CategoryDetail> CList,ArrayList<CategoryDetail> FList, ArrayList<CategoryDetail> NList,
					ArrayList<CategoryDetail> GList,ArrayList<CategoryDetail> HList) {
				// On success the adapter is rebuilt from scratch each time instead of being
				// updated.
				setNetStatus(NetStatus.NetSuccess);
				// The callback's first to fifth lists map in order to firstList through fifthList.
				CategoryLists categoryLists = new CategoryLists(CList, FList, NList, GList, HList);
				categoryAdapter = new BookCategoryAdapter(categoryLists, context);
				categoryListView.setAdapter(categoryAdapter);
				// Posting runs the scroll after this callback returns, once the new adapter is
				// attached. A locate request that came before the data is carried out here.
				messageHandler.post(new Runnable() {

					@Override
					public void run() {
						scrollToAlbumPart();
					}
				});
			}

			@Override
			public void onError(String error) {
				// An error only switches to the error layout, whose reload button calls
				// refreshNetData again.
				setNetStatus(NetStatus.NetError);
			}
		}, isRefresh);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Guarded because the receiver is created only in onCreateView.
		if(albumLocateReceiver != null) {
			context.unregisterReceiver(albumLocateReceiver);
		}
	}

	@Override
	public void setNetStatus(NetStatus curNetStatus) {
		// Stores the status in the inherited field for getCurNetStatus, then shows exactly one of
		// the loading layout, the list or the error layout.
		this.curNetStatus = curNetStatus;
		switch (curNetStatus) {
		case NetLoading:
			loadingLayout.setVisibility(View.VISIBLE);
			categoryListView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			loadingLayout.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			categoryListView.setVisibility(View.VISIBLE);
			break;
		case NetError:
			loadingLayout.setVisibility(View.INVISIBLE);
			categoryListView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			break;
		default:
			// other status
			break;
		}
	}

	public NetStatus getCurNetStatus() {
		return curNetStatus;
	}

	@Override
	public void onFragmentResume(boolean isResumed, boolean isResult) {
		// Uses the same page name as onFragmentPause, so the start and end calls pair up.
		MobclickAgent.onPageStart("书城—分类");
	}


	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—分类");
	}

	/**
	 * A plain holder for the five lists given to BookCategoryAdapter. The lists are kept by
	 * reference.
	 */
	public class CategoryLists{
		public ArrayList<CategoryDetail> firstList;
		public ArrayList<CategoryDetail> secondList;
		public ArrayList<CategoryDetail> thirdList;
		public ArrayList<CategoryDetail> fourthList;
		public ArrayList<CategoryDetail> fifthList;

		public CategoryLists(ArrayList<CategoryDetail> clist,ArrayList<CategoryDetail> flist,
				ArrayList<CategoryDetail> alist, ArrayList<CategoryDetail> linklist,
				ArrayList<CategoryDetail> textlist) {

			this.firstList = clist;
			this.secondList = flist;
			this.thirdList = alist;
			this.fourthList = linklist;
			this.fifthList = textlist;
		}
	}

}
