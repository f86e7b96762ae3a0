/*
 * Shows a paged list of books for one top-level category. A flow of sub-category radio buttons
 * ("全部" plus the sub-categories passed in the arguments) and a hot/new sort radio group sit in a
 * header above the list. Choosing a sub-category or a sort resets to page 1 and calls
 * obtainServerData, which tags each request with an incremented networkSendCount; the handler
 * drops any reply whose tag is out of date, then replaces or appends books and turns load-more on
 * while pages remain. The header exists in two forms: an expanded one inside the list header and a
 * compact bar pinned above the list, swapped by the scroll, touch and click handlers through
 * showDependView. onCreateView must run initView before initData, and it checks the first category
 * button while isFirstInit is true, so the sort group's listener sends the first request instead.
 */
package com.pelvetor.bookshop.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.BookCategoryExpandableFlowLayout;
import com.pelvetor.bookshop.view.RefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.common.util.ActivityTransition;
import app.model3.BoutiqueInfo;
import app.model3.BookInfo;
import app.model3.CategoryDetail;
import app.model3.CategoryItem;
import app.model3.PageInfo2;
import app.navigation.FragmentNavigator;
import app.bookstore.api.Callback2;
import app.statistics.AnalyticsEvents;
import app.vip.VipConstants;
import util.Logger2;
import util.ToastUtil;

/**
 * 书城出版书籍二级分类列表Fragment
 */
public class BookCategorySublistPublishFragment extends BookshopBaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
		RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener {
	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView rightSearch;

	private RefreshListView lvDataContent;
	/**
	 * Index i matches both the tag and the child position of the i-th button in
	 * customCategoryList, so a button's tag picks its CategoryItem here.
	 */
	private ArrayList<CategoryItem> secondCategoryList = new ArrayList<CategoryItem>();
	/**
	 * netData.books is the same list the adapter was built on; the handler clears and refills it
	 * in place, so replacing the list object would leave the adapter showing stale data.
	 */
	private BookListResult netData = new BookListResult();
	private BookCategoryListAdapter adapter;
	private ImageView ivNetReload;
	private LinearLayout progress;
	private LinearLayout llNetStatus;

	/**
	 * These two codes are passed as the sort argument of getBookList and also pick the analytics
	 * label and the sort_type_checker extra.
	 */
	private final String HOT_SORT = "1";
	private final String NEW_SORT = "3";
	private String cur_category_id;
	private String cur_sort;
	/**
	 * Number of the next page to request: it is reset to 1 on every category or sort change and
	 * only moves forward after a successful reply that reports more pages.
	 */
	private int cur_page;
	/**
	 * Lets a failed reply tell a load-more attempt (toast, keep the list) apart from a first-page
	 * load (show the error view).
	 */
	private boolean isLoadMore = false;

	/**
	 * Increased once per request; a reply is applied only if it carries the current value, so a
	 * slow answer to an older category or sort is ignored.
	 */
	private int networkSendCount = 0;
	private BookCategoryExpandableFlowLayout customCategoryList;
	private RelativeLayout llHeaderContainer;
	private View vDependHeader;
	private View vExpendHeader;
	private TextView tvDependHeaderTitle;
	private RadioGroup rgSelectSort;
	private RadioButton rbSelectSortFirst;
	private RadioButton rbSelectSortSecond;
	private Animation showAnim;
	private Animation hideAnim;
	private RelativeLayout layoutHeader;
	/**
	 * Read with Integer.parseInt for analytics and item clicks, so it must be a decimal string or
	 * those paths throw NumberFormatException.
	 */
	private String bundleSuperCategoryId;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 非最新请求数据，直接返回
			if (msg.arg1 != networkSendCount) {
				return;
			}

			switch (msg.what) {
			// Success: what is 0 and obj holds a BookListResult.
			case 0: {
				isLoadMore = false;
				setNetStatus(NetStatus.NetSuccess);
				BookListResult obj = (BookListResult) msg.obj;
				// Page 1 replaces the list; later pages are appended to it.
				if (cur_page == 1) {
					netData.books.clear();
				}
				netData.books.addAll(obj.books);
				netData.pageInfo = obj.pageInfo;
				// Example: totalPages 3 and cur_page 1 turns load-more on and moves cur_page to 2;
				// once cur_page is 3, 3 > 3 fails and load-more is turned off.
				if (netData.books.size() > 0
						&& netData.pageInfo.getTotalPages() > cur_page) {
					lvDataContent.setPullLoadEnable(true);
					cur_page++;
				} else {
					lvDataContent.setPullLoadEnable(false);
				}
				lvDataContent.stopLoadMore();
				adapter.notifyDataSetChanged();
				// Selecting the last header position brings the list back to its top, with the
				// expanded header showing, after a first page arrives.
				if (netData.pageInfo.getCurPage() == 1) {
					lvDataContent
							.setSelection(lvDataContent.getHeaderViewsCount()
									- 1);// 刷新后跳到顶部
				}
			}
				break;
			case 1: {
				// A failed load-more re-enables the footer so the user can try again, and the
				// books already shown stay visible.
				if (isLoadMore) {
					ToastUtil.show("获取数据失败");
					lvDataContent.setPullLoadEnable(true);
					isLoadMore = false;
				} else {
					setNetStatus(NetStatus.NetError);
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 界面显示的纪录
	 */
	private int dependHeight = 0;
	private int expendHeight = 0;
	private String secondCategoryStr = "";
	/**
	 * Sort label that onCheckedChanged joins after the sub-category name to form the compact bar's
	 * title.
	 */
	private String twoCheckerStr = "按热门";
	/**
	 * Set on each ACTION_DOWN and cleared once a drag has shown the compact bar, so one gesture
	 * triggers it only once.
	 */
	private boolean isFirstMove = false;
	private float preTouchY;
	public boolean isFirstInit = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_bookcategory_sublist,
				container, false);
		initView(root);
		initData();

		RadioButton child = (RadioButton) customCategoryList.getChildAt(0);
		child.setChecked(true);
		isFirstInit = false;
		return root;
	}

	private void initData() {
		ArrayList<CategoryItem> subCategoryList = null;
		// The category comes from either a "firstCategoryInfo" CategoryDetail or, failing that, a
		// "monthBookStackInfo" BoutiqueInfo; each supplies the sub-categories, the parent id and
		// the title.
		if (getArguments() != null) {
			CategoryDetail firstCategoryInfo = (CategoryDetail) getArguments()
					.getSerializable("firstCategoryInfo");
			if (firstCategoryInfo != null) {
				subCategoryList = firstCategoryInfo.getCategory_list();
				bundleSuperCategoryId = firstCategoryInfo.getCategory_id();
				centerTitle.setText(firstCategoryInfo.getTitle());
			} else {
				BoutiqueInfo moonPopularStoreIndo = (BoutiqueInfo) getArguments()
						.getSerializable("monthBookStackInfo");
				if (moonPopularStoreIndo != null) {
					subCategoryList = moonPopularStoreIndo.subCategoryList;
					bundleSuperCategoryId = moonPopularStoreIndo.getCategory()
							.getCategory_id();
					centerTitle.setText(moonPopularStoreIndo.getCategory()
							.getName());
				}
			}
		}

		// The leading "全部" entry carries the parent category id, so choosing it queries the whole
		// category.
		CategoryItem fullCategory = new CategoryItem();
		fullCategory.setCategory_id(bundleSuperCategoryId);
		fullCategory.setTitle("全部");
		secondCategoryList.add(fullCategory);
		secondCategoryList.addAll(subCategoryList);

		LayoutInflater inflaterService = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RadioButton child = null;
		for (int i = 0; i < secondCategoryList.size(); i++) {
			child = (RadioButton) inflaterService.inflate(
					R.layout.flow_radio_btn, customCategoryList, false);
			child.setText(secondCategoryList.get(i).getTitle());
			// The tag is the list index that onCheckedChanged uses to find the CategoryItem.
			child.setTag(i);
			child.setOnCheckedChangeListener(this);
			customCategoryList.addView(child);
		}

		customCategoryList.expandAllData(true);

		// Measuring with UNSPECIFIED gives the bar's natural height before it has been laid out.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		vDependHeader.measure(width, height);
		dependHeight = vDependHeader.getMeasuredHeight();
		// Layout passes can report 0 at first, so the listener keeps trying until it sees a real
		// height, fixes layoutHeader to that height and then removes itself on the next pass. The
		// fixed height keeps the list header's space when vExpendHeader is later moved out of it.
		vExpendHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (expendHeight == 0) {
							expendHeight = vExpendHeader.getMeasuredHeight();
							if (expendHeight != 0) {
								ViewGroup.LayoutParams layoutParams = layoutHeader
										.getLayoutParams();
								layoutParams.height = expendHeight;
								layoutHeader.setLayoutParams(layoutParams);
							}
						} else {
							vExpendHeader.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});

		tvDependHeaderTitle.setText("按热门");
		// The adapter reads netData.books directly, so notifyDataSetChanged in the handler is
		// enough to show new pages.
		adapter = new BookCategoryListAdapter(netData.books, context);
		lvDataContent.setAdapter(adapter);
		showAnim = AnimationUtils.loadAnimation(context, R.anim.pull_download);
		hideAnim = AnimationUtils.loadAnimation(context, R.anim.pull_up);

	}

	private void initView(View root) {
		returnBack = (ImageView) root.findViewById(R.id.iv_title_back);
		centerTitle = (TextView) root.findViewById(R.id.tv_title_centerTitle);
		rightSearch = (ImageView) root.findViewById(R.id.iv_title_rightSearch);
		lvDataContent = (RefreshListView) root
				.findViewById(R.id.lv_bookshop_bookcategory_sublist);
		progress = (LinearLayout) root
				.findViewById(R.id.progress_bookshop_online);
		llNetStatus = (LinearLayout) root
				.findViewById(R.id.layout_bookcategory_sublist_netstatus);
		ivNetReload = (ImageView) root
				.findViewById(R.id.iv_cloud_layout_reload);
		llHeaderContainer = (RelativeLayout) root
				.findViewById(R.id.layout_header_whole);
		vDependHeader = root.findViewById(R.id.layout_select_resort_depend);
		vExpendHeader = root.findViewById(R.id.layout_select_resort_expend);
		tvDependHeaderTitle = (TextView) root
				.findViewById(R.id.tv_select_resort_depend_title);

		customCategoryList = (BookCategoryExpandableFlowLayout) root
				.findViewById(R.id.flowlayout_bookcategory_sublist_header_category_choose);
		FrameLayout listTag = (FrameLayout) root
				.findViewById(R.id.wrapper_bookcategory_sublist_header_category_choose);
		LayoutInflater factory = LayoutInflater.from(context);
		// The sort group layout is inflated into the wrapper frame here, so the RadioGroup and its
		// buttons below can only be found after this line.
		factory.inflate(R.layout.select_resort_rg_layout, listTag, true);

		rgSelectSort = (RadioGroup) root
				.findViewById(R.id.rg_select_resort_expend);
		rbSelectSortFirst = (RadioButton) root
				.findViewById(R.id.rb_select_resort_expend_hot);
		rbSelectSortSecond = (RadioButton) root
				.findViewById(R.id.rb_select_resort_expend_new);

		// Empty wrapper added as a list header; vExpendHeader lives inside it while the list is at
		// its top.
		layoutHeader = new RelativeLayout(context);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layoutHeader.setLayoutParams(layoutParams);
		lvDataContent.addHeaderView(layoutHeader);
		// The compact bar moves out of the layout into llHeaderContainer, where it stays above the
		// list and starts hidden; the expanded header moves into the list header.
		ViewGroup parent = (ViewGroup) vDependHeader.getParent();
		parent.removeView(vDependHeader);
		llHeaderContainer.addView(vDependHeader);
		vDependHeader.setVisibility(View.INVISIBLE);
		parent = (ViewGroup) vExpendHeader.getParent();
		parent.removeView(vExpendHeader);
		layoutHeader.addView(vExpendHeader);

		ivNetReload.setOnClickListener(this);
		rgSelectSort.setOnCheckedChangeListener(this);

		// Pull-to-refresh stays off and load-more stays off until a reply reports more pages.
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);
		lvDataContent.setOnTouchListener(this);

		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);

		vDependHeader.setOnClickListener(this);
		vExpendHeader.setOnClickListener(this);

		lvDataContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断有无头
				if (firstVisibleItem == lvDataContent.getHeaderViewsCount()) {
					if (vDependHeader.getVisibility() != View.VISIBLE) {
						// 有才隐藏
						if (vExpendHeader.getParent() != llHeaderContainer) {
							showDependView(true);
						}
					}
				}
				// When the list header comes back into view, the compact bar is hidden and the
				// expanded header goes back into the list.
				if (firstVisibleItem == lvDataContent.getHeaderViewsCount() - 1) {
					if (vDependHeader.getVisibility() == View.VISIBLE) {
						// 有才显示
						showDependView(false);
					}
				}
			}
		});
	}

	/**
	 * 
	 * @param isShow
	 *            true为显示，false为隐藏
	 */
	private void showDependView(boolean isShow) {
		ViewGroup parent;
		// Showing takes the expanded header out of the overlay if a tap put it there. Hiding puts
		// it back into layoutHeader from whatever parent it has, because a view can have only one
		// parent.
		if (isShow) {
			parent = (ViewGroup) vExpendHeader.getParent();
			if (parent == llHeaderContainer) {
				llHeaderContainer.removeView(vExpendHeader);
			}
			vDependHeader.setVisibility(View.VISIBLE);
			vDependHeader.startAnimation(showAnim);
		} else {
			vDependHeader.setVisibility(View.INVISIBLE);
			vDependHeader.startAnimation(hideAnim);
			if (vExpendHeader.getParent() == null) {
				layoutHeader.addView(vExpendHeader);
			} else {
				if (vExpendHeader.getParent() != layoutHeader) {
					parent = (ViewGroup) vExpendHeader.getParent();
					parent.removeView(vExpendHeader);
					layoutHeader.addView(vExpendHeader);
				}
			}
		}
	}

	private void obtainServerData() {
		// The Message is taken and stamped before the request starts, so the stamp reflects the
		// order of requests, not the order of replies; whichever callback runs fills in what and
		// sends it.
		final Message msg = handler.obtainMessage();
		msg.arg1 = ++networkSendCount;
		netWork.getBookList(new Callback2.PairedListCallback() {
			@Override
			public void onPairedList(PageInfo2 pageInfo,
					ArrayList<BookInfo> bookInfos) {
				BookListResult result = new BookListResult();
				result.pageInfo = pageInfo;
				result.books = bookInfos;
				msg.obj = result;
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String error) {
				msg.what = 1;
				handler.sendMessage(msg);
			}

		}, "1", cur_category_id, cur_page, "", cur_sort, "");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is handled; unchecks are ignored.
		if (isChecked) {
			int tag = (Integer) buttonView.getTag();
			RadioButton button = (RadioButton) customCategoryList
					.getChildAt(tag);
			button.setChecked(true);
			// Index 0 ("全部") leaves the prefix empty, so the title is just the sort label, e.g.
			// "按热门"; another sub-category named X gives "X - 按热门".
			secondCategoryStr = (tag == 0) ? "" : ((RadioButton) customCategoryList
					.getChildAt(tag)).getText().toString();
			cur_category_id = secondCategoryList.get(tag).getCategory_id();
			cur_page = 1;
			// Any load-more footer in progress is stopped before the list restarts at page 1.
			if (adapter != null) {
				lvDataContent.stopLoadMore();
			}
			tvDependHeaderTitle.setText((TextUtils.isEmpty(secondCategoryStr) ? ""
					: (secondCategoryStr + " - "))
					+ twoCheckerStr);
			// On the first check from onCreateView, cur_sort is not yet set, so checking the hot
			// button lets the sort listener set it and send the request.
			if(isFirstInit){
				rgSelectSort.check(rbSelectSortFirst.getId());
			}else{
				setNetStatus(NetStatus.NetLoading);
				obtainServerData();
			}
		}
	}

	@Override
	public void setNetStatus(NetStatus netStatus) {
		// NetLoading shows the spinner over the list, NetSuccess shows only the list, and NetError
		// hides the list behind the reload view.
		switch (netStatus) {
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/*
	 * 监听排行方式radiogroup点击监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		cur_page = 1;
		// The two tests are independent, so each button gets white text when checked and black
		// text otherwise, and cur_sort and the label follow the checked one.
		if (checkedId == rbSelectSortFirst.getId()) {
			cur_sort = HOT_SORT;
			rbSelectSortFirst.setTextColor(Color.WHITE);
			twoCheckerStr = "按热门";
		} else {
			rbSelectSortFirst.setTextColor(Color.BLACK);
		}
		if (checkedId == rbSelectSortSecond.getId()) {
			cur_sort = NEW_SORT;
			rbSelectSortSecond.setTextColor(Color.WHITE);
			twoCheckerStr = "按最新";
		} else {
			rbSelectSortSecond.setTextColor(Color.BLACK);
		}
		tvDependHeaderTitle.setText((TextUtils.isEmpty(secondCategoryStr) ? ""
				: (secondCategoryStr + " - "))
				+ twoCheckerStr);
		if (adapter != null) {
			lvDataContent.stopLoadMore();
		}
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
		// Only parent ids 1 to 4 log a page-load event, under a key per category with a hot or new
		// label; other ids log nothing.
		switch (Integer.parseInt(bundleSuperCategoryId)) {
		case 1:// XS
			if (cur_sort.equals(HOT_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_XS", "热门页面载入");
			} else if (cur_sort.equals(NEW_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_XS", "最新页面载入");
			}
			break;
		case 2:// JG
			if (cur_sort.equals(HOT_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_JG", "热门页面载入");
			} else if (cur_sort.equals(NEW_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_JG", "最新页面载入");
			}
			break;
		case 3:// SH
			if (cur_sort.equals(HOT_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_SH", "热门页面载入");
			} else if (cur_sort.equals(NEW_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_SH", "最新页面载入");
			}
			break;
		case 4:// SK
			if (cur_sort.equals(HOT_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_SK", "热门页面载入");
			} else if (cur_sort.equals(NEW_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_SK", "最新页面载入");

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Back and search use the VIP-area navigator when VipConstants.vipAreaSource is
		// "FROM_PLUS_VIP_AREA", and the home FragmentNavigator otherwise.
		switch (v.getId()) {
		case R.id.iv_title_back:
			if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
				FragmentNavigator.goBack(context);
			}else{
				com.pelvetor.home.FragmentNavigator.getInstance().popFragment();
			}
			break;

		case R.id.iv_title_rightSearch:
			if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
				FragmentNavigator.addFragment(context, BookSearchFragment.class.getName(), null);
			}else{
				com.pelvetor.home.FragmentNavigator.getInstance().openFragment(
						BookSearchFragment.class, null);
			}
			break;

		// Reload repeats the request for the current category, sort and page.
		case R.id.iv_cloud_layout_reload:
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;

		// Tapping the compact bar hides it and moves the expanded header into the overlay above
		// the list, so the choices open without scrolling. The scroll handler then keeps the bar
		// hidden until the list header is back in view.
		case R.id.layout_select_resort_depend:
			vDependHeader.setVisibility(View.INVISIBLE);
			vDependHeader.startAnimation(hideAnim);
			if (vExpendHeader.getParent() == null) {

				llHeaderContainer.addView(vExpendHeader);
			} else {
				if (vExpendHeader.getParent() != llHeaderContainer) {
					ViewGroup parent = (ViewGroup) vExpendHeader.getParent();
					parent.removeView(vExpendHeader);
					llHeaderContainer.addView(vExpendHeader);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 切换header
	 * 
	 */
	private void switchHeader() {
	}

	/*
	 * 加载更多回调
	 */
	@Override
	public void onLoadMore() {
		// cur_page was already advanced by the last successful reply, so this requests the next
		// page; the flag sends a failure to a toast instead of the error view.
		isLoadMore = true;
		obtainServerData();
	}

	/*
	 * 刷新回调
	 */
	@Override
	public void onRefresh() {

	}

	/*
	 * 书城列表点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count header views, so they are subtracted to index netData.books; taps
		// on headers or footers fall outside the range and are ignored.
		position -= lvDataContent.getHeaderViewsCount(); // 剔除HeaderView的影响
		Logger2.log("dev", "headerViewCount:" + lvDataContent.getHeaderViewsCount());
		if (position < 0 || position >= netData.books.size()) {

			return;
		}

		BookInfo _bookInfo = netData.books.get(position);
		Intent intent = new Intent(context, BookDetailPublishActivity.class);
		intent.putExtra("book_id", _bookInfo.getBook_id());
		// Parent ids 1 to 4 each set their own come_from value, plus sort_type_checker 31 for hot
		// or 30 for new, and log a click event; id 1000000 sets only come_from 27; other ids add
		// no extras.
		switch (Integer.parseInt(bundleSuperCategoryId)) {
		case 1:// XS
			intent.putExtra("come_from", 40);
			if (cur_sort.equals(HOT_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_XS", "小说热门中点击");
				intent.putExtra("sort_type_checker", 31);
			} else if (cur_sort.equals(NEW_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_XS", "小说最新中点击");
				intent.putExtra("sort_type_checker", 30);
			}
			break;
		case 2:// JG
			intent.putExtra("come_from", 41);
			if (cur_sort.equals(HOT_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_JG", "经管热门中点击");
				intent.putExtra("sort_type_checker", 31);
			} else if (cur_sort.equals(NEW_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_JG", "经管最新中点击");
				intent.putExtra("sort_type_checker", 30);
			}
			break;
		case 3:// SH
			intent.putExtra("come_from", 42);
			if (cur_sort.equals(HOT_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_SH", "生活热门中点击");
				intent.putExtra("sort_type_checker", 31);
			} else if (cur_sort.equals(NEW_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_SH", "生活最新中点击");
				intent.putExtra("sort_type_checker", 30);
			}
			break;
		case 4:// SK
			intent.putExtra("come_from", 43);
			if (cur_sort.equals(HOT_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_SK", "社科热门中点击");
				intent.putExtra("sort_type_checker", 31);
			} else if (cur_sort.equals(NEW_SORT)) {
				AnalyticsEvents.onEvent(context, "Y_Book_SK", "社科最新中点击");
				intent.putExtra("sort_type_checker", 30);
			}
			break;
		case 1000000:
			intent.putExtra("come_from", 27);
			break;

		default:
			break;
		}
		ActivityTransition.startActivityWithAnim(intent, getActivity());
	}

	/**
	 * 封装书城需要的Result
	 * 
	 */
	public class BookListResult {
		/**
		 * Both fields start as empty objects, so a default instance can be read without null
		 * checks.
		 */
		public ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		public PageInfo2 pageInfo = new PageInfo2();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// An upward drag of more than 10 pixels from the down point shows the compact bar once the
		// list header has scrolled away. Example: down at y=300, a move to 289 qualifies (289+10 <
		// 300) but 290 does not.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isFirstMove = true;
			preTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isFirstMove) {
				if (event.getY() == preTouchY) {
					break;
				} else if (event.getY() + 10 < preTouchY) {
					// 判断有无头
					if (lvDataContent.getFirstVisiblePosition() >= lvDataContent
							.getHeaderViewsCount()) {

						if (vDependHeader.getVisibility() != View.VISIBLE) {
							// 有才隐藏
							showDependView(true);
							isFirstMove = false;
						}
					}
				}
			}
			break;

		default:
			break;
		}
		// Returning false leaves the event to the list, so scrolling and item clicks still work.
		return false;
	}
	@Override
	public void onFragmentPause() {
		// Ends the analytics page session that onFragmentResume starts under the same name.
		MobclickAgent.onPageEnd("书城—出版书籍列表");
		
	}

	@Override
	public void onFragmentResume(boolean first, boolean isFragmentVisible) {
		MobclickAgent.onPageStart("书城—出版书籍列表");
		
	}
}
