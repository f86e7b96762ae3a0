/*
 * Shows the shelf as a list whose header holds up to four recent-book covers, a banner and an ad
 * slot, and runs batch actions on books whose pinned flag is set in bookAdapter.mBookDataList.
 * onCreateView builds views, starts the banner load that handler applies, and registers with
 * RxBus; onResume reloads recent books and registers for download callbacks, which update per-book
 * progress views found by tag. Deletion goes through startExport, which edits the adapter and two
 * application-wide lists on the caller's thread and leaves storage and cloud work to BookSyncTask.
 * recentBooks is a cache reloaded only after it is set to null.
 */
package com.pelvetor.newshelf.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvetor.ad.AdWebActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.data.BookShelfGridAdapter;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.umeng.analytics.MobclickAgent;

import app.model3.BannerInfo;
import util.AppContext;
import util.Logger2;
import app.util.AppUtils;
import app.util.VerifyDialogs;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cache.BookShelfHelper;
import app.common.util.ActivityTransition;
import app.storage.BookDao;
import executor.BackgroundExecutor;
import batchedit.BatchEditHelper;
import app.notify.BookInfo;
import ad.AdConstants;
import ad.AdDataStore;
import ad.AdInfo;
import ad.NetFailCallback;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import newshelf.callback.BookSelectionListener;
import newshelf.callback.InvalidBookHandler;
import newshelf.callback.ShelfActions;
import download2.DownloadListener;
import app.download4.DownloadTask2;
import app.cloud.CloudSettings;
import app.cloud.ShelfSync;
import app.cloud.ShelfSyncHelper;
import app.cloud.CloudShelfApi;
import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.cover.CoverLoader;
import task.BackgroundTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Go by the callback bodies, not their names: onEditModeEntered toggles stars, onSortChanged pins
 * every book, onRefresh inverts the pins and onSelectAll toggles edit mode.
 */
public class GridStyleShelfFragment extends BaseShelfStyleFragment implements ShelfActions,
        BookSelectionListener, DownloadListener, InvalidBookHandler {

    /**
     * Built in initViews from rootView; its editing flag decides whether onSelectAll leaves or
     * enters edit mode, and its editButton background reflects the current mode.
     */
    public BatchEditHelper batchEditHelper;
    public View rootView;

    public BookShelfGridAdapter bookAdapter;

    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    public View headerView;
    public Button styleButton;
    public Button secondaryButton;
    /**
     * Null means the next refreshRecentBooks call reloads from BookDao; once loaded, the same list
     * object is also held by bookAdapter.mRecentBooks.
     */
    public ArrayList<BookMetaInfo> recentBooks = null;
    public ImageView firstCover;
    public ImageView secondCover;
    public ImageView thirdCover;
    public ImageView fourthCover;

    public ImageView firstCoverBadge;
    public ImageView secondCoverBadge;
    public ImageView thirdCoverBadge;
    public ImageView fourthCoverBadge;

    public final int MODE_NORMAL = 0;
    public final int MODE_EDIT = 1;
    /**
     * Only onCancelEdit fills this field; onMoveSelected, onDeleteSelected and solveInvalidBook
     * declare local lists with the same name that hide it.
     */
    public ArrayList<BookMetaInfo> selectedBooks = new ArrayList<BookMetaInfo>();

    public String searchKeyword = "";

    public ImageView menuButToolbar;
    public ImageView menuButtonIcon;

    /**
     * The first banner of the last successful load, or null; the banner click handler reads it
     * without a null check, relying on the banner being visible only while it is set.
     */
    public BannerInfo activeMsg ;
    public ArrayList<BannerInfo> activeMsgs;
    public LinearLayout activeMsgContainer;
    public TextView activeMsgTitle;

    public LinearLayout adContainer;
    /**
     * Read by showAd and by the ad click handler; the fallback failure callback sets it to null.
     */
    public AdInfo adInfo;
    public TextView adTitle;

    /**
     * The checkbox of the most recent delete dialog; its checked state when OK is pressed becomes
     * the keep-files flag for startExport.
     */
    public CheckBox deleteCheckBox;

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that creates the fragment. what 0 carries the loaded banner list in obj; what 1 marks a
     * failed load.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    activeMsgs =  (ArrayList<BannerInfo>) msg.obj;
                    // An empty or null list clears activeMsg, so no banner from an earlier load
                    // stays visible.
                    if(activeMsgs!=null&&activeMsgs.size()>0){
                        activeMsg = activeMsgs.get(0);
                    }else{
                        activeMsg = null;
                    }
                    // Only a first banner of type "7" is shown; any other type, or no banner,
                    // hides the container. getType() must not return null here.
                    if(activeMsg!=null&&activeMsg.getType().equals("7")){
                        activeMsgContainer.setVisibility(View.VISIBLE);
                        activeMsgTitle.setText(activeMsg.getTitle());
                    }else{
                        activeMsgContainer.setVisibility(View.GONE);
                    }
                    break;
                // A failed load hides the banner but keeps activeMsg and activeMsgs from the
                // previous load.
                case 1:
                    activeMsgContainer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        Logger2.log("clearbug", "GridStyleShelfFragment->onAttach: " + activity.getTaskId());
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log("clearbug", "GridStyleShelfFragment->onCreateView");
        // Inflated with a null parent, so the root layout parameters from the XML are not applied.
        rootView = inflater.inflate(R.layout.shelf_grid, null);
        // initViews must run before loadActiveMessages and before RxBus registration, because the
        // banner handler and the dialog subscriber both use views and fields it assigns.
        initViews();
        loadActiveMessages();
        // Paired with the unregister in onDestroyView, so dialog events are received only while
        // this view exists.
        RxBus.get().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    @Override
    public void onResume() {
        Logger2.log("clearbug", "GridStyleShelfFragment->onResume");
        super.onResume();
        // Clearing recentBooks makes refreshRecentBooks re-read the recent list from BookDao.
        // Otherwise it reuses the cached list.
        recentBooks = null;
        // bookAdapter exists by now because onCreateView runs initViews before onResume.
        refreshRecentBooks();
        bookAdapter.notifyDataSetChanged();
        // Registered on every resume but removed only in onDestroy, so download callbacks keep
        // arriving while the fragment is paused.
        DocinApplication.getInstance().mBookDownloadManager.registerListener(getClass().getName(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download listener was registered under the class name, which a newer shelf grid may hold by now.
        DocinApplication.getInstance().mBookDownloadManager.unregisterListener(getClass().getName(), this);
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        // headerView must exist before the covers, banner and ad views are looked up in it.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.pink);

        // Get the List view
        listView = (ListView) rootView.findViewById(R.id.lv_user_staticlist);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);

        // The header is added before setAdapter, which older ListView versions require, and is
        // marked not selectable so taps on it are not item clicks.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.shelf_header_refresh, null);
        listView.addHeaderView(headerView, null, false);

        activeMsgContainer = (LinearLayout) headerView.findViewById(R.id.active_news);
        // Stays hidden until handler case 0 receives a banner of type "7".
        activeMsgContainer.setVisibility(View.GONE);
        activeMsgTitle = (TextView) headerView.findViewById(R.id.active_title);
        // Closing only hides the banner; the next banner load can show it again.
        headerView.findViewById(R.id.active_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeMsgContainer.setVisibility(View.GONE);
            }
        });
        activeMsgContainer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                UserAccountManager userAccount = new UserAccountManager(getActivity());
                // If the banner requires login and no user is signed in, the login screen opens;
                // otherwise the banner itself is passed to ActiveMsgActivity as an extra.
                if(activeMsg.isLogin() && !userAccount.syncUserInfo()){
                    Intent intent = new Intent(getActivity(), PhoneLoginActivity.class);
                    ActivityTransition.startActivityWithAnim(intent,getActivity());
                }else{
                    Intent intent = new Intent(getActivity(), ActiveMsgActivity.class);
                    intent.putExtra(ActiveMsgActivity.ACTIVE_MSG, activeMsg);
                    ActivityTransition.startActivityWithAnim(intent, getActivity());
                }

            }});

        menuButToolbar = (ImageView) rootView.findViewById(R.id.btn_menu_toolbar);
        menuButToolbar.setOnClickListener(this);
        menuButtonIcon = (ImageView) rootView.findViewById(R.id.btn_menu_toolbar_icon);

        // On first creation bookAdapter is still null, so the recent list reaches the adapter
        // through its constructor below rather than through mRecentBooks.
        refreshRecentBooks();

        listView.setBackgroundResource(R.color.shelf_background_color);
        // Pull to refresh runs BookListLoadTask, whose onPostExecute stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new BookListLoadTask().execute();
            }
        });

        // The adapter works on the list returned by shelfController.getSelectedBooks(), which is
        // also kept in the inherited bookList.
        bookList = shelfController.getSelectedBooks();
        bookAdapter = new BookShelfGridAdapter(getActivity(),shelfController.getMessageBar(),bookList,this,recentBooks);
        // shelfController must also be a ScanCallback here (the shelf host), or the cast throws.
        bookAdapter.setUploadCallBack((newshelf.callback.ScanCallback) shelfController);
        listView.setAdapter(bookAdapter);

        // Batch edit buttons report to this fragment through the ShelfActions callbacks.
        batchEditHelper = new BatchEditHelper(rootView);
        batchEditHelper.setCallback(this);

        // initAdView looks up views inside headerView, so it runs after the header is inflated.
        initAdView();
        initViews(headerView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each cover maps to an index in recentBooks: first = 0, second = 1, third = 2, fourth = 3.
        if (v == styleButton) {
            if (shelfController != null) {
                shelfController.onFolderOpened();
                MobclickAgent.onEvent(getActivity(),"Nevent_ShelfG_ChangeStyle");
            }
        } else if (v == menuButToolbar) {
            shelfController.onFolderClosed();
        }else if(v==firstCover){
            openRecentBook(0);
        }else if(v==secondCover){
            openRecentBook(1);
        }else if(v==thirdCover){
            openRecentBook(2);
        }else if(v==fourthCover){
            openRecentBook(3);
        }
    }

    /**
     * Rebinds the four header slots from recentBooks. The list is loaded only when recentBooks is
     * null, using uid "-1" when no user is logged in. Every call hides all slots first, then shows
     * one slot per book. Books past the fourth are ignored. An empty list shows the hint and
     * leaves all slots hidden.
     */
    public void refreshRecentBooks() {
        UserAccountManager accountManager = new UserAccountManager(AppContext.getContext());
        String uid = "-1";
        if (accountManager.syncUserInfo()) {
            uid = accountManager.userScore;
        }

        if (recentBooks == null) {
            recentBooks = new ArrayList<BookMetaInfo>();
            // BookDao's result replaces the list created just above; a null result is handled by
            // the empty check further down.
            recentBooks = BookDao.getInstance().getRecentBooks(uid);
            // The adapter moves an opened book to the front of the list it holds, so it gets the
            // list read here (initViews creates the adapter after the first read).
            if (bookAdapter != null) {
                bookAdapter.mRecentBooks = recentBooks;
            }
        }

        // Header views are looked up again on each call, so the cover and badge fields always
        // point into the current headerView, and their listeners are set again each time.
        styleButton = (Button) headerView.findViewById(R.id.btn_shelf_choose);
        styleButton.setVisibility(View.VISIBLE);
        styleButton.setOnClickListener(this);
        secondaryButton = (Button) headerView.findViewById(R.id.btn_shelf_choose_secondary);
        secondaryButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps each slot's space, so a shown cover stays in its fixed
        // position.
        RelativeLayout layout1 = (RelativeLayout) headerView.findViewById(R.id.item1_container);
        layout1.setVisibility(View.INVISIBLE);
        RelativeLayout layout2 = (RelativeLayout) headerView.findViewById(R.id.item2_container);
        layout2.setVisibility(View.INVISIBLE);
        RelativeLayout layout3 = (RelativeLayout) headerView.findViewById(R.id.item3_container);
        layout3.setVisibility(View.INVISIBLE);
        RelativeLayout layout4 = (RelativeLayout) headerView.findViewById(R.id.item4_container);
        layout4.setVisibility(View.INVISIBLE);

        TextView emptyHint = (TextView) headerView.findViewById(R.id.empty_tv_info);
        firstCover = (ImageView) headerView.findViewById(R.id.iv_grid_album_1);
        TextView coverLabel1 = (TextView) headerView.findViewById(R.id.tv_grid_label_1);
        firstCover.setOnClickListener(this);
        firstCoverBadge = (ImageView)headerView.findViewById(R.id.book_badge_1);
        secondCover = (ImageView) headerView.findViewById(R.id.iv_grid_album_2);
        TextView coverLabel2 = (TextView) headerView.findViewById(R.id.tv_grid_label_2);
        secondCover.setOnClickListener(this);
        secondCoverBadge = (ImageView)headerView.findViewById(R.id.book_badge_2);
        thirdCover = (ImageView) headerView.findViewById(R.id.iv_grid_album_3);
        TextView coverLabel3 = (TextView) headerView.findViewById(R.id.tv_grid_label_3);
        thirdCover.setOnClickListener(this);
        thirdCoverBadge = (ImageView)headerView.findViewById(R.id.book_badge_3);
        fourthCover = (ImageView) headerView.findViewById(R.id.iv_grid_album_4);
        TextView coverLabel4 = (TextView) headerView.findViewById(R.id.tv_grid_label_4);
        fourthCover.setOnClickListener(this);
        fourthCoverBadge = (ImageView)headerView.findViewById(R.id.book_badge_4);

        if (recentBooks != null && !recentBooks.isEmpty()) {
            emptyHint.setVisibility(View.INVISIBLE);
        } else {
            emptyHint.setVisibility(View.VISIBLE);
            return;
        }

        // With three books, cases 0 to 2 show slots 1 to 3 and slot 4 stays invisible; with six,
        // indexes 4 and 5 match no case.
        for (int i = 0; i < recentBooks.size(); i++) {
            switch (i) {
                case 0:
                    layout1.setVisibility(View.VISIBLE);
                    // The label is shown here, and bindBookCover may hide it again when a cover
                    // bitmap is available.
                    coverLabel1.setText(recentBooks.get(i).getBookName());
                    coverLabel1.setVisibility(View.VISIBLE);
                    bindBookCover(firstCover,coverLabel1,recentBooks.get(0),firstCoverBadge);
                    break;
                case 1:
                    layout2.setVisibility(View.VISIBLE);
                    coverLabel2.setText(recentBooks.get(i).getBookName());
                    coverLabel2.setVisibility(View.VISIBLE);
                    bindBookCover(secondCover,coverLabel2,recentBooks.get(1),secondCoverBadge);
                    break;
                case 2:
                    layout3.setVisibility(View.VISIBLE);
                    coverLabel3.setText(recentBooks.get(i).getBookName());
                    coverLabel3.setVisibility(View.VISIBLE);
                    bindBookCover(thirdCover,coverLabel3,recentBooks.get(2),thirdCoverBadge);
                    break;
                case 3:
                    layout4.setVisibility(View.VISIBLE);
                    coverLabel4.setText(recentBooks.get(i).getBookName());
                    coverLabel4.setVisibility(View.VISIBLE);
                    bindBookCover(fourthCover,coverLabel4,recentBooks.get(3),fourthCoverBadge);
                    break;
            }
        }
    }

    /**
     * 设置最近文档的封面、标题颜色和角标
     */
    public void bindBookCover(ImageView coverView, TextView labelView, BookMetaInfo bookInfo, ImageView badgeView) {
        // The label colour depends only on the book id, so it is set before it is known whether a
        // cover bitmap exists.
        labelView.setTextColor(CoverLoader.getInstance().defaultTextColor(bookInfo.getBookId()));
        String bookType = bookInfo.getBookType();
        // A returned bitmap is shown and the label hidden; with none, a default cover is picked
        // from book id, file extension and coverIndex, and the label stays visible unless the book
        // is an archive.
        Bitmap cover = CoverLoader.getInstance().loadCover(bookInfo, coverView, labelView);
        if (cover != null) {
            coverView.setImageBitmap(cover);
            labelView.setVisibility(View.INVISIBLE);
        } else {
            String extension = bookInfo.getFileExtension();
            coverView.setImageResource(CoverLoader.getInstance().defaultCoverResource(bookInfo.getBookId(), extension, bookInfo.coverIndex));
            if (bookInfo.isArchive()) {
                labelView.setVisibility(View.INVISIBLE);
            }
        }
        // Type "11" is checked first, so a type "11" book with property type 3 gets the first
        // badge; every other book hides the badge so a reused slot loses an earlier one.
        if ("11".equals(bookType)) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setImageResource(R.drawable.ns_bookshelf_bookstate_lite);
        } else if (3 == bookInfo.getBookPropertyType()) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setImageResource(R.drawable.ns_bookshelf_bookstate_smooth);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * i must be below recentBooks.size(). Invisible slots receive no touches, and slots are only
     * shown for existing entries, so cover clicks always satisfy this.
     */
    public final void openRecentBook(int i){

        ArrayList<BookMetaInfo> datalist = recentBooks;
        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_BookShelf_Recent_Book_Click", "于-书架-最近文档点击");
        BackStatisticsManager.getInstance().sendStatistics("39", new BehaviorEvent());

        BookMetaInfo bookData = datalist.get(i);
        bookAdapter.handlerBookClickOpen(bookData);
    }
    /**
     * 隐藏刷新头部视图
     */
    public void hideRefreshHeader() {
        refreshLayout.setRefreshing(false);
        // A negative top padding equal to the header height slides the list up over the header's
        // space; a 300 px header gives padding -300. Before layout getHeight() is 0, and the
        // padding then has no effect.
        listView.setPadding(0, -1 * headerView.getHeight(), 0, 0);
        headerView.setVisibility(View.GONE);
    }

    /**
     * 显示刷新头部视图
     */
    public void showHeader() {
        // Resets the padding set by hideRefreshHeader and enterEditMode.
        listView.setPadding(0, 0, 0, 0);
        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * 停止刷新动画
     */
    public void stopRefreshing() {
        // Both refresh helpers post to the UI thread so background code may call them, and do
        // nothing once the fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 开始刷新动画
     */
    public void startRefreshing() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * 开始上传后，需更新页面的删除按钮以及listview内的数据
     *
     * @param mBookDataList 开始上传的数据
     */
    public void updateEditBookList(boolean isUpload, ArrayList<BookMetaInfo> mBookDataList) {
        // Switches the batch bar and the adapter into or out of upload mode together with the new
        // list. While isUpload is true, notifyAdapterChanged and updateBookList do nothing, so
        // during an upload the list changes only through this method.
        batchEditHelper.setUploadMode(isUpload);

        bookAdapter.mBookDataList = mBookDataList;
        bookAdapter.isUpload = isUpload;
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * 开始下载书籍
     */
    public void startAllDownloads() {
        bookAdapter.startAll();
    }

    /**
     * 停止所有下载
     */
    public void stopAllDownloads() {
        bookAdapter.stopAll();
    }

    /**
     * 更新适配器
     */
    public void notifyAdapterChanged() {
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and is skipped while the adapter is uploading.
                if (bookAdapter != null && !bookAdapter.isUpload) {
                    bookAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 更新列表数据
     */
    public void updateBookList(final ArrayList<BookMetaInfo> bookDataList) {
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A list passed during an upload is dropped, not kept for later.
                if (bookAdapter != null && !bookAdapter.isUpload) {
                    bookAdapter.mBookDataList = bookDataList;
                    bookAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 手动刷新列表
     */
    public class BookListLoadTask extends BackgroundTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... param) {
            // Returning false skips the controller update in onPostExecute, which still stops the
            // spinner.
            if (bookAdapter.isUpload || bookAdapter.isEditing) {
                return false;
            }

            // The banner request and both ad requests start before the cloud sync, whether or not
            // a user is logged in.
            loadActiveMessages();
            requestAdList();
            requestAdListFallback();
            boolean isLogin = false;
            UserAccountManager userAccount = new UserAccountManager(getActivity());
            // Without a logged-in user isLogin stays false; otherwise the result of syncCloudShelf
            // decides it.
            if (userAccount.syncUserInfo()) {
                isLogin = new ShelfSyncHelper().syncCloudShelf(getActivity(), shelfController.getMessageBar(), "user",
                        shelfController.getFolderFragment());
            }
            return isLogin;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            refreshLayout.setRefreshing(false);

            if (success) {
                // Runs on the UI thread after the task; select mode is set only after a successful
                // cloud sync.
                shelfController.setSelectMode(true);
            }
        }
    }

    /**
     * 为选中的文件加星或取消加星
     */
    @Override
    public void onEditModeEntered() {
        MobclickAgent.onEvent(getActivity(),"Nevent_ShelfG_Important");
        // Toggles stars on the pinned books: if any pinned book is unstarred, those become
        // starred, and only when every pinned book is starred are they unstarred. Only cloud or
        // special-category books change; the rest are skipped and not counted.
        ArrayList<BookMetaInfo> specialBooks = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> cloudBooks = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> needStarBooks = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> needUnStarBooks = new ArrayList<BookMetaInfo>();
        int starCount = 0;
        // 获取当前需要加星标的书并过滤出不同类别的书开置加减星标

        for (BookMetaInfo info : bookAdapter.mBookDataList) {
            // needStarBooks receives pinned books whose star is "1", needUnStarBooks every other
            // pinned book.
            if (info.isPinned()) {
                if("1".equals(info.getBookStar()))
                    needStarBooks.add(info);
                else
                    needUnStarBooks.add(info);
            }
        }

        boolean starChanged = false;
        // Example: pinned A starred and B an unstarred cloud book: this branch stars B, starCount
        // becomes 1 and A is left as is. If A and B are both starred cloud books, the else branch
        // unstars both and starCount is -2.
        if(!needUnStarBooks.isEmpty()){
            for(BookMetaInfo needUnStarBook : needUnStarBooks){
                if (needUnStarBook.isCloudBook()) {
                    starChanged = true;
                    starCount++;
                    needUnStarBook.setBookStar("1");
                    cloudBooks.add(needUnStarBook);
                } else if (needUnStarBook.isSpecialCategory()) {
                    starChanged = true;
                    starCount++;
                    needUnStarBook.setBookStar("1");
                    specialBooks.add(needUnStarBook);
                }
            }
        }else{
            for(BookMetaInfo needUnStarBook : needStarBooks){
                if (needUnStarBook.isCloudBook()) {
                    starChanged = true;
                    starCount--;
                    needUnStarBook.setBookStar("0");
                    cloudBooks.add(needUnStarBook);
                } else if (needUnStarBook.isSpecialCategory()) {
                    starChanged = true;
                    starCount--;
                    needUnStarBook.setBookStar("0");
                    specialBooks.add(needUnStarBook);
                }
            }
        }

        // The controller gets the signed change (+n or -n) right away, before the database and
        // cloud updates run.
        shelfController.onProgressChanged(starCount);
        bookAdapter.notifyDataSetChanged();

        // 判断是否有书被选择

        if (starChanged) {
            // 发送更新请求
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Special-category books are only updated in BookDao; only cloud books are
                    // reported remotely.
                    if (specialBooks != null && !specialBooks.isEmpty()) {
                        BookDao.getInstance().updateBookStars(specialBooks);
                    }
                    final UserAccountManager userAccount = new UserAccountManager(getActivity());
                    if (cloudBooks != null && !cloudBooks.isEmpty()) {
                        BookDao.getInstance().updateBookStars(cloudBooks);
                        // Without a logged-in user nothing is reported, though the star was
                        // already saved locally just above.
                        if (!userAccount.syncUserInfo()) {
                            return;
                        }
                        if (CloudSettings.isSyncAllowed(getActivity())) {
                            ShelfSyncManager api = new ShelfSyncManager(getActivity());
                            // Each entry is logged by book id with the old and new star value: "0"
                            // to "1" for a newly starred book, "1" to "0" otherwise. Deletion in
                            // BookSyncTask logs by web id instead.
                            for (BookInfo book : cloudBooks) {
                                if("1".equals(book.getBookStar()))
                                    api.updateOperationLog(CloudShelfApi.ShelfAction.STAR,
                                            Long.parseLong(userAccount.userScore), book.getBookId(),
                                            true, book.getBookType(),"0","1");
                                else
                                    api.updateOperationLog(CloudShelfApi.ShelfAction.STAR,
                                            Long.parseLong(userAccount.userScore), book.getBookId(),
                                            true, book.getBookType(),"1","0");
                            }
                        } else {
                            JSONArray operArray = new JSONArray();
                            StringBuffer docWebIds = new StringBuffer();
                            StringBuffer docBookStar = new StringBuffer();
                            StringBuffer docBookTypes = new StringBuffer();
                            StringBuffer docUIds = new StringBuffer();
                            for (int i = 0; i < cloudBooks.size(); i++) {
                                BookMetaInfo item = cloudBooks.get(i);
                                String bookType = item.getBookType();
                                // Same split as deletion in BookSyncTask: "13" and "14" go into
                                // the JSON batch by directory name, with isStar as an int, which
                                // parses because this method set the star to "0" or "1".
                                if ("13".equals(bookType) || "14".equals(bookType)) {
                                    JSONObject operObj = new JSONObject();
                                    try {
                                        operObj.put("book_id", item.getDirName());
                                        operObj.put("book_type", bookType);
                                        operObj.put("isStar", Integer.parseInt(item.getBookStar()));
                                        operArray.put(operObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    docWebIds.append(item.getBookWebId()).append(",");
                                    docBookStar.append(item.getBookStar()).append(",");
                                    docBookTypes.append(item.getBookType()).append(",");
                                    docUIds.append(item.getBookId()).append(",");
                                }
                            }
                            // The four lists share one order, so the nth entries describe the same
                            // book: web ids 7 and 9 with stars 1 and 1 give dirs "7,9" and stars
                            // "1,1".
                            String dirs = docWebIds.length() > 0 ? docWebIds.deleteCharAt(docWebIds.length() - 1).toString() : "";
                            String stars = docBookStar.length() > 0 ? docBookStar.deleteCharAt(docBookStar.length() - 1).toString() : "";
                            String types = docBookTypes.length() > 0 ? docBookTypes.deleteCharAt(docBookTypes.length() - 1).toString() : "";
                            String uids = docUIds.length() > 0 ? docUIds.deleteCharAt(docUIds.length() - 1).toString() : "";
                            if (dirs.length() > 0) {
                                ShelfSync.runFolderOperation(getActivity(), dirs, stars, types, uids);
                            }
                            if (operArray.length() > 0) {
                                ShelfSync.submitOperations(getActivity(), "5", operArray);
                            }
                        }
                    }
                }
            });

        } else {
            // Shown when no pinned book is a cloud or special-category book, including when
            // nothing is pinned.
            shelfController.getMessageBar().show("请选择要加星的文件！", "Button", R.drawable.messagebar_undo, null);
        }

    }

    @Override
    public void onCancelEdit() {
        // Refills the field with the currently pinned books before handing them to exportBooks.
        selectedBooks.clear();

        for (BookShelfData bookData : bookAdapter.mBookDataList) {
            if (bookData.isPinned())
                selectedBooks.add((BookMetaInfo) bookData);
        }
        exportBooks(selectedBooks);
    }

    @Override
    public void onSelectAllBooks() {
        enterEditMode();
    }

    @Override
    public void onClearSelection() {
        // Rebinds the header from the cached recentBooks. It is not re-read unless recentBooks was set
        // to null.
        refreshRecentBooks();
    }

    @Override
    public void onSelectionUpdated(ArrayList<BookMetaInfo> docBookList, ArrayList<BookMetaInfo> localDocs,
                                   ArrayList<BookMetaInfo> cloudDocs, int starToDec, CheckBox CbRemoteCheck) {
        // The checkbox's state at call time becomes the keep-files flag.
        startExport(docBookList,localDocs,cloudDocs,starToDec,CbRemoteCheck.isChecked());
    }

    /**
     * 更新最近阅读数据
     */
    public void refreshBookList(ArrayList<BookMetaInfo> bookDataList) {
        // Goes through updateBookList, so it also does nothing while the adapter is uploading.
        updateBookList(bookDataList);
    }

    @Override
    public void onMoveSelected() {
        MobclickAgent.onEvent(getActivity(),"Nevent_ShelfG_Move");
        // A local list; it hides the selectedBooks field.
        final ArrayList<BookMetaInfo> selectedBooks = new ArrayList<BookMetaInfo>();

        for (BookShelfData bookData : bookAdapter.mBookDataList) {
            if (bookData.isPinned())
                selectedBooks.add((BookMetaInfo) bookData);
        }

        // Only pinned books move; with none, a hint message is shown instead.
        if(!selectedBooks.isEmpty()){
            shelfController.onBooksAdded(selectedBooks);
        }else{
            shelfController.getMessageBar().show("请选择要移动的文件！", "Button", R.drawable.messagebar_undo,
                    null);
        }
    }

    @Override
    public void onDeleteSelected() {
        MobclickAgent.onEvent(getActivity(),"Nevent_ShelfG_Del");
        final ArrayList<BookMetaInfo> selectedBooks = new ArrayList<BookMetaInfo>();
        final ArrayList<BookMetaInfo> needDDocs = new ArrayList<BookMetaInfo>();
        final ArrayList<BookMetaInfo> needDCloudDocs = new ArrayList<BookMetaInfo>();
        int starToDec = 0;
        // For each pinned book: cancel an active download, classify it and count it toward the
        // star delta. Example: three pinned books, two starred, give starToDec -2.
        for (BookShelfData bookData : bookAdapter.mBookDataList) {
            if (bookData.isPinned()) {
                BookMetaInfo book = (BookMetaInfo) bookData;
                selectedBooks.add(book);
                // Any state other than not-downloaded or finished counts as active; the task is
                // cancelled by web id during this scan, before the dialog appears.
                DownloadStatus downloadStatus = book.getDownloadState();
                if (downloadStatus != DownloadStatus.DOWNLOAD_NO
                        && downloadStatus != DownloadStatus.DOWNLOAD_FINISH) {
                    DocinApplication
                            .getInstance().mBookDownloadManager
                            .cancelTask(book.getBookWebId());
                }
                // Cloud is checked first, so a book that is both goes only to needDCloudDocs;
                // pinned books matching neither stay only in selectedBooks and are not removed by
                // startExport.
                if (book.isCloudBook()) {
                    needDCloudDocs.add(book);
                } else if (book.isSpecialCategory()) {
                    needDDocs.add(book);
                }
                if ("1".equals(book.getBookStar())) {
                    starToDec--;
                }
            }
        }
        // The confirmation dialog appears only when startExport would remove at least one book.
        if (!needDDocs.isEmpty() || !needDCloudDocs.isEmpty()) {
            String title = "删除项目";
            String msg = "删除后文件将从书架中移除，确定吗？";
            final int finalStarToDec = starToDec;
            // The listener reads the deleteCheckBox field when OK is pressed, so the box's final
            // checked state reaches startExport. Both buttons leave edit mode; only OK deletes.
            deleteCheckBox = (CheckBox) VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {

                @Override
                public void onCancelBtn(Dialog dialog) {
                    dialog.dismiss();
                    exitEditMode();
                }

                @Override
                public void onOKBtn(Dialog dialog) {
                    dialog.dismiss();
                    exitEditMode();
                    startExport(selectedBooks,needDDocs,needDCloudDocs,finalStarToDec,deleteCheckBox.isChecked());
                }
            }, getActivity(), title, msg, "确认删除", "再想想").findViewById(R.id.cb_dialog_msg);

            // The keep-files checkbox ends up visible only when at least one special-category book
            // has type "1"; the labelled break stops at the first match.
            boolean containsWebTxtBooks = false;

            if (needDDocs.size() > 0) {

                label:

                for (BookMetaInfo book : needDDocs) {
                    if ("1".equals(book.getBookType())) {
                        containsWebTxtBooks = true;
                        break label;
                    }
                }

            } else {
                deleteCheckBox.setVisibility(View.GONE);
            }

            if(containsWebTxtBooks){

                deleteCheckBox.setVisibility(View.VISIBLE);
            }else{
                deleteCheckBox.setVisibility(View.GONE);
            }
        } else {
            shelfController.getMessageBar().show("请选择要删除的文件！", "Button", R.drawable.messagebar_undo,
                    null);
        }
    }

    @Override
    public void onSelectAll() {
        MobclickAgent.onEvent(getActivity(),"Nevent_ShelfG_Edit");
        // Toggles edit mode according to the batch bar's editing flag.
        if(batchEditHelper.editing){
            exitEditMode();
        }else{
            enterEditMode();
        }
    }

    @Override
    public void onSortChanged() {
        MobclickAgent.onEvent(getActivity(),"Nevent_ShelfG_SelectAll");
        // Pins every book except those of type "16"; onRefresh below skips the same type.
        for (int i = 0; i < bookAdapter.mBookDataList.size(); i++) {
            BookMetaInfo bookMetaInfo = bookAdapter.mBookDataList.get(i);
            if (!"16".equals(bookMetaInfo.getBookType())) {
               bookMetaInfo.setPinned(true);
            }
        }
        bookAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        MobclickAgent.onEvent(getActivity(),"Nevent_ShelfG_Inverse");
        for (int i = 0; i < bookAdapter.mBookDataList.size(); i++) {
            BookMetaInfo bookMetaInfo = bookAdapter.mBookDataList.get(i);
            // Inverts each pin: with A pinned and B not, A becomes unpinned and B pinned; type
            // "16" books keep their flag.
            if (!"16".equals(bookMetaInfo.getBookType())) {
                bookMetaInfo.setPinned(!bookMetaInfo.isPinned());
            }
        }
        bookAdapter.notifyDataSetChanged();
    }

    public void exitEditMode() {
        Logger2.log("move","隐藏按钮");
        // Pins are cleared only if the adapter was in edit mode.
        batchEditHelper.reset();
        if (bookAdapter.isEditing) {
            for (int i = 0; i < bookAdapter.mBookDataList.size(); i++) {
                BookMetaInfo bookMetaInfo = bookAdapter.mBookDataList.get(i);
                bookMetaInfo.setPinned(false);
            }
        }
        bookAdapter.isEditing = false;
        batchEditHelper.editButton.setBackgroundResource(R.drawable.shelf_edit_selector);
        // Undoes the negative padding and hidden header set by enterEditMode.
        listView.setPadding(0, 0, 0, 0);
        headerView.setVisibility(View.VISIBLE);
        // The controller is told that editing ended, with no list.
        shelfController.onSelectionChanged(false, null);
        bookAdapter.notifyDataSetChanged();

    }

    public final void enterEditMode() {
        Logger2.log("move","显示按钮");
        batchEditHelper.setEditing(true);
        // Calling this while already editing clears every pin first, so the list reported below is
        // empty; entering from normal mode reports whatever pins remain.
        if (bookAdapter.isEditing) {
            for (int i = 0; i < bookAdapter.mBookDataList.size(); i++) {
                BookMetaInfo bookMetaInfo = bookAdapter.mBookDataList.get(i);
                bookMetaInfo.setPinned(false);
            }
        }
        // Stops any pull-to-refresh spinner; BookListLoadTask also skips its work while editing.
        refreshLayout.setRefreshing(false);
        listView.smoothScrollToPosition(1, AppUtils.dpToPxValue(260.0F));
        bookAdapter.isEditing = true;
        batchEditHelper.editButton.setBackgroundResource(R.drawable.shelf_edit_done_selector);
        // Same negative-padding step as hideRefreshHeader, so the header takes no space during
        // editing.
        listView.setPadding(0, -1 * headerView.getHeight(), 0, 0);
        headerView.setVisibility(View.GONE);
        ArrayList<BookMetaInfo> list = new ArrayList<BookMetaInfo>();
        for (BookShelfData bookData : bookAdapter.mBookDataList) {
            if (bookData.isPinned())
                list.add((BookMetaInfo) bookData);
        }
        shelfController.onSelectionChanged(true, list);
        bookAdapter.notifyDataSetChanged();

    }

    /**
     * 处理下载进度
     *
     * @param docName  文档webID
     * @param progress 进度
     */
    @Override
    public void onDownload(String docName, int progress) {
        // Progress views are tagged with the web id, so findViewWithTag returns null for rows not
        // on screen and nothing updates; an update also needs the id in
        // DownloadTask2.pendingNames.
        ProgressBar pb = (ProgressBar) listView.findViewWithTag("DocinBookDownloadTask_progress_" + docName);
        TextView tv = (TextView) listView.findViewWithTag("DocinBookDownloadTask_pause_" + docName);
        // The pause label is taken to exist whenever the progress bar is found.
        if (pb != null) {
            if (DownloadTask2.pendingNames.contains(docName)) {
                tv.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(progress);
                pb.postInvalidate();
            }
        }
    }

    /**
     * 处理暂停动作
     *
     * @param docName  文档webID
     * @param progress 进度
     */
    @Override
    public void onDownloadPause(final String docName, final int progress) {
        // Posted to the UI thread and skipped when the fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar pb = (ProgressBar) listView
                            .findViewWithTag("DocinBookDownloadTask_progress_"
                                    + docName);
                    TextView tv = (TextView) listView.findViewWithTag("DocinBookDownloadTask_pause_"
                            + docName);
                    if (pb != null) {
                        if (DownloadTask2.pendingNames.contains(docName)) {
                            // Shows the pause label with the last progress, then reloads the list
                            // from the application's current open book data.
                            tv.setVisibility(View.VISIBLE);
                            tv.setText("下载暂停");
                            pb.setVisibility(View.VISIBLE);
                            pb.setProgress(progress);
                            pb.postInvalidate();
                            refreshBookList(DocinApplication
                                    .getInstance().mCurrentOpenBookData);
                        }
                    }
                }
            });
        }
    }

    /**
     * 等待下载
     *
     * @param docName
     */
    @Override
    public void onPrepareToDownload(final String docName) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ProgressBar pb = (ProgressBar) listView
                            .findViewWithTag("DocinBookDownloadTask_progress_"
                                    + docName);
                    TextView tv = (TextView) listView.findViewWithTag("DocinBookDownloadTask_pause_"
                            + docName);
                    if (pb != null) {
                        if (DownloadTask2.pendingNames.contains(docName)) {
                            // Hides the label and shows the bar without changing its progress.
                            tv.setVisibility(View.INVISIBLE);
                            pb.setVisibility(View.VISIBLE);
                            pb.postInvalidate();
                            refreshBookList(DocinApplication
                                    .getInstance().mCurrentOpenBookData);
                        }
                    }
                }
            });
        }
    }

    /**
     * 添加到下载任务完成之后，动态更换text为等待
     *
     */
    @Override
    public void onAddToTasks(final String docName) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ProgressBar pb = (ProgressBar) listView
                            .findViewWithTag("DocinBookDownloadTask_progress_"
                                    + docName);
                    TextView tv = (TextView) listView.findViewWithTag("DocinBookDownloadTask_pause_"
                            + docName);
                    if (pb != null) {
                        if (DownloadTask2.pendingNames.contains(docName)) {
                            tv.setVisibility(View.VISIBLE);
                            // Shows the waiting label next to the bar.
                            tv.setText("等待");
                            pb.setVisibility(View.VISIBLE);
                            pb.postInvalidate();
                            refreshBookList(DocinApplication
                                    .getInstance().mCurrentOpenBookData);
                        }
                    }
                }
            });

    }

    /**
     * 页面刷新
     *
     */
    @Override
    public void onDownloadFinish(String webId, String destFolder) {
        // shelfController must also implement ScanCallback, or the cast below throws.
        refreshBookList(DocinApplication.getInstance().mCurrentOpenBookData);
        if (shelfController != null) {
            ((newshelf.callback.ScanCallback) shelfController).onScanFinished();
            // TextUtils.equals accepts nulls, so a null auto-download id simply does not match.
            if (TextUtils.equals(webId, DocinApplication
                    .getInstance().autoDownLoadInvoiceID))
                shelfController.onFolderRenamed(webId);
        }
    }

    /**
     * 下载失败
     *
     */
    @Override
    public void onDownloadFail(String docName, DownloadFailReason downloadFailReason) {
        // Reacts only when currentDownloadPosition is 0 and the fragment is attached; otherwise
        // the failure changes nothing here.
        if (DocinApplication.getInstance().currentDownloadPosition == 0 && getActivity() != null) {
            // The failed book's directory name is stored before any dialog, whatever the reason.
            BookMetaInfo bookInfo = BookMetaInfo.findByKey(docName);
            if (bookInfo != null) {
                DocinApplication.getInstance().bookDownloadLimitId = bookInfo.getDirName();
            }
            // The two limit reasons open the limit dialog (false for DownloadMax, true for
            // VIPUsedLimited) and keep it in pendingDialog so the RxBus event can dismiss it; the
            // four account reasons show the binding hint, which is not stored.
            if (DownloadFailReason.DownloadMax.equals(downloadFailReason)) {
                pendingDialog = AppUtils.showDownloadLimitDialog(getActivity(), false);
            } else if (DownloadFailReason.VIPUsedLimited.equals(downloadFailReason)) {
                pendingDialog = AppUtils.showDownloadLimitDialog(getActivity(), true);
            } else if (DownloadFailReason.NotBindPhone.equals(downloadFailReason)
                    || DownloadFailReason.VerifyImgCode.equals(downloadFailReason)
                    || DownloadFailReason.VerifyPhone.equals(downloadFailReason)
                    || DownloadFailReason.ServerHintInfo.equals(downloadFailReason)) {
                AppUtils.showAccountBindingHint(getActivity(), downloadFailReason);
            }
            refreshBookList(DocinApplication
                    .getInstance().mCurrentOpenBookData);
        }
    }

    /**
     * Dismisses the limit dialog kept in pendingDialog. The Integer payload is not used.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("DOC_DOWNLOAD_FAIL_DIALOG")})
    public void handleDocDownloadFailDialog(Integer dialog) {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }

    // ////////////无效图书处理///////////////
    @Override
    public void solveInvalidBook(BookMetaInfo bookInfo,CheckBox CbSeverCheck) {
        // Finds the given book by book id in the application's current open list, cancels its
        // download and sorts it into local or cloud lists for deletion; special types go to the
        // storage permission request instead.
        final ArrayList<BookMetaInfo> selectedBooks = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> localDocs = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> cloudDocs = new ArrayList<BookMetaInfo>();

        int starToDec = 0;

        boolean isSpecial = false;
        BookMetaInfo book = null;
        // The inherited bookList is repointed at the application-wide list, so later uses of
        // bookList in this fragment see that list.
        bookList = DocinApplication.getInstance().mCurrentOpenBookData;
        Logger2.log("lala","mBookDataList大小: "+bookList.size());
        for (BookMetaInfo it : bookList) {

            // 判断是否是目标书
            if (it.getBookId() == bookInfo.getBookId()) {
                // 判断是否是特殊文档
                isSpecial = "2".equals(it.getBookType())
                        || "5".equals(it.getBookType())
                        || "12".equals(it.getBookType());

                DownloadStatus downloadStatus = it.getDownloadState();
                if (downloadStatus != DownloadStatus.DOWNLOAD_NO
                        && downloadStatus != DownloadStatus.DOWNLOAD_FINISH) {
                    DocinApplication
                            .getInstance().mBookDownloadManager
                            .cancelTask(it.getBookWebId());
                }

                // 获取选中的书籍并划分类别

                selectedBooks.add(it);

                // The local test runs first: type "5" counts as local even with cloud flag "1",
                // type "3" with flag "1" goes to cloud, and type "2" always goes to cloud.
                if ((!"2".equals(it.getBookType()) && "0".equals(it.getCloudFlag()))
                        || "5".equals(it.getBookType()) || "6".equals(it.getBookType())
                        || "7".equals(it.getBookType())) {
                    localDocs.add(it);

                } else if ("2".equals(it.getBookType())
                        || (!"2".equals(it.getBookType()) && "1".equals(it.getCloudFlag()))) {
                    cloudDocs.add(it);
                }

                if ("1".equals(it.getBookStar())) {
                    starToDec--;
                }

                // book keeps the last match, and isSpecial reflects the type of that last match.
                book = it;
            }

        }

        // With no match both lists are empty and nothing happens.
        if (!localDocs.isEmpty()
                || !cloudDocs.isEmpty()) {

            // Types "2", "5" and "12" go to the storage permission request for that book and are
            // not deleted here.
            if (isSpecial) {
                bookAdapter.getBookShelfViewHolder();
                BookShelfHelper.requestStoragePermission(book);
                bookAdapter.notifyDataSetChanged();
            } else {
                // 只包含本地和云端图书，直接发送删除请求
                startExport(selectedBooks,localDocs,cloudDocs,starToDec,CbSeverCheck.isChecked());
            }
        }
    }

    /**
     * 从书架和本地、云端删除选中的文件
     */
    @Override
    public void startExport(final ArrayList<BookMetaInfo> docBookList,
                               final ArrayList<BookMetaInfo> localDocs,
                               final ArrayList<BookMetaInfo> cloudDocs,
                               final int starToDec,
                               final boolean IsDeleteDocument) {

        // removeAll compares with equals, so the adapter list and both application lists lose each
        // book in localDocs and cloudDocs; books only in docBookList stay. This runs on the
        // caller's thread before the background work starts.
        bookAdapter.mBookDataList.removeAll(localDocs);
        bookAdapter.mBookDataList.removeAll(cloudDocs);
        bookAdapter.notifyDataSetChanged();

        DocinApplication.getInstance().mAllBookData.removeAll(localDocs);
        DocinApplication.getInstance().mAllBookData.removeAll(cloudDocs);
        DocinApplication.getInstance().mCurrentOpenBookData.removeAll(localDocs);
        DocinApplication.getInstance().mCurrentOpenBookData.removeAll(cloudDocs);
        //将移除操作放在线程中
        BackgroundExecutor.getInstance().execute(new BookSyncTask(this, localDocs, IsDeleteDocument, docBookList, cloudDocs, starToDec));
    }

    public void initAdView() {
        adContainer = (LinearLayout) headerView.findViewById(R.id.ad_container);
        // Stays hidden until showAd makes it visible.
        adContainer.setVisibility(View.GONE);
        adTitle = (TextView) headerView.findViewById(R.id.ad_title);
        headerView.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.GONE);
            }
        });

        // The container is visible only through showAd, which requires adInfo, so this handler
        // reads it without a check.
        adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdWebActivity.gotoWebActivity(getActivity(), adInfo.title, adInfo.contenturl, adInfo.ad_id, 2, false);
            }
        });
        // When adInfo is already set the ad shows right away; otherwise the slot stays hidden.
        if (adInfo != null) {
            showAd();
        } else {
            hideAdView();
        }
    }

    public void requestAdList() {
        AdDataStore adStore = new AdDataStore();
        // On a network failure for request code 3, the shared current ad is cleared and the
        // controller is told through notifyAdChanged.
        adStore.notifyNetFail(3, new NetFailCallback() {
            @Override
            public void onNetFail() {
                AdConstants.currentAd = null;
                notifyAdChanged();
            }
        });

    }

    public void requestAdListFallback() {
        AdDataStore adStore = new AdDataStore();
        // On a failure for code 2 the fragment's own ad is dropped and its slot hidden.
        adStore.notifyNetFail(2, new NetFailCallback() {
            @Override
            public void onNetFail() {
                adInfo = null;
                hideAdView();
            }
        });
    }

    public final void notifyAdChanged() {
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // setSelectMode(false) runs on the main thread, and only when a controller exists.
                if (shelfController != null) {
                    shelfController.setSelectMode(false);
                }
            }
        });
    }

    public final void showAd() {
        // Both checks run before posting; the posted code reads adInfo again when it runs.
        if (adContainer != null && adInfo != null) {
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.setVisibility(View.VISIBLE);
                    adTitle.setText(adInfo.title);
                    // The statistics call runs each time the ad is shown, not on click.
                    BackStatisticsManager.getInstance().recordAdClick(1, adInfo.ad_id, 2);
                }
            });
        }
    }

    public final void hideAdView() {
        if (adContainer != null) {
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    public final void loadActiveMessages() {
        // The Message is obtained before the request and filled by whichever callback runs; a
        // Message can be sent only once, so each call obtains a new one and only one callback may
        // fire.
        final Message msg = handler.obtainMessage();
        BookStoreApi.getInstance().getListByType(new Callback2.CListCallback() {

            @Override
            public void onCList(ArrayList<BannerInfo> arrayList) {
                // handler applies the list on its own thread, so this callback may arrive on any
                // thread.
                msg.what = 0;
                msg.obj = arrayList;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String errorInfo) {
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, "activemsg", "1");
    }
}
