/*
 * Shows bookshop search results as one list: books for the keyword come first, page by page, and
 * once the book pages run out the same keyword is searched as documents, under a title row.
 * executeSearchOperate resets the shared paging state and starts a book request. Each request tags
 * a Message with a new searchCountTag, and the callback fills it in and posts it to the handler,
 * which appends the items to netData, updates the adapter and decides whether to load more or
 * switch to documents. Replies from any older request are dropped. Sort buttons, the reload icon,
 * pull-to-load and a broadcast carrying a keyword all lead back into this path.
 */
package com.pelvetor.bookshop.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookSearchResultListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.SearchViewGroup;
import com.pelvetor.broadcast.BookSearchBroadcastReceiver;
import com.pelvetor.home.FragmentNavigator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.util.SearchHistory;
import app.model3.BookInfo;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;
import app.model3.ShelfEntry;
import app.common.util.BookDetailNavigator;
import app.common.util.DocumentNavigator;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.StatsConfig;
import app.stats.BehaviorEvent;
import app.survey.SurveyApi;
import util.Logger;
import util.Logger2;
import util.ToastUtil;
import app.vip.VipConstants;


public class BookSearchBooklistFragment extends BookshopBaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,RefreshListView.RefreshListViewListener,AdapterView.OnItemClickListener{
	private RadioGroup rgSelectSort;
	private RadioButton rbSelectSortFirst;
	private RadioButton rbSelectSortSecond;
	private InputMethodManager inputManager;
	//搜索栏控件
	private SearchViewGroup searchGroup;
	
	/**
	 * Pull-to-refresh stays off; pull-to-load is only turned on by the handler when the server
	 * reports more pages, or after a failed load so the user can retry.
	 */
	private RefreshListView lvDataContent;
	
	private com.pelvetor.bookshop.adapter.BookSearchResultListAdapter adapter;
	private RadioButton rbSelectSortThird;
	private LinearLayout progress; // 进度条布局
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;
	private TextView tvNetHint;
	//搜索结果对象
	private SearchResult netData=new SearchResult();
	
	//判断当前搜索状态
	private boolean isLoadMore; // 标记是否是加载更多
	/**
	 * Next page to request; reset to 1 for each new search and when switching from books to
	 * documents, then raised by one after each page that still has more after it.
	 */
	private int cur_page;
	private String cur_search_keyword;
	
	/**
	 * Book sort codes sent to the server as strings: relative 2, hot 1, newest 3.
	 */
	private int book_cur_sort;
	private final int BOOK_RELATIVE_SORT=2;
	private final int BOOK_HOT_SORT=1;
	private final int BOOK_NEW_SORT=3;
	
	//文档和书籍的排序方式有区分
	private int docu_cur_sort;
	private final int DOCUMENT_RELATIVE_SORT=0;
	private final int DOCUMENT_HOT_SORT=1;
	private final int DOCUMENT_NEW_SORT=2;
	
	
	public static final String SearchKeyword="search_keyword";
	/**
	 * Which source the current page requests go to; the handler and onLoadMore branch on it.
	 */
	private int search_type;
	private final int SEARCH_TYPE_BOOK=1;
	private final int SEARCH_TYPE_DOCUMENT=2;
	//标记是不是第一次去获取文档数据,如果是要在文档数据列表之前添加一项
	private boolean isFirstGetDocuments;

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler() {
		// what 0 carries a SearchResult, what 1 marks a failed request; arg1 holds the tag of the
		// request that produced the message.
		public void handleMessage(android.os.Message msg) {
			// 只处理最近一次搜索的结果
			if (msg.arg1 ==searchCountTag) {
				switch (msg.what) {
				// 当获取网络数据成功的时候
				case 0:
					// 将所有的数据都添加到所有数据集
					SearchResult result = (SearchResult) msg.obj;
					
					// 在文档数据之前添加分割栏目
					if(isFirstGetDocuments && result.items.size() > 0){
						isFirstGetDocuments = false;
						ShelfEntry titleEntry = new ShelfEntry();
						titleEntry.setKind(ShelfEntry.EntryKind.TITLE);
						switch (docu_cur_sort) {
						case DOCUMENT_RELATIVE_SORT:
							titleEntry.setLabel("以下为相关文档");
							break;
						case DOCUMENT_HOT_SORT:
							titleEntry.setLabel("以下为热门文档");
							break;
						case DOCUMENT_NEW_SORT:
							titleEntry.setLabel("以下为最新文档");
							break;
						}
						netData.items.add(titleEntry);
					}

					netData.items.addAll(result.items);
					netData.pageInfo=result.pageInfo;
					Logger2.log("test",netData.pageInfo.getTotalPages()+"");
					// 当是从书籍栏目进来的时候，书籍没有更多页时获取文档
					switch (search_type) {
					case SEARCH_TYPE_BOOK:
						// Example: with 3 total pages and page 1 just loaded, 3 > 1, so the list
						// shows, pull-to-load is enabled and cur_page becomes 2.
						if(netData.pageInfo.getTotalPages()>netData.pageInfo.getCurPage()){
	                            // 装载界面
								setNetStatus(NetStatus.NetSuccess);
								lvDataContent.setPullLoadEnable(true);
								if (adapter == null) {
									adapter = new com.pelvetor.bookshop.adapter.BookSearchResultListAdapter(lvDataContent,netData.items, context);
									lvDataContent.setAdapter(adapter);
								} else {
									lvDataContent.stopLoadMore();
									adapter.notifyDataSetChanged();
								}
								cur_page++;
						}else{
							if (adapter == null) {
								adapter = new com.pelvetor.bookshop.adapter.BookSearchResultListAdapter(lvDataContent,netData.items, context);
								lvDataContent.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							cur_page = 1;
							isFirstGetDocuments = true;
							obtainDocumentData();
						}
						break;
					case SEARCH_TYPE_DOCUMENT:
						// 装载界面
						setNetStatus(NetStatus.NetSuccess);
						if(netData.pageInfo.getTotalPages()>netData.pageInfo.getCurPage()){
							lvDataContent.setPullLoadEnable(true);
							cur_page++;
						}else{
							lvDataContent.setPullLoadEnable(false);
						}
						if (adapter == null) {
							adapter = new com.pelvetor.bookshop.adapter.BookSearchResultListAdapter(lvDataContent,netData.items, context);
							lvDataContent.setAdapter(adapter);
						} else {
							lvDataContent.stopLoadMore();
							adapter.notifyDataSetChanged();
						}
						// netData still holds any book entries, so the empty hint shows only when
						// neither books nor documents were found.
						if(netData.items.size()==0){
							setNetStatus(NetStatus.DataEmpty);
						}
						break;
					}
					break;
				case 1:
					switch (search_type) {
					case SEARCH_TYPE_BOOK:
						// A failed next page keeps the list shown and re-enables pull-to-load so
						// the user can try the same page again; a failed first page shows the
						// reload screen instead.
						if(isLoadMore){
							ToastUtil.show("获取数据失败");
							lvDataContent.setPullLoadEnable(true);
							isLoadMore=false;
						}else{
							setNetStatus(NetStatus.NetError);
						}
						
						break;
					case SEARCH_TYPE_DOCUMENT:
						// With nothing listed yet the reload screen appears; otherwise the book
						// results stay visible and pull-to-load allows retrying the document
						// request.
						if (netData.items.size() == 0) {
							// 显示错误网络提示
							setNetStatus(NetStatus.NetError);
						}else{
							setNetStatus(NetStatus.NetSuccess);
							lvDataContent.setPullLoadEnable(true);
							if(!isFirstGetDocuments) ToastUtil.show("获取数据失败");
							isLoadMore=false;
						}
						break;
					}
					
					break;
				default:
					break;
				}
			}
		}
	};
	//用于区分每次搜索请求
	private int searchCountTag = 0;
	private BookSearchBroadcastReceiver searchReceiver;
	/**
	 * Must run after initView, since it writes the starting keyword into searchGroup; a missing
	 * bundle or keyword gives an empty string.
	 */
	private void initData() {
		Bundle bundle=getArguments();
		String keyword;
		if(bundle!=null&&bundle.getString(SearchKeyword)!=null){
			keyword=bundle.getString(SearchKeyword);
			cur_search_keyword = keyword;
		}else{
			keyword = "";
			cur_search_keyword = "";
		}
		search_type = SEARCH_TYPE_BOOK;
		// 初始化键盘管理器，用来获取当前键盘状态让搜索内容框获取立即作用
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		searchGroup.setSearchText(keyword);
		
	}
	
	private void initView(View convertView) {
		searchGroup=(SearchViewGroup) convertView.findViewById(R.id.search_viewgroup);
		lvDataContent=(RefreshListView) convertView.findViewById(R.id.lv_data_content);
		
		progress = (LinearLayout) convertView.findViewById(R.id.ll_progress_layout_content);
		llNetStatus = (LinearLayout) convertView.findViewById(R.id.ll_net_layout_content);
		ivNetReload = (ImageView) convertView.findViewById(R.id.iv_net_reload);
		tvNetHint = (TextView) convertView.findViewById(R.id.tv_net_hint_content);
		
		rgSelectSort=(RadioGroup) convertView.findViewById(R.id.rg_backshop_book_search_result);
		rbSelectSortFirst=(RadioButton) convertView.findViewById(R.id.rb_search_sort_first);
		rbSelectSortSecond=(RadioButton) convertView.findViewById(R.id.rb_search_sort_second);
		rbSelectSortThird=(RadioButton) convertView.findViewById(R.id.rb_search_sort_third);
		
		ivNetReload.setOnClickListener(this);
		rgSelectSort.setOnCheckedChangeListener(this);
		
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		
		lvDataContent.setOnItemClickListener(this);
		searchGroup.setSearchGroupListener(new SearchViewGroup.SearchGroupListener() {
			
			@Override
			public void doSearch(String searchText,boolean needSelectSearchSource) {
				executeSearchOperate(searchText,needSelectSearchSource);
			}

			@Override
			public void doRightBtnClick(View rightView) {
				executeSearchOperate(searchGroup.getSearchText(),true);				
			}

			@Override
			public void doLeftBtnClick(View LeftView) {
				//隐藏键盘
				if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The way back depends on where the search was opened from: the VIP-area source
				// uses the app navigator, every other source pops this fragment.
				if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
					app.navigation.FragmentNavigator.goBack(context);
				}else{
					FragmentNavigator.getInstance().popFragment();
				}
			}
		});
	}

	/**
	 * An empty keyword only shows a toast and starts no request, but the statistics event at the
	 * end is sent in both cases. needSelectSearchType is not read in this method.
	 */
	private void executeSearchOperate(String searchText,boolean needSelectSearchType) {
		if(TextUtils.isEmpty(searchText)){
			ToastUtil.show("搜索内容为空");
		}else{
			//隐藏键盘
			if (inputManager != null && getActivity()!=null) {
				if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			// The keyword is saved to history with the type currently chosen in the search bar
			// before the request starts.
			SearchHistory.addHistory(context, searchText, searchGroup.getSearchType());
			// 开始进行搜索
			cur_page = 1;
			isFirstGetDocuments = false;
			isLoadMore = false;
			// Clearing the list and notifying the adapter at once keeps the view from showing
			// entries of the previous search while the new one loads.
			netData.items.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			// 显示正在加载
			cur_search_keyword = searchText;
			setNetStatus(NetStatus.NetLoading);
			obtainBookData();
		}
		BackStatisticsManager.getInstance().sendStatistics("34", new BehaviorEvent());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView=inflater.inflate(R.layout.fragment_booksearch_booklist, container, false);
		initView(convertView);
		initData();
		//默认选中第一个排序方式
		((RadioButton)rgSelectSort.getChildAt(0)).setChecked(true);
		if(getActivity() != null) {
			IntentFilter intentFilter = new IntentFilter(BookSearchBroadcastReceiver.searchAction);
			getActivity()
					.registerReceiver(searchReceiver = new BookSearchBroadcastReceiver(){
						@Override
						public void onReceive(final Context context, final Intent intent) {
							//只有携带附加数据的广播才执行搜索
							if(intent != null && intent.getExtras() != null) {
								String searchKeyword = intent.getExtras().getString(BookSearchBroadcastReceiver.searchKey);
								searchKeyword = searchKeyword == null ? "" : searchKeyword;
								searchGroup.setSearchText(searchKeyword);
								executeSearchOperate(searchGroup.getSearchText().trim(), false);
							}
						}
					}, intentFilter);
		}

        // Marks search as the module for later statistics; onDestroy turns statistics off again.
        StatsConfig.module = StatsConfig.ModuleSource.SearchP;
		return convertView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; clearing the field keeps a second call from
		// unregistering the same receiver twice.
		if (searchReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(searchReceiver);
			searchReceiver = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        StatsConfig.enabled = false;
	}
	
	/**
	 * The Message is taken and tagged before the request goes out, so its tag records which search
	 * it belongs to even if other searches start before the callback runs.
	 */
	private void obtainBookData() {
		search_type = SEARCH_TYPE_BOOK;
		final Message msg = handler.obtainMessage();
		msg.arg1 = ++searchCountTag;
		netWork.getBookList(new Callback2.PairedListCallback() {
			@Override
			public void onPairedList(PageInfo2 pageInfo, ArrayList<BookInfo> list) {
				// On the first page cur_page follows the page number the server reports, so the
				// handler's later increment counts from the server's value.
				if(cur_page == 1) {
					cur_page = pageInfo.getCurPage();
				}
				SearchResult result = new SearchResult();
				result.pageInfo = pageInfo;

				for (int i = 0; i < list.size(); i++) {
					ShelfEntry shelfEntry = new ShelfEntry();
					shelfEntry.setBook(list.get(i));
					shelfEntry.setKind(ShelfEntry.EntryKind.BOOK);
					result.items.add(shelfEntry);
				}
				msg.obj = result;
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String result) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, "2", "", cur_page, cur_search_keyword, book_cur_sort+"", "");
	}
	/**
	 * Works like obtainBookData but for documents; it is called from the handler once book pages
	 * run out and from onLoadMore while documents are the current source.
	 */
	private void obtainDocumentData() {
		search_type=SEARCH_TYPE_DOCUMENT;
		final Message msg = handler.obtainMessage();
		msg.arg1 = ++searchCountTag;
		netWork.getDocumentList(new Callback2.YListCallback() {
			@Override
			public void onFinish(PageInfo2 pageInfo, ArrayList<DocumentDetail> list) {
				if(cur_page == 1) {
					cur_page = pageInfo.getCurPage();
				}

				SearchResult result = new SearchResult();
				result.pageInfo = pageInfo;

				for (int i = 0; i < list.size(); i++) {
					ShelfEntry shelfEntry = new ShelfEntry();
					shelfEntry.setDocument(list.get(i));
					shelfEntry.setKind(ShelfEntry.EntryKind.DOCUMENT);
					result.items.add(shelfEntry);
				}
				msg.obj = result;
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String result) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, "3", cur_page + "", "", "", "", cur_search_keyword, "0", "0", docu_cur_sort + "", 1);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==rbSelectSortFirst.getId()){
			book_cur_sort=BOOK_RELATIVE_SORT;
			docu_cur_sort=DOCUMENT_RELATIVE_SORT;
			AnalyticsEvents.onEvent(context, "L_Bookshop_Search_Result", "\"相关\"点击");
		}else if(checkedId==rbSelectSortSecond.getId()){
			book_cur_sort=BOOK_HOT_SORT;
			docu_cur_sort=DOCUMENT_HOT_SORT;
			AnalyticsEvents.onEvent(context, "L_Bookshop_Search_Result", "\"热门\"点击");
		}else if(checkedId==rbSelectSortThird.getId()){
			book_cur_sort=BOOK_NEW_SORT;
			docu_cur_sort=DOCUMENT_NEW_SORT;
			AnalyticsEvents.onEvent(context, "L_Bookshop_Search_Result", "\"最新\"点击");
		}
		executeSearchOperate(cur_search_keyword,false);				
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_net_reload:
			// Retries with the text now in the search bar, which may differ from the keyword of
			// the failed search.
			executeSearchOperate(searchGroup.getSearchText(),false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setNetStatus(NetStatus status) {
		switch (status) {
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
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
			ivNetReload.setVisibility(View.VISIBLE);

			tvNetHint.setText("网络不给力，请检查网络设置");
			break;
		case DataEmpty:
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			ivNetReload.setVisibility(View.GONE);

			tvNetHint.setText("没有找到相关的书");
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—书籍搜索结果页");
	}

	@Override
	public void onFragmentResume(boolean viewCreated,boolean isResume) {
		MobclickAgent.onPageStart("书城—书籍搜索结果页");
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		isLoadMore=true;
		switch (search_type) {
		case SEARCH_TYPE_BOOK:
			obtainBookData();
			break;
		case SEARCH_TYPE_DOCUMENT:
			obtainDocumentData();
			break;
		}
	}
	
	/**
	 * Holds one reply: the page entries in server order plus the paging info; the defaults give an
	 * empty list and an empty PageInfo2.
	 */
	public class SearchResult{
		public ArrayList<ShelfEntry> items;
		public PageInfo2 pageInfo;
		
		public SearchResult() {
			items=new ArrayList<ShelfEntry>();
			pageInfo=new PageInfo2();
		}
		
	}
	
	private void activeSurveyBySearchBook(){
		Logger.debug("UserSurveyRequestUtils", "书籍搜索点击激活调研");
		SurveyApi.sendActiveAction("5");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

        if(adapter != null) {
            // The adapter index is the row position minus one; e.g. a tap on position 1 reads item
            // 0.
            ShelfEntry entry = adapter.getItem(position-1);

            if(entry != null)
            {
                // A TITLE row matches no case, so tapping it opens nothing but still activates the
                // survey below.
                switch(entry.getKind())
                {
                    case BOOK:
                        {
							BookInfo book = entry.getBook();
                            BookDetailNavigator.openBookDetail(book, context, 13);

							switch (book_cur_sort){
								case BOOK_HOT_SORT:
										AnalyticsEvents.onEvent(context,"L_Bookshop_Search_Result", "热门书籍点击");
										break;
								case BOOK_RELATIVE_SORT:
										AnalyticsEvents.onEvent(context,"L_Bookshop_Search_Result", "相关书籍点击");
										break;
								case BOOK_NEW_SORT:
										AnalyticsEvents.onEvent(context,"L_Bookshop_Search_Result", "最新书籍点击");
										break;
							}

                            if(StatsConfig.enabled) {
                                BehaviorEvent event = new BehaviorEvent();
                                event.setBook_id(book.getBook_id());
                                // Only book types "1", "2" and "3" are copied into the event; any
                                // other value leaves the type unset, and the event is still sent.
                                if (book.getBook_type().equals("1")) {
                                    event.setBook_type("1");
                                } else if (book.getBook_type().equals("2")) {
                                    event.setBook_type("2");
                                } else if (book.getBook_type().equals("3")) {
                                    event.setBook_type("3");
                                }
                                BackStatisticsManager.getInstance().sendStatistics("14", event);
                            }
                        }
						break;
                    case DOCUMENT:
                        {
							DocumentDetail document = entry.getDocument();

							int docType =  document.getType();

							// Type 1 opens a preview and type 2 opens the document detail page;
							// any other type opens nothing, though the click events below are
							// still logged.
							if(docType == 1) {
								DocumentNavigator.openPreview(document, context, "2", "");
							} else if(docType == 2) {
								DocumentNavigator.openDocumentDetail(document.getDocument_id(), context, 1);
							}

							AnalyticsEvents.onEvent(context, "Y_Document_Search", "搜索中文档点击");
							AnalyticsEvents.onEvent(context,"Y_DocumentSearch_Result_Click", "搜索结果页文档点击");

							switch (docu_cur_sort) {
								case DOCUMENT_HOT_SORT:
											AnalyticsEvents.onEvent(context,"L_Bookshop_Search_Result", "热门文档点击");
											break;
								case DOCUMENT_RELATIVE_SORT:
											AnalyticsEvents.onEvent(context,"L_Bookshop_Search_Result", "相关文档点击");
											break;
								case DOCUMENT_NEW_SORT:
											AnalyticsEvents.onEvent(context,"L_Bookshop_Search_Result", "最新文档点击");
											break;
							}

						}
						break;
                }

				// Runs for every non-null entry that was tapped, whatever its kind.
				activeSurveyBySearchBook();

            }
        }

		
	}
	
}
