/*
 * Shows a two-level category menu in a sliding side panel next to a paged document list.
 * Categories come from the server, or from a bundled raw resource parsed on a background executor
 * when the network type is 0 or the server call fails. Every result is posted as a Message to
 * MyHandler, which hands it to a handle* method on the main thread. Picking a category or
 * subcategory calls refreshNetData, which resets paging and calls obtainServerData. Pages are
 * appended to netData.documentsList, a list shared with the adapter, and download callbacks update
 * rows found by tag.
 */
package com.pelvetor.document.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvetor.ad.AdWebActivity;
import com.pelvetor.bookshop.adapter.CategoryListAdapter;
import com.pelvetor.bookshop.adapter.DocumentListAdapter;
import com.pelvetor.bookshop.adapter.SubCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.document.view.CategorySlidingMenu;
import com.pelvetor.home.DocinHomeActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ad.AdDataStore;
import ad.AdInfo;
import ad.NetFailCallback;
import app.cover.CacheFiles;
import app.cloud.CloudSettings;
import download2.DownloadListener;
import download2.DownloadListener.DownloadFailReason;
import executor.BackgroundExecutor;
import app.listener.ItemClickListener;
import helper.ListPositionHelper;
import app.model3.Category;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;
import app.common.util.DocumentNavigator;
import app.bookstore.api.Callback2.VListStringCallback;
import app.bookstore.api.Callback2.YListCallback;
import app.util.ResponseParser;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import util.AppContext;
import app.vip.VipConstants;

public class DocumentListWithCategoryMenuFragment extends DocumentBaseFragment implements View.OnClickListener, RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener, DownloadListener, DocinHomeActivity.SubcategorySkipListener {

    private ImageView ivNetReload;
    private LinearLayout llNetStatus;

    private CategorySlidingMenu mLeftMenu;

    private RefreshListView mRlvCategoryList;

    private RefreshListView mRlvSubCategoryList;
    private CategoryListAdapter mAdapter;
    private SubCategoryListAdapter mSubAdapter;

    private String mCurrentCategoryId;
    private String mCurrentCategoryName;
    private UserLoginBroadcastReceiver loginReceiver;

    private MyHandler mMyHandler;

    /**
     * Stays true until the first NetSuccess, so the left menu opens automatically only once per
     * view.
     */
    private boolean isOnce = true;

    private ArrayList<Category> mCategoryList = new ArrayList<Category>();
    private ArrayList<Category> mSubCategoryList = new ArrayList<Category>();
    private Category mCheckedSubCategory;
    /**
     * Parent category whose subcategories fill the right-hand list; skip2SubCategory may set it
     * before the category list finishes loading.
     */
    private Category categoryData = null;
    /**
     * Index into mSubCategoryList checked after categories load; it is 0 unless skip2SubCategory
     * found a deep-link match.
     */
    private int defaultCheckedPos = 0;

    private LinearLayout progress;

    /**
     * Its documentsList is the very list handed to DocumentListAdapter, so it is only changed in
     * place with clear/addAll and never reassigned.
     */
    private NetworkBean netData = new NetworkBean();
    /**
     * Size of the first page of the current category, counted before any ad row is inserted; used
     * as a fallback test for whether more pages exist.
     */
    private int pageCount;
    private boolean isLoadMore = false;
    /**
     * Next page to request; reset to 1 by refreshNetData and advanced only after a success that
     * leaves more to load.
     */
    private int cur_page;
    private DocumentListAdapter documentAdapter;
    private RefreshListView lvDocumentList;

    /**
     * Incremented for each document-list request and copied into that request's Message.arg1, so
     * older responses can be recognised.
     */
    private int networkSendCount = 0;

    private boolean isFromPlusVipArea;
    /**
     * Handler message codes; they must stay distinct from the 110 case handled in MyHandler.
     */
    private static final int SUCCESS_CATEGORY_LIST = 1536;
    private static final int ERROR_CATEGORY_LIST = 1537;

    private static final int SUCCESS_DOCUMENT_LIST = 1538;
    private static final int ERROR_DOCUMENT_LIST = 1539;

    private AdDataStore mAdDAO = new AdDataStore();

    /**
     * The tag string here is what closeCategoryMenu subscribes to on RxBus.
     */
    public static final class RxBusEventType {
        public static final String DOCUMENT_CATEGORY_MENU_CLOSE = "DOCUMENT CATEGORY MENU CLOSE";
        public static int DOCUMENT_CATEGORY_MENU_OPEN_COUNT = 1;
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment reachable;
     * once it is collected, messages are dropped.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<DocumentListWithCategoryMenuFragment> mActivityRef;

        public MyHandler(DocumentListWithCategoryMenuFragment activity) {
            mActivityRef = new WeakReference<DocumentListWithCategoryMenuFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DocumentListWithCategoryMenuFragment activity = mActivityRef.get();

            if (activity == null) return;

            switch (msg.what) {
                case SUCCESS_CATEGORY_LIST:
                    activity.handleCategoryListSuccess(msg);
                    break;

                case ERROR_CATEGORY_LIST:
                    activity.handleCategoryListError();
                    break;

                case SUCCESS_DOCUMENT_LIST:
                    activity.handleDocumentListSuccess(msg);
                    break;

                case ERROR_DOCUMENT_LIST:
                    activity.handleDocumentListError(msg);
                    break;

                // 登录广播
                case 110: {
                    // Reloads the documents of the current subcategory.
                    activity.refreshNetDataWhenLoginSuccess();
                    break;
                }

                default:
                    break;
            }
        }
    }


    /**
     * Rebuilds the left list, picks categoryData, fills and checks subcategories, then requests
     * documents. It expects a non-empty category list and a non-empty subcategory list, because of
     * the get(0) and get(defaultCheckedPos) calls.
     */
    private void handleCategoryListSuccess(Message msg) {
        ArrayList<Category> data = (ArrayList<Category>) msg.obj;

        mCategoryList.clear();

        // In the Plus VIP area the category with id "200000" is dropped, and the first remaining
        // one always becomes categoryData, even if a deep link preset another.
        if (isFromPlusVipArea) {
            if (data != null && data.size() > 0) {
                for (Category category : data) {
                    if ("200000".equals(category.getCategory_id())) {
                        continue;
                    }
                    mCategoryList.add(category);
                }
            }
            categoryData = mCategoryList.get(0);
        } else {

            // 1.设置左侧菜单内容
            mCategoryList.addAll(data);

            // Must run after mCategoryList is filled because it searches that list; a match sets
            // categoryData, which the null check below then keeps.
            skip2SubCategory();//判断是否需要自动跳转

            // 2.设置右侧菜单内容
            if (categoryData == null) {
                categoryData = data.get(0);
            }
        }

        mSubCategoryList.clear();
        mSubCategoryList.addAll(categoryData.getSub_category());

        // Clearing every flag first leaves exactly one category and one subcategory marked.
        for (Category category : mCategoryList) {
            category.setIschecked(false);
        }

        categoryData.setIschecked(true);

        for (Category category : mSubCategoryList) {
            category.setIschecked(false);
        }

        // For example, if skip2SubCategory matched sub index 2, the third subcategory is checked
        // and its id is requested.
        mCheckedSubCategory = mSubCategoryList.get(defaultCheckedPos);
        mCheckedSubCategory.setIschecked(true);

        mAdapter.notifyDataSetChanged();
        mSubAdapter.notifyDataSetChanged();

        mCurrentCategoryName = categoryData.getName();
        refreshNetData(mCheckedSubCategory.getCategory_id());


    }

    /**
     * 只处理最新一次文档列表请求的结果,
     * 多个网络请求回来可能有先后顺序, 先前请求的结果回来时不是最新的结果
     */
    private void handleDocumentListError(Message msg) {
        // On a failed load-more, cur_page is unchanged and the footer is re-enabled, so the retry
        // asks for the same page; a first-page failure shows the error panel instead.
        if (msg.arg1 != networkSendCount) return;

        if (isLoadMore) {
            lvDocumentList.setPullLoadEnable(true);
            isLoadMore = false;
        } else {
            setNetStatus(NetStatus.NetError);
        }
    }

    /**
     * 只处理最新一次文档列表请求的结果,
     * 多个网络请求回来可能有先后顺序, 先前请求的结果回来时不是最新的结果
     */
    private void handleDocumentListSuccess(Message msg) {
        if (msg.arg1 != networkSendCount) return;

        setNetStatus(NetStatus.NetSuccess);

        NetworkBean netData2 = (NetworkBean) msg.obj;

        // Appending to the shared list is what makes new rows appear after notifyDataSetChanged.
        netData.documentsList.addAll(netData2.documentsList);
        netData.pageInfo = netData2.pageInfo;

        // More pages exist when totalPages > curPage; e.g. 5 > 2 re-enables load-more and moves
        // cur_page to 3. Failing that, a page as full as the first (say 20 of 20) is also taken to
        // mean there may be more.
        if (netData.documentsList.size() > 0 && netData.pageInfo.getTotalPages() > netData.pageInfo.getCurPage()) {
            lvDocumentList.setPullLoadEnable(true);
            cur_page++;
        } else if (netData2.documentsList.size() == pageCount) {
            lvDocumentList.setPullLoadEnable(true);
            cur_page++;
        } else {
            lvDocumentList.setPullLoadEnable(false);
        }

        // The adapter is created on the first success and bound to netData.documentsList; later
        // loads only end the footer and notify.
        if (documentAdapter == null) {
            documentAdapter = new DocumentListAdapter(netData.documentsList, context);
            lvDocumentList.setAdapter(documentAdapter);
        } else {
            lvDocumentList.stopLoadMore();
            documentAdapter.notifyDataSetChanged();
        }

        // 注册下载监听
        DocinApplication.getInstance().mBookDownloadManager.registerListener("" + this, this);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_category_document_list, container, false);

        prepareForUI(view);

        prepareForData();

        setNetStatus(NetStatus.NetLoading);
        if (CloudSettings.getNetworkType(context) == 0) {
            obtainCategoryListFromLocal();
        } else {
            obtainCategoryListFromServer();
        }


        // Paired with the unregister in onDestroyView.
        RxBus.get().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (context != null && loginReceiver != null) context.unregisterReceiver(loginReceiver);

        RxBus.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download listener was registered under this fragment's string form.
        DocinApplication.getInstance().mBookDownloadManager.unregisterListener("" + this, this);
    }

    @Override
    public void setNetStatus(NetStatus status) {
        switch (status) {
            case NetLoading:
                progress.setVisibility(View.VISIBLE);
                mLeftMenu.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                break;
            case NetSuccess:
                progress.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                mLeftMenu.setVisibility(View.VISIBLE);
                if (isOnce) {
                    mLeftMenu.openMenu();
                    isOnce = false;
                }
                break;
            case NetError:
                progress.setVisibility(View.INVISIBLE);
                mLeftMenu.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Pull-to-refresh is disabled on the document list; only load-more paging is driven through
     * onLoadMore.
     */
    private void prepareForUI(View layout) {

        mLeftMenu = (CategorySlidingMenu)layout.findViewById(R.id.csm);
        mRlvCategoryList = (RefreshListView)layout.findViewById(R.id.rlv_category_list);
        mRlvSubCategoryList = (RefreshListView)layout.findViewById(R.id.rlv_sub_category_list);

        ivNetReload = (ImageView)layout.findViewById(R.id.iv_net_reload);
        llNetStatus = (LinearLayout)layout.findViewById(R.id.ll_net_status);
        progress = (LinearLayout)layout.findViewById(R.id.ll_net_loading);
        lvDocumentList = (RefreshListView)layout.findViewById(R.id.refreshlistview);


        ivNetReload.setOnClickListener(this);

        lvDocumentList.setPullRefreshEnable(false);
        lvDocumentList.setPullLoadEnable(true);
        lvDocumentList.setRefreshListViewListener(this);
        lvDocumentList.setOnItemClickListener(this);
        lvDocumentList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));// 列表滑动时暂停加载图片
    }

    /**
     * 准备后台数据
     */
    private void prepareForData() {
        isFromPlusVipArea = false;
        if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {//会员专区Plus文档专区
            isFromPlusVipArea = true;
            AnalyticsEvents.onEvent(getActivity(), "Y_PlusVip_DocArea_Load_Opened", "Plus文档专区-载入-开通后");
        }

        mMyHandler = new MyHandler(this);

        mRlvCategoryList.setPullRefreshEnable(false);
        mRlvCategoryList.setPullLoadEnable(false);

        mRlvSubCategoryList.setPullRefreshEnable(false);
        mRlvSubCategoryList.setPullLoadEnable(false);

        mAdapter = new CategoryListAdapter(context, mCategoryList);
        mAdapter.setFromPlusVipArea(isFromPlusVipArea);
        mRlvCategoryList.setAdapter(mAdapter);

        mSubAdapter = new SubCategoryListAdapter(mSubCategoryList);
        mSubAdapter.setFromPlusVipArea(isFromPlusVipArea);
        mRlvSubCategoryList.setAdapter(mSubAdapter);

        if (context != null) {
            loginReceiver = new UserLoginBroadcastReceiver(mMyHandler);
            IntentFilter intentFilter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
            context.registerReceiver(loginReceiver, intentFilter);
        }

        // Replaces the right-hand list with the tapped category's subcategories, checks the first,
        // and loads it; the category needs at least one subcategory.
        mAdapter.setOnItemClickListener(new ItemClickListener<Category>() {
            @Override
            public void onItemClick(Category item) {
                mSubCategoryList.clear();
                mSubCategoryList.addAll(item.getSub_category());

                for (Category subCategory : mSubCategoryList) {
                    subCategory.setIschecked(false);
                }

                mSubCategoryList.get(0).setIschecked(true);
                mSubAdapter.notifyDataSetChanged();

                mCurrentCategoryName = item.getName();
                refreshNetData(mSubCategoryList.get(0).getCategory_id());
            }

            @Override
            public void onItemRemoveClick(Category item, int position) {

            }
        });

        // Closes the side menu before loading the tapped subcategory's documents.
        mSubAdapter.setOnItemClickListener(new ItemClickListener<Category>() {

            @Override
            public void onItemClick(Category item) {
                mLeftMenu.closeMenu();
                refreshNetData(item.getCategory_id());
            }

            @Override
            public void onItemRemoveClick(Category item, int position) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Retries only the document request, using the current cur_page and mCurrentCategoryId;
        // categories are not reloaded.
        if (v.getId() == R.id.iv_net_reload) {
            setNetStatus(NetStatus.NetLoading);
            obtainServerData();
        }
    }

    /**
     * Falls back to the bundled categories through the same listener, so success still ends in
     * handleCategoryListSuccess.
     */
    private void handleCategoryListError() {
        obtainCategoryListFromLocal();
    }

    private void obtainCategoryListFromLocal() {
        // Reading and parsing run off the main thread; the result returns through mMyHandler.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = CacheFiles.readRawResource(R.raw.document);
                ResponseParser.parseDocumentCategories(false, json, new MyGetDocumentCategoryListener(mMyHandler.obtainMessage()));
            }
        });
    }

    private void obtainCategoryListFromServer() {
        // Each request gets its own Message, since a Message can be sent only once.
        netWork.getDocumentCategory(new MyGetDocumentCategoryListener(mMyHandler.obtainMessage()));
    }

    private void refreshNetDataWhenLoginSuccess() {
        // Reuses the last requested id, so the same subcategory reloads after login.
        refreshNetData(mCurrentCategoryId);
    }

    /**
     * 刷新数据
     * 进入页面刷新、更换登录用户、分类被点击的时候请求数据：
     */
    private void refreshNetData(String categoryId) {
        // cur_page must be reset before obtainServerData reads it.
        cur_page = 1;
        isLoadMore = false;
        mCurrentCategoryId = categoryId;

        // Once an adapter exists, the shared list is cleared in place and notified so old rows
        // vanish while the new category loads.
        if (documentAdapter != null) {
            lvDocumentList.stopLoadMore();
            lvDocumentList.setPullLoadEnable(false);

            netData.documentsList.clear();
            documentAdapter.notifyDataSetChanged();
        }

        // Shows only the spinner; the menu's visibility is left as it is.
        progress.setVisibility(View.VISIBLE);
        obtainServerData();
    }

    /**
     * 从网络数据里解析获得数据
     */
    private void obtainServerData() {
        // The message is obtained and stamped up front and captured by the callback. requestPage
        // keeps the page number sent, since cur_page can change before the reply arrives.
        final Message msg = mMyHandler.obtainMessage();
        msg.arg1 = ++networkSendCount;
        final int requestPage = cur_page;

        netWork.getDocumentList(new YListCallback() {
            @Override
            public void onFinish(PageInfo2 pageInfo, ArrayList<DocumentDetail> documentDetailList) {
                msg.what = SUCCESS_DOCUMENT_LIST;
                final NetworkBean data = new NetworkBean();
                data.pageInfo = pageInfo;
                data.documentsList = documentDetailList;


                // For the first page only: pageCount is recorded, cur_page is synced to the
                // server's page, and mAdDAO is asked for an ad. An ad is inserted at index 1 as a
                // type 113 item, so 20 documents become 21 rows.
                if (requestPage == 1 && data.documentsList != null && data.documentsList.size() > 0) {
                    pageCount = data.documentsList.size();
                    // handleDocumentListSuccess then advances this value if more pages remain.
                    cur_page = pageInfo.getCurPage();
                    mAdDAO.notifyNetFail(4, new NetFailCallback() {
                        @Override
                        public void onNetFail() {
                            msg.obj = data;
                            mMyHandler.sendMessage(msg);
                        }

                        public void onNetSuccess(AdInfo adInfo) {
                            BackStatisticsManager.getInstance().recordAdClick(1, adInfo.ad_id, 4);
                            data.documentsList.add(1, (DocumentDetail) AdInfo.createMockData(113, adInfo));
                            msg.obj = data;
                            mMyHandler.sendMessage(msg);
                        }

                        public void onNativeFail() {

                        }

                        public void onNativeSuccess(AdInfo adInfo) {
                            BackStatisticsManager.getInstance().recordAdClick(1, adInfo.ad_id, 4);
                            data.documentsList.add(1, (DocumentDetail) AdInfo.createMockData(113, adInfo));
                            msg.obj = data;
                            mMyHandler.sendMessage(msg);
                        }
                    });
                } else {
                    // Later pages, and empty first pages, are forwarded unchanged.
                    msg.obj = data;
                    mMyHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Carries only what and arg1; handleDocumentListError needs nothing else.
                msg.what = ERROR_DOCUMENT_LIST;
                mMyHandler.sendMessage(msg);
            }
        }, "2", cur_page + "", "", mCurrentCategoryId, "", "", "", "", "", 1);
    }

    /**
     * Pairs one reply's page info with its documents; the private constructor keeps creation
     * inside the fragment.
     */
    public class NetworkBean {
        public ArrayList<DocumentDetail> documentsList = new ArrayList<DocumentDetail>();
        public PageInfo2 pageInfo = new PageInfo2();

        private NetworkBean() {
        }
    }

    /**
     * Fills the pre-obtained message with categories and a success code, or with the error code,
     * and sends it to mMyHandler.
     */
    public class MyGetDocumentCategoryListener extends VListStringCallback {

        private Message mMessage;

        public MyGetDocumentCategoryListener(Message message) {
            mMessage = message;
        }

        @Override
        public void onFinish(String s, ArrayList<Category> categories, ArrayList<String> strings) {
            mMessage.obj = categories;
            mMessage.what = SUCCESS_CATEGORY_LIST;
            mMyHandler.sendMessage(mMessage);
        }

        @Override
        public void onError(String errorMessage) {
            mMessage.what = ERROR_CATEGORY_LIST;
            mMyHandler.sendMessage(mMessage);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.refreshlistview) {
            // Subtracts one to map the list position to a netData index, so position 1 is
            // documentsList index 0.
            DocumentDetail data = netData.documentsList.get(position - 1);
            int type = data.getType();
            // Type 1 opens a preview at the screen index and type 2 opens the detail page; 113 is
            // the ad row added in obtainServerData.
            if (type == 1) {
                int index = ListPositionHelper.getScreenNum(lvDocumentList, documentAdapter, position);
                DocumentNavigator.openPreview(data, context, "1", "", "", index, "");
            } else if (type == 2) {
                DocumentNavigator.openDocumentDetail(data.getDocument_id(), context, -1);
            } else if (type == 113) {
                AdWebActivity.gotoWebActivity(getActivity(), data.adTitle, data.adContentUrl, data.adId, 4, false);
            }

        }
    }

    /**
     * Pull-to-refresh is disabled in prepareForUI, so nothing calls for work here.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Setting isLoadMore makes a failure re-enable the footer rather than show the error
        // panel.
        isLoadMore = true;
        obtainServerData();
    }

    @Override
    public void onAddToTasks(final String downloadId) {
        // Skipped once the fragment is detached; the UI change is posted to the UI thread, and a
        // row that is not on screen has no view to update.
        if (getActivity() == null) return;

        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView view = (TextView) lvDocumentList.findViewWithTag("DocinBookDownloadTask" + downloadId);
                if (view != null) {
                    view.setText("准备下载");
                }
            }
        });
    }

    @Override
    public void onPrepareToDownload(final String downloadId) {
        if (getActivity() == null) return;

        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView view = (TextView) lvDocumentList.findViewWithTag("DocinBookDownloadTask" + downloadId);
                if (view != null) {
                    view.setText("正在下载");
                }
            }
        });

    }

    @Override
    public void onDownload(final String downloadId, final int progress) {
        if (getActivity() == null) return;

        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView view = (TextView) lvDocumentList.findViewWithTag("DocinBookDownloadTask" + downloadId);
                if (view != null) {
                    // The progress parameter hides the field of the same name; e.g. 45 shows
                    // "45%".
                    view.setText(progress + "%");
                }
            }
        });
    }

    @Override
    public void onDownloadPause(String downloadId, int progress) {
    }

    @Override
    public void onDownloadFinish(final String downloadId, String filePathName) {
        if (getActivity() == null) return;

        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (documentAdapter != null) documentAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onUnZip(String downloadId) {

    }

    @Override
    public void onDownloadFail(String downloadId, DownloadFailReason reason) {
        if (getActivity() == null) return;

        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (documentAdapter != null) documentAdapter.notifyDataSetChanged();
            }
        });
    }

    /***优先跳转到需要跳转的分类*/
    private void skip2SubCategory() {
        if (DocinHomeActivity.bdLinkSkip && !TextUtils.isEmpty(DocinHomeActivity.bdLinkSubcategoryId)) {//判断是否需要跳转到指定子分类
            if (mCategoryList != null && mCategoryList.size() != 0) {
                for (int i = 0; i < mCategoryList.size(); i++) {
                    Category category = mCategoryList.get(i);
                    ArrayList<Category> subCategory = category.getSub_category();
                    for (int j = 0; j < subCategory.size(); j++) {
                        Category sub = subCategory.get(j);
                        if (TextUtils.equals(DocinHomeActivity.bdLinkSubcategoryId, sub.getCategory_id())) {
                            categoryData = category;
                            defaultCheckedPos = j;
                            break;
                        }
                    }
                }
                DocinHomeActivity.bdLinkSkip = false;
            }
        }
    }


    @Subscribe(tags = {@Tag(RxBusEventType.DOCUMENT_CATEGORY_MENU_CLOSE)}, thread = EventThread.MAIN_THREAD)
    public void closeCategoryMenu(final Integer i) {
        mLeftMenu.closeMenu();
    }

    @Override
    public void skipToDocumentSubcategory() {
        skip2SubCategory();
    }
}
