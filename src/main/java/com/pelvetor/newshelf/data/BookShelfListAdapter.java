/*
 * Adapts a list of BookMetaInfo rows to shelf list items and routes taps according to the
 * adapter's mode. getView reuses one BookShelfViewHolder per row and hands each book to bindData
 * with the "list" tag. onClick reads that holder back from the view tag and, testing isUpload,
 * then isEditing, then neither, it starts or cancels a CloudUploadTask, toggles selection, or
 * opens or downloads the book. As the upload callback, upLoadComplete copies upload results into
 * the application's shared book list, points the upload queue's head at this adapter's instance,
 * and refreshes rows on the UI thread. mRecentBooks is a list passed in by the caller that this
 * adapter reorders in place.
 */
package com.pelvetor.newshelf.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

import app.cache.BookShelfHelper;
import newshelf.callback.BookSelectionListener;
import newshelf.callback.ScanCallback;
import newshelf.callback.UploadCallback;
import download2.DownloadListener;
import executor.BackgroundExecutor;
import app.cover.BookSorter;
import app.storage.BookDao;
import net.zallario.CloudUploadTask;

public class BookShelfListAdapter extends BookShelfBaseAdapter implements
        View.OnClickListener, UploadCallback, View.OnLongClickListener{
    /**
     * Holder of the row most recently clicked or long-clicked; onClick and onLongClick overwrite
     * it, and getBookShelfViewHolder exposes it.
     */
    private BookShelfViewHolder bookShelfViewHolder;
    /**
     * Receives long-click selection (onSelectAllBooks) and removal lists from solveInvalidBook;
     * both call it without a null check, so a listener must be passed whenever those paths can
     * run.
     */
    public BookSelectionListener mUpdataRecentViewCallBack = null;

    /**
     * Rows shown by this adapter; upLoadComplete may remove one entry or replace the whole
     * reference with the application's current open-book list.
     */
    public ArrayList<BookMetaInfo> mBookDataList;
    public LayoutInflater mInflater;

    /**
     * Modes read by getView and onClick; when both are true upload mode wins, because onClick
     * tests isUpload first.
     */
    public boolean isEditing = false;
    public boolean isUpload = false;

    /**
     * The adapter's own entry matching the last completed upload, kept so that the removal posted
     * to the UI thread in upLoadComplete drops that instance.
     */
    private BookMetaInfo uploadCompleteBook = null;

    /**
     * Receives scan and stop notifications; used only when mContext is a DocinHomeActivity, and
     * must be set through setUploadCallBack before an upload finishes there.
     */
    private ScanCallback mUploadCallBack;

    public ArrayList<BookMetaInfo> mRecentBooks;

    public BookShelfListAdapter(Context context, MessageBar messageBar,
                                ArrayList<BookMetaInfo> data, BookSelectionListener mUpdataRecentViewCallBack, ArrayList<BookMetaInfo> recentBooks) {
        super(context, messageBar);
        mBookDataList = data;
        mInflater = LayoutInflater.from(context);
        this.mUpdataRecentViewCallBack = mUpdataRecentViewCallBack;

        mRecentBooks = recentBooks;
    }

    /**
     * Copies an upload result onto the shared list's entry with the same id. On success the
     * server-assigned user, folder, web and order ids and the hidden flag are copied, the cloud
     * flag becomes "1" and the book can no longer be uploaded; on failure the cloud flag returns
     * to "0" and the state to CLICK_TO_UPLOAD, so the button offers a retry.
     */
    private void updateBookDataAfterUploadComplete(boolean isSuccess, BookMetaInfo matchedBook, BookMetaInfo completedBook) {
        if (isSuccess) {
            matchedBook.setBookUserId(completedBook.getBookUserId());
            matchedBook.setBookFolderId(completedBook.getBookFolderId());
            matchedBook.setBookWebId(completedBook.getBookWebId());
            matchedBook.setBookIsCloud("1");
            matchedBook.setBookOrderId(completedBook.getBookOrderId());
            matchedBook.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
            matchedBook.resolveLocalPath();
            matchedBook.isHidden = completedBook.isHidden;
        } else {
            matchedBook.setBookIsCloud("0");
            matchedBook.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
            matchedBook.resolveLocalPath();
        }
    }

    /**
     * Inflates a row only when no view is recycled; the holder and both listeners are attached
     * once, so a recycled view keeps them and only bindData runs again with the new position.
     */
    @Override
    public View getView(final int position, View umengShelfGridView,
                        ViewGroup parent) {
        BookMetaInfo bookData = mBookDataList.get(position);

        BookShelfViewHolder holder = null;
        if (umengShelfGridView == null) {
            umengShelfGridView = mInflater.inflate(
                    R.layout.ns_item_shelf_book, parent, false);
            holder = new BookShelfViewHolder(umengShelfGridView);
            holder.setContext(mContext);
            umengShelfGridView.setTag(holder);
            umengShelfGridView.setOnClickListener(this);
            umengShelfGridView.setOnLongClickListener(this);
        } else {
            holder = (BookShelfViewHolder) umengShelfGridView.getTag();
        }
        // The position stored by bindData is what onClick and onLongClick later use to find the
        // book, so it must be rebound on every call.
        holder.bindData(bookData, isEditing, isUpload, position, "list");

        return umengShelfGridView;
    }

    /**
     * Moves the opened book to the front of mRecentBooks and records its open time. An existing
     * entry with the same id is moved without trimming; a new one is inserted at index 0 and the
     * list is cut back to four, e.g. four books plus a new one gives five, then the last is
     * dropped. Archives and a null list skip the reordering but still get the timestamp.
     */
    @Override
    public void handlerRecentBooks(BookMetaInfo info, boolean isOpenBook){
        info.setHidden(false);
        if(!info.isArchive()){
            if(mRecentBooks != null){
                BookMetaInfo bookInfo = null;
                boolean isFind = false;
                if(mRecentBooks.size() > 0){
                    for(BookMetaInfo book : mRecentBooks){
                        if(book.getBookId() == info.getBookId()){
                            bookInfo = book;
                            isFind = true;
                            break;
                        }
                    }
                }

                if(isFind){
                    this.mRecentBooks.remove(bookInfo);
                    this.mRecentBooks.add(0, bookInfo);
                } else {
                    this.mRecentBooks.add(0, info);
                    if(this.mRecentBooks.size() > 4){
                        this.mRecentBooks.remove(this.mRecentBooks.size() - 1);
                    }
                }
            }
        }
        // Time and id are captured before the background task runs, so the database write records
        // the moment of the tap and happens off the UI thread.
        final long  now = System.currentTimeMillis();
        final long bookId = info.getBookId();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BookDao.getInstance().updateLastOpenTime(now,bookId);
            }
        });
    }

    @Override
    public void onClick(View view) {
        BookMetaInfo bookData = null;

        // The tag set in getView carries the row's holder and, through it, its bound position.
        bookShelfViewHolder = (BookShelfViewHolder) view.getTag();

        if (isUpload) {

            // The stored position may no longer be valid if the list changed after binding; a
            // failed lookup leaves bookData null and the tap is ignored.
            try {
                bookData = mBookDataList.get(bookShelfViewHolder.position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bookData == null) return;
            final String bookId = bookData.getBookId() + "";
            // Upload mode acts by state: CLICK_TO_UPLOAD starts a task only if none exists for
            // this id, UPLOADING cancels the running task, and WAITING_FOR_UPLOAD removes the
            // queued one.
            if (bookData.getUploadState() == BookShelfData.UploadState.CLICK_TO_UPLOAD) {
                bookShelfViewHolder.retryIcon.setVisibility(View.INVISIBLE);
                CloudUploadTask cloudUploadTask = CloudUploadTask.findByBookId(bookId);
                if (cloudUploadTask == null) {
                    CloudUploadTask uploadTask = new CloudUploadTask(mContext, this, mBookDataList.get(bookShelfViewHolder.position), mMessageBar);
                    // Progress views are reset to 0 of 100 before the task binds them, so a
                    // recycled row does not show another book's progress.
                    bookShelfViewHolder.uploadProgressBar.setMax(100);
                    bookShelfViewHolder.uploadProgressBar.setProgress(0);
                    bookShelfViewHolder.uploadProgressBar.setVisibility(View.VISIBLE);
                    bookShelfViewHolder.uploadPercentText.setText("0%");
                    bookShelfViewHolder.uploadPercentText.setVisibility(View.VISIBLE);
                    uploadTask.bindViews(bookShelfViewHolder.uploadProgressBar, bookShelfViewHolder.uploadPercentText, bookShelfViewHolder.uploadButton, bookShelfViewHolder.uploadStatusText);
                    //添加友盟统计事件，开始上传式记录一次启动上传次数
                    MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStart");
                    uploadTask.enqueue(uploadTask);
                }
            } else if (bookData.getUploadState() == BookShelfData.UploadState.UPLOADING) {
                bookShelfViewHolder.retryIcon.setVisibility(View.VISIBLE);
                CloudUploadTask cloudUploadTask = CloudUploadTask.findByBookId(bookId);
                if (cloudUploadTask != null) {
                    //添加友盟统计事件，停止上传式记录一次停止上传次数
                    MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStop");
                    cloudUploadTask.cancelRunningByBookId(bookId);
                }
            } else if (bookData.getUploadState() == BookShelfData.UploadState.WAITING_FOR_UPLOAD) {
                bookShelfViewHolder.retryIcon.setVisibility(View.VISIBLE);
                CloudUploadTask cloudUploadTask = CloudUploadTask.findByBookId(bookId);
                if (cloudUploadTask != null) {
                    //添加友盟统计事件，停止上传式记录一次停止上传次数
                    MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStop");
                    cloudUploadTask.cancelByBookId(bookId);
                }
            }
        } else if (isEditing) {
            // Edit mode toggles the pinned flag, which serves as the selection mark; type "16"
            // rows cannot be selected, matching bindData, which shows them no checkbox.
            try {
                bookData = mBookDataList.get(bookShelfViewHolder.position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bookData == null) return;
            if ("16".equals(bookData.getBookType())) {
                return;
            }
            getItem(bookShelfViewHolder.position).setPinned(
                    !getItem(bookShelfViewHolder.position).isPinned());
            if (getItem(bookShelfViewHolder.position).isPinned()) {
                bookShelfViewHolder.checkBoxIcon
                        .setImageResource(R.drawable.ns_bookshelf_bookstate_selected);
                bookShelfViewHolder.retryIcon.setVisibility(View.INVISIBLE);
            } else {
                bookShelfViewHolder.checkBoxIcon
                        .setImageResource(R.drawable.ns_bookshelf_bookstate_list_not_selected);
                bookShelfViewHolder.retryIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Normal mode: types 13, 14, 15 and 16 open directly without checking for a local
            // file.
            DocinApplication.getInstance().currentDownloadPosition = 0;
            bookData = mBookDataList.get(bookShelfViewHolder.position);
            String bookType = bookData.getBookType();
            if ("13".equals(bookType) || "14".equals(bookType)) {
                openBook(bookData, true);
                return;
            } else if ("15".equals(bookType)) {
                openBook(bookData, true);
                return;
            } else if ("16".equals(bookType)) {
                openBook(bookData, true);
                return;
            }
            // Other types open from disk when the file exists or the type is "1"; otherwise a path
            // containing USERDOWNLOAD still opens directly, and anything else starts a download.
            File localFile = new File(bookData.resolveLocalPath());
            if (localFile.exists()) {
                handleOpenBookByFlash(bookData, true);
            } else if ("1".equals(bookType)) {
                handleOpenBookByFlash(bookData, true);
            } else {
                // 本地文件不存在
                if (bookData.resolveLocalPath().contains("USERDOWNLOAD")) {
                    openBook(bookData, true);
                } else {
                    handlerBookDownload(bookData);
                }
            }
            // Only reached for types other than 13 to 16, which return early above.
            activeSurveyByShelfClick(bookData);
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // Long-press acts only outside edit and upload modes, toggling the pinned flag and
        // notifying the listener; returning true consumes the event, so no click follows. Type
        // "16" rows consume it without any change.
        if (!isEditing && !isUpload) {
            bookShelfViewHolder = (BookShelfViewHolder) view.getTag();
            BookMetaInfo book = getItem(bookShelfViewHolder.position);
            if ("16".equals(book.getBookType())) {
                return true;
            }
            book.setPinned(!book.isPinned());
            mUpdataRecentViewCallBack.onSelectAllBooks();
            return true;
        }
        return false;
    }

    @Override
    public void solveInvalidBook(BookMetaInfo bookData, CheckBox selectAll) {
        ArrayList<BookMetaInfo> bookList = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> cloudUploadList = new ArrayList<BookMetaInfo>();
        ArrayList<BookMetaInfo> cloudUpdataList = new ArrayList<BookMetaInfo>();
        BookMetaInfo data = null;
        int starBookNum = 0;
        boolean isCheckBook = false;
        for (BookMetaInfo book : mBookDataList) {
            if (book.getBookId() == bookData.getBookId()) {
                data = book;
                isCheckBook = "2".equals(book.getBookType()) || "5".equals(book.getBookType()) || "12".equals(book.getBookType());
                DownloadListener.DownloadStatus state = book.getDownloadState();
                if (state != DownloadListener.DownloadStatus.DOWNLOAD_NO
                        && state != DownloadListener.DownloadStatus.DOWNLOAD_FINISH) {
                    DocinApplication.getInstance().mBookDownloadManager.cancelTask(book.getBookWebId());
                }
                bookList.add(book);
                if(!"2".equals(book.getBookType()) && "0".equals(book.getBookIsCloud())
                        || "5".equals(book.getBookType())
                        || "6".equals(book.getBookType())
                        || "7".equals(book.getBookType())) {

                    cloudUploadList.add(book);
                } else if ("2".equals(book.getBookType())
                        || (!"2".equals(book.getBookType()) && "1".equals(book.getBookIsCloud()))) {
                    cloudUpdataList.add(book);
                }

                if ("1".equals(book.getBookStar())) {
                    starBookNum -= 1;
                }
            }
        }

        // Nothing is reported when neither list got an entry. For types 2, 5 and 12 a
        // storage-permission request is made instead of calling the listener.
        if (!cloudUploadList.isEmpty() || !cloudUpdataList.isEmpty()) {
            if (isCheckBook) {
                try {
                    BookShelfHelper.requestStoragePermission(data);
                    this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mUpdataRecentViewCallBack.onSelectionUpdated(bookList, cloudUploadList,
                        cloudUpdataList, starBookNum, selectAll);
            }
        }
    }

    /**
     * Enqueues a task for each row awaiting upload that has none yet; views are not bound here but
     * through bindData on the refresh, which looks the task up by id.
     */
    public void startAll() {
        for (int i = 0; i < mBookDataList.size(); i++) {
            final String bookId = mBookDataList.get(i).getBookId() + "";
            if (mBookDataList.get(i).getUploadState() == BookShelfData.UploadState.CLICK_TO_UPLOAD) {
                CloudUploadTask cloudUploadTask = CloudUploadTask.findByBookId(bookId);
                if (cloudUploadTask == null) {
                    CloudUploadTask uploadTask = new CloudUploadTask(mContext, this, mBookDataList.get(i), mMessageBar);
                    uploadTask.enqueue(uploadTask);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Cancels every queued and running task, then rebinds the rows so their states are redrawn.
     */
    public void stopAll() {
        CloudUploadTask.cancelAll();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBookDataList.size();
    }

    @Override
    public BookMetaInfo getItem(int position) {
        return mBookDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public BookShelfViewHolder getBookShelfViewHolder() {
        return bookShelfViewHolder;
    }

    public void setUploadCallBack(ScanCallback uploadCallBack) {
        mUploadCallBack = uploadCallBack;
    }

    /**
     * Forwarded only when hosted by DocinHomeActivity; mUploadCallBack is dereferenced there
     * without a null check.
     */
    @Override
    public void stopUpLoadComplete() {
        if (mContext instanceof DocinHomeActivity) {
            mUploadCallBack.stopUpLoadComplete();
        }
    }

    @Override
    public void upLoadComplete(final BookMetaInfo completedBook, boolean isSuccess) {
        ArrayList<BookMetaInfo> list = new ArrayList(DocinApplication.getInstance().mAllBookData);
        BookSorter.sortBooks(list);
        DocinApplication.getInstance().mAllBookData = list;
        for (BookMetaInfo matchedBook : DocinApplication.getInstance().mAllBookData) {
            if (completedBook.getBookId() == matchedBook.getBookId()) {
                updateBookDataAfterUploadComplete(isSuccess, matchedBook, completedBook);
            }
        }

        boolean isFindUploadQueue = false;
        boolean isFindNewShelf = false;
        // The loop stops once both the queue head and the completed book have been found. The
        // queue head is pointed at this adapter's instance, so later upload changes affect the
        // object the rows display.
        for (BookMetaInfo bookData : mBookDataList) {
            if (!CloudUploadTask.uploadQueue.isEmpty() && CloudUploadTask.uploadQueue.get(0).bookInfo.getBookId() == bookData.getBookId()) {
                CloudUploadTask.uploadQueue.get(0).bookInfo = bookData;
                isFindUploadQueue = true;
            }

            if (completedBook.getBookId() == bookData.getBookId()) {
                isFindNewShelf = true;
                uploadCompleteBook = bookData;
            }
            if (isFindUploadQueue && isFindNewShelf) {
                break;
            }
        }

        // In upload mode the finished row leaves the list; otherwise the scan listener is told,
        // and the adapter switches to the application's current open-book list. List changes and
        // notifyDataSetChanged run on the UI thread, which requires mContext to be an Activity.
        if (isUpload) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadCompleteBook != null) {
                        mBookDataList.remove(uploadCompleteBook);
                    } else {
                        mBookDataList.remove(completedBook);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            if (mContext instanceof DocinHomeActivity) {
                mUploadCallBack.onScanFinished();
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBookDataList = DocinApplication.getInstance().mCurrentOpenBookData;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void uploadBook(BookMetaInfo bookData) {
        final String bookId = bookData.getBookId() + "";
        CloudUploadTask cloudUploadTask = CloudUploadTask.findByBookId(bookId);
        if (cloudUploadTask == null) {
            CloudUploadTask uploadTask = new CloudUploadTask(mContext, this, bookData, mMessageBar);
            uploadTask.enqueue(uploadTask);
            //添加友盟统计事件，开始上传式记录一次启动上传次数
            MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStart");
        }
    }
}
