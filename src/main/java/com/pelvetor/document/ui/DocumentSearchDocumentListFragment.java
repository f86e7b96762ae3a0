/*
 * Shows document search results for a keyword. On view creation it reads the start keyword and
 * statistics labels from the arguments, then runs a search that resets paging and asks the network
 * layer for page one. Each reply comes back as a Handler message tagged with a request counter, so
 * only the latest request's reply changes the list, the page counter and the loading, empty or
 * error panel. Load-more appends the next page to the same list the adapter already holds.
 * Searches, result taps and page views also send analytics and behavior statistics events.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.DocumentSearchResultListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.SearchViewGroup;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.zlibrary.ui.android.R;
import com.hwangjr.rxbus.RxBus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import helper.ListPositionHelper;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;
import app.common.util.DocumentNavigator;
import app.util.SearchHistory;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.survey.SurveyApi;
import util.AppContext;
import util.Logger;
import util.Logger2;
import util.ToastUtil;
import app.vip.VipConstants;

/**
 * Acts as its own reload-button click listener, refresh-list listener and item click listener;
 * initView registers all three.
 */
public class DocumentSearchDocumentListFragment extends DocumentBaseFragment implements View.OnClickListener,
        RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener {

    /**
     * Argument key for a boolean. When it is true, the back button leaves through the app
     * navigator's goBack instead of popping this fragment.
     */
    public static final String FRAGMENT_IN_ACTIVITY = "FRAGMENT_IN_ACTIVITY";
    /**
     * Argument key for the keyword that is placed in the search box and searched as soon as the
     * view is created.
     */
    public static final String SearchKeyword = "search_keyword";
    /**
     * Load-channel labels sent as the load_channel statistic. Typed searches and the right button
     * set the typed-input value.
     */
    public static final String LOAD_CHANNEL_HOT = "大家都在搜";
    public static final String LOAD_CHANNEL_HISTORY = "历史搜索";
    public static final String LOAD_CHANNEL_INPUT = "打字搜索";
    /**
     * Argument keys for the initial load channel, input type and statistics keyword, all read in
     * initData.
     */
    public static final String KEY_LOAD_CHANNEL = "KEY_LOAD_CHANNEL";
    /**
     * Input-type labels. The first is used for plain typed searches and the right button. The
     * second is used when doSearch reports that the search did not come from normal input.
     */
    public static final String LOAD_CHANNEL_INPUTTYPE_NORMAL = "纯打字搜索";

    /**
     * Chosen in doSearch when fromNormal is false.
     */
    public static final String LOAD_CHANNEL_INPUTTYPE_THINK = "打到一半字后点击联想词";
    public static final String KEY_LOAD_CHANNEL_INPUTTYPE = "KEY_LOAD_CHANNEL_INPUTTYPE";

    /**
     * Read in initData. It is replaced by each later executeSearchOperate call.
     */
    public static final String KEY_SEARCH_KEYWORD = "KEY_SEARCH_KEYWORD";

    // search view group
    private SearchViewGroup searchGroup;
    // content
    private RefreshListView lvDataContent;
    /**
     * Created on the first non-empty reply and bound to netData.dataList. Later pages grow that
     * same list, so they only need notifyDataSetChanged.
     */
    private DocumentSearchResultListAdapter mDocumentListAdapter;
    // net status
    private LinearLayout progress;
    /**
     * Status panel with a reload button and hint text, shown for errors and for empty results.
     */
    private LinearLayout llNetStatus;
    private ImageView ivNetReload;
    private TextView tvNetHint;

    // data : the net data
    private NetworkBean netData = new NetworkBean();

    /**
     * Keyword of the current search. It is sent with every page request, including load-more.
     */
    private String cur_search_keyword;
    /**
     * Page number sent with the next request. It is reset to 1 for each search, then moved on by
     * the handler after each reply that reports more pages.
     */
    private int cur_page;
    /**
     * Decides whether a failed request shows a toast, keeping the list, or shows the error panel.
     */
    private boolean isLoadMore = false;

    /**
     * Sort options sent with each request. initData sets them to "0", "0", "0" and 1, and no code
     * here changes them afterwards.
     */
    private String sort_format;
    private String sort_page;
    private String sort_relative;
    private int sort_kind;

    /**
     * Assigned in initData and used to hide the keyboard before a search or before going back.
     */
    private InputMethodManager inputManager;
    private boolean isInActivity = false;

    /**
     * 行为统计用的参数
     */
    private String StatisticSearchKeyword;
    private String StatisticLoadChannel;
    private String StatisticInputType;

    /**
     * Pairs one reply's page info with its documents. The fragment keeps one instance as the
     * growing result list and builds a new one for each reply to carry in the Handler message.
     */
    public class NetworkBean {
        public PageInfo2 pageInfo;
        public ArrayList<DocumentDetail> dataList;

        /**
         * Starts with an empty page info and list, so netData can be read before any reply
         * arrives.
         */
        private NetworkBean() {
            pageInfo = new PageInfo2();
            dataList = new ArrayList<DocumentDetail>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.document_fragment_search_document_list, container, false);
        // initView must run first because initData writes into searchGroup. initData must run
        // before the first search so the keyword is in the box and inputManager exists.
        initView(rootView);
        initData();
        executeSearchOperate(searchGroup.getSearchText());
        RxBus.get().register(this);
        AnalyticsEvents.onEvent(AppContext.getAppContext(), "Y_DocumentSearch_Result_Load", "搜索-搜索结果页载入");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        searchGroup.release();
        // Undoes the RxBus registration made in onCreateView.
        RxBus.get().unregister(this);
        super.onDestroyView();
    }

    private void initView(View rootView) {
        searchGroup = (SearchViewGroup) rootView.findViewById(R.id.search_view_group);
        lvDataContent = (RefreshListView) rootView.findViewById(R.id.lv_data_content);
        progress = (LinearLayout) rootView.findViewById(R.id.progress);
        llNetStatus = (LinearLayout) rootView.findViewById(R.id.ll_netstatus_layout);
        ivNetReload = (ImageView) rootView.findViewById(R.id.iv_base_status_reload);
        tvNetHint = (TextView) rootView.findViewById(R.id.tv_base_status_hint);

        ivNetReload.setOnClickListener(this);

        lvDataContent.setPullRefreshEnable(false);
        lvDataContent.setPullLoadEnable(false);
        lvDataContent.setRefreshListViewListener(this);
        lvDataContent.setOnItemClickListener(this);

        searchGroup.setSearchGroupListener(new SearchViewGroup.SearchGroupListener() {

            @Override
            public void doLeftBtnClick(View view) {
                // Hides the keyboard only when one is active and a view has focus, because the
                // window token comes from that focused view.
                if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The VIP area source or a host activity leaves through the app navigator's
                // goBack. Otherwise this fragment is popped from the home navigator stack.
                if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource) || isInActivity) {
                    app.navigation.FragmentNavigator.goBack(context);
                } else {
                    FragmentNavigator.getInstance().popFragment();
                }
            }

            @Override
            public void doRightBtnClick(View view) {
                // The right button searches the box text and counts it as plain typed input.
                StatisticLoadChannel = LOAD_CHANNEL_INPUT;
                StatisticInputType = LOAD_CHANNEL_INPUTTYPE_NORMAL;
                executeSearchOperate(searchGroup.getSearchText());
            }

            @Override
            public void doSearch(String keyword, boolean fromNormal) {
                StatisticLoadChannel = LOAD_CHANNEL_INPUT;
                if (fromNormal) {
                    StatisticInputType = LOAD_CHANNEL_INPUTTYPE_NORMAL;
                } else {
                    StatisticInputType = LOAD_CHANNEL_INPUTTYPE_THINK;
                }
                executeSearchOperate(keyword);
            }

        });

    }

    private void initData() {
        if (getArguments() != null) {
            cur_search_keyword = getArguments().getString(SearchKeyword);
            isInActivity = getArguments().getBoolean(FRAGMENT_IN_ACTIVITY, false);
            StatisticLoadChannel = getArguments().getString(KEY_LOAD_CHANNEL);
            StatisticInputType = getArguments().getString(KEY_LOAD_CHANNEL_INPUTTYPE);
            StatisticSearchKeyword = getArguments().getString(KEY_SEARCH_KEYWORD);
        }
        // Set here, after the listeners exist but before any search or click can use it.
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchGroup.setSearchText(cur_search_keyword);
        sort_format = "0";
        sort_page = "0";
        sort_relative = "0";
        sort_kind = 1;
        // Starts the search group's related keywords from an empty string.
        searchGroup.initDataRelativeKeywords("");
    }

    // event listener ============================================================================
    @Override
    public void onClick(View v) {
        // The reload button is the only view handled. It reruns the search with the current box
        // text.
        switch (v.getId()) {
            case R.id.iv_base_status_reload:
                executeSearchOperate(searchGroup.getSearchText());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is the list position minus one, so list position 1 maps to adapter
        // item 0.
        DocumentDetail documentDetail = mDocumentListAdapter
                .getItem(position - 1);
        // Type 1 opens the preview with source "2" and the current statistics labels. Type 2 opens
        // the detail page. Any other type opens nothing but still sends the click statistics
        // below.
        int itemType = documentDetail.getType();
        if (itemType == 1) {
            AnalyticsEvents.onEvent(context, "Y_Document_Search", "搜索中文档点击");
            if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
                AnalyticsEvents.onEvent(context, "Y_PlusVip_DocArea_SearchResultFreeDoc_Click",
                        "Plus文档专区-搜索免费的文档点击");
            }

            int onScreenNum = ListPositionHelper.getScreenNum(lvDataContent,
                    mDocumentListAdapter,
                    position);
            DocumentNavigator.openPreview(documentDetail,
                    context,
                    "2",
                    StatisticInputType,
                    StatisticSearchKeyword,
                    onScreenNum,
                    "");

        } else if (itemType == 2) {
            DocumentNavigator.openDocumentDetail(documentDetail.getDocument_id(), context, 1);
        }
        AnalyticsEvents.onEvent(context, "Y_DocumentSearch_Result_Click", "搜索结果页文档点击");
        StatisticsResultItemClick(documentDetail, position);
        activeSurveyBySearchDoc();
    }

    @Override
    public void onLoadMore() {
        // Sets the flag before requesting so a failure only toasts. cur_page was already advanced
        // by the handler when the previous reply arrived.
        isLoadMore = true;
        obtainServerData();
    }

    /**
     * Does nothing. Pull-to-refresh is turned off in initView.
     */
    @Override
    public void onRefresh() {

    }

    // logic ==============================================================================================
    private void executeSearchOperate(String searchKeyword) {
        // The statistics keyword is stored even when it is empty. The count event here and both
        // statistics calls at the end also fire in that case.
        StatisticSearchKeyword = searchKeyword;
        AnalyticsEvents.onEvent(context, "Y_Document_Search", "搜索量");

        if (TextUtils.isEmpty(searchKeyword)) {
            ToastUtil.show("搜索内容为空");
        } else {
            // 搜索动作操作
            if (inputManager != null && getActivity() != null) {
                if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            // Stores the keyword in history together with the search group's current search type.
            SearchHistory.addHistory(context, searchKeyword, searchGroup.getSearchType());

            // 重置，然后请求网络
            cur_page = 1;
            isLoadMore = false;
            // Clearing the shared list and notifying the adapter empties the shown results before
            // the new first page arrives.
            netData.dataList.clear();
            if (mDocumentListAdapter != null) {
                mDocumentListAdapter.notifyDataSetChanged();
            }
            cur_search_keyword = searchKeyword;
            // Shows the progress view and hides both the list and the status panel until the reply
            // is handled.
            setNetStatus(NetStatus.NetLoading);
            obtainServerData();
        }
        BackStatisticsManager.getInstance().sendStatistics("34", new BehaviorEvent());
        StatisticsSearchResultLoad(searchKeyword, StatisticLoadChannel, StatisticInputType);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores replies from any request but the latest. obtainServerData increments
            // searchCountTag for each request, so a slow reply that lands after a new search has a
            // smaller arg1.
            if (msg.arg1 == searchCountTag) {
                switch (msg.what) {
                    case 0: {
                        NetworkBean temp = (NetworkBean) msg.obj;
                        netData.dataList.addAll(temp.dataList);
                        netData.pageInfo = temp.pageInfo;
                        Logger2.print("test", netData.pageInfo.getTotalPages() + "");

                        // AD : page info
                        if (netData.pageInfo.getTotalPages() > netData.pageInfo.getCurPage()) {
                            // Example: totalPages 3 with curPage 1 turns load-more on and moves
                            // cur_page to 2. At curPage 3, load-more is turned off.
                            lvDataContent.setPullLoadEnable(true);
                            cur_page++;
                        } else {
                            lvDataContent.setPullLoadEnable(false);
                        }
                        // AD : data list
                        if (netData.dataList.size() == 0) {
                            // 获取数据为空
                            setNetStatus(NetStatus.DataEmpty);
                        } else {
                            setNetStatus(NetStatus.NetSuccess);
                            // The first non-empty reply creates and binds the adapter. Later
                            // replies stop the load-more footer and refresh the list.
                            if (mDocumentListAdapter == null) {
                                mDocumentListAdapter = new DocumentSearchResultListAdapter(netData.dataList,
                                        context);
                                lvDataContent.setAdapter(mDocumentListAdapter);
                            } else {
                                lvDataContent.stopLoadMore();
                                mDocumentListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                        break;
                    case 1: {
                        // A failed load-more keeps the list and turns pull-to-load back on so the
                        // user can retry.
                        if (isLoadMore) {
                            ToastUtil.show("获取数据失败");
                            lvDataContent.setPullLoadEnable(true);
                            isLoadMore = false;
                        } else {
                            setNetStatus(NetStatus.NetError);
                            // Error text "1030" gets a busy message. Any other error sets the
                            // network hint.
                            if (msg.obj != null && ((String) msg.obj).equals("1030")) {
                                tvNetHint.setText("系统繁忙，请重试");
                            } else {
                                tvNetHint.setText("网络不给力，请检查网络设置");
                            }
                        }
                    }
                        break;
                }
            }
        }
    };

    /**
     * Declared after handler but read only when a message is handled, so the order of the field
     * initializers does not matter.
     */
    private int searchCountTag = 0;

    private void obtainServerData() {
        // The message is taken before the request is sent, so its arg1 records which request it
        // belongs to.
        final Message message = handler.obtainMessage();
        message.arg1 = ++searchCountTag;
        // Captured at send time so the callback can tell a first-page reply from a later one.
        final int requestPage = cur_page;

        Callback2.YListCallback callback = new Callback2.YListCallback() {
            @Override
            public void onFinish(PageInfo2 pageInfo2, ArrayList<DocumentDetail> data) {
                // Only the reply to a search's first page (page 1 when sent) takes over the server's
                // own current page. Later pages keep the value the handler advanced.
                if (requestPage == 1) {
                    cur_page = pageInfo2.getCurPage();
                }
                NetworkBean temp = new NetworkBean();
                temp.pageInfo = pageInfo2;
                temp.dataList = data;

                message.obj = temp;
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String error) {
                message.what = 1;
                message.obj = error;
                handler.sendMessage(message);
            }
        };

        // Sends the page as text, together with the keyword and sort options. The reply reaches
        // the handler through callback.
        netWork.getDocumentList(callback, "3", "" + cur_page, "", "", "", cur_search_keyword, sort_format,
                sort_page, sort_relative, sort_kind);

    }

    // inner method==================================================================================
    @Override
    public void setNetStatus(NetStatus status) {
        // The list is hidden with INVISIBLE, so it keeps its layout space. The reload button is
        // shown for errors and removed with GONE when there are no results.
        switch (status) {
            case NetLoading: {
                progress.setVisibility(View.VISIBLE);
                lvDataContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
            }
                break;
            case NetSuccess: {
                progress.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                lvDataContent.setVisibility(View.VISIBLE);
            }
                break;
            case NetError: {
                progress.setVisibility(View.INVISIBLE);
                lvDataContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.VISIBLE);
                ivNetReload.setVisibility(View.VISIBLE);
                tvNetHint.setText("网络不给力，请检查网络设置");
            }
                break;
            case DataEmpty: {
                progress.setVisibility(View.INVISIBLE);
                lvDataContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.VISIBLE);
                ivNetReload.setVisibility(View.GONE);
                tvNetHint.setText("没有找到相关的文档");
            }
                break;
        }
    }

    // 搜索结果列表点击统计
    private void StatisticsResultItemClick(DocumentDetail documentdetail, int position) {
        // plus_discount_type 2 is checked before the boutique flag, so a boutique plus document is
        // labelled "plus".
        BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
        behaviorEvent.setDocument_id(documentdetail.getDocument_id());
        behaviorEvent.setDocument_popular_level(documentdetail.getPopular_level());
        if (documentdetail.plus_discount_type == 2) {
            behaviorEvent.setDocument_label("plus");
        } else if (documentdetail.isBoutique()) {
            behaviorEvent.setDocument_label("优");
        } else {
            behaviorEvent.setDocument_label("无");
        }

        int onScreenNum = ListPositionHelper.getScreenNum(lvDataContent,
                mDocumentListAdapter,
                position);
        behaviorEvent.setDocument_screen_num(String.valueOf(onScreenNum));

        // String.valueOf turns a null channel or input type into the text "null", while a null
        // keyword is passed unchanged.
        behaviorEvent.setLoad_channel(String.valueOf(StatisticLoadChannel));
        behaviorEvent.setSearch_input_type(String.valueOf(StatisticInputType));
        behaviorEvent.setSearch_keyword(StatisticSearchKeyword);
        BackStatisticsManager.getInstance().sendStatistics("48", behaviorEvent);
    }

    // 进入文档搜索结果页（包括搜索按钮，右上方边搜索按钮）均做此处埋点
    private void StatisticsSearchResultLoad(String document_search_contents,
                                            String load_channel,
                                            String load_channel_inputType) {
        // Sent as event 47. executeSearchOperate calls this on every search attempt, including
        // empty ones.
        BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
        behaviorEvent.setLoad_channel(load_channel);
        behaviorEvent.setSearch_keyword(document_search_contents);
        behaviorEvent.setSearch_input_type(load_channel_inputType);
        BackStatisticsManager.getInstance().sendStatistics("47", behaviorEvent);
    }

    // 文档搜索点击激活调研
    private void activeSurveyBySearchDoc() {
        Logger.d("UserSurveyRequestUtils", "文档搜索点击激活调研");
        // Sends survey activation action "5" on each result tap.
        SurveyApi.sendActiveAction("5");
    }

    @Override
    public void onFragmentResume(boolean userControlResume, boolean certainCondition) {
        // Pairs with onPageEnd below, which uses the same page name, so the two names must stay
        // equal.
        MobclickAgent.onPageStart("文档搜索结果页");
    }

    @Override
    public void onFragmentPause() {
        MobclickAgent.onPageEnd("文档搜索结果页");
    }
}
