/*
 * Shows purchase records as a standalone screen, filtered by a chapter type and an order id passed
 * in the intent, with paged loading. getLayoutId supplies the layout, and initView binds the views
 * before prepareForData resolves the user id and both extras and issues the first request. Request
 * callbacks pack their results into Message objects for the handler, which appends the records and
 * switches between the spinner, the list and the status panel. onLoadMore and the reload button
 * reuse the same request, and the back button closes the activity.
 */
package com.pelvetor.bookshop.charge.ui;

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
import com.pelvetor.bookshop.charge.adapter.PurcharseRecordlistAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.R;

import java.util.ArrayList;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.model3.PageInfo2;
import app.model3.PurchaseRecord;
import util.ToastUtil;

/**
 * @ClassName: PurcharseRecordChapterActivity
 */
public class PurcharseRecordChapterActivity extends BookshopBaseActivity implements View.OnClickListener, RefreshListView.RefreshListViewListener {

    /* 业务常亮 */
    public static final String ChapterType = "ChapterType";
    public static final String OrderId = "OrderId";

    /* 自定义变量 */
    private PurcharseRecordlistAdapter adapter;
    private Context mContext;
    private String userId, chapterType, recordID;

    /* 数据网络加载 */
    private BookStoreApi netWorker;

    /* 全局变量 */
    private final int SUCCESS = 0, ERROR = 1;
    /**
     * One-based page requested next; load-more increments it, and a failed load-more decrements it
     * back.
     */
    private int currentPage = 1;
    /**
     * Replaced by each successful response before its message is sent; the handler reads its page
     * counts.
     */
    private PageInfo2 mPageInfo = new PageInfo2();
    /**
     * Every page is appended here, and the adapter is built over this list.
     */
    private ArrayList<PurchaseRecord> mRecords = new ArrayList<PurchaseRecord>();

    /* 布局控件 */
    private TextView title;
    private RefreshListView lvRecords;
    private ImageView leftButton, ivBaseNetReload;
    private LinearLayout llBaseNetStatus;
    private TextView tvBaseNetHint;
    private ProgressBar progress;

    /**
     * @Method findViewById
     * @Description：从布局文件获取控件引用 请注意：xml布局文件中先对控件的id添加注释，然后再引用
     */
    private void findViewById() {
        /*绑定布局控件*/
        leftButton = (ImageView) findViewById(R.id.left_store);
        title = (TextView) findViewById(R.id.tv_right);
        lvRecords = (RefreshListView) findViewById(R.id.lv_purcharse_records);
        progress = (ProgressBar) findViewById(R.id.progress);
        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
        ivBaseNetReload = (ImageView) findViewById(R.id.iv_base_net_reload);
        tvBaseNetHint = (TextView) findViewById(R.id.tv_base_net_hint);

        // The back button and the reload icon are both handled in onClick.
        leftButton.setOnClickListener(this);
        ivBaseNetReload.setOnClickListener(this);
        // Pull gestures stay disabled until the handler sees that more pages remain.
        lvRecords.setPullRefreshEnable(false);
        lvRecords.setPullLoadEnable(false);
        lvRecords.setRefreshListViewListener(this);
    }


    /**
     * @ClassName: obtainServerData
     * @Description: 请求服务器数据
     */

    private void obtainServerData() {
        // One message per request, taken before the call and sent from whichever callback fires.
        final Message message = handler.obtainMessage();
        netWorker.getPurchaseRecords(new Callback2.OrderListCallback() {
            @Override
            public void onFinish(PageInfo2 pageInfo, ArrayList<PurchaseRecord> records) {
                message.what = SUCCESS;
                // Stored before sendMessage so the handler's page check uses this response's
                // counts.
                mPageInfo = pageInfo;
                message.obj = records;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg) {
                message.what = ERROR;
                handler.sendMessage(message);
            }
        }, userId, chapterType, recordID, currentPage);
    }

    /**
     * @Method prepateData
     * @Description：准备数据
     */
    private void prepareForData() {
        /*准备服务*/
        mContext = this;
        netWorker = BookStoreApi.getInstance();

        /*控件初始化*/
        title.setText("已购记录");
        title.setTextColor(getResources().getColor(R.color._777777));

        /*准备数据*/
        UserAccountManager accountManager = new UserAccountManager(mContext);
        // userAddress is used as the user id only when syncUserInfo returns true; otherwise the
        // request is sent with an empty id.
        if (accountManager.syncUserInfo()) {
            userId = accountManager.userAddress;
        } else {
            userId = "";
        }
        // getExtras returns null for an intent without extras, so it is checked before each key is
        // read.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString(ChapterType) != null) {
            chapterType = getIntent().getExtras().getString(ChapterType);
        } else {
            chapterType = "";
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getString(OrderId) != null) {
            recordID = getIntent().getExtras().getString(OrderId);
        } else {
            recordID = "";
        }

        /*请求网络数据*/
        progress.setVisibility(View.VISIBLE);
        // Only the spinner is shown until the handler has a response.
        lvRecords.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        obtainServerData();
    }

    /**
     * @Method (non-Javadoc)
     * @Description
     * @see com.pelvetor.bookshop.activity.BookshopBaseActivity#initView()
     */
    @Override
    public void initView() {
        // Views must be bound first, because prepareForData sets text and visibility on them.
        findViewById();
        prepareForData();
    }

    /**
     * @Method (non-Javadoc)
     * @Description
     * @see com.pelvetor.bookshop.activity.BookshopBaseActivity#getLayoutId()
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_purcharse_record;
    }

    /**
     * @Method (non-Javadoc)
     * @Description
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_store:
                ActivityTransition.closeActivity(this);
                break;
            case R.id.iv_base_net_reload:
                // Retry returns to the loading state and repeats the request for the current page.
                progress.setVisibility(View.VISIBLE);
                lvRecords.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                obtainServerData();
                break;
        }
    }

    /**
     * Set by onLoadMore; decides whether the handler's error branch shows the full-screen hint or
     * a toast.
     */
    private boolean isLoadMore = false;

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Example: after page 1, a pull sets currentPage to 2; if that request fails, the error
        // branch sets it back to 1, so the next pull asks for 2 again.
        isLoadMore = true;
        currentPage++;
        obtainServerData();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    progress.setVisibility(View.INVISIBLE);
                    // Records are appended, so an empty later page keeps the earlier rows; the
                    // empty state shows only when no records have arrived at all.
                    mRecords.addAll((ArrayList<PurchaseRecord>) msg.obj);
                    if (mRecords.size() == 0) {
                        lvRecords.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.GONE);
                        tvBaseNetHint.setText("已购记录为空");
                    } else {
                        lvRecords.setVisibility(View.VISIBLE);
                        llBaseNetStatus.setVisibility(View.INVISIBLE);
                        /*判断是否需要跟多加载数据*/
                        if (mPageInfo.getTotalPages() > 1 && mPageInfo.getCurPage() < mPageInfo.getTotalPages()) {
                            lvRecords.setPullLoadEnable(true);
                        } else {
                            lvRecords.setPullLoadEnable(false);
                        }
                        // The adapter is built once over mRecords; later pages only notify it and
                        // end the load-more footer.
                        if (adapter == null) {
                            adapter = new PurcharseRecordlistAdapter(mRecords, mContext, PurcharseRecordChapterActivity.this);
                            lvRecords.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            lvRecords.stopLoadMore();
                        }
                    }
                    break;
                case ERROR:
                    // When the first load fails, the hint and reload icon replace the list; when a
                    // load-more fails, the rows stay and a toast appears.
                    if (!isLoadMore) {
                        isLoadMore = false;
                        progress.setVisibility(View.INVISIBLE);
                        lvRecords.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.VISIBLE);
                        tvBaseNetHint.setText("网络不给力，请检查网络设置");
                    } else {
                        // Undoes the increment from onLoadMore, so the failed page is requested
                        // again on the next pull.
                        currentPage--;
                        lvRecords.stopLoadMore();
                        ToastUtil.show("加载数据失败");
                    }
                    break;
            }
        }
    };
}
