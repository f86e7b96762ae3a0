/*
 * Lists the signed-in user's purchase records for the order id carried in the starting intent,
 * adding one page at a time through pull-up loading. onCreate sets the layout, binds views in
 * findViewById, then prepareForData checks the account, reads the order id and requests page 1.
 * API callbacks fill a Message that the handler applies to the list, load-more footer and status
 * panel. mRecords, mPageInfo, currentPage, isLoadMore and recordID are shared by the callbacks,
 * the handler and the listeners.
 */
package com.pelvetor.bookshop.charge.ui;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvetor.bookshop.charge.adapter.ObletecPurcharseRecordlistAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.model3.PageInfo2;
import app.model3.PurchaseRecord2;
import util.ToastUtil;

/**
 * The same paged purchase-record list as ObletecPurcharseRecordActivity, scoped to the order passed
 * in through OrderId. As a plain FragmentActivity it sets its own layout and handles its own back
 * key and analytics.
 */
public class ObletecPurcharseRecordChapterActivity extends FragmentActivity implements
        View.OnClickListener, RefreshListView.RefreshListViewListener {
    /**
     * 章节才用，章节 OderId
     */
    public final static String OrderId = "OrderId";

    private RefreshListView lvRecords;
    private ArrayList<PurchaseRecord2> mRecords;
    private ObletecPurcharseRecordlistAdapter adapter;

    /**
     * Paging data from the newest successful response, replaced in onFinish and read by the
     * handler to switch load-more on or off.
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
     * Codes written to Message.what by the request callbacks; only SUCCESS puts records in obj.
     */
    private final int SUCCESS = 0;
    private final int ERROR = 1;
    /**
     * Page asked for by the next request, starting at 1; onLoadMore raises it and a failed
     * load-more lowers it back.
     */
    private int currentPage = 1;

    /**
     * Order id taken from the intent extras, or an empty string when the extra is absent.
     */
    private String recordID;
    /**
     * Switched to true by onLoadMore; it decides whether a failure replaces the list with the
     * status panel or only shows a toast.
     */
    private boolean isLoadMore = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    progress.setVisibility(View.INVISIBLE);

                    // New records are added to the end of mRecords, so earlier pages remain in the
                    // list.
                    mRecords.addAll((ArrayList<PurchaseRecord2>) msg.obj);

                    // Only true while no response has yet held a record; the reload icon is hidden
                    // since retrying would not change an empty result.
                    if (mRecords.size() == 0) {
                        lvRecords.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.GONE);
                        tvBaseNetHint.setText("已购记录为空");
                    } else {
                        lvRecords.setVisibility(View.VISIBLE);
                        llBaseNetStatus.setVisibility(View.INVISIBLE);
                        // Enabled while pages remain, for example current page 1 of 2; on the last
                        // page, or with one page in total, it is turned off.
                        if (mPageInfo.getTotalPages() > 1
                                && mPageInfo.getCurPage() < mPageInfo.getTotalPages()) {
                            lvRecords.setPullLoadEnable(true);
                        } else {
                            lvRecords.setPullLoadEnable(false);
                        }

                        // The first non-empty response creates and attaches the adapter; each
                        // later page refreshes it and ends the load-more footer.
                        if (adapter == null) {
                            adapter = new ObletecPurcharseRecordlistAdapter(mRecords, mContext, ObletecPurcharseRecordChapterActivity.this);
                            lvRecords.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            lvRecords.stopLoadMore();
                        }

                    }

                    break;
                case ERROR:
                    // When no load-more has happened, a failure hides the list and offers the
                    // reload icon with the network hint.
                    if (!isLoadMore) {
                        isLoadMore = false;
                        progress.setVisibility(View.INVISIBLE);
                        lvRecords.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.VISIBLE);
                        tvBaseNetHint.setText("网络不给力，请检查网络设置");
                    } else {
                        // Steps back to the page before the failed load-more so the next pull
                        // retries it.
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
        // Each request takes its own Message, which the callback completes and sends.
        final Message message = handler.obtainMessage();
        // Unlike ObletecPurcharseRecordActivity, this request passes recordID as the order to
        // filter by.
        netWorker.getObletecPurchaseRecords(new Callback2.ProductListCallback() {
            @Override
            public void onError(String errorMsg) {
                message.what = ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onFinish(PageInfo2 pageInfo, ArrayList<PurchaseRecord2> records) {
                message.what = SUCCESS;
                // Assigned before sending so the handler reads paging data that matches the
                // records in obj.
                mPageInfo = pageInfo;
                message.obj = records;
                handler.sendMessage(message);
            }
        }, userId, "2", recordID, currentPage);
    }

    private void prepareForData() {
        mContext = this;
        netWorker = BookStoreApi.getInstance();
        mPageInfo = new PageInfo2();
        mRecords = new ArrayList<PurchaseRecord2>();
        title.setText("已购记录-咪咕阅读");
        title.setTextColor(getResources().getColor(R.color.white));
        UserAccountManager userAccountManager = new UserAccountManager(mContext);
        // When the account cannot be synced the activity finishes and no request is made.
        if (userAccountManager.syncUserInfo()) {
            userId = userAccountManager.userAddress;
        } else {
            finish();
            return;
        }

        // 获取传递过来的参数
        Bundle arguments = this.getIntent().getExtras();
        // A missing bundle and a missing key are handled alike.
        if (arguments != null && arguments.getString(OrderId) != null) {
            recordID = arguments.getString(OrderId);
        } else {
            // 异常
            recordID = "";
        }

        // Shows only the progress bar during the first fetch; the handler hides it on success, and
        // on error unless a load-more was started earlier.
        progress.setVisibility(View.VISIBLE);
        lvRecords.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        obtainServerData();
    }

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                ActivityTransition.closeActivity(this);
                break;
            case R.id.iv_net_reload:
                // Refetches currentPage in the initial loading state; previously loaded records
                // stay in mRecords.
                progress.setVisibility(View.VISIBLE);
                lvRecords.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                obtainServerData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ActivityTransition.closeActivity(this);
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before findViewById, and findViewById before prepareForData,
        // since each step needs the views the previous one provides.
        setContentView(R.layout.obletec_purcharse_record_activity);
        findViewById();
        prepareForData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name must match the one in onPageEnd so Umeng pairs the start and end of this
        // page view.
        MobclickAgent.onPageStart("ObletecPurcharseRecordChapterActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the page view begun in onResume, using the same name.
        MobclickAgent.onPageEnd("ObletecPurcharseRecordChapterActivity");
        MobclickAgent.onPause(this);
    }
}
