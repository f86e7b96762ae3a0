/*
 * Shows a paged list of books for one category whose id and name arrive as intent extras. onCreate
 * binds the views, reads the extras, shows only the progress panel and requests page cur_page. The
 * network callback fills a Message that the handler applies on its own thread: it appends the
 * books to mBookInfos, enables load-more and advances cur_page while pages remain, and creates or
 * refreshes the adapter. Load-more repeats the same request with isLoadMore set. A failure either
 * shows a toast (during load-more) or shows a reload panel whose button repeats the request.
 * Tapping a row opens a detail screen for that book.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.ThirdBookDocumentListAdapter;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.model.ItemSource;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ThirdSubCategoryActivity extends BookshopBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";
    /**
     * Values for Message.what, set by the network callback and switched on in handleMessage.
     */
    private final int SUCCESS = 1, ERROR = 2;
    private ImageView leftButton, rightButton;
    private TextView title;
    private LinearLayout progress;
    private BookStoreApi netWoker;
    /**
     * Empty defaults stay in place when the intent has no extras.
     */
    private String category_id = "", categoryName = "";
    /**
     * Page number for the next request; it starts at 1 and is incremented only after a success
     * that reports more pages, so a failed request is retried with the same page.
     */
    private int cur_page = 1;
    /**
     * Replaced inside the callback before the message is sent, so handleMessage reads the paging
     * info of the response it is handling.
     */
    private PageInfo mPageInfo = new PageInfo();
    private RefreshListView lvBooks;
    private ThirdBookDocumentListAdapter adapter;
    private Context mContext;
    /**
     * Collects every loaded page. The adapter is built over this same list, so addAll followed by
     * notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<ItemSource> mBookInfos = new ArrayList<ItemSource>();
    /**
     * Tells the ERROR branch whether a failure came from load-more (show a toast and keep the
     * rows) or from a full load (show the reload panel).
     */
    private boolean isLoadMore = false;
    private ImageView ivNetStatusReload;
    private LinearLayout llBaseNetStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_sourcebook_category_list);

        // Views must be bound first, because prepareForData writes into title.
        prepareForUI();
        prepareForData();
        // Initial state: only the progress panel is visible until the first response arrives.
        progress.setVisibility(View.VISIBLE);
        lvBooks.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        obtainBooksData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("书城—书浓书籍列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("书城—书浓书籍列表");
        MobclickAgent.onPause(this);
    }

    private void prepareForData() {
        mContext = this;
        netWoker = DocinApplication.getInstance().bsNetWoker;
        if (null != getIntent().getExtras()) {
            category_id = getIntent().getExtras().getString(CATEGORY_ID);
            categoryName = getIntent().getExtras().getString(CATEGORY_NAME);
        }
        title.setText(categoryName);
        title.setTextColor(getResources().getColor(R.color.bookshop_black));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_leftButton:
                ActivityTransition.finishSlideOutAlt(this);
                break;
            case R.id.iv_rightButton:
                startActivity(new Intent(this, ThirdQuickSearchActivity.class));
                break;
            // Resets to the loading state and requests cur_page again. The page was not advanced
            // by the failed attempt.
            case R.id.iv_base_status_reload:
                progress.setVisibility(View.VISIBLE);
                lvBooks.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                obtainBooksData();
            default:
                break;
        }
    }

    /**
     * Left empty because pull-to-refresh is turned off in prepareForUI.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        obtainBooksData();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        if (!TextUtils.isEmpty(categoryName)) {
            StatisticsLogger.logEventWithLabel(mContext, "L_Third_Categ_Book_C", categoryName);
        }
        Intent mIntent = new Intent(mContext, ThirdBookDetailActivity.class);
        // The list position is offset by one from the data index, e.g. tapping position 3 opens
        // the book at mBookInfos index 2.
        mIntent.putExtra("book_id", mBookInfos.get(position - 1).getBook().getBook_id());
        mIntent.putExtra("category_name", categoryName);
        ActivityTransition.startSlideIn(mIntent, this);
    }

    private void obtainBooksData() {
        // One message is taken before the request and filled in by whichever callback fires. It is
        // then handed to the handler, which was created with the activity, so view updates run on
        // that thread.
        final Message msg = handler.obtainMessage();
        netWoker.getSourceBookList(new NetCallback.ItemSourceListCallback() {
            @Override
            public void onData(PageInfo pageInfo, ArrayList<ItemSource> books) {
                mPageInfo = pageInfo;
                msg.obj = books;
                msg.what = SUCCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String error_msg) {
                msg.what = ERROR;
                msg.obj = error_msg;
                handler.sendMessage(msg);
            }
        }, "2", cur_page, "2", "", "", category_id);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    progress.setVisibility(View.INVISIBLE);
                    llBaseNetStatus.setVisibility(View.INVISIBLE);
                    lvBooks.setVisibility(View.VISIBLE);
                    ArrayList<ItemSource> books = (ArrayList<ItemSource>) msg.obj;
                    mBookInfos.addAll(books);
                    // Load-more stays on only while the server reports more pages, e.g. total 5
                    // and current 2 enables it and moves cur_page to 3. When current equals total,
                    // or nothing has been loaded, it is turned off.
                    if (mPageInfo.getTotalPage() > mPageInfo.getCurrentPage()
                            && mBookInfos.size() > 0) {
                        lvBooks.setPullLoadEnable(true);
                        cur_page++;
                    } else
                        lvBooks.setPullLoadEnable(false);
                    // The first success creates the adapter. Later successes close the load-more
                    // footer and refresh the rows.
                    if (null == adapter) {
                        adapter = new ThirdBookDocumentListAdapter(mBookInfos, mContext);
                        lvBooks.setAdapter(adapter);
                    } else {
                        lvBooks.stopLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case ERROR:
                    // A failed load-more keeps the rows already shown and re-enables load-more so
                    // the same page can be tried again.
                    if (isLoadMore) {
                        isLoadMore = false;
                        lvBooks.setPullLoadEnable(true);
                        Toast toast = Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    } else {
                        progress.setVisibility(View.INVISIBLE);
                        lvBooks.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                    }
                default:
                    break;
            }
        }
    };

    private void prepareForUI() {
        leftButton = (ImageView) findViewById(R.id.iv_leftButton);
        title = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageView) findViewById(R.id.iv_rightButton);

        progress = (LinearLayout) findViewById(R.id.progress);
        lvBooks = (RefreshListView) findViewById(R.id.lv_category_list);
        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_netstatus_layout);
        ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Starts with refresh off and load-more on. The handler switches load-more after each
        // response.
        lvBooks.setPullRefreshEnable(false);
        lvBooks.setPullLoadEnable(true);
        lvBooks.setRefreshListViewListener(this);
        lvBooks.setOnItemClickListener(this);
        ivNetStatusReload.setOnClickListener(this);
    }
}
