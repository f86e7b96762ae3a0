/*
 * A screen that shows one category's sub-categories as a collapsible grid above a paged document
 * list that loads more rows on pull-up. Network replies reach the UI through `handler`: each
 * request is stamped with the `networkSendCount` value, and only the reply matching the latest
 * stamp is applied. `cur_page` and `category_id` hold the paging state that the request, the reply
 * handler and sub-category clicks share. On a first page with results, one ad row is put into the
 * list before it is shown. Download progress callbacks update row labels found by tag, and the
 * login broadcast receiver and download listener are released in `onDestroy`.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ad.AdDataStore;
import ad.AdInfo;
import ad.NetFailCallback;
import app.bookstore.api.Callback2;
import app.common.util.DocumentNavigator;
import app.model3.Category;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import com.pelvetor.ad.AdWebActivity;
import com.pelvetor.bookshop.adapter.DocumentListAdapter;
import com.pelvetor.bookshop.adapter.DocumentSubCategoryAdapter;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.FragmentNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import download2.DownloadListener;
import helper.ListPositionHelper;
import util.Logger2;
import util.ToastUtil;

import java.util.ArrayList;

/**
 * 分类管理 - 增加子分类行
 */
public class DocumentCategorySubFragment extends DocumentBaseFragment implements View.OnClickListener,
		RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener, DownloadListener {
	/** 分类对象（包含所有子分类对象） */
	public final static String CATEGORY_INFO = "category_info";
	/** 当前选中的子分类位置 */
	public final static String SUBCATEGORY_POS = "subcategory_pos";
	/**
	 * Views looked up once in `prepareForUI`, which must run before `prepareForData` and
	 * `setNetStatus` use them.
	 */
	private LinearLayout llNetStatus;
	private LinearLayout llMainContent;
	private LinearLayout progress;
	private ImageView ivNetReload;
	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView rightSearch;
	private ScrollView svTopArea;
	private NoScrollGridView gvSubCategory;
	private TextView ivExpandArrow;
	private RefreshListView lvDocumentList;
	/** 登录状态广播 */
	private UserLoginBroadcastReceiver loginReceiver;
	/**
	 * Created on the first successful reply and bound to `netData.documentsList`, so later pages
	 * only need `notifyDataSetChanged`.
	 */
	private DocumentListAdapter documentAdapter;

	/** 所有子类别数据 */
	private ArrayList<Category> subCategorys = new ArrayList<Category>();
	/** 当前显示的子类别数据 */
	private ArrayList<Category> currentSubCategorys = new ArrayList<Category>();
	/** 分类对象 */
	private Category categoryData;
	/** 子分类Adapter */
	private DocumentSubCategoryAdapter adapter;

	/**
	 * Carries one reply's page info and rows from the network callback to the handler. Only this
	 * fragment can create one.
	 */
	public class NetworkBean {
		public PageInfo2 pageInfo = new PageInfo2();
		public ArrayList<DocumentDetail> documentsList = new ArrayList<DocumentDetail>();

		private NetworkBean() {
		}
	}

	/**
	 * Rows from every loaded page are appended here, and this is the list the adapter shows. A
	 * refresh clears it in place so the adapter keeps the same list.
	 */
	private NetworkBean netData = new NetworkBean();
	private boolean isLoadMore = false;

	/**
	 * The next page to request. The reply handler moves it forward only when the server reports
	 * more pages.
	 */
	private int cur_page;
	private String category_id;
	/**
	 * Whether the grid shows all sub-categories (true) or only the first six.
	 */
	private boolean isExpanded = false;
	/** 默认选中的子分类 */
	private int defaultCheckedPos;
	/**
	 * Request stamp. `obtainServerData` increments it before each call, so a reply whose `arg1` no
	 * longer matches is ignored.
	 */
	private int networkSendCount = 0;
	/**
	 * Supplies the ad that is placed in the first page of results.
	 */
	private AdDataStore mAdDAO = new AdDataStore();

	/**
	 * All network results arrive here on the main thread: `what` 0 means rows arrived and `what` 1
	 * means the request failed. The `what` 110 reload at the end runs whatever the stamp is.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This drops stale replies. For example, if the user taps a new sub-category while
			// page 2 is loading, the count goes from 3 to 4 and the page-2 reply stamped 3 is
			// discarded.
			if (msg.arg1 == networkSendCount) {
				switch (msg.what) {
				case 0: {
					setNetStatus(NetStatus.NetSuccess);
					NetworkBean fragbean = (NetworkBean) msg.obj;
					// Rows are appended rather than replaced, so load-more grows the list.
					netData.documentsList.addAll(fragbean.documentsList);
					netData.pageInfo = fragbean.pageInfo;
					// Example: the server reports page 1 of 5, so pull-up stays on and `cur_page`
					// becomes 2 for the next load. On page 5 of 5, pull-up is turned off.
					if (netData.documentsList.size() > 0
							&& netData.pageInfo.getTotalPages() > netData.pageInfo.getCurPage()) {
						lvDocumentList.setPullLoadEnable(true);
						// 全局统一已加载页数
						cur_page++;
					} else {
						lvDocumentList.setPullLoadEnable(false);
					}
					// The first reply binds the adapter. Later replies end the load-more spinner
					// and redraw.
					if (documentAdapter == null) {
						documentAdapter = new DocumentListAdapter(netData.documentsList, context);
						lvDocumentList.setAdapter(documentAdapter);
					} else {
						lvDocumentList.stopLoadMore();
						documentAdapter.notifyDataSetChanged();
					}
					// The download manager is given this fragment as a listener after every
					// successful load, keyed by the handler's string form.
					DocinApplication.getInstance().mBookDownloadManager.registerListener(this + "", DocumentCategorySubFragment.this);
				}
					break;
				case 1: {
					// A failed load-more shows a toast and keeps the loaded rows and pull-up. A
					// failed first load replaces the content with the reload panel.
					if (DocumentCategorySubFragment.this.isLoadMore) {
						ToastUtil.show("获取数据失败");
						lvDocumentList.setPullLoadEnable(true);
						DocumentCategorySubFragment.this.isLoadMore = false;
					} else {
						setNetStatus(NetStatus.NetError);
					}
				}
					break;
				}
			}
			// 先刷新列表
			if (msg.what == 110) {
				refreshNetData(category_id);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `onCreateView` runs the UI lookup, then argument parsing, then the first request,
		// because the later steps use the views found by the first.
		View view = inflater.inflate(R.layout.fragment_docuemnt_category_sub, container, false);
		prepareForUI(view);
		// Starts the top area at wrap-content. Expanding the grid may later cap it at a fixed
		// height.
		svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		prepareForData();
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
		return view;
	}

	@Override
	public void setNetStatus(NetStatus status) {
		switch (status) {
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			llMainContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			llMainContent.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progress.setVisibility(View.INVISIBLE);
			llMainContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Stamps a reused `Message` with the new request count and sends it once the list callback,
	 * and for page one the ad lookup, completes. Each call uses a fresh `Message` because a sent
	 * message is not reused.
	 */
	private void obtainServerData() {
		final Message message = handler.obtainMessage();
		message.arg1 = ++networkSendCount;
		// Captures the page at call time. The callback may run after `cur_page` has changed, and
		// this value decides whether the ad step applies.
		final int requestPage = cur_page;
		netWork.getDocumentList(new Callback2.YListCallback() {
			@Override
			public void onError(String showinfo) {
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onFinish(final PageInfo2 pageInfo, final ArrayList<DocumentDetail> list) {
				final NetworkBean data = new NetworkBean();
				data.pageInfo = pageInfo;
				data.documentsList = list;
				// Only a non-empty first page takes the ad path. On that path `cur_page` is set
				// from the server's page number, so the handler's increment starts from the value
				// the server confirmed.
				if (requestPage == 1 && data.documentsList != null && data.documentsList.size() > 0) {
					cur_page = pageInfo.getCurPage();
					// 首页有数据时请求广告并插入列表第二位
					mAdDAO.notifyNetFail(4, new NetFailCallback() {
						@Override
						public void onNetFail() {
							message.obj = data;
							handler.sendMessage(message);
						}

						public void onNativeSuccess(AdInfo ad) {
							BackStatisticsManager.getInstance().recordAdClick(1, ad.ad_id, 4);
							// Index 1 makes the ad the second row. Type 113 is the marker that
							// `onItemClick` routes to the ad web page.
							data.documentsList.add(1, (DocumentDetail) AdInfo.createMockData(113, ad));
							message.obj = data;
							handler.sendMessage(message);
						}

						public void onNetSuccess(AdInfo ad) {
							BackStatisticsManager.getInstance().recordAdClick(1, ad.ad_id, 4);
							data.documentsList.add(1, (DocumentDetail) AdInfo.createMockData(113, ad));
							message.obj = data;
							handler.sendMessage(message);
						}

						public void onNativeFail() {
						}
					});
				} else {
					message.obj = data;
					handler.sendMessage(message);
				}
			}
		}, "2", cur_page + "", "", category_id, "", "", "", "", "", 1);
	}

	/** 初始化界面数据 */
	private void prepareForData() {
		// `getInt` returns 0 when `SUBCATEGORY_POS` is absent, so the first sub-category is then
		// selected by default.
		Bundle args = getArguments();
		if (args != null && args.getSerializable(CATEGORY_INFO) != null) {
			categoryData = (Category) getArguments().getSerializable(CATEGORY_INFO);
			defaultCheckedPos = getArguments().getInt(SUBCATEGORY_POS);
			// This one category id gets a fixed title instead of the category's own name.
			if (categoryData.getCategory_id().equals("200000")) {
				centerTitle.setText("商业/创业工具");
			} else {
				centerTitle.setText(categoryData.getName());
			}

			// Every sub-category's checked flag is cleared first, so only the default position
			// ends up marked.
			subCategorys = categoryData.getSub_category();
			for (int i = 0; i < subCategorys.size(); i++) {
				subCategorys.get(i).setIschecked(false);
			}
			// 判断子分类是否大于6个，防止ui界面不美观
			if (subCategorys.size() > 6) {
				// Only the first six go into the collapsed grid, and the expand arrow appears only
				// in this branch. That is why the collapse loop in `onClick` can always read six
				// items.
				for (int i = 0; i < 6; i++) {
					currentSubCategorys.add(subCategorys.get(i));
				}
				ivExpandArrow.setVisibility(View.VISIBLE);
			} else {

				// Here the displayed list and the full list are the same object.
				currentSubCategorys = subCategorys;
				ivExpandArrow.setVisibility(View.GONE);
			}
			subCategorys.get(defaultCheckedPos).setIschecked(true);
			adapter = new DocumentSubCategoryAdapter(currentSubCategorys, context);
			gvSubCategory.setAdapter(adapter);
			// The first request loads page 1 of the selected sub-category, not of the parent
			// category.
			cur_page = 1;
			category_id = subCategorys.get(defaultCheckedPos).getCategory_id();
		}
		// 注册广播(必须在界面更新后，因为要refreshData)
		if (context != null) {
			// The receiver is given this fragment's handler. It is registered even when no
			// category arguments were passed.
			loginReceiver = new UserLoginBroadcastReceiver(handler);
			IntentFilter intent = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
			context.registerReceiver(loginReceiver, intent);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void prepareForUI(View view) {
		// 获取控件ID
		returnBack = (ImageView) view.findViewById(R.id.docuemntcategorysub_return_back);
		centerTitle = (TextView) view.findViewById(R.id.docuemntcategorysub_center_title);
		rightSearch = (ImageView) view.findViewById(R.id.docuemntcategorysub_right_search);
		ivNetReload = (ImageView) view.findViewById(R.id.iv_common_bookshopstore_net_reload);
		llNetStatus = (LinearLayout) view.findViewById(R.id.ll_common_bookshopstore_net_status);
		llMainContent = (LinearLayout) view.findViewById(R.id.ll_common_bookshopstore_main_content);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		gvSubCategory = (NoScrollGridView) view.findViewById(R.id.documentcategorysub_gv_category);
		ivExpandArrow = (TextView) view.findViewById(R.id.documentcategorysub_iv_category_expand_arrow);
		lvDocumentList = (RefreshListView) view.findViewById(R.id.lvBookListView);
		svTopArea = (ScrollView) view.findViewById(R.id.documentcategorysub_svscrollview_topview);
		// This fragment handles clicks for the back, search, reload and expand views, and item
		// clicks for both the list and the grid.
		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
		ivNetReload.setOnClickListener(this);
		ivExpandArrow.setOnClickListener(this);
		lvDocumentList.setOnTouchListener(this);
		// 加载和刷新控制
		lvDocumentList.setPullRefreshEnable(false);
		lvDocumentList.setPullLoadEnable(true);
		lvDocumentList.setRefreshListViewListener(this);
		lvDocumentList.setOnItemClickListener(this);
		gvSubCategory.setOnItemClickListener(this);
		// 滚动时暂停图片加载
		lvDocumentList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	/** 刷新网络数据 */
	private void refreshNetData(String category_id) {
		// Resets paging to page 1 for the given category before requesting. The old rows are
		// cleared only after an adapter exists.
		cur_page = 1;
		this.category_id = category_id;
		isLoadMore = false;
		if (documentAdapter != null) {
			lvDocumentList.stopLoadMore();
			lvDocumentList.setPullLoadEnable(false);
			netData.documentsList.clear();
			documentAdapter.notifyDataSetChanged();
		}
		progress.setVisibility(View.VISIBLE);
		// This increments the request count, so any reply still pending for the previous category
		// is discarded.
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.docuemntcategorysub_return_back:
			FragmentNavigator.getInstance().popFragment();
			break;
		// 右侧搜索
		case R.id.docuemntcategorysub_right_search:
			FragmentNavigator.getInstance().openFragment(DocumentSearchFragment.class, null);
			break;
		// 网络重连
		case R.id.iv_common_bookshopstore_net_reload:
			// Reload repeats the request for the current `cur_page` without resetting it.
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;
		// 子分类收起更多
		case R.id.documentcategorysub_iv_category_expand_arrow:
			// Each toggle builds a new adapter over either the full list or a fresh six-item copy.
			currentSubCategorys = new ArrayList<Category>();
			if (!isExpanded) {
				currentSubCategorys = subCategorys;
				isExpanded = true;
				ivExpandArrow.setText("收起");
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivExpandArrow.getLayoutParams();
				param.gravity = Gravity.CENTER_HORIZONTAL;
				ivExpandArrow.setLayoutParams(param);
				Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ivExpandArrow.setCompoundDrawables(null, null, drawable, null);
				adapter = new DocumentSubCategoryAdapter(currentSubCategorys, context);
				gvSubCategory.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// This reads the grid's layout height in pixels. At 600 or more, the scroll area
				// is fixed at 600 so the grid scrolls and leaves space for the document list.
				// Below 600 it wraps.
				int type = gvSubCategory.getLayoutParams().height;
				if (type >= 600) {
					svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 600));
				} else {
					svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}

			} else {
				// The collapsed view always shows the first six sub-categories, and `subCategorys`
				// has more than six whenever the arrow is visible.
				for (int i = 0; i < 6; i++) {
					currentSubCategorys.add(subCategorys.get(i));
				}
				isExpanded = false;
				ivExpandArrow.setText("");
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivExpandArrow.getLayoutParams();
				param.gravity = Gravity.RIGHT;
				ivExpandArrow.setLayoutParams(param);
				Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ivExpandArrow.setCompoundDrawables(null, null, drawable, null);
				svTopArea.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				adapter = new DocumentSubCategoryAdapter(currentSubCategorys, context);
				gvSubCategory.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播
		if (context != null && loginReceiver != null) {
			// Pairs with the registration in `prepareForData`, which only happens when the context
			// is non-null.
			context.unregisterReceiver(loginReceiver);
		}
		// The download listener was registered under the handler's string form.
		DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Marks the request as a load-more, so a failure keeps the visible rows instead of showing
		// the error panel.
		isLoadMore = true;
		obtainServerData();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the list still scrolls and handles
		// clicks.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		// 右侧书籍类表
		case R.id.lvBookListView:
			// The list position is one greater than the row index in `documentsList`.
			DocumentDetail data = netData.documentsList.get(position - 1);
			int type = data.getType();
			// Type 1 opens a preview with the row's on-screen index, type 2 opens the document
			// detail page, and type 113 is the inserted ad. Other types do nothing.
			if (type == 1) {
				int positionIndex = ListPositionHelper.getScreenNum(lvDocumentList, documentAdapter, position);
				DocumentNavigator.openPreview(data, context, "1", "", "", positionIndex, "");
			} else if (type == 2) {
				DocumentNavigator.openDocumentDetail(data.getDocument_id(), context, -1);
			} else if (type == 113) {
				AdWebActivity.gotoWebActivity(getActivity(), data.adTitle, data.adContentUrl, data.adId,
						4, false);
			}

			break;
		// 子分类
		case R.id.documentcategorysub_gv_category:
			for (int i = 0; i < subCategorys.size(); i++) {
				subCategorys.get(i).setIschecked(false);
			}
			// The grid position indexes `subCategorys` directly. This works because the collapsed
			// list holds the same first six items in the same order.
			subCategorys.get(position).setIschecked(true);
			adapter.notifyDataSetChanged();
			refreshNetData(subCategorys.get(position).getCategory_id());
			AnalyticsEvents.onEvent(context, "Y_Document_Kit_SubCategory", subCategorys.get(position).getName()+"点击");
			break;
		}
	}

	@Override
	public void onAddToTasks(String downloadId) {
		Logger2.log("documentcategory", "onAddToTasks：" + downloadId);
		// The download callbacks skip work when the fragment has no activity, and they change
		// views only on the UI thread.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only a row currently on screen whose label is tagged with this download id
					// gets updated. When no row matches, the label text stays unchanged.
					TextView tv = (TextView) lvDocumentList.findViewWithTag("DocinBookDownloadTask" + downloadId);
					if (tv != null) {
						tv.setText("准备下载");
					}
				}

			});

		}
	}

	@Override
	public void onPrepareToDownload(String downloadId) {
		Logger2.log("documentcategory", "onPrepareToDownload：" + downloadId);
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TextView tv = (TextView) lvDocumentList.findViewWithTag("DocinBookDownloadTask" + downloadId);
					if (tv != null) {
						tv.setText("正在下载");
					}
				}

			});
		}
	}

	@Override
	public void onDownloadPause(String downloadId, int process) {

	}

	@Override
	public void onDownload(String downloadId, final int progress) {
		Logger2.log("documentcategory", "onDownload：" + downloadId);
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TextView tv = (TextView) lvDocumentList.findViewWithTag("DocinBookDownloadTask" + downloadId);
					if (tv != null) {
						// Shows the progress value with a percent sign, for example 42 becomes
						// "42%".
						tv.setText(progress + "%");
					}
				}

			});
		}
	}

	@Override
	public void onDownloadFinish(String downloadId, String bookId) {
		Logger2.log("documentcategory", "onDownloadFinish：" + downloadId);
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A finished or failed download redraws every row instead of updating one
					// tagged label.
					if (documentAdapter != null)
						documentAdapter.notifyDataSetChanged();
				}	
			});
		}
	}

	@Override
	public void onDownloadFail(String downloadId, DownloadListener.DownloadFailReason failReason) {
		Logger2.log("documentcategory", "onDownloadFail：" + downloadId);
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (documentAdapter != null)
						documentAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void onUnZip(String position) {

	}

}
