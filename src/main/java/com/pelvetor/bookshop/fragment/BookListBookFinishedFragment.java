/*
 * Shows a paged list of books for the category passed in the arguments, sorted by one of two codes
 * chosen in a radio group, with further pages loaded by pulling up. Checking a sort button resets
 * the page counter, load state and list. obtainServerData then posts the server reply to the
 * handler, which ignores replies from superseded requests, appends books to netData, advances
 * cur_page while pages remain, and creates or refreshes the adapter. setNetStatus toggles the
 * loading, list and error views, and a tapped book opens a detail activity picked by its book
 * type; type 2 also gets a fixed come_from value and a sort-specific analytics event.
 */
package com.pelvetor.bookshop.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.model3.BookInfo;
import app.model3.CategoryInfo;
import app.model3.PageInfo2;
import app.statistics.AnalyticsEvents;
import util.ToastUtil;

public class BookListBookFinishedFragment extends BookshopBaseFragment
        implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        RefreshListView.RefreshListViewListener,
        AdapterView.OnItemClickListener {

    /**
     * Books from every page loaded under the current sort, plus the latest page info. The books
     * list is cleared and appended in place, never reassigned, so it stays the list given to the
     * adapter.
     */
    private FinishedListData netData = new FinishedListData();

    public static final String CategoryData = "category_data";

    private RadioGroup rgSelectSort;
    private RadioButton rbSelectSortFirst;
    private RadioButton rbSelectSortSecond;

    private RefreshListView lvDataContent;
    private BookCategoryListAdapter adapter;
    private ImageView returnBack;
    private TextView centerTitle;
    private ImageView rightSearch;

    private LinearLayout progress;
    private LinearLayout llNetStatus;
    private ImageView ivNetReload;

    /**
     * Sort codes sent as the request's sort parameter and also compared as literals in
     * onItemClick.
     */
    private final String HOT_SORT = "1";
    private final String NEW_SORT = "3";

    // 请求的参数
    private int cur_page;
    private String cur_sort;
    private String cur_category_id;

    /**
     * Set by onLoadMore and cleared on a new sort or a failed load; on failure it chooses between
     * a toast that keeps the list and the full error view.
     */
    private boolean isLoadMore = false;

    /**
     * Counts requests; each message carries the count at send time in arg1, which the handler
     * compares against the current count.
     */
    private int networkSendCount = 0;
    @SuppressLint( "HandlerLeak" )
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 不是最后的消息也不处理
            if (msg.arg1 != networkSendCount) {
                // Example: a sort change while page 2 is loading raises the count from 2 to 3, so
                // the late page-2 reply stamped 2 returns here instead of being appended to the
                // new sort's list.
                return;
            }
            switch (msg.what) {
                case 0: {
                    setNetStatus(NetStatus.NetSuccess);
                    FinishedListData listData = (FinishedListData) msg.obj;
                    netData.books.addAll(listData.books);
                    netData.pageInfo = listData.pageInfo;
                    // cur_page advances only when the total page count exceeds the page just
                    // loaded. With 2 total pages, page 1 moves cur_page to 2 and enables pull-up,
                    // and page 2 fails 2 > 2 and disables it. An empty result disables it too.
                    if (netData.books.size() > 0 && netData.pageInfo.getTotalPages() > cur_page) {
                        lvDataContent.setPullLoadEnable(true);
                        cur_page++;
                    } else {
                        lvDataContent.setPullLoadEnable(false);
                    }
                    // Adapter相关
                    if (adapter == null) {
                        adapter = new BookCategoryListAdapter(netData.books, context);
                        lvDataContent.setAdapter(adapter);
                    } else {
                        lvDataContent.stopLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 1: {
                    // A failed pull-up keeps the shown books, shows a toast and re-enables
                    // pull-up; a failed first load shows the error view with its retry button.
                    if (isLoadMore) {
                        ToastUtil.show("获取数据失败");
                        lvDataContent.setPullLoadEnable(true);
                        isLoadMore = false;
                    } else {
                        setNetStatus(NetStatus.NetError);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Takes the CategoryInfo stored under CategoryData and sets cur_category_id for requests and
     * the title text, so initView must have run first.
     */
    private void initData() {
        CategoryInfo info = (CategoryInfo) getArguments().getSerializable(CategoryData);
        cur_category_id = info.getCategory_id();
        centerTitle.setText(info.getName());
    }

    private void initView(View view) {
        FrameLayout container = (FrameLayout) view.findViewById(R.id.fl);
        // The finished-list layout goes inside the header layout's fl container, so the lookups
        // below search both layouts through the root view.
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_book_finished_list, container, false);
        container.addView(v);

        rgSelectSort = (RadioGroup) view.findViewById(R.id.rg_select_sort);
        rbSelectSortFirst = (RadioButton) view.findViewById(R.id.rb_first);
        rbSelectSortSecond = (RadioButton) view.findViewById(R.id.rb_second);

        returnBack = (ImageView) view.findViewById(R.id.back);
        centerTitle = (TextView) view.findViewById(R.id.title);
        rightSearch = (ImageView) view.findViewById(R.id.user_head);

        lvDataContent = (RefreshListView) view.findViewById(R.id.iv_book_content);

        progress = (LinearLayout) view.findViewById(R.id.progress);
        llNetStatus = (LinearLayout) view.findViewById(R.id.ll_net_status);
        ivNetReload = (ImageView) view.findViewById(R.id.iv_retry);
        ivNetReload.setOnClickListener(this);

        rgSelectSort.setOnCheckedChangeListener(this);
        // Pull-down refresh is never enabled; pull-up stays off until a reply shows more pages.
        lvDataContent.setPullRefreshEnable(false);
        lvDataContent.setPullLoadEnable(false);
        lvDataContent.setRefreshListViewListener(this);
        lvDataContent.setOnItemClickListener(this);
        returnBack.setOnClickListener(this);
        rightSearch.setOnClickListener(this);
    }

    private void obtainServerData() {
        // Stamping arg1 before the asynchronous call ties the reply to this request; the callback
        // sets only what and obj and posts, so fragment state changes happen on the handler's
        // thread.
        Message msg = handler.obtainMessage();
        msg.arg1 = ++networkSendCount;

        netWork.getBookList(new Callback2.PairedListCallback() {
            @Override
            public void onPairedList(PageInfo2 pageInfo, ArrayList<BookInfo> categoryList) {
                FinishedListData data = new FinishedListData();
                data.pageInfo = pageInfo;
                data.books = categoryList;
                msg.obj = data;
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String errorMsg) {
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, "1", cur_category_id, cur_page, "", cur_sort, "");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 重置界面
        cur_page = 1;
        // Clearing isLoadMore makes a failure of this fresh first-page request show the error view
        // instead of a toast.
        isLoadMore = false;
        if (checkedId == rbSelectSortFirst.getId()) {
            cur_sort = HOT_SORT;
        } else if (checkedId == rbSelectSortSecond.getId()) {
            cur_sort = NEW_SORT;
        }
        // 网络重置
        if (adapter != null) {
            // Stops any pending load-more footer and empties the list so the new sort starts
            // blank; before the adapter exists nothing has loaded, so nothing needs clearing.
            lvDataContent.stopLoadMore();
            netData.books.clear();
            adapter.notifyDataSetChanged();
        }
        setNetStatus(NetStatus.NetLoading);
        obtainServerData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_retry: {
                // Retry requests the same cur_page again, since only a successful reply advances
                // it.
                setNetStatus(NetStatus.NetLoading);
                obtainServerData();
                break;
            }
            case R.id.back: {
                FragmentNavigator.getInstance().popFragment();
                break;
            }
            case R.id.user_head: {
                FragmentNavigator.getInstance().openFragment( BookSearchFragment.class, null );
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_header_layout, container, false);
        // Order matters: initView wires the radio group listener and finds the views, and initData
        // sets cur_category_id. Checking the first button then fires onCheckedChanged, which picks
        // that button's sort and sends the first request.
        initView(view);
        initData();
        ((RadioButton) rgSelectSort.getChildAt(0)).setChecked(true);
        return view;
    }

    /**
     * 跳转详情 item 从1开始计数
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions start at 1 here, so position 0 and any position beyond the loaded books are
        // skipped; position p reads books index p - 1.
        if (position < 1 || position > netData.books.size()) {
            return;
        }

        BookInfo info = netData.books.get(position - 1);
        // Type 1 opens the publish detail screen with only the book id, type 2 opens the original
        // detail screen, and other types do nothing.
        int book_type = Integer.parseInt(info.getBook_type());
        Intent intent = null;
        switch (book_type) {
            case 1: {
                intent = new Intent(context, BookDetailPublishActivity.class);
                intent.putExtra("book_id", info.getBook_id());
                ActivityTransition.startActivityWithAnim(intent, getActivity());
                break;
            }
            case 2: {
                intent = new Intent(context, BookDetailOriginalActivity.class);
                intent.putExtra("book_id", info.getBook_id());
                intent.putExtra("come_from", 16);
                // cur_sort selects the sort_type_checker value and the analytics label; a sort
                // outside the two codes adds neither.
                if (cur_sort.equals("1")) {
                    intent.putExtra("sort_type_checker", 31);
                    AnalyticsEvents.onEvent(context, "L_Finish_Channel", "完结热门书籍点击");
                } else if (cur_sort.equals("3")) {
                    intent.putExtra("sort_type_checker", 30);
                    AnalyticsEvents.onEvent(context, "L_Finish_Channel", "完结最新书籍点击");
                }
                ActivityTransition.startActivityWithAnim(intent, getActivity());
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        obtainServerData();
    }

    @Override
    public void setNetStatus(NetStatus status) {
        // One view is visible per state; the others become INVISIBLE, keeping their layout space.
        switch (status) {
            case NetLoading: {//加载中
                progress.setVisibility(View.VISIBLE);
                lvDataContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                break;
            }
            case NetSuccess: {//加载成功
                progress.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                lvDataContent.setVisibility(View.VISIBLE);
                break;
            }
            case NetError: {//加载失败
                progress.setVisibility(View.INVISIBLE);
                lvDataContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }



    /**
     * One page reply, passed from the network callback to the handler in Message.obj.
     */
    public class FinishedListData {
        public ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        public PageInfo2 pageInfo = new PageInfo2();
    }


    /**
     * Reports the same page name as onFragmentResume, pairing the end event with its start.
     */
    @Override
    public void onFragmentPause() {
        MobclickAgent.onPageEnd("书城—原创书籍列表");
    }

    @Override
    public void onFragmentResume(boolean isBackStack, boolean isTopNew) {
        MobclickAgent.onPageStart("书城—原创书籍列表");
    }
}
