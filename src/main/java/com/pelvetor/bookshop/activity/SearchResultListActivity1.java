/*
 * Shows paged book and document search results for a keyword passed in the starting Intent, and
 * lets the user search again, filter by type through a popup, load further pages and pick typed
 * suggestions. Each network request fills a Message in its callback and sends it to the handler,
 * whose handleMessage updates the shared result list, page counters and view visibility. The
 * fields cur_page, sort, keyWord, isCleanData and isLoadMore are the shared state that every
 * request reads and the handler resets. A new search or filter always goes back to page 1, and
 * load-more only moves the page forward.
 */
package com.pelvetor.bookshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.BookDocumentListAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.BookDocumentInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.MyPopWindow;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivityLand;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索结果列表页面
 * 
 */
public class SearchResultListActivity1 extends BookshopBaseActivity implements
		View.OnClickListener, RefreshListView.RefreshListViewListener {

	/** 用set Extras的方法请求一个数据给别的Activity或Service */
	public static final String SEARCH_KEYWORD = "search_keyword";

	/** title、标题 */
	private ImageView leftButton, rightButton;
	private TextView title;
	/** searchContent、搜索内容 */
	private AutoCompleteTextView searchContent;
	/**
	 * ivDeleteContent is shown only while the search box holds text, and ivCancelResult closes the
	 * screen.
	 */
	private ImageView ivDeleteContent, ivCancelResult;
	/** tag、标签 */
	private TextView tvResultCount, tvSelectTag;
	/** popWindowStr popWindow的item内容 */
	private String[] popWindowStr;
	/** ivArrowSelect、箭头 */
	private ImageView ivArrowSelect;
	/** progress、进度条 */
	private ProgressBar progress;
	/** llBaseNetStatus、基础无网络布局 */
	private LinearLayout llBaseNetStatus;
	/** ivBaseStatusReload、重新加载 */
	private ImageView ivBaseStatusReload;
	/** rlResultList、列表控件布局 */
	private RelativeLayout rlResultInfo, rlResultList;
	/** lvSearchResult、列表控件 */
	private RefreshListView lvSearchResult;
	/** intent、i和输入管理器 */
	private Intent intent;
	/**
	 * Used to hide the keyboard before a search starts from the box or from a suggestion.
	 */
	private InputMethodManager inputManager;
	/** adapter、适配器 */
	private BookDocumentListAdapter adapter;
	/** relativeAdapter、自动提示的适配器 */
	private ArrayAdapter<String> relativeAdapter;
	/** netWorker、网络 */
	private BSNetWoker netWorker;
	/** currentPageInfo、网络页面数据 */
	private PageInfo currentPageInfo;
	/** bookDocumentInfos、书籍文档数据列表 */
	private ArrayList<BookDocumentInfo> bookDocumentInfos;
	/** relativeKeywords、提示数据列表 */
	private ArrayList<String> relativeKeywords;
	/** cur_page、当前页面 */
	private int cur_page;
	/** keyWord、关键字 */
	private String keyWord;
	/** popWindow、自定义的PopWindow */
	private MyPopWindow popWindow;
	/** sort、popWindow改变后的请求参数 */
	private String sort;
	/** isCleanData、点击POPWINDOW的item后，是否清除数据 */
	private boolean isCleanData, isOpenRelative, isLoadMore;
	/** SUCCESS、获取网络数据成功或失败，RELATIVE_SEARCH、获取联想数据成功 */
	private final int SUCCESS = 1, ERROR = 2, RELATIVE_SEARCH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult_list1);

		// Binding the views first gives the later steps the widgets they need, and prepareForData
		// must still run before setText below, because that call reads keyWord.
		findViewById();

		prepareForData();

		// The watcher is attached before setText, so filling in the incoming keyword fires
		// afterTextChanged while isOpenRelative is still false, which skips a suggestion request
		// for it.
		searchContent.addTextChangedListener(new SearchInputTextWatcher());
		searchContent.setOnEditorActionListener(new SearchEditorAction());
		// The suggestion dropdown opens only once at least two characters are typed.
		searchContent.setThreshold(2);

		// 显示传入的关键字
		if (searchContent != null) {
			searchContent.setText(keyWord);
			searchContent.setSelection(keyWord.length());
		}

		// 初始化界面
		rlResultInfo.setVisibility(View.INVISIBLE);
		rlResultList.setVisibility(View.INVISIBLE);
		// 如果网络不可用，隐藏进度条，显示网络不可用界面
		if (CloudTools.getNetWorkState(this) == 0) {
			progress.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			// The first request asks for page 1 with sort "5", the value the popup logic pairs
			// with the all-types label.
			obtainBooksDocumentsData(keyWord);
		}

	}

	/**
	 * The first call wraps the shared bookDocumentInfos list in a new adapter, and later calls
	 * only refresh it, since the handler edits that same list in place. stopLoadMore ends the
	 * list's loading-footer state, and the count shown is the total_records of the last page info
	 * received.
	 */
	private void prepareForUi() {

		if (adapter == null) {
			adapter = new BookDocumentListAdapter(bookDocumentInfos, this);
			lvSearchResult.setAdapter(adapter);
		} else {
			lvSearchResult.stopLoadMore();
			adapter.notifyDataSetChanged();
		}

		// 显示搜索结果总数
		tvResultCount.setText("共搜索到"
				+ currentPageInfo.getTotal_records()
				+ "篇内容");
	}

	/**
	 * The starting state matches an all-types filter: sort "5", and the popup offers the other two
	 * labels. getExtras requires the starting Intent to carry extras.
	 */
	private void prepareForData() {
		relativeKeywords = new ArrayList<String>();
		keyWord = getIntent().getExtras().getString(SEARCH_KEYWORD);
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		bookDocumentInfos = new ArrayList<BookDocumentInfo>();
		currentPageInfo = new PageInfo();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		cur_page = 1;
		sort = "5";
		popWindowStr = new String[] { "书籍", "文档" };
		isCleanData = false;
		isOpenRelative = false;
		isLoadMore = false;
	}

	/**
	 * Pull-to-refresh is turned off and load-more turned on, so onRefresh is never used and
	 * onLoadMore drives paging.
	 */
	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);
		title.setText("搜索");
		title.setTextColor(getResources().getColor(R.color.bookshop_black));
		rightButton.setVisibility(View.INVISIBLE);

		searchContent = (AutoCompleteTextView) findViewById(R.id.autotv_search);
		ivDeleteContent = (ImageView) findViewById(R.id.iv_delete_content);
		ivDeleteContent.setVisibility(View.INVISIBLE);
		ivCancelResult = (ImageView) findViewById(R.id.iv_cancel_searchresult);

		tvResultCount = (TextView) findViewById(R.id.tv_result_count);
		tvSelectTag = (TextView) findViewById(R.id.tv_select_tag);
		ivArrowSelect = (ImageView) findViewById(R.id.iv_arrow_select);

		progress = (ProgressBar) findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivBaseStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);

		rlResultInfo = (RelativeLayout) findViewById(R.id.rl_result_info);
		rlResultList = (RelativeLayout) findViewById(R.id.rl_result_list);
		lvSearchResult = (RefreshListView) findViewById(R.id.lv_search_result);
		lvSearchResult.setPullRefreshEnable(false);
		lvSearchResult.setPullLoadEnable(true);
		lvSearchResult.setRefreshListViewListener(this);

		leftButton.setOnClickListener(this);
		ivDeleteContent.setOnClickListener(this);
		ivCancelResult.setOnClickListener(this);
		tvSelectTag.setOnClickListener(this);
		ivArrowSelect.setOnClickListener(this);
		ivBaseStatusReload.setOnClickListener(this);

		lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position is shifted down by one before indexing the data list, so
				// position 1 reads item 0. Type "1" opens book detail, and any other type is
				// handled as a document preview.
				if ((bookDocumentInfos.get(arg2 - 1).getType()).equals("1")) {
					MobclickAgent.onEvent(SearchResultListActivity1.this,
							"Bookshop_Search_Result", "书籍点击");
					StatService.onEvent(SearchResultListActivity1.this,
							"BS_Search_Result", "书籍点击");
					intent = new Intent(SearchResultListActivity1.this,
							BookDetailActivity.class);
					intent.putExtra("book_id", bookDocumentInfos.get(arg2 - 1)
							.getBook().getBook_id());
					intent.putExtra("come_from", "from_search_result");
					ActivityTools.startCustomActivity(intent,
							SearchResultListActivity1.this);
				} else {
					MobclickAgent.onEvent(SearchResultListActivity1.this,
							"Bookshop_Search_Result", "文档点击");
					StatService.onEvent(SearchResultListActivity1.this,
							"BS_Search_Result", "文档点击");
				
					intent = new Intent();
					// The application-wide orientation flag decides whether the landscape or the
					// portrait preview screen is opened.
					if(DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()){
						intent.setClass(SearchResultListActivity1.this,
								PreViewActivityLand.class);
					}else{
						intent.setClass(SearchResultListActivity1.this,
								PreViewActivity.class);
					}
					intent
							.putExtra("invoiceId", bookDocumentInfos.get(
									arg2 - 1).getDocument().getInvoice_id());
					intent.putExtra("DOCUMENT_ID",
							bookDocumentInfos.get(arg2 - 1).getDocument()
									.getDocument_id());
					// The document's page count is a string here, and a non-numeric value makes
					// parseInt throw NumberFormatException.
					intent.putExtra("totlePage", Integer
							.parseInt(bookDocumentInfos.get(arg2 - 1)
									.getDocument().getPage()));
					intent.putExtra("title", bookDocumentInfos.get(arg2 - 1)
							.getDocument().getTitle());
					// The whole document object is also stored on the application instance's
					// pvDocument field, alongside the Intent extras.
					DocinApplication.getInstance().pvDocument = bookDocumentInfos
							.get(arg2 - 1).getDocument();
					ActivityTools.startCustomActivity(intent,
							SearchResultListActivity1.this);
				}
			}
		});
		
		// Picking a suggestion starts a new search from page 1. The request uses the picked item's
		// text, while keyWord comes from the box and is reused later for load-more and filter
		// changes.
		searchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 隐藏键盘
				if (inputManager.isActive()
						&& getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// 搜索
				cur_page = 1;
				// The list is emptied here, and not through isCleanData, so the adapter shows no
				// stale rows while the new request runs.
				bookDocumentInfos.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				// 将编辑框中的数据变为关键字
				keyWord = searchContent.getText().toString().trim();
				lvSearchResult.setVisibility(View.INVISIBLE);
				// Load-more stays off until a SUCCESS message checks whether more pages exist.
				lvSearchResult.setPullLoadEnable(false);
				progress.setVisibility(View.VISIBLE);
				obtainBooksDocumentsData((String) arg0.getItemAtPosition(arg2));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete_content:// 删除搜索内容
			// Clearing the text also fires afterTextChanged, which hides this button and, because
			// isOpenRelative is true by now, sends a suggestion request for the empty text.
			searchContent.setText("");
			inputManager
					.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.iv_cancel_searchresult:// 返回
			finish();
			break;
		case R.id.iv_arrow_select:
		case R.id.tv_select_tag:// popWindow
			// The popup is rebuilt on every open from the current popWindowStr, and the arrow
			// points up until the popup is dismissed.
			popWindow = new MyPopWindow(this, popWindowStr, tvSelectTag);
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					ivArrowSelect.setImageResource(R.drawable.arrow_lookall_down);
				}
			});
			ivArrowSelect.setImageResource(R.drawable.arrow_lookall_up);
			popWindow.show(popWindow.new MyPopWindowOnitemClick() {

				@Override
				public void onHeadItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// isCleanData makes the next SUCCESS replace the list instead of appending to
					// it. The tag stays unclickable until a SUCCESS message re-enables it.
					isCleanData = true;
					progress.setVisibility(View.VISIBLE);
					tvSelectTag.setClickable(false);
					cur_page = 1;
					lvSearchResult.setPullLoadEnable(false);
					isLoadMore = false;
					lvSearchResult.setSelection(0);
					// The popup always lists the two labels other than the current one. Picking a
					// label sets the sort (书籍 gives 3, 文档 gives 4, 全部 gives 5) and rebuilds the
					// array with the remaining two. For example, from the start state {书籍, 文档},
					// index 1 gives sort "4", label 文档 and the array {书籍, 全部}.
					switch (arg2) {
					case 0:
						if (popWindowStr[0].equals("书籍")) {
							sort = "3";
							tvSelectTag.setText("书籍");
							popWindowStr = new String[] { "文档", "全部" };
						} else if (popWindowStr[0].equals("全部")) {
							sort = "5";
							tvSelectTag.setText("全部");
							popWindowStr = new String[] { "书籍", "文档" };
						} else {
							sort = "4";
							tvSelectTag.setText("文档");
							popWindowStr = new String[] { "书籍", "全部" };
						}
						obtainBooksDocumentsData(keyWord);
						break;
					case 1:
						if (popWindowStr[1].equals("书籍")) {
							sort = "3";
							tvSelectTag.setText("书籍");
							popWindowStr = new String[] { "文档", "全部" };
						} else if (popWindowStr[1].equals("全部")) {
							sort = "5";
							tvSelectTag.setText("全部");
							popWindowStr = new String[] { "书籍", "文档" };
						} else {
							sort = "4";
							tvSelectTag.setText("文档");
							popWindowStr = new String[] { "书籍", "全部" };
						}
						obtainBooksDocumentsData(keyWord);
						break;
					default:
						break;
					}
				}
			});
			break;
		case R.id.iv_leftButton:// 返回
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.iv_base_status_reload:// 重新加载
			// A reload repeats the request with the current keyWord, cur_page and sort.
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainBooksDocumentsData(keyWord);
			break;
		}
	}

	/**
	 * obtainBooksDocumentsData、从服务器获取书籍文档数据
	 * 
	 * @param keywords
	 */
	private void obtainBooksDocumentsData(String keywords) {
		// handler的messasge，用于消息传递
		final Message message = handler.obtainMessage();

		// The single Message obtained above is filled in by whichever callback fires and then
		// sent. Page, sort and keyword come from the shared fields at call time, and the other
		// arguments are fixed literals.
		netWorker.getBookshopBookDocumentList(new BSNetWokerListener.GetBookshopBookDocumentListListener() {

			@Override
			public void onFinish(PageInfo pageInfo,
					ArrayList<BookDocumentInfo> booksDocuments) {
				// currentPageInfo is set before the message is sent, so the handler reads the page
				// counts of this response.
				currentPageInfo = pageInfo;
				message.obj = booksDocuments;
				message.what = SUCCESS;
				handler.sendMessage(message);
			}

			@Override
			public void onError(String errorInfo) {
				message.what = ERROR;
				message.obj = errorInfo;
				handler.sendMessage(message);
			}
		}, "source_booklist", "3", cur_page, sort, keywords, "", "");
	}

	/** handler、处理消息 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the progress bar, reveals the results, then clears the list if a filter change
			// asked for it, then appends the new rows.
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.INVISIBLE);
				rlResultInfo.setVisibility(View.VISIBLE);
				rlResultList.setVisibility(View.VISIBLE);
				if (isCleanData) {
					bookDocumentInfos.clear();
					isCleanData = false;
				}
				bookDocumentInfos.addAll((ArrayList<BookDocumentInfo>) msg.obj);
				// The list is shown only when it has rows, so a search with no results leaves it
				// hidden while the count area is still shown.
				if (bookDocumentInfos.size() > 0) {
					lvSearchResult.setVisibility(View.VISIBLE);
				}
				// Load-more is on only when more pages remain. For example, total_pages 5 with
				// cur_page 2 enables it, while cur_page 5 or total_pages 1 disables it.
				if (currentPageInfo.getTotal_pages() != 1
						&& cur_page < currentPageInfo.getTotal_pages()) {
					lvSearchResult.setPullLoadEnable(true);
				} else {
					lvSearchResult.setPullLoadEnable(false);
				}
				// 成功返回之后，标签可点击
				tvSelectTag.setClickable(true);
				isLoadMore = false;
				prepareForUi();
				break;
			// A failed load-more keeps the rows already shown and decrements cur_page, undoing
			// onLoadMore's increment, so page 3 failing sets cur_page back to 2 and the next pull
			// asks for 3 again. Any other failure swaps the results for the no-network view with
			// its reload button.
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				if (isLoadMore) {
					Toast.makeText(SearchResultListActivity1.this,
							"获取数据失败", Toast.LENGTH_SHORT).show();
					lvSearchResult.setPullLoadEnable(true);
					cur_page--;
					isLoadMore = false;
				} else {
					rlResultInfo.setVisibility(View.INVISIBLE);
					rlResultList.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			case RELATIVE_SEARCH:
				// A new adapter is built on each reply, because the callback replaces the
				// relativeKeywords reference rather than filling the old list.
				relativeAdapter = new ArrayAdapter<String>(
						SearchResultListActivity1.this,
						R.layout.bookshop_relative_search_item,
						R.id.tv_relative_item, relativeKeywords);
				searchContent.setAdapter(relativeAdapter);
				relativeAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Left empty because pull-to-refresh is disabled when the views are bound.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// isLoadMore tells the ERROR branch to roll back the page increment made on the next line.
		isLoadMore = true;
		cur_page++;
		obtainBooksDocumentsData(keyWord);
	}

	private class SearchInputTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 如果没有输入字符，则隐藏删除按钮
			if (StringUtils.isEmpty(s.toString())) {
				ivDeleteContent.setVisibility(View.INVISIBLE);
			} else {
				ivDeleteContent.setVisibility(View.VISIBLE);
			}

			// isOpenRelative is false only for the first text change, the keyword filled in by
			// onCreate, so every later edit sends a suggestion request. A failed request is
			// ignored and the earlier suggestions stay.
			if (isOpenRelative) {
				// 联想查询
				// handler的messasge，用于消息传递
				final Message message = handler.obtainMessage();
				netWorker
						.getSearchRelativeKeywordList(
								new BSNetWokerListener.GetSearchRelativeKeywordListListener() {

									@Override
									public void onFinish(
											ArrayList<String> keywords) {
										relativeKeywords = keywords;
										message.what = RELATIVE_SEARCH;
										handler.sendMessage(message);
									}

									@Override
									public void onError(String errorInfo) {

									}
								}, "relativekeywords", "1", searchContent
										.getText().toString().trim());
			}
			isOpenRelative = true;
		}
	}

	private class SearchEditorAction implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Both the keyboard's search action and a hardware Enter key count as a search.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// Only key-down runs the search, and other key events are still consumed so one
				// key press does not search twice.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				searchContent.dismissDropDown();
				// Blank or whitespace-only input shows a prompt instead of sending a request.
				if (TextUtils.isEmpty(searchContent.getText().toString().trim())) {
					Toast.makeText(SearchResultListActivity1.this, "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				} else {
					// 隐藏键盘
					if (inputManager.isActive()
							&& getCurrentFocus() != null) {
						inputManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// 搜索
					cur_page = 1;
					bookDocumentInfos.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					// 将编辑框中的数据变为关键字
					keyWord = searchContent.getText().toString().trim();
					lvSearchResult.setPullLoadEnable(false);
					lvSearchResult.setVisibility(View.INVISIBLE);
					progress.setVisibility(View.VISIBLE);
					obtainBooksDocumentsData(keyWord);
				}
				return true;
			}
			// Other editor actions return false, which leaves them to the default handling.
			return false;
		}
	}
}
