/*
 * Runs a paged book search for a keyword and shows the results in a RefreshListView, with keyword
 * suggestions and a reload path on failure. onCreate puts the keyword from the launching intent
 * into the search box and calls executeSearchOperation. That call resets the page and the
 * collected items, then obtainServerData asks BookStoreApi for a page. Each request raises
 * searchCountTag and carries it in arg1, and the handler applies only a matching reply, appending
 * its items to netData and allowing pull-to-load while pages remain. onLoadMore asks for the next
 * page, and a failed load steps currentPage back. Tapping a result opens ThirdBookDetailActivity.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.ThirdBookListAdapter;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListView.OnRefreshListener;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 搜索结果列表展示界面
 * 
 */
public class ThirdSearchResultListActivity extends BookshopBaseActivity implements
        OnClickListener, OnItemClickListener, OnRefreshListener {
    /**
     * Intent extra key for the keyword; read once in prepareForData.
     */
    public static final String SEARCH_KEYWORD = "search_keyword"; // 关键字

    private LinearLayout progress; // 进度条
    private LinearLayout llLeftButton; // 左边的按钮
    private AutoCompleteTextView searchContent; // 搜索内容
    private ImageView ivDeleteContent; // 删除输入框内容

    private LinearLayout llBaseNetStatus; // 链接网络失败时显示
    private ImageView ivBaseNetReload; // 加载数据失败时显示
    private TextView tvBaseNetHint; // 提示的文字

    private RefreshListView lvData; // 结果列表
    private BookStoreApi netWorker; // 获取服务器数据

    private Context mContext;

    private ThirdBookListAdapter adapter;

    private final int SUCCESS = 0;
    private final int ERROR = 1;

    /**
     * Replaced by each suggestion reply together with relativeAdapter.
     */
    private ArrayList<String> relativeKeywords = new ArrayList<String>();

    private ArrayAdapter<String> relativeAdapter;
    private InputMethodManager inputManager; // 软键盘服务

    /**
     * Page sent with each request: set to 1 for a new search, raised by onLoadMore and lowered
     * again when that load fails.
     */
    private int currentPage; // 当前页
    private String searchKeyWord;

    /**
     * Holds every page received for the current search. Its items list is only cleared and
     * appended to, never reassigned, so it stays the list passed to ThirdBookListAdapter.
     */
    private ResultData netData = new ResultData();
    /**
     * True after onLoadMore and false after a new search; it decides whether an error shows the
     * full-page failure layout or only a toast.
     */
    private boolean isLoadMore = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {              // 处理请求返回的数据
        @Override
        public void handleMessage(Message msg) {
            // A reply whose arg1 differs from searchCountTag belongs to an older request and is
            // dropped, for success and error alike.
            if(msg.arg1 == searchCountTag){
                switch (msg.what) {
                case SUCCESS:
                    progress.setVisibility(View.INVISIBLE);

                    ResultData datas = (ResultData) msg.obj;
                    // Items are appended across pages, while pageInfo is replaced by the latest
                    // page's info.
                    netData.items.addAll(datas.items);
                    netData.pageInfo = datas.pageInfo;
                    // Zero items after appending means the search found nothing, so the status
                    // layout shows a hint without the reload icon.
                    if(netData.items.size() == 0){
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.GONE);
                        tvBaseNetHint.setText("搜索记录为空");
                    }else{
                        lvData.setVisibility(View.VISIBLE);
                    
                        // Loading more stays enabled only while pages remain: pageCount 3 with
                        // currentPage 2 enables it, 3 with 3 disables it.
                        if (netData.items.size() > 0
                                && netData.pageInfo.getPageCount() > netData.pageInfo.getCurrentPage()) {
                            lvData.setPullLoadEnable(true);
                        } else {
                            lvData.setPullLoadEnable(false);
                        }
                        // The adapter is created on the first non-empty reply and later only
                        // notified of changes; stopLoadMore runs only in that later branch.
                        if (adapter == null) {

                            adapter = new ThirdBookListAdapter(netData.items, mContext);
                            lvData.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            lvData.stopLoadMore();
                        }
                    }
                    break;

                case ERROR:
                    // A first-page failure replaces the page with the reload layout, while a
                    // failed further page keeps the loaded rows and shows a toast.
                    if (!isLoadMore) { // 加载数据出现问题
                        progress.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.VISIBLE);
                        tvBaseNetHint.setText("网络不可用，请检查网络设置");
                    } else {
                        currentPage--; // 加载失败，回退页码以便重试同一页
                        lvData.stopLoadMore();
                        ToastUtils2.showToastWithDuration(mContext, "加载数据失败",
                                Toast.LENGTH_SHORT);
                    }
                    break;
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_list);

        // 初始化
        findViewById();
        // Views must be bound first, because prepareForData writes into searchContent and
        // executeSearchOperation then reads that text and the views.
        prepareForData();
        
        // 执行搜索操作
        executeSearchOperation(searchContent.getText().toString().trim());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.ll_left_button: // 左边的按钮
            // The keyboard is hidden before the slide-out so it does not stay open over the
            // previous screen.
            if (inputManager.isActive() && getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            ActivityTransition.finishSlideOut(this);
            break;

        case R.id.iv_delete_content: // 删除搜索框内容
            searchContent.setText("");
            // toggleSoftInput flips the keyboard's current state rather than forcing it open or
            // closed.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            break;

        case R.id.iv_base_status_reload: // 重新加载网络数据
            // Reload reruns the search with whatever is in the box now, starting again from page
            // 1.
            executeSearchOperation(searchContent.getText().toString().trim());
            break;

        default:
            break;
        }
    }

    // 初始化方法
    private void prepareForData() {
        mContext = this;
        netWorker = DocinApplication.getInstance().bsNetWoker;
        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 设置相应的监听
        searchContent.addTextChangedListener(new ResultKeywordWatcher());
        searchContent.setOnEditorActionListener(new ResultActionListener());
        searchContent.setThreshold(2); // 只显示2个字以后的联想词

        // 获取传入数据
        if(getIntent().getExtras() != null && getIntent().getExtras().getString(SEARCH_KEYWORD) != null) {
            // setText fires ResultKeywordWatcher while firstCreated is still true, so no
            // suggestion request is sent for the passed-in keyword.
            searchKeyWord = getIntent().getExtras().getString(SEARCH_KEYWORD);
            searchContent.setText(searchKeyWord);
            // Puts the cursor after the last character of the keyword.
            searchContent.setSelection(searchKeyWord.length());
        }
    }

    /*
     * 统一用于最终的搜索操作
     */
    private void executeSearchOperation(String keyword) {

        // An empty keyword leaves the current results and page untouched and only shows a toast.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils2.showToastWithDuration(mContext, "搜索内容为空", Toast.LENGTH_SHORT);
        } else {
            // 先隐藏掉输入法
            if (inputManager.isActive() && getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // A new search always starts at page 1 and clears the items gathered by earlier
            // searches or loads.
            currentPage = 1; // 从第一页开始
            isLoadMore = false; // 新的搜索，不是加载更多
            
            // 清空掉内容
            netData.items.clear();
            
            searchKeyWord = keyword;
            // The list stays hidden until the handler gets a matching reply.
            progress.setVisibility(View.VISIBLE); // 搜索时显示搜索进度条
            llBaseNetStatus.setVisibility(View.INVISIBLE); // 搜索时不显示布局
            lvData.setVisibility(View.INVISIBLE);

            obtainServerData(); // 数据获取
        }
        
        // Counted on every call, including calls with an empty keyword.
        MobclickAgent.onEvent(mContext, "BS_Search_Box_New", "搜索次数");
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        switch (parent.getId()) {
        case R.id.lv_results: // 结果列表点击
            StatisticsLogger.logEventWithLabel(mContext, "L_Third_Search_Box", "书籍点击");
        	
            Intent intent = new Intent(mContext, ThirdBookDetailActivity.class);
            // The click position is shifted down by one before indexing netData.items, so position
            // 1 opens the first book.
            intent.putExtra("book_id", netData.items.get(position - 1)
                    .getBook_id());
            intent.putExtra("come_from", "from_search_result");

            ActivityTransition.startSlideIn(intent, this);
            break;

        default:
            break;
        }
    }

    /**
     * 关键字联想监听类
     * 
     */
    private class ResultKeywordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear icon only while the box holds text.
            if (TextUtils.isEmpty(s.toString())) {
                ivDeleteContent.setVisibility(View.INVISIBLE);
            } else {
                ivDeleteContent.setVisibility(View.VISIBLE);
            }

            // Skips the suggestion request only for the first text change after creation.
            if(!firstCreated){
            netWorker.searchSource(new NetCallback.StringListErrCallback() {

                @Override
                public void onData(final ArrayList<String> keywords) {
                    // The result is posted to the handler so the adapter is swapped on its looper.
                    // There is no sequence check here, so each reply replaces the dropdown as it
                    // arrives.
                    handler.post(new Runnable() { // 接收异步数据
                        @Override
                        public void run() {
                            relativeKeywords = keywords;
                            relativeAdapter = new ArrayAdapter<String>(mContext,
                                    R.layout.bs_item_search_relative_search_list, R.id.tv_relative_item,
                                    relativeKeywords);

                            searchContent.setAdapter(relativeAdapter);
                            relativeAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Suggestion failures are ignored.
                @Override
                public void onError(String code) {
                }
            }, "relativekeywords", "1",
                    searchContent.getText().toString().trim());
            }
            firstCreated = false;
        }
    }
    
    /**
     * Starts true, and field initializers run before onCreate, so the flag is already set when
     * prepareForData writes the intent keyword.
     */
    private boolean firstCreated = true;

    /**
     * 搜索事件监听类
     * 
     */
    private class ResultActionListener implements OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView arg0, int action, KeyEvent arg2) {
            if (action == EditorInfo.IME_ACTION_SEARCH || arg2 != null
                    && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // For Enter, only ACTION_DOWN starts a search; other actions are consumed, so one
                // key press searches once.
                if (arg2 != null && arg2.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                searchContent.dismissDropDown();

                if (TextUtils.isEmpty(searchContent.getText().toString().trim())) { // 无效值
                    ToastUtils2.showToastWithDuration(mContext, "搜索内容为空", Toast.LENGTH_SHORT);
                } else { // 正确则隐藏软键盘，然后跳转
                    // 先隐藏掉输入法
                    if (inputManager.isActive() && getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Starts a fresh search that replaces the current results from page 1.
                    executeSearchOperation(searchContent.getText().toString().trim());
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Pull-to-refresh is disabled in findViewById, so this is not expected to be called.
     */
    @Override
    public void onRefresh() {
        // 当前没有刷新这个功能
	}

    @Override
    public void onLoadMore() {
        // Marks the request as a further page and moves to the next one; the handler's ERROR
        // branch undoes the increment.
        isLoadMore = true;
        currentPage++;

        obtainServerData();
    }

    // 请求序号，只处理最新一次请求返回的数据
    private int searchCountTag = 0;
    
    // 获取搜索结果
    private void obtainServerData() {

        // The message is taken before the request and sent from the callback, carrying the tag
        // assigned just below.
        final Message message = handler.obtainMessage();
        // Every request, first page or further page, gets a new tag, so only the most recent one
        // is shown.
        searchCountTag++;
        message.arg1 = searchCountTag;
        
        netWorker.getSourceBookListPaged(new NetCallback.BookInfoPageErrorCallback() {

            @Override
            public void onData(PageInfo pageInfo, ArrayList<BookInfo> items) {
                ResultData data = new ResultData();
                data.pageInfo = pageInfo;
                data.items = items;

                message.what = SUCCESS;
                message.obj = data;

                handler.sendMessage(message);
            }

            @Override
            public void onError(String code) {
                // The error keeps the arg1 tag set before the request, so a stale failure is
                // dropped like a stale success.
                message.what = ERROR;
                handler.sendMessage(message);
            }
        }, "3", currentPage, "3", searchKeyWord, "", "");
    }

    /**
     * Carries one page's items and paging info from the network callback to the handler.
     */
    private class ResultData {
        private PageInfo pageInfo = new PageInfo(); // 分页信息
        private ArrayList<BookInfo> items = new ArrayList<BookInfo>(); // 每页数据
    }

    // 初始化控件
    private void findViewById() {
        searchContent = (AutoCompleteTextView) this.findViewById(R.id.autotv_search);
        ivDeleteContent = (ImageView) this.findViewById(R.id.iv_delete_content);
        
        ivDeleteContent.setVisibility(View.INVISIBLE); // 输入文字时，显示此按钮
        
        llLeftButton = (LinearLayout) findViewById(R.id.ll_left_button);
        lvData = (RefreshListView) findViewById(R.id.lv_results);

        progress = (LinearLayout) findViewById(com.baidu.paysdk.lib.R.id.progress);

        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_netstatus_layout);
        ivBaseNetReload = (ImageView) findViewById(R.id.iv_base_status_reload);
        tvBaseNetHint = (TextView) findViewById(R.id.tv_base_status_hint);

        ivDeleteContent.setOnClickListener(this);
        llLeftButton.setOnClickListener(this);
        ivBaseNetReload.setOnClickListener(this);

        // Pull-to-refresh stays off; pull-to-load stays off until a reply shows that more pages
        // remain.
        lvData.setPullRefreshEnable(false);
        lvData.setPullLoadEnable(false);
        lvData.setOnItemClickListener(this);
        lvData.setRefreshListViewListener(this);
        
        // Picking a suggestion writes it into the box before this listener runs, so the search
        // uses the chosen keyword.
        searchContent.setOnItemClickListener(new OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // 先隐藏掉输入法
                if (inputManager.isActive() && getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                
                executeSearchOperation(searchContent.getText().toString().trim());    
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and duration tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart("ThirdSearchResultListActivity"); // 统计页面
        MobclickAgent.onResume(this);                          // 统计时长
    }
    
    @Override
    public void onPause() {   
        super.onPause();
        MobclickAgent.onPageEnd("ThirdSearchResultListActivity"); 
        MobclickAgent.onPause(this);
    }
}
