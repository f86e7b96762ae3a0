/*
 * Shows bookshop search results for a keyword passed in the launching intent, fetching pages of
 * mixed book and document entries over the network into a list that loads more on pull-up.
 * onCreate reads the keyword, binds the views and requests page one. Each request's network
 * callback posts a Message to the handler, which on the main thread merges the rows into
 * bookDocumentInfos and refreshes the adapter. The search key, suggestion clicks, the filter
 * popup, reload and load-more each set the shared cur_page, sort, keyWord, isCleanData and
 * isLoadMore before calling obtainBooksDocumentsData. Text edits after the first fetch related
 * keywords for the dropdown.
 */
package com.pelvetor.bookshop.activity;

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
 * Implements the click listener for the header views and the RefreshListView listener so pull-up
 * loading calls onLoadMore.
 */
public class SearchResultListActivity2 extends BookshopBaseActivity implements
		View.OnClickListener, RefreshListView.RefreshListViewListener {
	/**
	 * Extra key read in prepareForData; the launching intent must carry extras, because the
	 * getExtras() result is used without a null check.
	 */
	public static final String SEARCH_KEYWORD = "search_keyword";

	// 各种控件
	private AutoCompleteTextView searchContent;
	private ImageView ivDeleteContent;
	private LinearLayout llLeftButton;
	private TextView tvResultCount;
	private TextView tvSelectTag;
	private ImageView ivArrowSelect;

	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseStatusReload;
	private ProgressBar progress;

	private RelativeLayout rlResultInfo;
	private RelativeLayout rlResultList;
	private RefreshListView lvSearchResult;

	private BSNetWoker netWorker;

	private BookDocumentListAdapter adapter;
	private ArrayList<BookDocumentInfo> bookDocumentInfos;
	private ArrayList<String> relativeKeywords;
	private ArrayAdapter<String> relativeAdapter;
	private PageInfo currentPageInfo;
	/**
	 * One-based page number sent with each request; onLoadMore increments it before asking, and a
	 * failed load-more decrements it again.
	 */
	private int cur_page;
	/**
	 * Filter code sent with each request: the popup maps "5" to 全部, "3" to 书籍 and "4" to 文档.
	 */
	private String sort;
	private InputMethodManager inputManager;

	/**
	 * The two filter options not currently selected; it starts as {"书籍", "文档"} because the default
	 * sort "5" is 全部.
	 */
	private String[] popWindowStr;
	private MyPopWindow popWindow;

	/**
	 * Set when the filter changes so the next successful response replaces the list instead of
	 * appending to it.
	 */
	private boolean isCleanData;
	/**
	 * Stays false through the first text change, which is the setText in onCreate, so opening the
	 * screen does not request suggestions.
	 */
	private boolean isOpenRelative;
	/**
	 * Lets the ERROR branch tell a failed page append, which keeps the shown rows, from a failed
	 * fresh search.
	 */
	private boolean isLoadMore;

	/**
	 * Message codes shared by the network callbacks and the handler.
	 */
	private final int SUCCESS=1;
	private final int ERROR=2;
	private final int RELATIVE_SEARCH=0;
	/**
	 * Current search term, reused by load-more, filter changes and reload so they all query the
	 * same word.
	 */
	private String keyWord;
	// Intent
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// prepareForData must run before the setText below, because keyWord is read there; the
		// watcher added first fires once for that setText, which only switches isOpenRelative on.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult_list2);
		// 初始化本Activity数据
		prepareForData();
		// 实例化控件
		findViewById();
		// 开放输入Text监听
		searchContent.addTextChangedListener(new SearchInputTextWatcher());
		// 开放搜索监听
		searchContent.setOnEditorActionListener(new SearchEditorAction());
		// 设置输入几个字开始搜索
		searchContent.setThreshold(2);
		// 设置搜索框默认显示传递过来的搜索词
		if (keyWord != null) {

			// 设置搜索框数据
			searchContent.setText(keyWord);
			// 将光标移到最后
			searchContent.setSelection(keyWord.length());
		}
		// 先都设置为隐藏
		rlResultInfo.setVisibility(View.INVISIBLE);
		rlResultList.setVisibility(View.INVISIBLE);
		// 判断网络：没有网络
		if (CloudTools.getNetWorkState(this) == 0) {
			// A network state of 0 is treated as offline: the reload panel is shown and no request
			// is made until iv_base_status_reload is tapped.
			progress.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
			// 判断网络：有网络
		} else {
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			// Result panels stay hidden until the handler's SUCCESS branch makes them visible.
			progress.setVisibility(View.VISIBLE);
			// 访问网络获取书籍文档数据
			obtainBooksDocumentsData(keyWord);
		}
	}

	// 设置data数据后执行的方法
	private void prepareForUi() {
		// The adapter is created on the first success and wraps the same bookDocumentInfos list,
		// so later results only need notifyDataSetChanged.
		if (adapter == null) {
			// 创建adapter
			adapter = new BookDocumentListAdapter(bookDocumentInfos, this);
			lvSearchResult.setAdapter(adapter);
		} else {
			// Ends the list's load-more state once the appended page has arrived.
			lvSearchResult.stopLoadMore();
			adapter.notifyDataSetChanged();

		}
		// Ui的label
		tvResultCount.setText("共搜索到" + currentPageInfo.getTotal_records()
				+ "篇内容");

	}

	/**
	 * 初始化数据，把和数据有关的全部放在这里
	 */
	private void prepareForData() {
		relativeKeywords = new ArrayList<String>();
		// keyWord may be null here if the extra is absent; onCreate then leaves the field empty
		// but still requests with it.
		keyWord = getIntent().getExtras().getString(SEARCH_KEYWORD);
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		bookDocumentInfos = new ArrayList<BookDocumentInfo>();
		currentPageInfo = new PageInfo();
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 默认是执行第一页
		cur_page = 1;
		// The default filter matches the initial popWindowStr, which offers only the other two
		// choices.
		sort = "5";
		popWindowStr = new String[] { "书籍", "文档" };
		isCleanData = false;
		isOpenRelative = false;
		isLoadMore = false;


	}

	/**
	 * 实例化各种控件
	 */
	private void findViewById() {
		// 搜索框
		searchContent = (AutoCompleteTextView) findViewById(R.id.autotv_search);
		// 删除图片按钮
		ivDeleteContent = (ImageView) findViewById(R.id.iv_delete_content);
		// Hidden until the text watcher sees non-empty input.
		ivDeleteContent.setVisibility(View.INVISIBLE);
		// 左边按钮
		llLeftButton = (LinearLayout) findViewById(R.id.ll_left_button);
		// 搜索结果
		tvResultCount = (TextView) findViewById(R.id.tv_result_count);
		// 排序标签
		tvSelectTag = (TextView) findViewById(R.id.tv_select_tag);
		// 排序标签中的箭头
		ivArrowSelect = (ImageView) findViewById(R.id.iv_arrow_select);

		// 网络状态
		progress = (ProgressBar) findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivBaseStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);

		// 搜索到数量rl
		rlResultInfo = (RelativeLayout) findViewById(R.id.rl_result_info);
		// 显示列表rl
		rlResultList = (RelativeLayout) findViewById(R.id.rl_result_list);
		// 下拉刷新listview
		lvSearchResult = (RefreshListView) findViewById(R.id.lv_search_result);
		// Only pull-up paging is used, so onRefresh has no work.
		lvSearchResult.setPullRefreshEnable(false);
		lvSearchResult.setPullLoadEnable(true);
		lvSearchResult.setRefreshListViewListener(this);

		// 点击监听
		ivDeleteContent.setOnClickListener(this);
		llLeftButton.setOnClickListener(this);
		tvSelectTag.setOnClickListener(this);
		ivArrowSelect.setOnClickListener(this);
		ivBaseStatusReload.setOnClickListener(this);

		// listView遍历监听
		lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are shifted down by one to index bookDocumentInfos, so position 1
				// maps to item 0; type "1" opens book details and any other type opens the
				// document preview.
				if (bookDocumentInfos.get(arg2 - 1).getType().equals("1")) {
					MobclickAgent.onEvent(SearchResultListActivity2.this, "Bookshop_Search_Result", "书籍点击");
					StatService.onEvent(SearchResultListActivity2.this, "BS_Search_Result", "书籍点击");
					intent = new Intent(SearchResultListActivity2.this,
							BookDetailActivity.class);
					intent.putExtra("book_id",
							bookDocumentInfos.get(arg2 - 1).getBook()
									.getBook_id());
					intent.putExtra("come_from",
							"from_search_result");
					ActivityTools.startCustomActivity(intent,
							SearchResultListActivity2.this);
				} else {
					MobclickAgent.onEvent(SearchResultListActivity2.this, "Bookshop_Search_Result", "文档点击");
					StatService.onEvent(SearchResultListActivity2.this, "BS_Search_Result", "文档点击");
					intent = new Intent();
					// The application-wide landscape flag decides which preview activity handles
					// the document.
					if(DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()){
						intent.setClass(SearchResultListActivity2.this, PreViewActivityLand.class);
					}else{
						intent.setClass(SearchResultListActivity2.this, PreViewActivity.class);
					}
					intent.putExtra("invoiceId", bookDocumentInfos.get(arg2 - 1)
							.getDocument().getInvoice_id());
					intent.putExtra("DOCUMENT_ID", bookDocumentInfos.get(arg2 - 1)
							.getDocument().getDocument_id());
					// The page count arrives as a string and is parsed here; a non-numeric value
					// throws NumberFormatException before the preview starts.
					intent.putExtra("totlePage", Integer
							.parseInt((bookDocumentInfos.get(arg2 - 1)
									.getDocument().getPage())));
					intent.putExtra("title", bookDocumentInfos.get(arg2 - 1)
							.getDocument().getTitle());
					// The selected document is also stored on the application instance before the
					// preview is started.
					DocinApplication.getInstance().pvDocument=bookDocumentInfos.get(arg2 - 1).getDocument();
					ActivityTools.startCustomActivity(intent,
							SearchResultListActivity2.this);
				}
			}
		});

		// 搜索框遍历监听
		searchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 点击item从新进行搜索后收搜键盘
				if (inputManager.isActive()
						&& getCurrentFocus() != null)
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				// 重置第一页
				cur_page = 1;

				// 在搜完新的数据后，清空list
				bookDocumentInfos.clear();
				// The adapter shares the cleared list, so it is told at once that the rows are
				// gone.
				if (adapter != null) adapter.notifyDataSetChanged();

				// The field already holds the clicked suggestion, so it becomes the term for this
				// and later requests.
				keyWord = searchContent.getText().toString().trim();

				lvSearchResult.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);

				// This search and later paging and sort changes use keyWord, taken from the text
				// field, which already holds the clicked suggestion.
				obtainBooksDocumentsData(keyWord);
			}
		});
	}

	// 点击监听
	@Override
	public void onClick(View v) {

		// Dispatches clicks from the back button, clear icon, filter label and arrow, and reload
		// image.
		switch (v.getId()) {
		case R.id.ll_left_button:
			// 结束
			ActivityTools.finishCustomActivity(this);
			break;
		// Clearing the text fires the watcher, which hides this icon and, since isOpenRelative is
		// true by then, requests suggestions for the empty string.
		case R.id.iv_delete_content:
			// 删除绑定的数据
			searchContent.setText("");
			// open input
			inputManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.iv_arrow_select:
		case R.id.tv_select_tag:
			// 实例化popWindow，并且设置它的消失监听
			popWindow = new MyPopWindow(this, popWindowStr, tvSelectTag);
			popWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// 当popWindow消失时，箭头向下
							ivArrowSelect
									.setImageResource(R.drawable.arrow_lookall_down);
						}
					});

			// 当前窗口弹出时，箭头向上
			ivArrowSelect
					.setImageResource(R.drawable.arrow_lookall_up);

			// 展示popWindow，并设置它的监听时间
			// new 一个内部类对象,调用show方法时,调用我们监听方法
			popWindow.show(popWindow.new MyPopWindowOnitemClick() {
				@Override
				public void onHeadItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Makes the next successful response replace the current rows.
					isCleanData = true;
					// 显示网络进度条
					progress.setVisibility(View.VISIBLE);
					// 加载期间禁止再次点击排序标签
					tvSelectTag.setClickable(false);
					// Paging is disabled while the filtered first page loads; the SUCCESS branch
					// decides whether to enable it again.
					lvSearchResult.setPullLoadEnable(false);
					// item点击后，重置当前页数
					cur_page = 1;
					isLoadMore = false;
					// 选择排序的什么方式排序
					switch (arg2) {
					// The tapped label becomes the filter and the popup list becomes the other
					// two; from {"书籍", "文档"}, tapping index 0 sets sort "3", shows 书籍 and leaves
					// {"文档", "全部"}.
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

						// 根据当前页来获得数据
						obtainBooksDocumentsData(keyWord);
						break;
					case 1:
						// Same mapping for the second entry; from {"书籍", "文档"}, index 1 sets sort
						// "4", shows 文档 and leaves {"书籍", "全部"}.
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

						// 根据当前页来获得数据
						obtainBooksDocumentsData(keyWord);
						break;
					}
				}
			});
			break;
		case R.id.iv_base_status_reload:
			// 显示进度条，隐藏网络错误提示
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);

			// 根据当前页来获得数据
			obtainBooksDocumentsData(keyWord);
			break;
		}
	}

	/**
	 * 获取bookshop的searchResult
	 * @param keywords 搜索词
	 */
	private void obtainBooksDocumentsData(String keywords) {
		// 获取Message　对象，用于返回主线程更新Ui
		final Message message =handler.obtainMessage();
		// Arguments after the listener: two fixed strings, the page, the filter code, the keyword
		// and two empty strings.
		netWorker.getBookshopBookDocumentList(
				new BSNetWokerListener.GetBookshopBookDocumentListListener() {

					// 获取成功后，执行的方法
					@Override
					public void onFinish(PageInfo pageInfo,
							ArrayList<BookDocumentInfo> booksDocuments) {
						// 重置当前pageInfo
						currentPageInfo = pageInfo;
						// 获取成功后，返回给handler更新Ui
						message.obj = booksDocuments;
						// 获取成功的标志
						message.what=SUCCESS;
						handler.sendMessage(message);
					}

					// 若发生错误
					@Override
					public void onError(String errorInfo) {
						// The error text travels in obj but the handler only uses what.
						message.what=ERROR;
						message.obj=errorInfo;
						handler.sendMessage(message);

					}
				},
				"source_booklist",
				"3",
				// 页数
				cur_page,
				// 书籍 文档
				sort,
				// 搜索词
				keywords,
				"",
				"");
	}

	/**
	 * Empty because pull-to-refresh is disabled in findViewById.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Marks the request as an append so a failure keeps the existing rows and rolls back
		// cur_page.
		isLoadMore = true;
		cur_page++;
		obtainBooksDocumentsData(keyWord);
	}
	/**
	 * Created with the activity, this handler runs its work on the main thread; every network
	 * result reaches the views through it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS://成功
				// 先隐藏进度条
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.INVISIBLE);
				isLoadMore = false;
				rlResultInfo.setVisibility(View.VISIBLE);
				rlResultList.setVisibility(View.VISIBLE);

				// 切换搜索条件后清空旧数据
				if (isCleanData) {
					// Only filter changes set isCleanData; new keyword searches clear the list
					// before requesting.
					bookDocumentInfos.clear();
					isCleanData = false;
				}
				
				// obj holds the list passed to onFinish for SUCCESS messages.
				bookDocumentInfos.addAll((ArrayList<BookDocumentInfo>) msg.obj);

				if (bookDocumentInfos.size() > 0) {
					lvSearchResult.setVisibility(View.VISIBLE);
				}
				
					// Paging stays on only while pages remain: with 3 total pages, page 2 enables
					// it and page 3 disables it; 1 total page, or 0 with cur_page 1, disables it.
					if(currentPageInfo.getTotal_pages()!=1&&cur_page<currentPageInfo.getTotal_pages()){
					lvSearchResult.setPullLoadEnable(true);
					}else{
						lvSearchResult.setPullLoadEnable(false);
					}
				// Re-enables the filter label disabled while a filter change loaded.
				tvSelectTag.setClickable(true);
				// 刷新Ui
				prepareForUi();
				break;
			case ERROR://失败
				progress.setVisibility(View.INVISIBLE);
				// For a failed append the rows stay, a toast shows and cur_page drops back, so
				// cur_page 3 becomes 2 and the next pull asks for page 3 again.
				if (isLoadMore) {
					Toast.makeText(SearchResultListActivity2.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
					lvSearchResult.setPullLoadEnable(true);
					cur_page--;
					isLoadMore = false;
				} else {
					//发生错误将搜索结果主界面隐藏
					rlResultInfo.setVisibility(View.INVISIBLE);
					// A failed fresh search hides the results and shows the reload panel.
					rlResultList.setVisibility(View.INVISIBLE);
					//网络显示网络错误
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			case RELATIVE_SEARCH://相关搜索数据设置
				// A new adapter is built over the latest relativeKeywords each time suggestions
				// arrive.
				relativeAdapter = new ArrayAdapter<String>(
						SearchResultListActivity2.this,
						R.layout.bookshop_relative_search_item,
						R.id.tv_relative_item, relativeKeywords);
				// 显示数据
				searchContent.setAdapter(relativeAdapter);
				relativeAdapter.notifyDataSetChanged();

				break;
			}
			
		}
		
	};
	
	// 内部类实现搜索框输入监听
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

			// 判断是否为空
			if (StringUtils.isEmpty(s.toString())) {
				// The clear icon is shown only while the field has text.
				ivDeleteContent.setVisibility(View.INVISIBLE);
			} else {
				ivDeleteContent.setVisibility(View.VISIBLE);
			}

			// 禁止第一次加载的时候执行相关搜索
			if (isOpenRelative) {
				// 获取Message　对象用于返回主线程更新Ui
				final Message message = handler.obtainMessage();
				// 在文本框内容改变时，访问网络获取关键字
				netWorker.getSearchRelativeKeywordList(
						new BSNetWokerListener.GetSearchRelativeKeywordListListener() {
							@Override
							public void onFinish(ArrayList<String> keywords) {
								// The fetched list replaces the previous suggestions before the
								// handler builds the dropdown adapter.
								relativeKeywords = keywords;
								// 返回相关字
								message.what=RELATIVE_SEARCH;
								handler.sendMessage(message);
							}

							// Errors are ignored, so the dropdown keeps its earlier suggestions.
							@Override
							public void onError(String errorInfo) {

							}
						},
						"relativekeywords",
						"1",
						// 根据内容关键字来搜
						searchContent.getText().toString().trim());

			}
			// Set after the check, so only the first text change skips the suggestion request.
			isOpenRelative = true;
		}
	};

	/**
	 * 内部类实现搜索框键盘监听
	 */
	private class SearchEditorAction implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Reacts to the keyboard's search action or to a hardware Enter key.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// For key events only ACTION_DOWN continues; other actions are consumed, so one
				// Enter press runs one search.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				// 关闭相关推荐
				searchContent.dismissDropDown();
				// 判断搜索框是否为空
				if (TextUtils.isEmpty(searchContent.getText().toString().trim())) {
					// Blank input shows a toast and sends nothing, leaving the current results in
					// place.
					Toast.makeText(SearchResultListActivity2.this, "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				} else {
					// 点击输入搜索词从新进行搜索后收搜键盘
					if (inputManager.isActive()
							&& getCurrentFocus() != null)
						inputManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

					// 重置第一页
					cur_page = 1;

					// 在搜完新的数据后，清空list
					bookDocumentInfos.clear();
					// The adapter shares the cleared list, so it is told at once that the rows are
					// gone.
					if (adapter != null) adapter.notifyDataSetChanged();

					// The trimmed text becomes the term reused by later paging and filter changes.
					keyWord = searchContent.getText().toString().trim();
					
					// 获取搜索后的结果
					obtainBooksDocumentsData(keyWord);
					// 设置listview为隐藏
					lvSearchResult.setVisibility(View.INVISIBLE);
					// listview没展示出来前，展示进度条
					progress.setVisibility(View.VISIBLE);
				}
				// Returning true consumes the action or key event.
				return true;
			}
			// Other editor actions are left to the default handling.
			return false;
		}
	};
}
