/*
 * Shows one uploader's profile header and a paged list of that user's documents, with sorting and
 * keyword search. initData reads the user id from the launching Intent, requests the header stats
 * through an Rx call and loads the first list page. Every list request, whether plain listing or
 * search, reports back through mHandler on the main thread, which replaces or appends adapter
 * items. The request state is shared by all entry points: mPage, mDocSort, mKey and loadMore, so
 * each caller sets them before it issues a request.
 */
package com.pelvetor.uploader;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.ad.AdWebActivity;
import com.pelvetor.reader.base.base.BaseActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.DocumentNavigator;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;
import app.model3.UserStats;
import app.network.api.NewBookstoreApi;
import app.rx.BaseObserver;
import api.ApiClient;
import image.ImageLoader2;
import helper.ListPositionHelper;
import util.ActivityStyler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UploaderActivity extends BaseActivity {

    /**
     * Item kinds reported by the adapter's click listener; each one picks a different destination
     * in onItemClick.
     */
    public static final int TYPE_DOCUMENT = 0;
    public static final int TYPE_DOCUMENTKIT = 1;
    public static final int TYPE_DOCUMENT_LIST_AD = 2;

    /**
     * Request modes passed to getUploaderDocumentList: plain listing with an empty key, or keyword
     * search with mKey.
     */
    private static final int TYPE_LIST = 0x01;
    private static final int TYPE_SEARCH = 0x02;

    /**
     * Message codes used by both request callbacks to hand results to mHandler.
     */
    private static final int LIST_SUCCESS = 0x03EA;
    private static final int LIST_ERROR = 0x03EB;
    public View viewNot;
    public SmartRefreshLayout mRefresh;
    public RecyclerView mListView;
    public UploaderAdapter mAdapter;
    public LinearLayout linearKeyUpload;
    public LinearLayout linearProgress;
    public ImageView imgDown;
    public CollapsingToolbarLayout collapsingLayout;
    public Toolbar toolbar;
    public RelativeLayout relativeAlphaBar;
    public ImageView imgSmallIcon;
    public TextView textSmallTitle;
    public TextView textKey;
    public ImageView imgBigIcon;
    public TextView textBigTitle;
    public TextView textReadCount;
    public TextView textDocCount;
    public AppBarLayout appBarLayout;
    public RelativeLayout relativeSearch;
    public TextView textType;
    public BookStoreApi bsNetWoker;
    public UploadPopupManager popManager;
    public UploadPopupManager editPopManager;
    private String userId;
    private String mKey;
    /**
     * Page to request next; 1 means the result replaces the list, and any higher page is appended.
     */
    private int mPage = 1;
    /**
     * Sort type sent with every request; the sort menu overwrites it with the chosen type.
     */
    private int mDocSort = 1;

    /**
     * True only for pull-up paging. It suppresses the progress view and the scroll-to-top, and
     * lets an error roll mPage back.
     */
    private boolean loadMore;
    /**
     * Bound to the main looper, so network callbacks from any thread update views on the UI
     * thread. Messages that arrive after the activity starts finishing are dropped.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            linearProgress.setVisibility(View.GONE);
            switch (msg.what) {
                case LIST_SUCCESS:
                    if (null != mRefresh)
                        mRefresh.m();
                    ArrayList<DocumentDetail> list = (ArrayList<DocumentDetail>) msg.obj;
                    // Uses the page number at the time the reply arrives. Example: a sort change
                    // resets mPage to 1, so its reply replaces the list instead of being appended.
                    if (mPage == 1) {
                        mAdapter.setItems(list);
                    } else {
                        mAdapter.addItems(list);
                    }
                    // Checks the whole adapter, not just this page, so an empty later page does
                    // not trigger the message.
                    if (mAdapter.getItemCount() == 0){
                        toastCenter(getString(R.string.str_no_net));
                    }
                    if (!loadMore) {
                        mListView.scrollToPosition(0);
                    }
                    break;
                case LIST_ERROR:
                    if (null != mRefresh)
                        mRefresh.m();
                    // Undoes the mPage++ from the pull-up listener, so the next pull retries the
                    // same page. A failed first load leaves mPage at 1.
                    if (loadMore)
                        mPage--;
                    break;
            }
        }
    };

    /**
     * Requests page mPage in list mode with no key. The progress view is shown only for fresh
     * loads, not for paging.
     */
    private void loadListData() {
        if (!loadMore) {
            linearProgress.setVisibility(View.VISIBLE);
        }
        bsNetWoker.getUploaderDocumentList(new Callback2.YListCallback() {
            @Override
            public void onFinish(PageInfo2 pageInfo, ArrayList<DocumentDetail> ylist) {
                Message message = mHandler.obtainMessage();
                message.obj = ylist;
                message.what = LIST_SUCCESS;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(String errorMessage) {
                mHandler.sendEmptyMessage(LIST_ERROR);
            }
        }, userId, TYPE_LIST, mPage, "", mDocSort);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_uploader;
    }

    @Override
    public void initData() {
        // Key must match the extra written by onNewInstance; a missing extra yields a null userId.
        userId = getIntent().getStringExtra("UserId");
        String url = BookStoreApi.getInstance().getUploaderInfo(userId);
        // Header stats are fetched on the io scheduler and delivered on the main thread. The
        // observer holds the activity only weakly.
        ApiClient.getInstance().createService(NewBookstoreApi.class).fetchNewBookstore(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UserInfoCallback(UploaderActivity.this));
        // First load is a fresh one: progress is shown and the list scrolls to the top.
        loadMore = false;
        loadListData();
    }

    public static void onNewInstance(Context context, String userId) {
        Intent intent = new Intent(context, UploaderActivity.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        ActivityStyler.applyWindowStyle(this);
        ActivityStyler.applyStatusBarStyle(this);
        ActivityStyler.applyLayoutStyle(this);
        viewNot = findViewById(R.id.view_not);
        // Two separate popup managers are used: one for the sort menu and one for the search text
        // entry.
        popManager = UploadPopupManager.create(this);
        editPopManager = UploadPopupManager.create(this);
        popManager.showMenu(new UploadPopupManager.MenuItemListener() {
            @Override
            public void onMenuSelected(int type, String text) {
                // Changing the sort restarts from page 1 and keeps the current keyword, if any.
                loadMore = false;
                mPage = 1;
                mDocSort = type;
                textType.setText(text);
                if (TextUtils.isEmpty(mKey)) {
                    loadListData();
                } else {
                    search(mKey);
                }
            }
        });
        editPopManager.setUploadEditPop(new UploadPopupManager.UploadEditListener() {
            @Override
            public void onTextSubmit(String text) {
                // Restores the search row that was hidden when the edit popup opened. Submitting a
                // new keyword restarts paging at page 1.
                setViewVisible(true);
                mKey = text;
                mPage = 1;
                loadMore = false;
                textKey.setText(mKey);
                search(mKey);
            }

            @Override
            public void onDismiss() {
                setViewVisible(true);
            }
        });
        bsNetWoker = BookStoreApi.getInstance();
        mRefresh = findViewById(R.id.uploader_refresh);
        mListView = findViewById(R.id.uploader_list);
        linearKeyUpload = findViewById(R.id.linear_key_upload);
        linearProgress = findViewById(R.id.linear_progress_upload);
        imgDown = findViewById(R.id.img_down_upload);
        mAdapter = new UploaderAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setAdapter(mAdapter);
        // Loads the next page when the list is pulled up
        mRefresh.D(new g6.b_2() {
            @Override
            public void i(c6.j_2 layout) {
                // Increments the page before the request; on failure, LIST_ERROR decrements it
                // again.
                mPage++;
                loadMore = true;
                // An empty or null mKey means plain listing. Otherwise the next page of the
                // current search is fetched.
                if (TextUtils.isEmpty(mKey)) {
                    loadListData();
                } else {
                    search(mKey);
                }
            }
        });
        collapsingLayout = findViewById(R.id.collapsing_layout_upload);
        toolbar = findViewById(R.id.toolbar_upload);
        relativeAlphaBar = findViewById(R.id.alpha_bar_upload);
        imgSmallIcon = findViewById(R.id.img_small_icon_upload);
        textSmallTitle = findViewById(R.id.tv_small_title_upload);
        textKey = findViewById(R.id.tv_key_upload);
        imgBigIcon = findViewById(R.id.img_big_icon_upload);
        textBigTitle = findViewById(R.id.tv_big_title_upload);
        textReadCount = findViewById(R.id.tv_read_count_upload);
        textDocCount = findViewById(R.id.tv_doc_count_upload);
        appBarLayout = findViewById(R.id.app_bar_upload);
        relativeSearch = findViewById(R.id.rela_search_upload);
        textType = findViewById(R.id.tv_type_upload);
        mAdapter.setOnItemClickListener(new UploaderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int type, DocumentDetail documentDetail) {
                switch (type) {
                    case TYPE_DOCUMENT:
                        // Passes the item's on-screen index, computed from the list and adapter,
                        // along with the document to the preview screen.
                        int index = ListPositionHelper.getScreenNum(mListView, mAdapter, position);
                        DocumentNavigator.openPreview(documentDetail, UploaderActivity.this, "1", "", "", index, "");
                        break;
                    case TYPE_DOCUMENTKIT:
                        DocumentNavigator.openDocumentDetail(documentDetail.getDocument_id(), UploaderActivity.this, -1);
                        break;
                    case TYPE_DOCUMENT_LIST_AD:
                        AdWebActivity.gotoWebActivity(UploaderActivity.this, documentDetail.adTitle, documentDetail.adContentUrl, documentDetail.adId, 4, false);
                        break;
                }

            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset i is 0 when the bar is fully expanded and reaches minus the
                // collapsible range when collapsed, so this maps to 1 down to 0. Example: range
                // 500 and i = -460 give -0.92 + 1 = 0.08.
                float iheight = (float) i / (collapsingLayout.getHeight() - toolbar.getHeight()) + 1;
                relativeAlphaBar.setAlpha(iheight);
                // Below 0.1, that is nearly collapsed, the small title and icon are shown fully.
                // Otherwise they are hidden, so only one title set is visible at a time.
                if (iheight <= 0.1f) {
                    textSmallTitle.setAlpha(1.0f);
                    imgSmallIcon.setAlpha(1.0f);
                } else {
                    textSmallTitle.setAlpha(0.0f);
                    imgSmallIcon.setAlpha(0.0f);
                }

            }
        });
        findViewById(R.id.img_back_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hides the keyword row, sort label and arrow while the edit popup covers the search bar, and
     * shows them again afterwards.
     */
    private void setViewVisible(boolean visible) {
        if (visible) {
            linearKeyUpload.setVisibility(View.VISIBLE);
            textType.setVisibility(View.VISIBLE);
            imgDown.setVisibility(View.VISIBLE);
        } else {
            linearKeyUpload.setVisibility(View.GONE);
            textType.setVisibility(View.GONE);
            imgDown.setVisibility(View.GONE);
        }
    }

    /**
     * Routes clicks by view id. Clearing the keyword sets mKey to null, which switches later sort
     * and paging requests back to list mode, and reloads page 1.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_type_upload:
            case R.id.img_down_upload:
                popManager.showBelowAnchor(relativeSearch);
                break;
            case R.id.img_clear_upload:
                textKey.setText("");
                textKey.setHint(R.string.upload_search_hint);
                mKey = null;
                mPage = 1;
                loadMore = false;
                loadListData();
                break;
            case R.id.tv_key_upload:
                setViewVisible(false);
                // Hides the search row before showing the edit popup above the search bar.
                // onTextSubmit and onDismiss restore it.
                editPopManager.showAboveAnchor(relativeSearch, true);
                break;
            default:
                break;
        }
    }

    /**
     * Same request as loadListData but in search mode with the given key. Its replies go through
     * the same handler, so page replace and append rules are identical.
     */
    private void search(final String key) {
        if (!loadMore) {
            linearProgress.setVisibility(View.VISIBLE);
        }
        bsNetWoker.getUploaderDocumentList(new Callback2.YListCallback() {
            @Override
            public void onFinish(PageInfo2 pageInfo, ArrayList<DocumentDetail> ylist) {
                Message message = mHandler.obtainMessage();
                message.obj = ylist;
                message.what = LIST_SUCCESS;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(String errorMessage) {
                mHandler.sendEmptyMessage(LIST_ERROR);
            }
        }, userId, TYPE_SEARCH, mPage, key, mDocSort);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Static nested class with a WeakReference, so a pending header request does not keep a closed
     * activity in memory.
     */
    public static class UserInfoCallback extends BaseObserver<UserStats> {
        public WeakReference<UploaderActivity> activityRef;
        public UserInfoCallback(UploaderActivity activiy) {
            activityRef = new WeakReference<>(activiy);
        }

        @Override
        public void onSuccess(UserStats userStats) {
            // Skips the update when the data is missing or the activity has already been collected
            // or destroyed.
            if (userStats == null || activityRef.get() == null|| activityRef.get().isDestroyed())
                return;
            activityRef.get().textSmallTitle.setText(userStats.getUser_nickname());
            activityRef.get().textBigTitle.setText(userStats.getUser_nickname());
            // Loads the same photo into both the expanded and collapsed header icons, matching the
            // two title views.
            ImageLoader2.load(activityRef.get(), userStats.getUser_photo(), activityRef.get().imgBigIcon);
            ImageLoader2.load(activityRef.get(), userStats.getUser_photo(), activityRef.get().imgSmallIcon);
            String readcount = parseCount(userStats.getRead_count());
            String doucount = parseCount(userStats.getDoc_count());
            activityRef.get().textReadCount.setText(readcount);
            activityRef.get().textDocCount.setText(doucount);
        }

        @Override
        public void onApiError(String msg, UserStats authResult) {

        }
    }

    /**
     * Formats counts of ten thousand or more in units of ten thousand with a suffix. Example:
     * 30000 gives wan 3 and yu 0, so "3万"; 25000 gives 2.5, so "2.5万"; 9999 gives "9999". Rounding
     * can show "2.0万" for 19999. Negative counts fall to the plain branch.
     */
    private static String parseCount(int count) {
        String result = "";
        int wan = count / 10000;
        int yu = count % 10000;
        if (wan > 0) {
            if(yu == 0){
                result =String.format("%d万", wan);
            }else {
                float fen = 1.0f * count / 10000.0f;
                result = String.format("%.1f万", fen);
            }
        } else {
            result = String.valueOf(count);
        }
        return result;
    }
}
