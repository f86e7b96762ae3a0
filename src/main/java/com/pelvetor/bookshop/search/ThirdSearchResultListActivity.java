/*
 * Shows paged book search results for a keyword and lets the user search again from the same
 * screen. onCreate binds the views, copies the "search_keyword" extra into the input, then calls
 * search on that text. search resets to page one, clears the held book list and shows the loading
 * view before calling sendSearchRequest. onLoadMore raises the page number and uses the same
 * request path. Each request gives SearchCallback a message from resultHandler tagged with a
 * rising requestId. The book list itself lives in resultHolder.
 */
package com.pelvetor.bookshop.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.activity.BaseActivity;
import com.pelvetor.bookshop.adapter.BookListAdapter;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.thirdsource.BookThirdDetailActivity;
import com.pelvetor.bookshop.util.ActivityNavigator;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListViewListener;
import com.pelvetor.comtools.ToastUtil;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookSearchApi;
import com.pelvetor.statistics.StatisticsAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ThirdSearchResultListActivity extends BaseActivity implements View.OnClickListener,  AdapterView.OnItemClickListener, RefreshListViewListener
{
	AutoCompleteTextView searchInput;
	ImageView clearButton;
	private LinearLayout  backLayout;

	RefreshListView resultListView;
	LinearLayout loadingLayout;
	LinearLayout emptyLayout;
	ImageView searchButton;
	TextView emptyText;
	
	Context context;
	BookSearchApi searchService;
	InputMethodManager inputMethodManager;
	
	/**
	 * Set to 1 for each new search and raised by one for each load-more.
	 */
	private int pageNumber;
	private String keyword;
	
	ArrayList resultList = new ArrayList();
	ArrayAdapter suggestionAdapter;
	BookListAdapter bookListAdapter;
	
	private final int typeKeyword = 0;
	private final int typeBook = 1;
	
	SearchResultHolder resultHolder = new SearchResultHolder(this);
	boolean isLoadingMore = false;
	boolean canLoadMore = true;
	
	@SuppressLint("HandlerLeak")
	Handler resultHandler = new ResultHandler(this);
	
	/**
	 * Goes up once per request and is copied into the message's arg1. For example, a first search
	 * sends 1, a load-more sends 2, and a new search then sends 3.
	 */
	int requestId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2130903091);
		
		initViews();
		initData();
		// This runs after initData so the keyword from the extra is already in the input. With no
		// extra the input is empty, and search only shows the empty-content toast.
		search(searchInput.getText().toString().trim());
	}

	private void initData()
	{
		context = this;
		searchService = DocinApplication.getInstance().searchApi;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		searchInput.addTextChangedListener(new ResultTextWatcher(this));
		searchInput.setOnEditorActionListener(new ResultEditorActionListener(this));
		searchInput.setThreshold(2);
		
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("search_keyword") != null)
		{
			keyword = getIntent().getExtras().getString("search_keyword");
			searchInput.setText(keyword);
			// Puts the cursor at the end of the prefilled keyword.
			searchInput.setSelection(keyword.length());
		}
	}
	
	final void search(String newKeyword)
	{
		// An empty keyword sends no request. The analytics event below sits outside this branch,
		// so it is still recorded.
		if (TextUtils.isEmpty(newKeyword))
		{
			ToastUtil.show(context, "搜索内容为空", Toast.LENGTH_SHORT);
		}else{
			if (inputMethodManager.isActive() && getCurrentFocus() != null)
			{// 收起输入法
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			pageNumber = 1;
			// The held list is cleared before the request, so page one of a new keyword does not
			// pile onto the old results.
			resultHolder.bookList.clear();
			keyword = newKeyword;
			loadingLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			// Loading stays visible while both the empty view and the result list are hidden.
			resultListView.setVisibility(View.INVISIBLE);
			
			sendSearchRequest();
		}
		
		//统计
		MobclickAgent.onEvent(context, "BS_Search_Box_New", "搜索次数");
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.search_back_layout:
			if (inputMethodManager.isActive() && getCurrentFocus() != null)
			{// 收起输入法
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			ActivityNavigator.goBack(this);
			break;
		case R.id.quick_search_clear_search_input_content: // 清除输入框内容
			searchInput.setText("");
			// toggleSoftInput flips the keyboard's current state rather than forcing it shown or
			// hidden.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.search_button: // 搜索
			String tempKeyword = searchInput.getText().toString().trim();

			search(tempKeyword);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (parent.getId()) {
		case R.id.search_result_listview:
			//统计
			StatisticsAgent.onEvent(context, "L_Third_Search_Box", "书籍点击");
			Intent intent = new Intent(context, BookThirdDetailActivity.class);
			// position counts one row before the first book, so row position 1 maps to bookList
			// index 0.
			intent.putExtra("book_id", ((BookInfo) resultHolder.bookList.get(position - 1)).getBookId());
			intent.putExtra("come_from", "from_search_result");
			ActivityNavigator.startActivity(intent, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Pull-to-refresh is turned off in initViews, so this callback has nothing to do.
	 */
	@Override
	public void onRefresh()
	{
	}
	
	@Override
	public void onLoadMore()
	{
		isLoadingMore = true;
		// The page is raised before the request, so after page 1 the call asks for page 2.
		pageNumber++;
		sendSearchRequest();
	}

	private void sendSearchRequest()
	{
		Message msg = resultHandler.obtainMessage();
		requestId++;
		msg.arg1 = requestId;
		
		
		// Only pageNumber and keyword vary between calls. The other arguments are fixed.
		searchService.searchBooks(new SearchCallback(this, msg), "3", pageNumber, "3", keyword, "", "");
	}

	private void initViews()
	{
		searchInput = (AutoCompleteTextView) findViewById(R.id.quick_search_input);
		clearButton = (ImageView) findViewById(R.id.quick_search_clear_search_input_content);
		clearButton.setVisibility(View.INVISIBLE);

		backLayout = (LinearLayout) findViewById(R.id.search_back_layout);
		resultListView = (RefreshListView) findViewById(R.id.search_result_listview);
		loadingLayout = (LinearLayout) findViewById(R.id.global_loading_container);
		emptyLayout = (LinearLayout) findViewById(R.id.global_empty_container);
		searchButton = (ImageView) findViewById(R.id.search_button);
		emptyText = (TextView) findViewById(R.id.search_btn_txt);
		
		clearButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		resultListView.setPullRefreshEnable(false);
		// Both pull gestures start turned off.
		resultListView.setPullLoadEnable(false);
		resultListView.setOnItemClickListener(this);
		resultListView.setRefreshListViewListener(this);
		
		// Clicks on suggestions in the input go to ResultItemClickListener. This class's own
		// onItemClick handles only the rows of the result list.
		searchInput.setOnItemClickListener(new ResultItemClickListener(this));
	}
}
