/*
 * Shows a user's purchase records as a paged list inside a fragment and keeps the rows' download
 * labels up to date. onCreateView binds the views, then prepareForData reads the user id from the
 * arguments and asks BookStoreApi for the first page. The request callback packs its result into a
 * Message for the handler, which appends the records, switches between the spinner, the list and
 * the status panel, and builds or refreshes the adapter. onLoadMore and the reload button repeat
 * the same request using currentPage. Download callbacks move onto the UI thread to update a
 * progress label or redraw the list.
 */
package com.pelvetor.bookshop.charge.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.adapter.PurcharseRecordlistAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BetterLifecycleFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import download2.DownloadListener;
import app.model3.PageInfo2;
import app.model3.PurchaseRecord;
import util.ToastUtil;

/**
 * @ClassName: PurcharseRecordBookFragment
 */
public class PurcharseRecordBookFragment extends BetterLifecycleFragment implements RefreshListView.RefreshListViewListener,
        View.OnClickListener, DownloadListener {
    /* 数据网络加载 */
    private BookStoreApi netWorker;
    private Context mContext;
    /* 全局变量 */
    private final int SUCCESS = 0, ERROR = 1;
    /**
     * Replaced by each successful response before its message is sent, so the handler reads the
     * page counts that came with that response.
     */
    private PageInfo2 mPageInfo;
    /**
     * Collects every page received; the adapter is built over this same list, so appending here
     * and calling notifyDataSetChanged is how new pages reach the screen.
     */
    private ArrayList<PurchaseRecord> mRecords;
    private String userId;

    /* 自定义变量 */
    private PurcharseRecordlistAdapter adapter;

    /* 布局控件 */
    private RefreshListView lvRecords;
    private ImageView ivBaseNetReload;
    private LinearLayout llBaseNetStatus;
    private TextView tvBaseNetHint;
    private ProgressBar progress;

    /* 业务变量 */
    private int currentPage = 1;
    /**
     * Set by onLoadMore; the handler's error branch uses it to choose between the full-screen
     * network hint and a toast.
     */
    private boolean isLoadMore = false;

    /**
     * @ClassName: findViewyById
     * @Description: 通过id 获取到引用
     */

    private void findViewyById(View view) {
        lvRecords = (RefreshListView) view.findViewById(R.id.lv_purcharse_records);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        llBaseNetStatus = (LinearLayout) view.findViewById(R.id.ll_base_net_status);
        ivBaseNetReload = (ImageView) view.findViewById(R.id.iv_base_net_reload);
        tvBaseNetHint = (TextView) view.findViewById(R.id.tv_base_net_hint);

        // Both pull gestures start disabled; the handler enables load-more only once a response
        // shows that further pages exist.
        lvRecords.setPullRefreshEnable(false);
        lvRecords.setPullLoadEnable(false);
        lvRecords.setRefreshListViewListener(this);

        ivBaseNetReload.setOnClickListener(this);
    }

    /**
     * @ClassName: obtainServerData
     * @Description: 请求服务器数据
     */

    private void obtainServerData() {
        // The message is taken from the handler before the call and is sent from whichever
        // callback fires.
        final Message message = handler.obtainMessage();
        netWorker.getPurchaseRecords(new Callback2.OrderListCallback() {
            @Override
            public void onFinish(PageInfo2 pageInfo, ArrayList<PurchaseRecord> records) {
                message.what = SUCCESS;
                // Stored before sendMessage so the handler can compare the current page with the
                // total pages when it decides whether more can be loaded.
                mPageInfo = pageInfo;
                message.obj = records;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg) {
                message.what = ERROR;
                handler.sendMessage(message);
            }
        }, userId, "1", "", currentPage);
    }

    /**
     * @return void
     * @Title: prepareForData
     * @Description: 用于准备在这个界面要用到的东西
     */
    private void prepareForData() {
        /*准备服务*/
        netWorker = BookStoreApi.getInstance();

        /*变量的赋值*/
        mContext = getActivity();
        mPageInfo = new PageInfo2();
        mRecords = new ArrayList<PurchaseRecord>();

        // Expects the fragment to have been given an arguments bundle; a missing "user_id" entry
        // falls back to an empty string.
        Bundle bundle = getArguments();
        if (bundle.getString("user_id") != null) {
            userId = bundle.getString("user_id");
        } else {
            userId = "";
        }

        /*请求网络数据*/
        progress.setVisibility(View.VISIBLE);
        // Only the spinner is shown until the first response arrives; the handler then reveals
        // either the list or the status panel.
        lvRecords.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        obtainServerData();
    }

    /*
     * (non-Javadoc)
     * @see com.pelvetor.bookshop.view.RefreshListView.RefreshListViewListener#onRefresh()
     */
    @Override
    public void onRefresh() {

    }

    /*
     * (non-Javadoc)
     * @see com.pelvetor.bookshop.view.RefreshListView.RefreshListViewListener#onLoadMore()
     */
    @Override
    public void onLoadMore() {
        // The page is advanced before the request so that the call fetches the next page.
        isLoadMore = true;
        currentPage++;
        obtainServerData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purcharse_record_book, container, false);
        // Views must be bound before prepareForData, because it changes their visibility at once.
        findViewyById(view);
        prepareForData();
        return view;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_base_net_reload:
                // Retry returns to the loading state and repeats the request for the current page.
                progress.setVisibility(View.VISIBLE);
                lvRecords.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                obtainServerData();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    progress.setVisibility(View.INVISIBLE);
                    // Records are appended, not replaced, so an empty later page leaves the
                    // earlier rows on screen; the empty state appears only when nothing has been
                    // received at all.
                    mRecords.addAll((ArrayList<PurchaseRecord>) msg.obj);
                    if (mRecords.size() == 0) {
                        lvRecords.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.GONE);
                        tvBaseNetHint.setText("已购记录为空");
                    } else {
                        lvRecords.setVisibility(View.VISIBLE);
                        llBaseNetStatus.setVisibility(View.INVISIBLE);
                        /*判断是否需要更多加载数据*/
                        if (mPageInfo.getTotalPages() > 1 && mPageInfo.getCurPage() < mPageInfo.getTotalPages()) {
                            lvRecords.setPullLoadEnable(true);
                        } else {
                            lvRecords.setPullLoadEnable(false);
                        }
                        // The adapter is created once over mRecords; later pages only need a
                        // data-set notification, and stopLoadMore ends the footer's loading state
                        // that the pull started.
                        if (adapter == null) {
                            adapter = new PurcharseRecordlistAdapter(mRecords, mContext, getActivity());
                            lvRecords.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            lvRecords.stopLoadMore();
                        }
                    }
                    // Inside the anonymous Handler, this refers to the handler itself, so the key
                    // matches the one onDestroy removes; the call runs after every successful
                    // response, including an empty one.
                    DocinApplication.getInstance().mBookDownloadManager.registerListener("" + String.valueOf(this), PurcharseRecordBookFragment.this);
                    break;
                case ERROR:
                    // When the first load fails, the screen is replaced by the hint and the reload
                    // icon; when a load-more fails, the loaded rows stay and only a toast appears.
                    if (!isLoadMore) {
                        isLoadMore = false;
                        progress.setVisibility(View.INVISIBLE);
                        lvRecords.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        ivBaseNetReload.setVisibility(View.VISIBLE);
                        tvBaseNetHint.setText("网络不给力，请检查网络设置");
                    } else {
                        // Undoes onLoadMore's increment, so the next pull retries the failed page;
                        // for example, page 2 failing leaves currentPage at 1 and the next pull
                        // asks for 2 again.
                        currentPage--;
                        lvRecords.stopLoadMore();
                        ToastUtil.show("加载数据失败");
                    }
                    break;
            }
        }
    };

    @Override
    public void onDownload(final String downloadId, final int progress) {
        // Download callbacks can arrive after the fragment has been detached; getActivity then
        // returns null and the update is skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress label is found by a tag built from the download id; if no view
                    // with that tag is currently in the list, the update is dropped.
                    TextView textView = (TextView) lvRecords.findViewWithTag("DocinBookDownloadTask" + downloadId);
                    if (textView != null)
                        textView.setText(progress + "%");
                }
            });
        }
    }

    @Override
    public void onAddToTasks(String fileName) {

    }

    @Override
    public void onPrepareToDownload(String fileName) {
    }

    @Override
    public void onDownloadFail(String downloadId, DownloadListener.DownloadFailReason reason) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed download redraws every row so each one reflects its record's
                    // current state; nothing happens before the first page has created the
                    // adapter.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void onUnZip(String fileName) {

    }

    @Override
    public void onDownloadFinish(String downloadId, String fileName) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same redraw as on failure, this time so the rows reflect a finished
                    // download.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDownloadPause(String downloadId, int progress) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download listener was registered under the handler's string form.
        DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);
    }

    @Override
    public void onFragmentPause() {
        // Ends the analytics page that onFragmentResume starts; both calls use the same page name
        // so they pair up.
        MobclickAgent.onPageEnd("已购记录书籍订单");
    }

    @Override
    public void onFragmentResume(boolean isShown, boolean isFirst) {
        MobclickAgent.onPageStart("已购记录书籍订单");
    }

}
