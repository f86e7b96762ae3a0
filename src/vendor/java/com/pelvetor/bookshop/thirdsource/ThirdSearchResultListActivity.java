/*
 * Searches third-source books by keyword, shows paged results in a list and opens a detail screen
 * when one is tapped. onCreate binds the views, copies an optional search_keyword extra into the
 * search box, then searches the box text at once. A new search resets paging to page 1 and clears
 * the held results before it sends a request; loading more advances the page and sends another.
 * Requests go through BookSearchApi with a SearchCallback that carries a Handler message, and the
 * result list lives in SearchResultHolder.
 */
package com.pelvetor.bookshop.thirdsource;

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

import com.pelvetor.bookshop.activity.BaseActivity;
import com.pelvetor.bookshop.adapter.BookResultAdapter;
import com.pelvetor.bookshop.model.BookItem;
import com.pelvetor.bookshop.navigation.IntentNavigator;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListViewListener;
import com.pelvetor.comtools.ToastUtil;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookSearchApi;
import com.pelvetor.statistics.StatisticsAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ThirdSearchResultListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListViewListener {

    AutoCompleteTextView searchBox;
    ImageView clearButton;
    private LinearLayout backButton;
    RefreshListView resultListView;
    LinearLayout loadingView;
    LinearLayout emptyView;
    ImageView searchButton;
    TextView hintText;
    Context context;
    BookSearchApi searchApi;
    InputMethodManager inputMethodManager;
    //当前第几页
    private int pageNumber;
    //搜索关键字
    private String keyword;
    ArrayAdapter suggestAdapter;
    BookResultAdapter resultAdapter;
    private final int modeNew = 0;
    private final int modeLoadMore = 1;
    ArrayList searchResults = new ArrayList();
    SearchResultHolder resultHolder = new SearchResultHolder(this);

    boolean isLoadingMore = false;
    boolean searchEnabled = true;

    @SuppressLint("HandlerLeak")
    Handler handler = new SearchResultHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book);

        bindViews();
        initData();

        // Runs even when no keyword was passed in, in which case search only shows the empty-input
        // toast.
        search(searchBox.getText().toString().trim());

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_search:
                search(searchBox.getText().toString().trim());

                break;
            case R.id.btn_cleartext:
                searchBox.setText("");
                // toggleSoftInput flips the keyboard's current visibility rather than forcing it
                // hidden.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.btn_searchlocal_back:
                // Hides the keyboard only when a view has focus, since its window token is needed,
                // then leaves the screen.
                if (inputMethodManager.isActive()
                        && getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                IntentNavigator.goBack(this);
                break;
            default:
                break;
        }


    }

    private void initData() {
        context = this;
        searchApi = DocinApplication.getInstance().bookSearchApi;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        searchBox.addTextChangedListener(new SearchTextWatcher(this));
        searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
        // Autocomplete suggestions appear once at least two characters are typed.
        searchBox.setThreshold(2);
        // A search_keyword extra fills the box and puts the cursor after its last character.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("search_keyword") != null) {
            keyword = getIntent().getExtras().getString("search_keyword");
            searchBox.setText(keyword);
            searchBox.setSelection(keyword.length());
        }


    }

    final void search(String word) {

        // Empty or null input shows a toast and sends no request, but the analytics event below
        // still fires in both cases.
        if (TextUtils.isEmpty(word)) {
            ToastUtil.show(context, "搜索内容为空", 0);
        } else {
            if (inputMethodManager.isActive()
                    && getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Restarts at page 1 and empties the held items so new results don't add to old ones;
            // the loading view shows while the list and empty views are hidden.
            pageNumber = 1;
            resultHolder.items.clear();
            keyword = word;
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            resultListView.setVisibility(View.INVISIBLE);
            requestSearchPage();
        }
        MobclickAgent.onEvent(context, "BS_Search_Box_New", "搜索次数");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        switch (parent.getId()) {
            case R.id.list_search_result:
                StatisticsAgent.onEvent(context, "L_Third_Search_Box", "书籍点击");
                intent = new Intent(context, BookThirdDetailActivity.class);
                // Subtracts one from the list position before indexing the held items, so position
                // 1 opens the first book.
                intent.putExtra("book_id", ((BookItem) resultHolder.items.get(position - 1)).getBookId());
                intent.putExtra("come_from","from_search_result");
                IntentNavigator.navigate(intent, this);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        //没有下拉刷新
    }

    @Override
    public void onLoadMore() {
        // Reuses the last keyword and asks for the next page, for example page 2 after a fresh
        // search; isLoadingMore is set before the request goes out.
        isLoadingMore = true;
        pageNumber++;
        requestSearchPage();
    }

    int requestCount = 0;

    private void requestSearchPage() {
        Message msg = handler.obtainMessage();
        // Every request, new or load-more, stamps the next sequence number into arg1 of its
        // message (3 for the third request on this screen), and that message goes with the
        // SearchCallback.
        requestCount++;
        msg.arg1 = requestCount;
        searchApi.searchBooks(new SearchCallback(this, msg),
                "3", pageNumber, "3", keyword, "", "");
    }

    private void bindViews() {
        searchBox = (AutoCompleteTextView) findViewById(R.id.edt_searchlocal_input);
        clearButton = (ImageView) findViewById(R.id.btn_cleartext);
        clearButton.setVisibility(View.INVISIBLE);
        backButton = (LinearLayout) findViewById(R.id.btn_searchlocal_back);
        resultListView = (RefreshListView) findViewById(R.id.list_search_result);
        loadingView = (LinearLayout) findViewById(R.id.search_loading_effect);
        emptyView = (LinearLayout) findViewById(R.id.search_empty_linear);
        searchButton = (ImageView) findViewById(R.id.btn_search);
        hintText = (TextView) findViewById(R.id.tv_search_hint);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Pull-to-refresh and pull-to-load both start disabled, and onRefresh does nothing in any
        // case.
        resultListView.setPullRefreshEnable(false);
        resultListView.setPullLoadEnable(false);
        resultListView.setOnItemClickListener(this);
        resultListView.setRefreshListViewListener(this);

        // A tapped autocomplete suggestion is handled by its own listener, not by onItemClick.
        searchBox.setOnItemClickListener(new SuggestionItemClickListener(this));
    }

}
