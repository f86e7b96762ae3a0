/*
 * Shows a paged list of books for one category taken from the fragment arguments, with a radio
 * group choosing among three sort codes and pull-up loading of further pages. Checking a sort
 * button resets the page counter and the list. obtainServerData then asks netWork for a page, and
 * the reply is posted to the handler. The handler drops any reply that isn't from the latest
 * request, appends the books to netData, advances cur_page while pages remain, and creates or
 * refreshes the adapter. setNetStatus switches between the loading, list and error views, and a
 * tapped book opens a detail activity chosen by its book type, with extra fields and analytics
 * events for two category ids.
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

/**
 * 图书列表界面
 */
public class BookListBookChannelFragment extends BookshopBaseFragment
        implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        RefreshListView.RefreshListViewListener,
        AdapterView.OnItemClickListener {

    /**
     * Accumulates books across loaded pages and keeps the page info of the latest reply. Its books
     * list is only changed in place (addAll, clear), never reassigned, so it remains the same list
     * object that was given to the adapter when the adapter was built.
     */
    private ChannelListData netData = new ChannelListData();

    public static final String CategoryData = "category_data";

    private RadioGroup rgSelectSort;
    private RadioButton rbSelectSortFirst;
    private RadioButton rbSelectSortSecond;
    private RadioButton rbSelectSortThird;

    private RefreshListView lvDataContent;
    private BookCategoryListAdapter adapter;
    private ImageView returnBack;
    private TextView centerTitle;
    private ImageView rightSearch;

    private LinearLayout progress;
    private LinearLayout llNetStatus;
    private ImageView ivNetReload;

    /**
     * Sort codes sent to the server as the sort parameter; onItemClick compares cur_sort against
     * the same literals, so changing a code here means changing it there too.
     */
    private final String HOT_SORT = "1";
    private final String NEW_SORT = "3";
    private final String FINISH_SORT = "6";

    // 请求的参数
    private int cur_page;
    private String cur_sort;
    private String cur_category_id;
    /**
     * True while a pull-up load is in flight; on failure it decides between a toast that keeps the
     * current list and the full error view.
     */
    private boolean isLoadMore = false;
    /**
     * Incremented once per request and stamped into the message's arg1, so the handler can tell
     * the newest request's reply from older ones.
     */
    private int networkSendCount = 0;
    /**
     * The handler is created with the fragment and runs on that thread's looper, so netWork
     * callbacks may arrive on any thread while list and view updates happen here.
     */
    @SuppressLint( "HandlerLeak" )
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 不是最后的消息也不处理
            if (msg.arg1 != networkSendCount) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    setNetStatus(NetStatus.NetSuccess);
                    isLoadMore = false;
                    ChannelListData listData = (ChannelListData) msg.obj;
                    netData.books.addAll(listData.books);
                    netData.pageInfo = listData.pageInfo;
                    // cur_page is the page just requested and advances only when more pages exist.
                    // Example: with 3 total pages, page 1 moves cur_page to 2, page 2 moves it to
                    // 3, and after page 3 the test 3 > 3 fails, so pull-up loading is turned off.
                    // An empty list also turns it off.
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
                    // A failed extra page leaves the shown books in place and re-enables pull-up
                    // so the user can try again; a failed first page switches to the error view,
                    // whose retry button requests the same page again.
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
     * Reads the CategoryInfo stored under CategoryData in the arguments. It must run after
     * initView because it writes to centerTitle, and before the first request because
     * obtainServerData sends cur_category_id.
     */
    private void initData() {
        CategoryInfo info = (CategoryInfo) getArguments().getSerializable(CategoryData);
        cur_category_id = info.getCategory_id();
        centerTitle.setText(info.getName());
    }

    private void initView(View view) {
        // The common header layout supplies the title bar and the fl container; the category list
        // layout is inflated into that container, so later lookups search the combined tree from
        // the root view.
        FrameLayout container = (FrameLayout) view.findViewById(R.id.fl);
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_book_category_list, container, false);
        container.addView(v);

        rgSelectSort = (RadioGroup) view.findViewById(R.id.rg_select_sort);
        rbSelectSortFirst = (RadioButton) view.findViewById(R.id.rb_first);
        rbSelectSortSecond = (RadioButton) view.findViewById(R.id.rb_second);
        rbSelectSortThird = (RadioButton) view.findViewById(R.id.rb_third);

        returnBack = (ImageView) view.findViewById(R.id.back);
        centerTitle = (TextView) view.findViewById(R.id.title);
        rightSearch = (ImageView) view.findViewById(R.id.user_head);

        lvDataContent = (RefreshListView) view.findViewById(R.id.iv_book_content);

        progress = (LinearLayout) view.findViewById(R.id.progress);
        llNetStatus = (LinearLayout) view.findViewById(R.id.ll_net_status);
        ivNetReload = (ImageView) view.findViewById(R.id.iv_retry);
        ivNetReload.setOnClickListener(this);

        rgSelectSort.setOnCheckedChangeListener(this);
        // Pull-down refresh stays off, and pull-up loading stays off until a successful reply
        // shows that another page exists.
        lvDataContent.setPullRefreshEnable(false);
        lvDataContent.setPullLoadEnable(false);
        lvDataContent.setRefreshListViewListener(this);
        lvDataContent.setOnItemClickListener(this);
        returnBack.setOnClickListener(this);
        rightSearch.setOnClickListener(this);
    }

    private void obtainServerData() {
        // The message is taken and stamped before the asynchronous call so its arg1 records which
        // request it belongs to; the callback only fills what and obj and posts it, leaving all
        // state changes to the handler.
        Message msg = handler.obtainMessage();
        msg.arg1 = ++networkSendCount;

        netWork.getBookList(new Callback2.PairedListCallback() {
            @Override
            public void onPairedList(PageInfo2 pageInfo, ArrayList<BookInfo> categoryList) {
                ChannelListData data = new ChannelListData();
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
        // Each sort change restarts from page 1 and clears the shown books before the new request,
        // so the list never mixes two sort orders.
        if (checkedId == rbSelectSortFirst.getId()) {
            cur_sort = HOT_SORT;
        } else if (checkedId == rbSelectSortSecond.getId()) {
            cur_sort = NEW_SORT;
        } else if (checkedId == rbSelectSortThird.getId()) {
            cur_sort = FINISH_SORT;
        }
        // 网络重置
        if (adapter != null) {
            // The adapter only exists after a request has succeeded; before that, no books have
            // been added, so there is nothing to clear.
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
                // Retry resends the current cur_page, which a failed request never advances.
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
        // Order matters: initView finds the views and sets the radio group listener, and initData
        // sets cur_category_id. Checking the first sort button afterwards fires onCheckedChanged,
        // which picks the sort and sends the first request, so both must already be ready.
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
        // Position 0 and positions past the loaded books are ignored; position p maps to books
        // index p - 1, so position 1 is the first book.
        if (position < 1 || position > netData.books.size()) {
            return;
        }

        BookInfo info = netData.books.get(position - 1);
        // Book type 1 opens the publish detail screen with just the book id, type 2 opens the
        // original detail screen, and any other type opens nothing.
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
                // Only category ids "-19" and "-20" add come_from, a sort_type_checker value
                // matched to cur_sort, and an analytics event; other categories open the detail
                // screen with the book id alone.
                if (cur_category_id.equals("-19")) {
                    intent.putExtra("come_from", 14);
                    if (cur_sort.equals("1")) {
                        intent.putExtra("sort_type_checker", 31);
                        AnalyticsEvents.onEvent(context, "L_Boy_Channel", "男频热门书籍点击数");
                    } else if (cur_sort.equals("3")) {
                        intent.putExtra("sort_type_checker", 30);
                        AnalyticsEvents.onEvent(context, "L_Boy_Channel", "男频最新书籍点击数");
                    } else if (cur_sort.equals("6")) {
                        intent.putExtra("sort_type_checker", 32);
                        AnalyticsEvents.onEvent(context, "L_Boy_Channel", "男频完本书籍点击数");
                    }
                } else if (cur_category_id.equals("-20")) {
                    intent.putExtra("come_from", 15);
                    if (cur_sort.equals("1")) {
                        intent.putExtra("sort_type_checker", 31);
                        AnalyticsEvents.onEvent(context, "L_Girl_Channel", "女频热门书籍点击数");
                    } else if (cur_sort.equals("3")) {
                        intent.putExtra("sort_type_checker", 30);
                        AnalyticsEvents.onEvent(context, "L_Girl_Channel", "女频最新书籍点击数");
                    } else if (cur_sort.equals("6")) {
                        intent.putExtra("sort_type_checker", 32);
                        AnalyticsEvents.onEvent(context, "L_Girl_Channel", "女频完本书籍点击数");
                    }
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
        // Exactly one of the progress, list and error views is visible per state; the others are
        // made INVISIBLE, which keeps their layout space.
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
     * Holds one reply from getBookList, carried in Message.obj from the network callback to the
     * handler.
     */
    public class ChannelListData {
        public ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        public PageInfo2 pageInfo = new PageInfo2();
    }


    /**
     * Page start and end events use the same page name, so each resume is paired with the next
     * pause.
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
