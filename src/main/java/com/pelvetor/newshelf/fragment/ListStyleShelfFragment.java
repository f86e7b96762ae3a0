/*
 * Shows the shelf as a ListView with a header banner strip, and acts as the callback target for
 * batch-edit buttons, row actions and the download manager. Selection lives in each BookMetaInfo's
 * pinned flag. Edit actions (invert, select all, star toggle, move, delete) scan
 * adapter.mBookDataList for pinned rows, change them on the UI thread, and persist or sync them in
 * the background. Deletion first removes books from the adapter and application-wide lists, then
 * hands them to DeleteBooksTask. Download callbacks find row views by tag and refresh the list
 * through setBooksOnUi. onCreateView must run initViews before anything touches listView,
 * headerView or adapter.
 */
package com.pelvetor.newshelf.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfListAdapter;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.umeng.analytics.MobclickAgent;

import batchedit.BatchEditHelper;
import app.model3.BannerInfo;
import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cache.BookShelfHelper;
import app.cloud.CloudSettings;
import app.cloud.CloudShelfApi;
import app.cloud.ShelfSync;
import app.cloud.ShelfSyncHelper;
import app.account.ShelfSyncManager;
import app.common.util.ActivityTransition;
import app.download4.DownloadTask2;
import executor.BackgroundExecutor;
import task.BackgroundTask;
import app.util.AppUtils;
import app.util.VerifyDialogs;
import app.storage.BookDao;
import download2.DownloadListener;
import newshelf.callback.BookSelectionListener;
import newshelf.callback.InvalidBookHandler;
import newshelf.callback.ShelfActions;
import util.AppContext;
import util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表样式
 */
public class ListStyleShelfFragment extends BaseShelfStyleFragment implements
        ShelfActions, BookSelectionListener, DownloadListener,
        InvalidBookHandler {

    /**
     * Both buttons are looked up in headerView each time setupActionButtons runs; onClick compares
     * the clicked view against styleButton by identity.
     */
    public Button toggleButton, styleButton;
    public SwipeRefreshLayout swipeRefresh;
    public ListView listView;
    public View rootView, headerView;

    /**
     * editHelper.editing drives the toggle in onSelectAll, while adapter.isEditing is tracked
     * separately by enterEditMode and exitEditMode.
     */
    public BatchEditHelper editHelper;
    public BookShelfListAdapter adapter;
    public CheckBox deleteCheckBox;

    /**
     * Recent books loaded from BookDao on the first setupActionButtons call and handed to the
     * adapter in initViews; null means not loaded yet.
     */
    public ArrayList<BookMetaInfo> cachedBooks = null;

    public ImageView menuImage, helpImage;

    /******************* 最新动态 **********************/
    public ArrayList<BannerInfo> activeMsgList;
    /**
     * First banner from the latest fetch, or null when the list came back empty; the header click
     * handler reads it, and that handler is only reachable while the banner layout is visible.
     */
    public BannerInfo activeMsg;
    public LinearLayout activeMsgLayout;
    public TextView activeMsgText;

    /**
     * MSG_LOAD carries the fetched banner list in obj; MSG_HIDE carries nothing and only hides the
     * banner.
     */
    public final int MSG_LOAD = 0;
    public final int MSG_HIDE = 1;

    /**
     * Buffer refilled by onCancelEdit; it is cleared at the start of each call so books are not
     * listed twice.
     */
    public ArrayList<BookMetaInfo> selectedBooks = new ArrayList<>();

    /**
     * Created with the no-argument constructor, the handler delivers to the looper of the thread
     * that builds the fragment, so banner results from any thread update views there.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    // The list arrives untyped in msg.obj; a null or empty list clears activeMsg.
                    activeMsgList = (ArrayList<BannerInfo>) msg.obj;
                    if (activeMsgList != null && activeMsgList.size() > 0)
                        activeMsg = activeMsgList.get(0);
                    else
                        activeMsg = null;
                    // The banner shows only when the first entry's type is "7"; any other type, or
                    // no entry, hides the layout, so an older banner text does not stay on screen.
                    if (activeMsg != null
                            && activeMsg.getType().equals("7")) {
                        activeMsgLayout.setVisibility(View.VISIBLE);
                        activeMsgText.setText(activeMsg.getTitle());
                    } else {
                        activeMsgLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_HIDE:
                    activeMsgLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public String extra = "";

    public final void refreshActiveMessages() {
        // One Message is taken before the request and filled in by whichever callback runs, so it
        // reaches the handler either as MSG_LOAD with the list or as MSG_HIDE.
        Message msg = messageHandler.obtainMessage();
        BookStoreApi.getInstance().getListByType(new Callback2.CListCallback() {
            @Override
            public void onCList(ArrayList<BannerInfo> iList) {
                msg.what = MSG_LOAD;
                msg.obj = iList;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(String reason) {
                msg.what = MSG_HIDE;
                messageHandler.sendMessage(msg);
            }
        }, "activemsg", "1");
    }

    /**************** end ***********************/

    public void updateBookList(boolean isUpload, ArrayList<BookMetaInfo> mBookDataList) {
        // Upload mode is set on both the edit helper and the adapter. notifyAdapterChanged and
        // setBooksOnUi skip their work while adapter.isUpload is true, so download updates do not
        // replace this list.
        editHelper.setUploadMode(isUpload);
        adapter.mBookDataList = mBookDataList;
        adapter.isUpload = isUpload;
        adapter.notifyDataSetChanged();
    }

    /**
     * Inverts the selection by flipping every row's pinned flag, leaving type "16" books as they
     * are; e.g. pinned true, false, false becomes false, true, true.
     */
    @Override
    public void onRefresh() {
        MobclickAgent.onEvent(getActivity(), "Nevent_ShelfL_Inverse");
        ArrayList<BookMetaInfo> infos = adapter.mBookDataList;
        for (int i = 0; i < infos.size(); i++) {
            BookMetaInfo book = infos.get(i);
            if ("16".equals(book.getBookType()))
                continue;
            book.setPinned(!book.isPinned());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelEdit() {
        // Gathers every pinned row into selectedBooks in list order and passes the list to
        // exportBooks; with nothing pinned, an empty list is passed.
        selectedBooks.clear();
        ArrayList<BookMetaInfo> infos = adapter.mBookDataList;
        for (BookMetaInfo bookMetaInfo : infos) {
            if (bookMetaInfo.isPinned()) {
                selectedBooks.add(bookMetaInfo);
            }
        }

        exportBooks(selectedBooks);
    }

    /**
     * Toggles stars on the selected books. If any selected book is unstarred, only those books get
     * "1" and starChange rises by one each. Only when every selected book is already starred are
     * they all set to "0", counting down. Books that are neither paid nor free are skipped and not
     * counted. Example: three selected, two starred and one not, gives one book changed to "1" and
     * starChange +1.
     */
    @Override
    public void onEditModeEntered() {
        MobclickAgent.onEvent(getActivity(), "Nevent_ShelfL_Star");
        // booksToAddStar and paidBooksToAddStar receive every book whose star flips in either
        // direction; booksToRemoveStar collects the selected books whose star is not "1".
        ArrayList<BookMetaInfo> booksToAddStar = new ArrayList<>(); // 变为加星
        ArrayList<BookMetaInfo> paidBooksToAddStar = new ArrayList<>(); // 收费书加星
        ArrayList<BookMetaInfo> booksAlreadyStarred = new ArrayList<>(); // 已经是星标
        ArrayList<BookMetaInfo> booksToRemoveStar = new ArrayList<>(); // 未加星

        ArrayList<BookMetaInfo> infos = adapter.mBookDataList;
        int starChange = 0;
        for (BookMetaInfo bookMetaInfo : infos) {
            if (bookMetaInfo.isPinned()) {
                if ("1".equals(bookMetaInfo.getBookStar())) {
                    booksAlreadyStarred.add(bookMetaInfo);
                } else {
                    booksToRemoveStar.add(bookMetaInfo);
                }
            }
        }
        if (!booksToRemoveStar.isEmpty()) {
            for (BookMetaInfo differenceBook : booksToRemoveStar) {
                // isPaidBook is tested first, so a book matching both classifications goes to the
                // paid list.
                if (isPaidBook(differenceBook)) {
                    ++starChange;
                    differenceBook.setBookStar("1");
                    paidBooksToAddStar.add(differenceBook);
                } else if (isFreeBook(differenceBook)) {
                    ++starChange;
                    differenceBook.setBookStar("1");
                    booksToAddStar.add(differenceBook);
                }
            }
        } else {
            for (BookMetaInfo differenceBook : booksAlreadyStarred) {
                if (isPaidBook(differenceBook)) {
                    --starChange;
                    differenceBook.setBookStar("0");
                    paidBooksToAddStar.add(differenceBook);
                } else if (isFreeBook(differenceBook)) {
                    --starChange;
                    differenceBook.setBookStar("0");
                    booksToAddStar.add(differenceBook);
                }
            }
        }

        // The controller gets the net count even when it is zero, and the flags are already
        // flipped in memory before anything is written to storage.
        shelfController.onProgressChanged(starChange);
        adapter.notifyDataSetChanged();

        // Both lists are empty when nothing is selected or when no selected book is paid or free;
        // the hint is shown and nothing is persisted.
        if (booksToAddStar.isEmpty() && paidBooksToAddStar.isEmpty()) {
            this.shelfController.getMessageBar().show("请选择要加星的文件！", "Button",
                    R.drawable.messagebar_undo, null);
            return;
        }

        // Storage and cloud work run off the UI thread on the two lists built above, which are
        // local to this call.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (booksToAddStar != null && !booksToAddStar.isEmpty()) {
                    // 免费书
                    BookDao.getInstance().updateBookStars(booksToAddStar);
                }

                UserAccountManager accountManager = new UserAccountManager(getActivity());
                if (paidBooksToAddStar != null && !paidBooksToAddStar.isEmpty()) {
                    // 收费书
                    BookDao.getInstance().updateBookStars(paidBooksToAddStar);

                    // Stars for both groups are already saved locally before this check, so a
                    // logged-out user keeps them; only the cloud step is skipped.
                    if (!accountManager.syncUserInfo()) {
                        return;
                    }

                    // With sync allowed, each paid book gets a STAR log entry with its old and new
                    // values: "0" to "1" when now starred, otherwise "1" to "0". userScore is
                    // parsed as a long, so it must hold a decimal number.
                    if (CloudSettings.isSyncAllowed(getActivity())) {
                        ShelfSyncManager shelfSyncManager = new ShelfSyncManager(getActivity());
                        for (BookMetaInfo bookMetaInfo : paidBooksToAddStar) {
                            if ("1".equals(bookMetaInfo.getBookStar()))
                                shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.STAR,
                                        Long.parseLong(accountManager.userScore),
                                        bookMetaInfo.getBookId(), true,
                                        bookMetaInfo.getBookType(), "0", "1");
                            else
                                shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.STAR,
                                        Long.parseLong(accountManager.userScore),
                                        bookMetaInfo.getBookId(), true,
                                        bookMetaInfo.getBookType(), "1", "0");
                        }
                    } else {
                        // Otherwise changes are sent at once. Types "13" and "14" become JSON
                        // objects with book_id, book_type and isStar, submitted with operation
                        // "5". All other books are joined into four comma lists whose positions
                        // line up; e.g. dirs "a","b" with stars "1","1" give ids "a,b" and stars
                        // "1,1".
                        JSONArray arr = new JSONArray();
                        StringBuffer sb = new StringBuffer();
                        StringBuffer stb = new StringBuffer();
                        StringBuffer tsb = new StringBuffer();
                        StringBuffer sb_documnets = new StringBuffer();
                        for (int i = 0; i < paidBooksToAddStar.size(); i++) {
                            BookMetaInfo book = paidBooksToAddStar.get(i);
                            String type = book.getBookType();
                            if ("13".equals(type) || "14".equals(type)) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("book_id", book.getDirName());
                                    obj.put("book_type", type);
                                    // The star was set to "0" or "1" just above, so parseInt
                                    // receives a single digit.
                                    obj.put("isStar", Integer.parseInt(book.getBookStar()));
                                    arr.put(obj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                sb.append(book.getDirName());
                                sb.append(",");
                                stb.append(book.getBookStar());
                                stb.append(",");
                                tsb.append(book.getBookType());
                                tsb.append(",");
                                sb_documnets.append(book.getBookId());
                                sb_documnets.append(",");
                            }
                        }
                        String ids = "", stars = "", bookType = "", bookIds = "";
                        // Each buffer ends with a comma after its last entry; dropping that last
                        // character gives the joined list, and an empty buffer leaves the string
                        // empty.
                        if (sb.length() > 0)
                            ids = sb.deleteCharAt(sb.length() - 1).toString();
                        if (stb.length() > 0)
                            stars = stb.deleteCharAt(stb.length() - 1).toString();
                        if (tsb.length() > 0)
                            bookType = tsb.deleteCharAt(tsb.length() - 1)
                                    .toString();
                        if (sb_documnets.length() > 0)
                            bookIds = sb_documnets.deleteCharAt(
                                    sb_documnets.length() - 1).toString();

                        // Each request is sent only when its group has entries.
                        if (ids.length() > 0)
                            ShelfSync.runFolderOperation(getActivity(),
                                    ids, stars, bookType, bookIds);
                        if (arr.length() > 0)
                            ShelfSync.submitOperations(getActivity(),
                                    "5", arr);
                    }
                }
            }
        });
    }

    /**
     * Selects every row by setting pinned to true, again leaving type "16" books untouched.
     */
    @Override
    public void onSortChanged() {
        MobclickAgent.onEvent(getActivity(), "Nevent_ShelfL_SelectAll");

        for (int i = 0; i < adapter.mBookDataList.size(); i++) {
            BookMetaInfo bookMetaInfo = adapter.mBookDataList.get(i);
            if ("16".equals(bookMetaInfo.getBookType()))
                continue;
            bookMetaInfo.setPinned(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the delete request from the pinned rows and asks for confirmation; books are removed
     * only in startExport, when OK is pressed.
     */
    @Override
    public void onDeleteSelected() {
        MobclickAgent.onEvent(getActivity(), "Nevent_ShelfL_Del");

        final ArrayList<BookMetaInfo> allSelected = new ArrayList<>();
        // 免费书
        final ArrayList<BookMetaInfo> freeBooks = new ArrayList<>();
        // 收费书
        final ArrayList<BookMetaInfo> paidBooks = new ArrayList<>();


        int starChange = 0;
        ArrayList<BookMetaInfo> infos = adapter.mBookDataList;
        for (BookMetaInfo bookMetaInfo : infos) {
            if (bookMetaInfo.isPinned()) {
                allSelected.add(bookMetaInfo);
                // Downloads in any state other than DOWNLOAD_NO or DOWNLOAD_FINISH are cancelled
                // while the selection is collected, before the dialog is answered.
                if (bookMetaInfo.getDownloadState() != DownloadStatus.DOWNLOAD_NO && bookMetaInfo.getDownloadState() != DownloadStatus.DOWNLOAD_FINISH) {
                    DocinApplication.getInstance().mBookDownloadManager.cancelTask(bookMetaInfo.getDirName());
                }
                // Paid is tested before free, so a type "5" book with cloud flag "1", which
                // matches both, counts as paid. A book matching neither stays only in allSelected.
                if (isPaidBook(bookMetaInfo)) {
                    // 收费书
                    paidBooks.add(bookMetaInfo);
                } else if (isFreeBook(bookMetaInfo)) {
                    // 免费书
                    freeBooks.add(bookMetaInfo);
                }
                // starChange falls by one for each starred selected book, whatever its class; e.g.
                // four selected with two starred gives -2.
                if ("1".equals(bookMetaInfo.getBookStar())) {
                    --starChange;
                }
            }
        }

        if (freeBooks.isEmpty() && paidBooks.isEmpty()) {
            this.shelfController.getMessageBar().show("请选择要删除的文件！", "Button",
                    R.drawable.messagebar_undo, null);
        } else {
            // A final copy is needed because the dialog listener captures the value.
            final int starChange_ = starChange;

            // The dialog's delete_locale_file view is kept as the checkbox; its state, read on OK,
            // decides whether local files are deleted too.
            deleteCheckBox = (CheckBox) VerifyDialogs.showOkCancelDialog(
                    new VerifyDialogs.DialogButtonListener() {

                        @Override
                        public void onCancelBtn(Dialog dialog) {
                            dialog.dismiss();
                            exitEditMode();
                        }

                        // exitEditMode clears every pinned flag, but the three lists were built
                        // beforehand, so the delete still gets the chosen books.
                        @Override
                        public void onOKBtn(Dialog dialog) {
                            dialog.dismiss();

                            exitEditMode();
                            startExport(allSelected, freeBooks, paidBooks,
                                    starChange_, deleteCheckBox.isChecked());
                        }
                    }, getActivity(), "删除提示", "是否确定删除所有选中文件？", "确定",
                    "取消").findViewById(R.id.delete_locale_file);
            // The local-file checkbox is shown only when some free book has type "1"; with no free
            // books, or none of that type, it stays hidden.
            boolean hasUpload = false;
            if (freeBooks.size() > 0) {
                for (BookMetaInfo bookMetaInfo : freeBooks) {
                    if ("1".equals(bookMetaInfo.getBookType())) {
                        hasUpload = true;
                        break;
                    }
                }
            } else {
                deleteCheckBox.setVisibility(View.GONE);
            }
            if (hasUpload) {
                deleteCheckBox.setVisibility(View.VISIBLE);
            } else {
                deleteCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * && binds tighter than ||, so this is true when the type is not "2" and the cloud flag is
     * "0", or when the type is "5", "7", "6" or "3" whatever the flag. Example: type "4" with flag
     * "0" is free; type "2" with flag "0" is not.
     */
    public final boolean isFreeBook(BookMetaInfo bookMetaInfo) {
        final String type = bookMetaInfo.getBookType();
        return !"2".equals(type)
                && "0".equals(bookMetaInfo.getCloudFlag())
                || "5".equals(type)
                || "7".equals(type)
                || "6".equals(type)
                || "3".equals(type);
    }

    /**
     * True for types "2", "13" and "14", and for any book whose cloud flag is "1". A type "3" book
     * with flag "1" is therefore both free and paid, and callers test this method first.
     */
    public final boolean isPaidBook(BookMetaInfo bookMetaInfo) {
        final String type = bookMetaInfo.getBookType();
        return "2".equals(type)
                || (!"2".equals(type) && "1".equals(bookMetaInfo
                .getCloudFlag()))
                || "13".equals(type)
                || "14".equals(type);
    }

    /**
     * Removes the free and paid books right away, on the calling thread, from the adapter list and
     * from the application-wide mAllBookData and mCurrentOpenBookData, then queues DeleteBooksTask
     * for storage and cloud removal. removeAll matches by equals. Books in allSelected that are in
     * neither group stay in the lists, though they are still passed on for the refresh.
     */
    @Override
    public void startExport(final ArrayList<BookMetaInfo> allSelected, final ArrayList<BookMetaInfo> freeBooks,
                            final ArrayList<BookMetaInfo> paidBooks, final int starChange,
                            boolean deleteLocalFile) {
        adapter.mBookDataList.removeAll(freeBooks);
        adapter.mBookDataList.removeAll(paidBooks);
        // The list is redrawn before the background delete starts, so the rows disappear at once.
        adapter.notifyDataSetChanged();
        DocinApplication.getInstance().mAllBookData.removeAll(freeBooks);
        DocinApplication.getInstance().mAllBookData.removeAll(paidBooks);
        DocinApplication.getInstance().mCurrentOpenBookData.removeAll(freeBooks);
        DocinApplication.getInstance().mCurrentOpenBookData.removeAll(paidBooks);

        BackgroundExecutor.getInstance().execute(
                new DeleteBooksTask(this, freeBooks, deleteLocalFile, allSelected, paidBooks, starChange));
    }

    /**
     * Dismisses the dialog opened by onDownloadFail when the DOC_DOWNLOAD_FAIL_DIALOG event
     * arrives on the main thread; the document id is not used.
     */
    @Subscribe(tags = {@Tag("DOC_DOWNLOAD_FAIL_DIALOG")}, thread = EventThread.MAIN_THREAD)
    public void handleDocDownloadFailDialog(Integer docID) {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }

    /**
     * Passes the pinned rows, in list order, to the controller's onBooksAdded; with none pinned it
     * shows a hint instead.
     */
    @Override
    public void onMoveSelected() {
        MobclickAgent.onEvent(getActivity(), "Nevent_ShelfL_Move");

        final ArrayList<BookMetaInfo> allSelected = new ArrayList<>();
        ArrayList<BookMetaInfo> infos = adapter.mBookDataList;
        Iterator<BookMetaInfo> iter = infos.iterator();
        while (iter.hasNext()) {
            BookMetaInfo bookMetaInfo = iter.next();
            if (bookMetaInfo.isPinned()) {
                allSelected.add(bookMetaInfo);
            }
        }

        if (!allSelected.isEmpty()) {
            shelfController.onBooksAdded(allSelected);
        } else {
            this.shelfController.getMessageBar().show("请选择要移动的文件！", "Button",
                    R.drawable.messagebar_undo, null);
        }
    }

    @Override
    public void onSelectAll() {
        MobclickAgent.onEvent(getActivity(), "Nevent_ShelfL_Edit");
        if (editHelper.editing) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    public final void enterEditMode() {
        editHelper.setEditing(true);
        // If the adapter was already editing, old pins are cleared, so the selection reported
        // below is empty. On a fresh entry, existing pins are kept and reported.
        if (adapter.isEditing) {
            for (int i = 0; i < adapter.mBookDataList.size(); i++) {
                adapter.mBookDataList.get(i).setPinned(false);
            }
        }
        swipeRefresh.setRefreshing(false);
        // Position 1 is the first book row, because the header added in initViews takes position
        // 0.
        listView.smoothScrollToPosition(1, AppUtils.dpToPxValue(260.0F));
        adapter.isEditing = true;
        editHelper.editButton.setBackgroundResource(R.drawable.shelf_edit_done_button);
        // 隐藏列表头部
        listView.setPadding(0, headerView.getHeight() * -1, 0, 0);
        // Together with the negative top padding set just above, equal to the header height, this
        // hides the header; before the header is laid out its height is 0 and the list does not
        // shift.
        headerView.setVisibility(View.GONE);

        final ArrayList<BookMetaInfo> allSelected = new ArrayList<>();
        Iterator<BookMetaInfo> iter = adapter.mBookDataList.iterator();
        while (iter.hasNext()) {
            BookMetaInfo bookMetaInfo = iter.next();
            if (bookMetaInfo.isPinned()) {
                allSelected.add(bookMetaInfo);
            }
        }
        shelfController.onSelectionChanged(true, allSelected);
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode: clears pins only when the adapter was editing, restores the header and
     * padding, and tells the controller the selection is gone by passing a null list.
     */
    public void exitEditMode() {
        editHelper.reset();
        if (adapter.isEditing) {
            for (int i = 0; i < adapter.mBookDataList.size(); i++) {
                adapter.mBookDataList.get(i).setPinned(false);
            }
        }
        adapter.isEditing = false;
        editHelper.editButton.setBackgroundResource(R.drawable.shelf_edit_button);
        listView.setPadding(0, 0, 0, 0);
        headerView.setVisibility(View.VISIBLE);
        shelfController.onSelectionChanged(false, null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters here. setupActionButtons needs headerView and fills cachedBooks before the
     * adapter is built from it, and editHelper is created only after the adapter exists.
     */
    public final void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView
                .findViewById(R.id.shelf_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.refresh_scheme_blue,
                R.color.refresh_scheme_green, R.color.refresh_scheme_orange, R.color.refresh_scheme_red);

        listView = (ListView) rootView.findViewById(R.id.book_shelf_list);
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ns_list_style_shelf_header, null);
        // Added as not selectable, so the header takes list position 0 but does not act as a
        // clickable row.
        listView.addHeaderView(headerView, null, false);

        // 最新动态
        activeMsgLayout = (LinearLayout) headerView.findViewById(R.id.active_message_layout);
        activeMsgText = (TextView) headerView.findViewById(R.id.active_message);
        activeMsgLayout.setVisibility(View.GONE);
        activeMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAccountManager accountManager = new UserAccountManager(
                        getActivity());
                // A banner that needs login sends a logged-out user to PhoneLoginActivity;
                // otherwise the banner itself is passed to ActiveMsgActivity.
                if (activeMsg.isLogin() && !accountManager.syncUserInfo()) {
                    Intent intent = new Intent(getActivity(),
                            PhoneLoginActivity.class);
                    ActivityTransition.startActivityWithAnim(intent,
                            getActivity());
                } else {
                    Intent intent = new Intent(getActivity(),
                            ActiveMsgActivity.class);
                    intent.putExtra(ActiveMsgActivity.ACTIVE_MSG, activeMsg);
                    ActivityTransition.startActivityWithAnim(intent,
                            getActivity());
                }
            }
        });

        menuImage = (ImageView) rootView.findViewById(R.id.listMenu);
        // Clicks land in onClick, which tells menuImage apart from styleButton.
        menuImage.setOnClickListener(this);

        helpImage = (ImageView) rootView.findViewById(R.id.listHelp);

        setupActionButtons();

        listView.setBackgroundResource(R.color.shelf_list_background);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs RefreshBooksTask, which stops the spinner when it finishes.
                new RefreshBooksTask().execute();
            }
        });

        // bookList takes the controller's selected books as the adapter's starting data;
        // solveInvalidBook later points this field at mCurrentOpenBookData.
        bookList = shelfController.getSelectedBooks();
        adapter = new BookShelfListAdapter(getActivity(),
                shelfController.getMessageBar(), bookList, this, cachedBooks);
        adapter.setUploadCallBack((newshelf.callback.ScanCallback) shelfController);
        listView.setAdapter(adapter);

        editHelper = new BatchEditHelper(rootView);
        editHelper.setCallback(this);

        initViews(headerView);
    }

    /**
     * Loads the recent-books cache once, then shows and wires the style button and hides the
     * offline toggle. It also runs after each delete refresh and from onClearSelection.
     */
    public void setupActionButtons() {
        UserAccountManager accountManager = new UserAccountManager(DocinApplication.getInstance()
                .getApplicationContext());
        String str_userScore;
        // A logged-out user is queried with the score "-1". Because the cache is filled only while
        // null, a later login does not reload it here.
        if (accountManager.syncUserInfo()) {
            str_userScore = accountManager.userScore;
        } else {
            str_userScore = "-1";
        }
        if (cachedBooks == null) {
            cachedBooks = BookDao.getInstance().getRecentBooks(str_userScore);
        }
        styleButton = (Button) headerView.findViewById(R.id.change_style_button);
        styleButton.setVisibility(View.VISIBLE);
        styleButton.setOnClickListener(this);
        toggleButton = (Button) headerView.findViewById(R.id.header_offLine);
        toggleButton.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ns_fragment_list_style_shelf, null);

        initViews();
        // 最新动态
        refreshActiveMessages();
        // Registration here is paired with unregister in onDestroyView, so events are delivered
        // only while the view exists.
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
        super.onResume();
        adapter.notifyDataSetChanged();
        // Registered on every resume under the class name; onDestroy removes it.
        DocinApplication.getInstance().mBookDownloadManager.registerListener(this.getClass().getName(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download listener was registered under the class name, which a newer shelf list may hold by now.
        DocinApplication.getInstance().mBookDownloadManager.unregisterListener(getClass().getName(), this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Can be called from any thread: the redraw runs on the UI thread, and it is skipped while the
     * adapter is missing or showing the upload list.
     */
    public void notifyAdapterChanged() {
        AppContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (adapter != null && !adapter.isUpload) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Points the adapter at the given list object itself, on the UI thread. After updateOpenBooks,
     * the adapter list and mCurrentOpenBookData are the same list, so changes to one show in the
     * other.
     */
    public void setBooksOnUi(final ArrayList<BookMetaInfo> books) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && !adapter.isUpload) {
                    adapter.mBookDataList = books;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSelectAllBooks() {
        enterEditMode();
    }

    /**
     * Reruns setupActionButtons, which re-wires the header buttons; the book cache stays as
     * loaded.
     */
    @Override
    public void onClearSelection() {
        setupActionButtons();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The style button then calls onSelectionCleared
        // on the controller, and the menu image calls onFolderClosed.
        super.onClick(v);
        if (v == styleButton) {
            if (shelfController != null) {
                MobclickAgent.onEvent(getActivity(), "Nevent_ShelfL_ChangeStyle");

                shelfController.onSelectionCleared();
            }
        } else if (v == menuImage) {
            shelfController.onFolderClosed();
        }
    }

    /**
     * Marks a queued download as waiting. Row views are found by tags built from the task name, so
     * only rows on screen are updated, and only for names still in DownloadTask2.pendingNames. The
     * pause label is taken to exist whenever the progress bar does.
     */
    @Override
    public void onAddToTasks(String taskName) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(
                            "DocinBookDownloadTask_progress_" + taskName);
                    TextView textView = (TextView) listView.findViewWithTag("DocinBookDownloadTask_pause_" + taskName);
                    if (progressBar != null && DownloadTask2.pendingNames.contains(taskName)) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("等待");
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.postInvalidate();
                        updateOpenBooks(DocinApplication.getInstance().mCurrentOpenBookData);
                    }
                }
            });
        }
    }

    /**
     * Updates the progress bar in place without posting to the UI thread, so this must be called
     * there; the pause label is hidden while data arrives.
     */
    @Override
    public void onDownload(String taskName, int progress) {
        ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(
                "DocinBookDownloadTask_progress_" + taskName);
        TextView textView = (TextView) listView.findViewWithTag("DocinBookDownloadTask_pause_" + taskName);
        if (progressBar != null && DownloadTask2.pendingNames.contains(taskName)) {
            textView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            progressBar.postInvalidate();
        }
    }

    @Override
    public void onDownloadFail(String taskName, DownloadFailReason downloadFailReason) {
        // Failures are handled only when currentDownloadPosition is 0 and the fragment is
        // attached; otherwise nothing happens, not even the list refresh.
        if (DocinApplication.getInstance().currentDownloadPosition != 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        BookMetaInfo failBook = BookMetaInfo.findByKey(taskName);
        // When a book can be found by the task name, its dir name is recorded application-wide as
        // bookDownloadLimitId.
        if (failBook != null) {// 获取 当前限制下载的书籍id
            DocinApplication.getInstance().bookDownloadLimitId = failBook
                    .getDirName();
        }
        // The two limit reasons open a dialog kept in pendingDialog, so the
        // DOC_DOWNLOAD_FAIL_DIALOG event can close it. The four account reasons show a binding
        // hint instead, and any other reason shows nothing.
        if (DownloadFailReason.DownloadMax.equals(downloadFailReason)) {
            pendingDialog = AppUtils.showDownloadLimitDialog(getActivity(), false);
        } else if (DownloadFailReason.VIPUsedLimited
                .equals(downloadFailReason)) {
            pendingDialog = AppUtils.showDownloadLimitDialog(getActivity(), true);
        } else if (DownloadFailReason.NotBindPhone
                .equals(downloadFailReason)
                || DownloadFailReason.VerifyImgCode
                .equals(downloadFailReason)
                || DownloadFailReason.VerifyPhone
                .equals(downloadFailReason)
                || DownloadFailReason.ServerHintInfo
                .equals(downloadFailReason)) {
            AppUtils.showAccountBindingHint(getActivity(), downloadFailReason);
        }
        updateOpenBooks(DocinApplication.getInstance().mCurrentOpenBookData);
    }

    /**
     * Refreshes the list and signals the scan callback. When the finished task is the one in
     * autoDownLoadInvoiceID, it also calls onFolderRenamed with that name.
     */
    @Override
    public void onDownloadFinish(String taskName, String fileName) {
        updateOpenBooks(DocinApplication.getInstance().mCurrentOpenBookData);
        if (shelfController != null) {
            ((newshelf.callback.ScanCallback) shelfController).onScanFinished();

            if (TextUtils.equals(taskName, DocinApplication.getInstance().autoDownLoadInvoiceID)) {
                shelfController.onFolderRenamed(taskName);
            }
        }
    }

    /**
     * Shows the pause label with the progress reached so far, under the same on-screen and
     * pendingNames checks as onAddToTasks.
     */
    @Override
    public void onDownloadPause(String taskName, final int currentTaskProgress) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(
                            "DocinBookDownloadTask_progress_" + taskName);
                    TextView textView = (TextView) listView.findViewWithTag("DocinBookDownloadTask_pause_" + taskName);

                    if (progressBar != null && DownloadTask2.pendingNames.contains(taskName)) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("下载暂停");
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(currentTaskProgress);
                        progressBar.postInvalidate();
                        updateOpenBooks(DocinApplication.getInstance().mCurrentOpenBookData);
                    }
                }
            });
        }
    }

    /**
     * Hides the label and shows the progress bar when a download is about to start.
     */
    @Override
    public void onPrepareToDownload(String taskName) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(
                            "DocinBookDownloadTask_progress_" + taskName);
                    TextView textView = (TextView) listView.findViewWithTag("DocinBookDownloadTask_pause_" + taskName);

                    if (progressBar != null && DownloadTask2.pendingNames.contains(taskName)) {

                        textView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.postInvalidate();
                        updateOpenBooks(DocinApplication.getInstance().mCurrentOpenBookData);
                    }
                }
            });
        }
    }

    /**
     * Deletes the shelf entries whose id matches failBook, using its own rules: free when the type
     * is not "2" and the cloud flag is "0", or when the type is "5", "6" or "7"; paid only for
     * type "2". So a type "13" book with cloud flag "1", which isPaidBook would accept, falls into
     * neither list here.
     */
    @Override
    public void solveInvalidBook(BookMetaInfo failBook, final CheckBox mCheckBox) {
        int star = 0;
        final ArrayList<BookMetaInfo> allSelected = new ArrayList<BookMetaInfo>();
        // 免费书
        final ArrayList<BookMetaInfo> freeBooks = new ArrayList<BookMetaInfo>();
        // 收费书
        final ArrayList<BookMetaInfo> paidBooks = new ArrayList<BookMetaInfo>();

        // This also points the inherited bookList field at the application-wide open-book list.
        bookList = DocinApplication.getInstance().mCurrentOpenBookData;

        BookMetaInfo lastDeleteBook = null;

        Logger2.debug("lala", "mBookDataList大小: " + bookList.size());

        boolean bookForTimeFree = false;
        for (BookMetaInfo bookInfo : bookList) {
            if (bookInfo.getBookId() == failBook.getBookId()) {
                // Reassigned for each match, so it reflects the last matching book, the same one
                // kept in lastDeleteBook.
                bookForTimeFree = "2".equals(bookInfo.getBookType())
                        || "5".equals(bookInfo.getBookType())
                        || "12".equals(bookInfo.getBookType());
                if (bookInfo.getDownloadState() != DownloadStatus.DOWNLOAD_NO && bookInfo.getDownloadState() != DownloadStatus.DOWNLOAD_FINISH) {
                    DocinApplication.getInstance().mBookDownloadManager.cancelTask(bookInfo.getDirName());
                }
                allSelected.add(bookInfo);
                if ((!"2".equals(bookInfo.getBookType()) && "0".equals(bookInfo.getCloudFlag()))
                        || "5".equals(bookInfo.getBookType())
                        || "6".equals(bookInfo.getBookType())
                        || "7".equals(bookInfo.getBookType())) {
                    // 免费书
                    freeBooks.add(bookInfo);
                } else if ("2".equals(bookInfo.getBookType())) {
                    paidBooks.add(bookInfo);
                }
                if ("1".equals(bookInfo.getBookStar())) {
                    // Starred matches count the star change downward, as in onDeleteSelected.
                    --star;
                }
                lastDeleteBook = bookInfo;
            }
        }

        if ((freeBooks != null && !freeBooks.isEmpty())
                || (paidBooks != null && !paidBooks.isEmpty())) {
            // When the last match has type "2", "5" or "12", nothing is deleted; a
            // storage-permission request is made for that book and the list is redrawn. Example:
            // type "12" with flag "0" is classed as free yet takes this path.
            if (bookForTimeFree) {
                BookShelfHelper.requestStoragePermission(lastDeleteBook);
                adapter.notifyDataSetChanged();
            } else {
                // Otherwise deletion follows the normal path, with the caller's checkbox deciding
                // about local files.
                startExport(allSelected, freeBooks, paidBooks, star,
                        mCheckBox.isChecked());
            }
        }
    }

    /**
     * Posts to the UI thread and does nothing once the fragment is detached; stopRefreshing
     * mirrors it.
     */
    public void startRefreshing() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                }
            });
        }

    }

    public void stopRefreshing() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }

    }

    public void showHeaderView() {
        listView.setPadding(0, 0, 0, 0);
        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * Same header-hiding steps as enterEditMode, and it also stops any refresh spinner.
     */
    public void hideHeaderView() {
        swipeRefresh.setRefreshing(false);
        listView.setPadding(0, headerView.getHeight() * -1, 0, 0);
        headerView.setVisibility(View.GONE);
    }

    public void startAllDownloads() {
        adapter.startAll();
    }

    public void stopAllDownloads() {
        adapter.stopAll();
    }

    /**
     * Returns false at once while editing or in upload mode. Otherwise it refetches banners and,
     * for a logged-in user, returns the result of syncing the cloud shelf.
     */
    public class RefreshBooksTask extends BackgroundTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... arg0) {
            if (adapter.isEditing || adapter.isUpload) {
                return false;
            } else {
                // refreshActiveMessages delivers its result through messageHandler, so the banner
                // views are still updated on the handler's thread.
                refreshActiveMessages();
                // 判断用户的登录状态
                UserAccountManager accountManager = new UserAccountManager(
                        getActivity());
                if (accountManager.syncUserInfo()) {
                    // 同步用户的书架
                    return new ShelfSyncHelper().syncCloudShelf(getActivity(),
                            shelfController.getMessageBar(),
                            "user", shelfController.getFolderFragment());
                } else {
                    return false;
                }
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The spinner is stopped for every result; only a successful sync puts the controller
            // into select mode.
            swipeRefresh.setRefreshing(false);
            if (result) {
                shelfController.setSelectMode(true);
            }
        }
    }

    /**
     * Forwards a prepared selection to startExport, taking the local-file choice from the given
     * checkbox.
     */
    @Override
    public void onSelectionUpdated(ArrayList<BookMetaInfo> allSelected,
                                   ArrayList<BookMetaInfo> freeBooks, ArrayList<BookMetaInfo> paidBooks,
                                   int starChange, CheckBox checkbox) {
        startExport(allSelected, freeBooks, paidBooks, starChange, checkbox.isChecked());
    }

    public void updateOpenBooks(ArrayList<BookMetaInfo> books) {
        setBooksOnUi(books);
    }
}
