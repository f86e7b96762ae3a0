/*
 * Builds the document search page: a search bar, a tag list of past searches and a tag list of
 * keywords that many users search for, with loading, content and error panels. onCreateView wires
 * the views, shows the loading panel, reads history on an IO thread and requests the recommended
 * keywords. Network results come back through the main-thread Handler, which picks a panel and
 * redraws the keyword tags. Every way of starting a search (typed text, a suggestion, a history
 * tag, a hot keyword) ends in executeSearchOperate, which saves history, hides the keyboard and
 * opens the result list. Download callbacks are taken only when the page was opened from the
 * shelf, and are passed on to the search bar.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvetor.bookshop.view.SearchViewGroup;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.network.entity.RelativeKeywordsDTO;
import com.pelvetor.reader.base.base.bean.BaseResponse;
import com.pelvetor.reader.base.widget.FlowLayout;
import com.pelvetor.reader.base.widget.TagFlowLayout;
import com.pelvetor.reader.base.widget.TagView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import download2.DownloadListener;
import app.stats.BehaviorEvent;
import app.util.SearchHistory;
import app.util.VerifyDialogs;
import app.model3.DocumentDetail;
import app.model3.KeywordBlock;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.network.api.BookstoreApi;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.tag.TagAdapter;
import util.AppContext;
import util.ToastUtil;
import app.vip.VipConstants;

/**
 * Serves as its own click listener for the retry, change-batch, clear-history and more-arrow
 * views, and as a download listener once registered in onFragmentResume.
 */
public class DocumentSearchFragment extends DocumentBaseFragment implements View.OnClickListener, DownloadListener {

    private InputMethodManager inputManager;
    private SearchViewGroup searchGroup; // 搜索栏目
    private ScrollView svMainContent;
    private LinearLayout progress;// 页面加载图标
    private LinearLayout llNetStatus;// 网络连接失败

    private ImageView ivChangeNext;// 换一换
    // 定义动画
    private RotateAnimation rotateAnimation;

    // 大家都在搜数据
    private FlowLayout customKeywordLayout;

    // 历史搜索数据
    private TagAdapter<String> mHistoryAdapter;
    /**
     * Both the history adapter's getView and the history tag click read entries from this list by
     * position, so it is cleared and refilled in place rather than replaced.
     */
    private final List<String> searchHistoryList = new ArrayList<String>();
    // 历史搜索
    private TagFlowLayout customHistoryLayout;
    // 历史搜索，LinearLayout
    private LinearLayout llHistoryLayout;

    private ImageView ivMoreArrow;// 更多箭头

    /**
     * Replaced by each accepted keyword response; the hot keyword tags keep their index in this
     * list as their view tag.
     */
    private ArrayList<KeywordBlock> keyWords = new ArrayList<KeywordBlock>();

    private String comeFrom;

    private final String recommKeywordType = "1";

    /**
     * Set to true on every successful response and back to false only by the retry button.
     */
    private boolean isKeywordDataSuccess = false;
    /**
     * True after a change-batch click; while it stays true, a failed keyword request leaves the
     * current screen in place instead of showing the error panel.
     */
    private boolean isClickChangeNext = false;

    /**
     * Makes the keyboard pop up only after the first successful keyword load, not after later
     * batches or retries.
     */
    private boolean isFirstEnter = true;

    /**
     * Runs on the thread that creates the fragment. Keyword request callbacks post here with what
     * 2 for success and 4 for failure, so all view updates happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取失败
                case 4:
                case 5:
                    // When the failure comes from a change batch, the old keywords stay visible
                    // and no error panel is shown.
                    if (!isClickChangeNext) {
                        setNetStatus(NetStatus.NetError);
                        isClickChangeNext = false;
                    }
                    break;
                // 获取成功
                case 2:
                    isKeywordDataSuccess = true;
                    if (isKeywordDataSuccess) {
                        setNetStatus(NetStatus.NetSuccess);
                        if (isFirstEnter) {
                            showInputMethod();
                            isFirstEnter = false;
                        }
                    }
                    // arg1 carries the request number from obtainRecommendKeyword, so only the
                    // newest request fills the tags. Example: the first load sends 1, a
                    // change-batch click sends 2, and if reply 1 arrives last, 1 does not equal 2
                    // and its keywords are dropped.
                    if (msg.arg1 == keywordCountTag) {
                        setNetStatus(NetStatus.NetSuccess);
                        // 大家都在搜
                        keyWords = (ArrayList<KeywordBlock>) msg.obj;
                        fillKeywordData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public class NetworkBean {
        private ArrayList<DocumentDetail> documentList = new ArrayList<DocumentDetail>();

        private NetworkBean() {
        }
    }

    /**
     * Puts the keyword, channel and input type on the shared behavior event and sends it under
     * event id "47".
     */
    private void StatisticsSearchResultLoad(String keyWords, String loadChannel, String inputType) {
        BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
        behaviorEvent.setLoad_channel(loadChannel);
        behaviorEvent.setSearch_keyword(keyWords);
        behaviorEvent.setSearch_input_type(inputType);
        BackStatisticsManager.getInstance().sendStatistics("47", behaviorEvent);
    }

    /**
     * Shows a toast and stops for a null or empty keyword. Otherwise it saves the keyword to
     * history and opens the result list with the keyword, channel and input type in the bundle.
     */
    private void executeSearchOperate(String inputKeyword, String loadChannel, String inputType) {
        if (TextUtils.isEmpty(inputKeyword)) {
            ToastUtil.show("搜索内容为空");
        } else {
            // 统计点
            AnalyticsEvents.onEvent(context, "Y_Document_Search", "搜索-搜索量");
            // 添加搜索词到历史记录
            SearchHistory.addHistory(context, inputKeyword, searchGroup.getSearchType());

            // The keyboard can only be hidden through the window token of a focused view, so
            // nothing is done when no view has focus.
            if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            Bundle bundle = new Bundle();
            bundle.putString("search_keyword", inputKeyword);
            bundle.putString("KEY_LOAD_CHANNEL", loadChannel);
            bundle.putString("KEY_LOAD_CHANNEL_INPUTTYPE", inputType);
            // Pages reached from the VIP area or from the shelf use a plain fragment replace, and
            // FRAGMENT_IN_ACTIVITY is true only for the shelf. For example, a VIP-area entry gets
            // false, and any other entry is pushed on the home navigator stack.
            if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA") || "FromShelf".equals(comeFrom)) {
                bundle.putBoolean("FRAGMENT_IN_ACTIVITY", "FromShelf".equals(comeFrom));
                app.navigation.FragmentNavigator.replaceFragment(getActivity(), DocumentSearchDocumentListFragment.class.getName(), bundle);
            } else {
                FragmentNavigator.getInstance().openFragment(DocumentSearchDocumentListFragment.class, bundle);
            }

        }
    }

    /**
     * Loads the document search history on an IO thread and handles the one emitted list on the
     * main thread. The history section is hidden when the list is empty. The adapter is made on
     * the first load and only refreshed on later loads.
     */
    @SuppressLint("CheckResult")
    private void fillHistoryData() {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                e.onNext(SearchHistory.getHistory(context, SearchHistory.SearchType.SEARCH_DOCUMENT));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> list) throws Exception {
                        searchHistoryList.clear();
                        searchHistoryList.addAll(list);
                        if (searchHistoryList != null && searchHistoryList.size() != 0) {
                            llHistoryLayout.setVisibility(View.VISIBLE);
                        } else {
                            llHistoryLayout.setVisibility(View.GONE);
                        }
                        if (mHistoryAdapter != null) {
                            mHistoryAdapter.setData(searchHistoryList);
                            mHistoryAdapter.notifyDataChanged();
                        } else {
                            mHistoryAdapter = new TagAdapter<String>(searchHistoryList) {
                                @Override
                                public TagView getView(FlowLayout parent, int position, String t) {
                                    // Each history tag shows the entry at its position and keeps
                                    // that position as its view tag.
                                    TagView tv = (TagView) LayoutInflater.from(context).inflate(R.layout.bookshop_search_keywords_2,
                                            customHistoryLayout, false);
                                    tv.setText(searchHistoryList.get(position));
                                    tv.setBackgroundColor(Color.parseColor("#F2F1F1"));
                                    tv.setTextColor(Color.parseColor("#666666"));
                                    tv.setTag(position);
                                    return tv;
                                }
                            };
                            customHistoryLayout.setAdapter(mHistoryAdapter);
                        }
                    }
                });
    }

    /**
     * Removes the old tags first so that a new batch replaces the previous one instead of being
     * added to it.
     */
    private void fillKeywordData() {
        // 大家都在搜
        customKeywordLayout.removeAllViews();
        for (int i = 0; i < keyWords.size(); i++) {
            final TagView tv = (TagView) LayoutInflater.from(context).inflate(R.layout.bookshop_search_keywords_2,
                    customKeywordLayout, false);
            tv.setText(keyWords.get(i).getText());
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setBackgroundColor(Color.parseColor("#F2F1F1"));
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the keyword from the current list at click time. The tags are rebuilt
                    // each time the list is replaced, so the stored index always points into the
                    // list they were built from.
                    String keyword = keyWords.get((Integer) tv.getTag()).getText();
                    // 统计点
                    AnalyticsEvents.onEvent(context, "Y_Document_Search", "搜索-大家都在搜点击");
                    executeSearchOperate(keyword, "大家都在搜", "");
                }
            });
            customKeywordLayout.addView(tv);
        }
    }

    /**
     * 获取联想关键词
     */
    private Observable<BaseResponse<RelativeKeywordsDTO>> getRelativeKeywords(String paraType) {
        BookStoreApi bookStoreApi = BookStoreApi.getInstance();
        String retrofitBody = bookStoreApi.buildRelativeKeywordsRequest("1", paraType);
        return ApiClient.getInstance().getRetrofit().create(BookstoreApi.class).fetchRelativeKeywords(retrofitBody)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Counts keyword requests; the newest number is the only one the handler accepts.
     */
    private int keywordCountTag = 0;
    private final int hotSearchCountTag = 0;

    /**
     * 网络获取大家都在搜，type文档填1
     */
    private void obtainRecommendKeyword() {
        // One Message is taken before the request and filled by whichever callback fires, so the
        // request number set here travels with the reply.
        final Message message = handler.obtainMessage();
        message.arg1 = ++keywordCountTag;
        netWork.getRecommendKeywords(new Callback2.CollectionCallback() {

            @Override
            public void onFinish(ArrayList<KeywordBlock> keywords) {
                message.obj = keywords;
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg) {
                message.what = 4;
                handler.sendMessage(message);
            }
        }, recommKeywordType);
    }

    /**
     * Must run after initView, because it uses searchGroup, which initView assigns. It reads
     * SearchComeFrom from the arguments, which later decides navigation and download registration.
     */
    private void initData() {
        if (getArguments() != null) {
            comeFrom = getArguments().getString("SearchComeFrom");
        }
        // 设置动画初始值及其属性
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);

        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchGroup.initDataRelativeKeywords(comeFrom);
    }

    private void initView(View _view) {
        // 搜索栏目
        searchGroup = (SearchViewGroup) _view.findViewById(R.id.svg_content);
        svMainContent = (ScrollView) _view.findViewById(R.id.sv_main_content);
        progress = (LinearLayout) _view.findViewById(R.id.progress);
        llNetStatus = (LinearLayout) _view.findViewById(R.id.ll_net_state);
        // 重试
        ImageView ivOk = (ImageView) _view.findViewById(R.id.iv_ok);

        // 大家都在搜数据
        customKeywordLayout = (FlowLayout) _view.findViewById(R.id.custom_keyword_layout);
        // 历史搜索
        customHistoryLayout = (TagFlowLayout) _view.findViewById(R.id.custom_history_layout);
        ImageView ivDelHistory = (ImageView) _view.findViewById(R.id.iv_del_history); // 删除历史记录按钮
        ivMoreArrow = (ImageView) _view.findViewById(R.id.iv_more_arrow);// 更多箭头
        llHistoryLayout = (LinearLayout) _view.findViewById(R.id.ll_history_layout);
        // 大家都在搜-换一换
        LinearLayout llChangeLayout = (LinearLayout) _view.findViewById(R.id.ll_change_batch_layout);
        ivChangeNext = (ImageView) _view.findViewById(R.id.iv_change_next);

        ivOk.setOnClickListener(this);
        llChangeLayout.setOnClickListener(this);
        ivDelHistory.setOnClickListener(this);
        ivMoreArrow.setOnClickListener(this);

        // Routes the search bar's back, search button and search events; back uses the same
        // two-navigator split as executeSearchOperate.
        searchGroup.setSearchGroupListener(new SearchViewGroup.SearchGroupListener() {

            @Override
            public void doLeftBtnClick(View view) {
                if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA") || "FromShelf".equals(comeFrom)) {
                    app.navigation.FragmentNavigator.goBack(context);
                } else {
                    com.pelvetor.home.FragmentNavigator.getInstance().popFragment();
                }
            }

            @Override
            public void doRightBtnClick(View view) {
                String inputKeyword = searchGroup.getSearchText();
                // 统计点
                AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Document_Search_RightBtn_Click", "搜索-搜索按钮点击");

                executeSearchOperate(inputKeyword, "打字搜索", "纯打字搜索");
            }

            @Override
            public void doSearch(String inputKeyword, boolean isDirectType) {
                // isDirectType separates a fully typed query from a suggestion picked part way
                // through typing, and only the recorded input type differs.
                if (isDirectType) {
                    executeSearchOperate(inputKeyword, "打字搜索", "纯打字搜索");
                } else {
                    executeSearchOperate(inputKeyword, "打字搜索", "打到一半字后点击联想词");
                }
            }
        });

        // 当动态添加TagView(historyFlowLayout)之后，再对TagView(historyFlowLayout)
        // 进行操作的代码就需要放在下面的监听回调中。
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean c = customHistoryLayout.getOverFlow();
                boolean l = customHistoryLayout.getLimit();
                if (l && c) {
                    ivMoreArrow.setVisibility(View.VISIBLE);
                } else {
                    ivMoreArrow.setVisibility(View.GONE);
                }
            }
        };
        customHistoryLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        customHistoryLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position, FlowLayout parent) {
                // The position given by the tag layout indexes searchHistoryList, the same list
                // the adapter draws from.
                String keyWord = searchHistoryList.get(position);
                // 统计点
                AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Document_Search_History_Item_Click", "搜索-历史搜索点击");
                executeSearchOperate(keyWord, "历史搜索", "");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.document_search_fragment_layout, container, false);
        initView(view);

        initData();// 设置动画
        // 统计点
        AnalyticsEvents.onEvent(context, "Y_Document_Search", "搜索-搜索页载入");
        // The loading panel stays until the handler reports success or failure of the keyword
        // request.
        setNetStatus(NetStatus.NetLoading);

        fillHistoryData();
        obtainRecommendKeyword();// 获取大家都在搜
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok:
                // Retry clears both flags so that a new failure can show the error panel again,
                // then reloads history and keywords.
                isKeywordDataSuccess = false;
                isClickChangeNext = false;
                setNetStatus(NetStatus.NetLoading);
                fillHistoryData();
                obtainRecommendKeyword();// 获取大家都在搜
                break;
            case R.id.ll_change_batch_layout:
                // 统计点
                AnalyticsEvents.onEvent(context, "Y_Document_Search", "换一批点击");
                // The icon spins once for 500 ms while the next batch is fetched; the flag keeps a
                // failure from replacing the page with the error panel.
                isClickChangeNext = true;
                // 开始动画
                ivChangeNext.setAnimation(rotateAnimation);
                ivChangeNext.startAnimation(rotateAnimation);
                obtainRecommendKeyword();
                break;
            case R.id.iv_del_history:
                String msg = "是否确定清空所有历史搜索记录？";
                String okbtn = "确定";
                String cancelbtn = "取消";
                // Nothing is cleared unless the user confirms; cancel only closes the dialog.
                VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                    @Override
                    public void onOKBtn(Dialog dialog) {
                        dialog.dismiss();
                        llHistoryLayout.setVisibility(View.GONE);
                        // Turns the row limit back on so the next history list starts collapsed,
                        // then clears both the in-memory list and the stored history.
                        customHistoryLayout.setLimit(true);
                        searchHistoryList.clear();
                        SearchHistory.clearHistory(context, SearchHistory.SearchType.SEARCH_DOCUMENT); // 清空历史搜索
                    }

                    @Override
                    public void onCancelBtn(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, getActivity(), "清空提示", msg, okbtn, cancelbtn);
                break;
            case R.id.iv_more_arrow:
                // Turning the limit off and notifying the adapter redraws every history tag, after
                // which the layout listener hides the arrow because the layout is no longer
                // limited.
                customHistoryLayout.setLimit(false);
                mHistoryAdapter.notifyDataChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Lets the search bar free what it holds before the download listener is dropped.
        super.onDestroy();
        searchGroup.release();
        // The download listener was registered under the class name, which a newer search page may hold by now.
        DocinApplication.getInstance().mBookDownloadManager.unregisterListener(getClass().getName(), this);
    }

    @Override
    public void setNetStatus(NetStatus netStatus) {
        switch (netStatus) {
            case NetLoading:
                progress.setVisibility(View.VISIBLE);
                svMainContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                break;
            case NetSuccess:
                progress.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                svMainContent.setVisibility(View.VISIBLE);
                break;
            case NetError:
                progress.setVisibility(View.INVISIBLE);
                svMainContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentResume(boolean hidden, boolean isActivityPeekFragment) {
        MobclickAgent.onPageStart("进入七亿文档库搜索界面");
        if ("FromShelf".equals(comeFrom)) {
            // The download listener is registered only for pages opened from the shelf, under the
            // class name.
            DocinApplication.getInstance().mBookDownloadManager.registerListener(getClass().getName(), this);
        }
        if (!hidden) {
            fillHistoryData();
        }
    }

    @Override
    public void onFragmentPause() {
        MobclickAgent.onPageEnd("进入七亿文档库搜索界面");
    }

    @Override
    public void onPrepareToDownload(String paramString) {

    }

    @Override
    public void onAddToTasks(String paramString) {

    }

    @Override
    public void onDownload(String paramString, int paramInt) {
        searchGroup.handleDownload(paramString, paramInt);
    }

    @Override
    public void onDownloadPause(String paramString, int paramInt) {

    }

    public void onUnZip(String paramString) {

    }

    @Override
    public void onDownloadFail(String paramString,
                               DownloadListener.DownloadFailReason paramDownloadFailReason) {

    }

    @Override
    public void onDownloadFinish(String paramString1, String paramString2) {
        searchGroup.handleDownloadFinish();
    }

    /**
     * Waits 500 ms on the handler before focusing the search field and toggling the soft keyboard;
     * it is called only after the first successful keyword load.
     */
    private void showInputMethod() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchGroup.requestEditorFocus();
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }, 500);
    }

}
