/*
 * Shows the signed-in user's purchase records as a list that grows one page at a time through
 * pull-up loading. initView binds the views, then prepareForData checks the account and requests
 * page 1. Each response reaches an API callback that fills a Message and posts it to the handler.
 * The handler then updates the list, the load-more footer and the status panel on the thread that
 * created it. mRecords, mPageInfo, currentPage and isLoadMore are shared by the callback, the
 * handler and the listeners; with pull-to-refresh off, only load-more and the reload icon fetch
 * again.
 */
package com.pelvetor.bookshop.charge.ui;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BookshopBaseActivity;
import com.pelvetor.bookshop.charge.adapter.ObletecPurcharseRecordlistAdapter;
import com.pelvetor.bookshop.view.RefreshListView;

import java.util.ArrayList;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.model3.PageInfo2;
import app.model3.PurchaseRecord2;
import util.ActivityStyler;
import util.ToastUtil;

public class ObletecPurcharseRecordActivity extends BookshopBaseActivity implements View.OnClickListener,
        RefreshListView.RefreshListViewListener {

    private RefreshListView lvRecords;
    private ArrayList<PurchaseRecord2> mRecords;
    private ObletecPurcharseRecordlistAdapter adapter;

    /**
     * Paging data of the latest successful response; the handler compares its current page with
     * its total pages to decide whether load-more stays enabled.
     */
    private PageInfo2 mPageInfo;
    private ImageView leftButton;
    private TextView title;
    private Context mContext;
    private BookStoreApi netWorker;

    private String userId;
    private ProgressBar progress;
    private LinearLayout llBaseNetStatus;
    private ImageView ivBaseNetReload;
    private TextView tvBaseNetHint;

    /**
     * Values for Message.what: SUCCESS carries the page's records in obj, ERROR carries nothing.
     */
    private final int SUCCESS = 0;
    private final int ERROR = 1;
    /**
     * Page sent with each request, starting at 1; onLoadMore raises it before fetching and the
     * ERROR branch lowers it again, so a retry asks for the same page.
     */
    private int currentPage = 1;

    /**
     * Set to true by onLoadMore; the ERROR branch reads it to tell a failed extra page from a
     * failed first load.
     */
    private boolean isLoadMore = false;

    @Override
    public void initView() {
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyTheme(this);
        // Must run before prepareForData, which writes to the title and toggles the progress bar,
        // list and status panel that this looks up.
        findViewById();
        prepareForData();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    progress.setVisibility(View.INVISIBLE);

                    // Appends rather than replaces, so each page adds to what the adapter already
                    // shows.
                    mRecords.addAll((ArrayList<PurchaseRecord2>) msg.obj);

                    // Zero only when no response so far has held a record; the reload icon is
                    // hidden because there is nothing to retry.
                    if (mRecords.size() == 0) {
                        lvRecords.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.GONE);
                        tvBaseNetHint.setText("已购记录为空");
                    } else {
                        lvRecords.setVisibility(View.VISIBLE);
                        llBaseNetStatus.setVisibility(View.INVISIBLE);
                        // Load-more stays on only while pages remain: with 3 total pages, current
                        // page 2 enables it and current page 3 disables it; a single page never
                        // does.
                        if (mPageInfo.getTotalPages() > 1
                                && mPageInfo.getCurPage() < mPageInfo.getTotalPages()) {
                            lvRecords.setPullLoadEnable(true);
                        } else {
                            lvRecords.setPullLoadEnable(false);
                        }

                        // The adapter is built over mRecords on the first non-empty response;
                        // later pages only notify it and close the footer that onLoadMore opened.
                        if (adapter == null) {
                            adapter = new ObletecPurcharseRecordlistAdapter(mRecords, mContext, ObletecPurcharseRecordActivity.this);
                            lvRecords.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            lvRecords.stopLoadMore();
                        }

                    }

                    break;
                case ERROR:
                    if (!isLoadMore) {
                        isLoadMore = false;
                        progress.setVisibility(View.INVISIBLE);
                        lvRecords.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.VISIBLE);
                        tvBaseNetHint.setText("网络不给力，请检查网络设置");
                    } else {
                        // Undoes the increment made in onLoadMore so the next pull requests the
                        // page that failed.
                        currentPage--;
                        lvRecords.stopLoadMore();
                        ToastUtil.showToast("加载数据失败");
                    }
                    break;

                default:
                    break;
            }

        }

        ;
    };

    private void findViewById() {
        leftButton = (ImageView) findViewById(R.id.left_btn);
        title = (TextView) findViewById(R.id.title);
        lvRecords = (RefreshListView) findViewById(R.id.lv_records);
        progress = (ProgressBar) findViewById(R.id.pb_progressBar);
        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
        ivBaseNetReload = (ImageView) findViewById(R.id.iv_net_reload);
        tvBaseNetHint = (TextView) findViewById(R.id.tv_net_hint);

        // 禁止下拉刷新，仅仅可以上拉加载更多
        lvRecords.setPullRefreshEnable(false);
        lvRecords.setPullLoadEnable(false);
        lvRecords.setRefreshListViewListener(this);
        ivBaseNetReload.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    private void obtainServerData() {
        // One Message is taken per request and filled in by the callback that fires.
        final Message message = handler.obtainMessage();
        // Requests page currentPage for userId; the second and third arguments are fixed here and
        // differ in the chapter variant.
        netWorker.getObletecPurchaseRecords(new Callback2.ProductListCallback() {
            @Override
            public void onError(String errorMsg) {
                message.what = ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onFinish(PageInfo2
                                         pageInfo, ArrayList<PurchaseRecord2> records) {
                message.what = SUCCESS;
                // Stored before sending so the handler's load-more check reads this response's
                // paging data.
                mPageInfo = pageInfo;
                message.obj = records;
                handler.sendMessage(message);
            }
        }, userId, "1", "", currentPage);
    }

    private void prepareForData() {
        mContext = this;
        netWorker = BookStoreApi.getInstance();
        mPageInfo = new PageInfo2();
        mRecords = new ArrayList<PurchaseRecord2>();
        title.setText("已购记录-咪咕阅读");
        title.setTextColor(getResources().getColor(R.color.white));
        UserAccountManager userAccountManager = new UserAccountManager(mContext);
        // Without a synced account the activity finishes and returns before any request, so userId
        // stays unset.
        if (userAccountManager.syncUserInfo()) {
            userId = userAccountManager.userAddress;
        } else {
            finish();
            return;
        }

        // Only the progress bar is visible while the first page loads; the handler hides it on
        // success, and on error unless a load-more was started earlier.
        progress.setVisibility(View.VISIBLE);
        lvRecords.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        obtainServerData();
    }

    /**
     * Left empty because pull-to-refresh is disabled in findViewById.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        currentPage++;
        obtainServerData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.obletec_purcharse_record_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                ActivityTransition.closeActivity(this);
                break;
            case R.id.iv_net_reload:
                // Retries currentPage with the same loading state as the first request; records
                // already in mRecords are kept and new ones are appended.
                progress.setVisibility(View.VISIBLE);
                lvRecords.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                obtainServerData();
                break;
            default:
                break;
        }
    }
}
