/*
 * Shows a paged list of books for one top-level category, filtered by a chosen subcategory and
 * sort order and fetched from the network. onCreateView runs initView, which finds and re-parents
 * the header views, then initData, which builds the subcategory buttons and the adapter, and then
 * checks the first subcategory button; while isFirstInit is true, that selects the hot sort, and
 * the sort group's listener sends the first request. Each request tags its reply message with a
 * fresh networkSendCount value, and the handler drops any reply whose tag is no longer current, so
 * only the latest request can change netData. The full filter header scrolls as a list header row.
 * Once it scrolls out of view, a compact summary bar is shown pinned above the list, and tapping
 * the bar moves the full header into the pinned container.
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

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.BookCategoryExpandableFlowLayout;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;

import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.common.util.BookDetailNavigator;
import app.model3.BookInfo;
import app.model3.CategoryDetail;
import app.model3.CategoryItem;
import app.model3.PageInfo2;
import app.statistics.AnalyticsEvents;
import util.Logger2;
import util.ToastUtil;

import java.util.ArrayList;

/**
 * Registers itself as the listener for clicks, subcategory buttons, the sort group, load-more,
 * item taps and touches, so every user action is routed through one of the callbacks below.
 */
public class BookCategorySublistFragment extends BookshopBaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
		RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * Bundle key that initData reads to learn which entry opened the screen; its value is compared
     * with the FROM_* constants to pick detail extras and to hide the word-count sort.
     */
    public final static String COME_FROM = "come_from";
    public final static int FROM_BOY_CATEGORY = 100;
    public final static int FROM_GIRL_CATEGORY = 101;
	public final static int FROM_OBLETEC_CATEGORY = 102;
    private int comeFromCategory = 0; // 分类入口来源：男频、女频或 obletec

	private ImageView returnBack, rightSearch, ivNetReload;
	private TextView centerTitle, tvDependHeaderTitle;
	private RefreshListView lvDataContent;
	private LinearLayout progress, llNetStatus;
	private BookCategoryExpandableFlowLayout customCategoryList;
	private ArrayList<CategoryItem> secondCategoryList = new ArrayList<CategoryItem>();
	/**
	 * Holds the books of every page loaded so far. The adapter is built on netData.books, so the
	 * handler must clear and refill this same list in place rather than assign a new one.
	 */
	private BookListResult netData = new BookListResult();

	private 	RadioGroup rgSelectSort;
	private 	RadioButton rbSelectSortFirst,rbSelectSortFourth,rbSelectSortSecond,rbSelectSortThird;
	private BookCategoryListAdapter adapter;
	/**
	 * Codes sent as the sort argument of getBookList; ZISHU_SORT also makes the adapter show
	 * counts.
	 */
	private final String HOT_SORT = "1", NEW_SORT = "3", FINISH_SORT = "6", ZISHU_SORT = "7";//分别为是热门，最新，完本，字数的标识

	private String cur_category_id;
	private String cur_sort;
	/**
	 * Next page to request: reset to 1 on any filter change, and advanced by the handler only
	 * after a page arrives and more pages remain.
	 */
	private int cur_page;
	private boolean isLoadMore = false;
	private boolean isExpandMoreShow = false;
	private RelativeLayout layoutHeader;
	private RelativeLayout llHeaderContainer; 
	private View vExpendHeader;
	// 网络请求唯一标识
	private int networkSendCount = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Drops stale replies. Example: the user switches sort twice quickly, so requests 1
			// and 2 are in flight; the reply to request 1 arrives with arg1 = 1 while the counter
			// is 2, and it is ignored.
			if(msg.arg1 != networkSendCount)
				return;
			switch (msg.what) {
			case 0:
				setNetStatus(NetStatus.NetSuccess);
				BookListResult result = (BookListResult) msg.obj;
				// A first page replaces the list, and later pages append to it.
				if(cur_page == 1){
					netData.books.clear();
				}
				netData.books.addAll(result.books);
				netData.pageInfo = result.pageInfo;
                // Example: totalPages 3 and cur_page 1 enables load-more and moves cur_page to 2;
                // after page 3 arrives, 3 > 3 is false, so load-more is switched off.
                if (netData.books.size() > 0 && netData.pageInfo.getTotalPages() > cur_page) {
                    lvDataContent.setPullLoadEnable(true);
                    cur_page++;
                } else {
                    lvDataContent.setPullLoadEnable(false);
                }

				adapter.isShowCount = cur_sort.equals(ZISHU_SORT);
				lvDataContent.stopLoadMore();
				adapter.notifyDataSetChanged();

				// After a fresh first page, jumps back to the last header row so the new results
				// start at the top.
				if (netData.pageInfo.getCurPage() == 1) {
					lvDataContent.setSelection(lvDataContent.getHeaderViewsCount() - 1);
                }
				break;
			case 1:
				// A failed load-more keeps the rows already shown and re-enables pulling so the
				// user can retry, while a failed fresh load switches to the error view.
				if(isLoadMore){
					ToastUtil.show("获取数据失败");
					lvDataContent.setPullLoadEnable(true);
					isLoadMore = false;
				}else {
					setNetStatus(NetStatus.NetError);
				}

				break;

			default:
				break;
			}
		}

    };
    private boolean isFirstInit = true;
    private View vDependHeader;
    private    Animation showAnim,hideAnim;
    /**
     * threeCheckerStr and secondCategoryStr together make the summary bar title; an empty
     * secondCategoryStr means the "全部" item is selected.
     */
    private String threeCheckerStr = "按热门";
	private String secondCategoryStr = "";

	public BookCategorySublistFragment(){

	}

	private void initData() {
		// Needs arguments holding a CategoryDetail under "firstCategoryInfo" and an int under
		// COME_FROM.
		CategoryDetail categoryDetail = (CategoryDetail) this.getArguments().getSerializable("firstCategoryInfo");
		ArrayList<CategoryItem> sub = categoryDetail.getCategory_list();
		String firstCategoryId = categoryDetail.getCategory_id();
		centerTitle.setText(categoryDetail.getTitle());
        comeFromCategory = getArguments().getInt(COME_FROM);
		// The obletec entry has no word-count sort.
		if (comeFromCategory == FROM_OBLETEC_CATEGORY) {
			rbSelectSortFourth.setVisibility(View.GONE);
        }
		// Adds a synthetic "全部" item at index 0 that carries the parent category id, so choosing
		// it requests the whole top-level category.
		CategoryItem fisrtCategoryItem = new CategoryItem();
		fisrtCategoryItem.setCategory_id(firstCategoryId);
		fisrtCategoryItem.setTitle("全部");
		secondCategoryList.add(fisrtCategoryItem);
		secondCategoryList.addAll(sub);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));

		for(int i = 0 ; i < secondCategoryList.size() ; i++){
			RadioButton itemView = (RadioButton) inflater.inflate(R.layout.item_category, customCategoryList, false);
			itemView.setText(secondCategoryList.get(i).getTitle());
			// The tag is the index into secondCategoryList, read back in
			// onCheckedChanged(CompoundButton).
			itemView.setTag(i);
			itemView.setOnCheckedChangeListener(this);
			customCategoryList.addView(itemView);
		}
		customCategoryList.expandAllData(true);
		final int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measures with UNSPECIFIED specs to get the bar's natural height before any layout pass
		// has run.
		vDependHeader.measure(measureSpec, heightSpec);
		dependHeight = vDependHeader.getMeasuredHeight();
		// expendHeight is known only after layout. The first callback that measures a nonzero
		// height copies it into layoutHeader's height, and the next callback after that removes
		// the listener.
		vExpendHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (expendHeight == 0) {
					expendHeight = vExpendHeader.getMeasuredHeight();

					if (expendHeight != 0){
						ViewGroup.LayoutParams params = layoutHeader.getLayoutParams();
						params.height = expendHeight;
						layoutHeader.setLayoutParams(params);
					}
				} else {
					vExpendHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		Logger2.log("dev", "dependHeight:"+dependHeight+", expendHeight:"+expendHeight);
		
		tvDependHeaderTitle.setText("按热门");
		
		
		// The adapter shares netData.books, so notifyDataSetChanged alone shows the handler's
		// changes.
		adapter = new BookCategoryListAdapter(netData.books, context);
		lvDataContent.setAdapter(adapter);
		showAnim = AnimationUtils.loadAnimation(context,R.anim.header_show);
		hideAnim =  AnimationUtils.loadAnimation(context,R.anim.header_hide);

	}

	private void initView(View root) {
		returnBack = (ImageView) root.findViewById(R.id.img_return_back);
		centerTitle = (TextView) root.findViewById(R.id.tv_info_title);
		rightSearch = (ImageView) root.findViewById(R.id.img_book_search);
		lvDataContent = (RefreshListView) root.findViewById(R.id.lv_book_details_list);
		progress = (LinearLayout) root.findViewById(R.id.pro_progress);
		llNetStatus = (LinearLayout) root.findViewById(R.id.ll_net_status);
		ivNetReload = (ImageView) root.findViewById(R.id.ib_reload_errorview);
		llHeaderContainer = (RelativeLayout) root.findViewById(R.id.ll_header_container);
		vDependHeader = root.findViewById(R.id.ll_sort_clickview);
		vExpendHeader = root.findViewById(R.id.ll_sort_content);
		tvDependHeaderTitle = (TextView) root.findViewById(R.id.tv_header_content);
		customCategoryList = (BookCategoryExpandableFlowLayout) root.findViewById(R.id.sublist_customlistview);
		FrameLayout flSortLayout = (FrameLayout) root.findViewById(R.id.fl_sort_layout);
		// The sort tab must be inflated into fl_sort_layout before the radio group and buttons are
		// looked up from root.
		View sortView = LayoutInflater.from(context).inflate(R.layout.sort_tab, flSortLayout, false);
		flSortLayout.addView(sortView);
		
		rgSelectSort = (RadioGroup) root.findViewById(R.id.rg_select_sort);
		rbSelectSortFirst= (RadioButton) root.findViewById(R.id.rb_select_sort_first);
		rbSelectSortSecond= (RadioButton) root.findViewById(R.id.rb_select_sort_second);
		rbSelectSortThird= (RadioButton) root.findViewById(R.id.rb_select_sort_third);
		rbSelectSortFourth= (RadioButton) root.findViewById(R.id.rb_select_sort_fourth);
		
		// layoutHeader wraps the full filter header as a list header so that it scrolls with the
		// rows. The summary bar is moved into llHeaderContainer and stays invisible until the
		// header scrolls away.
		layoutHeader = new RelativeLayout(context);
		AbsListView.LayoutParams containerLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutHeader.setLayoutParams(containerLayoutParams);
		lvDataContent.addHeaderView(layoutHeader);
		((ViewGroup) vDependHeader.getParent()).removeView(vDependHeader);
		llHeaderContainer.addView(vDependHeader);
		vDependHeader.setVisibility(View.INVISIBLE);
		ViewGroup viewGroup = (ViewGroup) vExpendHeader.getParent();
		if (null != vExpendHeader){
			viewGroup.removeView(vExpendHeader);
		}
		layoutHeader.addView(vExpendHeader);
		ivNetReload.setOnClickListener(this);
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);
		lvDataContent.setOnTouchListener(this);
		
		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
		rgSelectSort.setOnCheckedChangeListener(this);
		vDependHeader.setOnClickListener(this);

		lvDataContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the first book row reaches the top, the header is out of view, so the bar
				// is shown, unless the full header is already pinned in the container.
				if (firstVisibleItem == lvDataContent.getHeaderViewsCount() && vDependHeader.getVisibility() != View.VISIBLE
						&& vExpendHeader.getParent() != llHeaderContainer){
					showDependView(true);
				}
				// When the header row becomes the first visible item again, the bar is hidden and
				// the full header goes back into the list.
				if (firstVisibleItem == lvDataContent.getHeaderViewsCount() - 1 && vDependHeader.getVisibility() == View.VISIBLE){
					showDependView(false);
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_book_bookshop_sublist, container, false);
		initView(convertView);
		initData();
		((RadioButton) customCategoryList.getChildAt(0)).setChecked(true);
		isFirstInit = false;
		return convertView;
	}

	@Override
	public void setNetStatus(NetStatus netStatus) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return_back://返回箭头
			
			FragmentNavigator.getInstance().popFragment();
			break;
		case R.id.img_book_search://点击搜索图标
			FragmentNavigator.getInstance().openFragment(BookSearchFragment.class, null);
			break;
		case R.id.ib_reload_errorview://断网
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;
		// A tap on the pinned bar hides it and moves the full header, with its subcategory and
		// sort controls, into the pinned container over the list. A view can have only one parent,
		// so it is detached first.
		case R.id.ll_sort_clickview:
			vDependHeader.setVisibility(View.INVISIBLE);
			vDependHeader.startAnimation(hideAnim);
			if (vExpendHeader.getParent() == null) {
				llHeaderContainer.addView(vExpendHeader);
			} else if (vExpendHeader.getParent() != llHeaderContainer) {
				((ViewGroup) vExpendHeader.getParent()).removeView(vExpendHeader);
				llHeaderContainer.addView(vExpendHeader);
			}
		    break;
		default:
			break;
		}
	}
	
	private void obtainServerData(){
		// The message is taken before the request and completed in the callback; arg1 records
		// which request it answers, for the stale check in handleMessage.
		final Message message = handler.obtainMessage();
		message.arg1 = ++networkSendCount;
		netWork.getBookList(new Callback2.PairedListCallback() {

			@Override
			public void onPairedList(PageInfo2 pageInfo,ArrayList<BookInfo> books) {
				BookListResult result = new BookListResult();
				result.pageInfo = pageInfo;
				result.books = books;
				message.obj = result;
				message.what = 0;
				handler.sendMessage(message);
				
			}

			@Override
			public void onError(String info) {
				message.what = 1;
				handler.sendMessage(message);
			}
		}, "1", cur_category_id, cur_page, "", cur_sort, "");
	}

	private boolean isFirstMove = false;
	private float preTouchY;
	private int dependHeight = 0,expendHeight = 0;

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// cur_page was already advanced by the handler, so this requests the following page.
		isLoadMore = true;
		obtainServerData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to an index into netData.books; the range check ignores taps
		// on header and footer rows.
		int pos = position - lvDataContent.getHeaderViewsCount();
		if (pos >= 0 && pos < netData.books.size()) {
			BookInfo bookInfo = netData.books.get(pos);
			// book_type 1 opens the publish detail, 2 opens the original-book activity with
			// entry-specific extras, and 3 opens the obletec detail; any other type does nothing.
			switch (Integer.parseInt(bookInfo.getBook_type())) {
				case 1:
					BookDetailNavigator.openPublishDetail(bookInfo, context, -1);
					break;
				case 2:
					Intent intent = new Intent(context, BookDetailOriginalActivity.class);
					intent.putExtra("book_id", bookInfo.getBook_id());
                // Only the boy and girl entries add come_from, a sort marker and an analytics
                // event. The word-count sort adds no sort marker, and other entries add neither
                // extra.
                if (comeFromCategory == FROM_BOY_CATEGORY) {
                    intent.putExtra("come_from", 14);// 给书籍详情一个标识
                    if (cur_sort.equals(HOT_SORT)) {
                        intent.putExtra("sort_type_checker", 31);// 31 为男频热门
                        AnalyticsEvents.onEvent(context, "L_Boy_Channel", "男频热门书籍点击数");// 男频热门
                    } else if (cur_sort.equals(NEW_SORT)) {
                        intent.putExtra("sort_type_checker", 30);// 30
						// 为男频最新
						AnalyticsEvents.onEvent(context, "L_Boy_Channel", "男频最新书籍点击数");// 男频最新
					} else if(cur_sort.equals(FINISH_SORT)){
						intent.putExtra("sort_type_checker", 32);// 32为男频完本
						AnalyticsEvents.onEvent(context, "L_Boy_Channel", "男频完本书籍点击数");// 男频完本
					}
				} else if (comeFromCategory == FROM_GIRL_CATEGORY) {
					intent.putExtra("come_from", 15);// 给书籍详情一个标识
					if (cur_sort.equals(HOT_SORT)) {
						intent.putExtra("sort_type_checker", 31);// 31 为女频热门
						AnalyticsEvents.onEvent(context, "L_Girl_Channel", "女频热门书籍点击数");// 女频热门
					} else if (cur_sort.equals(NEW_SORT)) {
						intent.putExtra("sort_type_checker", 30);// 30 为女频最新
						AnalyticsEvents.onEvent(context, "L_Girl_Channel", "女频最新书籍点击数");// 女频最新
					} else if (cur_sort.equals(FINISH_SORT)) {
						intent.putExtra("sort_type_checker", 32);// 32为女频完本
						AnalyticsEvents.onEvent(context, "L_Girl_Channel", "女频完本书籍点击数");// 女频完本
					}
				}
					ActivityTransition.startActivityWithAnim(intent, getActivity());
					break;
				case 3:
					BookDetailNavigator.openObletecDetail(bookInfo, context, 63);
					break;
			default:
				break;
		}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shows the pinned bar at most once per gesture, when the finger has moved more than 10 px
		// upward from the down point and the list is already past its header. Returning false lets
		// the list still scroll.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isFirstMove = true;
			preTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isFirstMove) {
				if (event.getY() != preTouchY) {
					if (event.getY() + 10 < preTouchY
							&& lvDataContent.getFirstVisiblePosition() >= lvDataContent
							.getHeaderViewsCount()
							&& vDependHeader.getVisibility() != View.VISIBLE) {
						showDependView(true);
						isFirstMove = false;
					}
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any sort change restarts at page 1 and drops the load-more state. The checked button
		// gets white text and the others black.
		cur_page = 1;
		isLoadMore = false;
		if (checkedId==rbSelectSortFirst.getId()){
			cur_sort= HOT_SORT;
			rbSelectSortFirst.setTextColor(Color.WHITE);
			threeCheckerStr = "按热门";
		}else {
			rbSelectSortFirst.setTextColor(Color.BLACK);
		}
		
		if (checkedId==rbSelectSortSecond.getId()){
			cur_sort= NEW_SORT;
			rbSelectSortSecond.setTextColor(Color.WHITE);
			threeCheckerStr = "按最新";
		}else {
			rbSelectSortSecond.setTextColor(Color.BLACK);
		}
		
		if (checkedId==rbSelectSortThird.getId()){
			cur_sort=FINISH_SORT;
			rbSelectSortThird.setTextColor(Color.WHITE);
			threeCheckerStr = "按完本";
		}else {
			rbSelectSortThird.setTextColor(Color.BLACK);
		}
		
		if (checkedId==rbSelectSortFourth.getId()){
			cur_sort = ZISHU_SORT;
			rbSelectSortFourth.setTextColor(Color.WHITE);
			threeCheckerStr = "按字数";
		}else {
			rbSelectSortFourth.setTextColor(Color.BLACK);
		}

		// Example: subcategory "X" with the hot sort gives "X - 按热门"; with "全部" selected it is
		// only "按热门".
		tvDependHeaderTitle.setText((TextUtils.isEmpty(secondCategoryStr) ? "" : secondCategoryStr + " - ") + threeCheckerStr);
		
		if(null != adapter)
			lvDataContent.stopLoadMore();
		// Shows the spinner, then requests the first page for the new sort.
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// Reads the index stored in the tag by initData to find the matching category id and
			// title.
			int position = (Integer) buttonView.getTag();
			((RadioButton) customCategoryList.getChildAt(position)).setChecked(true);
			// Index 0 is the synthetic "全部" item, which leaves the subcategory part of the title
			// empty.
			secondCategoryStr = (position == 0 ? "" : ((RadioButton) customCategoryList.getChildAt(position)).getText().toString());
			cur_category_id = secondCategoryList.get(position).getCategory_id();
			cur_page = 1;
			isLoadMore = false;
			if(null != adapter)
				lvDataContent.stopLoadMore();
            tvDependHeaderTitle.setText((TextUtils.isEmpty(secondCategoryStr) ? "" : (secondCategoryStr + " - ")) + threeCheckerStr);
            // During setup the sort group's listener sends the request, so it is only sent from
            // here after setup.
            if (isFirstInit) {
				rgSelectSort.check(rbSelectSortFirst.getId());
            } else {
				setNetStatus(NetStatus.NetLoading);
				obtainServerData();
			}
		}
	}

	/**
	 * Showing the bar takes the full header out of the pinned container if a tap had put it there.
	 * Hiding the bar puts the full header back into layoutHeader, detaching it from any other
	 * parent first, because Android forbids adding a view that already has a parent.
	 */
	private void showDependView(boolean isShow){
		if (isShow) {
			if (vExpendHeader.getParent() == llHeaderContainer) {
				llHeaderContainer.removeView(vExpendHeader);
			}
			vDependHeader.setVisibility(View.VISIBLE);
			vDependHeader.startAnimation(showAnim);
		} else {
			vDependHeader.setVisibility(View.INVISIBLE);
			vDependHeader.startAnimation(hideAnim);
			if (vExpendHeader.getParent() == null) {
				layoutHeader.addView(vExpendHeader);
			} else if (vExpendHeader.getParent() != layoutHeader) {
				((ViewGroup) vExpendHeader.getParent()).removeView(vExpendHeader);
				layoutHeader.addView(vExpendHeader);
			}
		}
	}

	private void switchHeader() {
	}

	/**
	 * Carries one page from the network callback to the handler, and as netData also accumulates
	 * every page loaded so far.
	 */
	public class BookListResult{

		public ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		public PageInfo2 pageInfo = new PageInfo2();
	}
}
