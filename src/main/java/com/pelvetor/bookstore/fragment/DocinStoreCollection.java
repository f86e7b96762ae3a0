/*
 * Ties bookstore actions to the in-memory shelf list held in DocinApplication.mAllBookData. The
 * download and open helpers find a book in that list by web id and hand it to BookShelfHelper or
 * BookPageSource. Collecting a document first asks BSNetWoker for its collection records, then
 * inserts them as shelf books into the database and the shared list on a worker thread. Button and
 * progress-bar changes are posted to the UI thread through the Context, which must therefore be an
 * Activity.
 */
package com.pelvetor.bookstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookstore.network.bean.BSCollectionDocument;
import com.pelvetor.bookstore.network.bean.BSDocumentCollection;
import com.pelvetor.cloud.CloudJsonParser;
import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.cache.BookShelfHelper;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.data.BookPageSource;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * 收藏管理类。
 */
public class DocinStoreCollection {

    /**
     * Finds the shelf book whose web id equals bookID and queues its download through a Handler;
     * if none matches, a new empty BookMetaInfo is queued instead. The Handler is bound to the
     * calling thread's Looper, so this must run on a thread that has one, normally the UI thread.
     */
    public static void downLoadThirdBook(final Context mContext, String
            bookID, final TextView textview) {
        final Handler handler = new Handler();
        MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Store_DownLoad");
        // Iterating a copy keeps the loop from failing if the shared list is changed while it
        // runs.
        ArrayList<BookMetaInfo> temList = new ArrayList<BookMetaInfo>(DocinApplication.getInstance().mAllBookData);
        BookMetaInfo needDownLoad = new BookMetaInfo();
        for (BookMetaInfo data : temList) {
            // Unlike downLoadBook, this compares with String.equals, so every shelf book must have
            // a non-null web id.
            if (data.getBookWebId().equals(bookID)) {
                needDownLoad = data;
                break;
            }
        }
        addToDownloadTask(handler,needDownLoad);
    }

    /**
     * Posting to the Handler starts the download after the current message on that thread has
     * finished, not inline.
     */
    private static void addToDownloadTask(Handler mHandler,final BookMetaInfo needDownLoad) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The app's download manager takes the shelf book's own task (see BookShelfHelper).
                BookShelfHelper.startDownload(needDownLoad);
            }
        });
    }

    /**
     * Same lookup as downLoadThirdBook, but the download starts directly on the calling thread.
     * StringUtils.equals is null-safe, so books without a web id never match unless bookID is null
     * too, in which case the first such book matches.
     */
    public static void downLoadBook(final Context mContext, String
            bookID, final TextView textview) {
        MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Store_DownLoad");
        ArrayList<BookMetaInfo> temList = new ArrayList<BookMetaInfo>(
                DocinApplication.getInstance().mAllBookData);
        BookMetaInfo needDownLoad = new BookMetaInfo();
        for (BookMetaInfo data : temList) {
            if (StringUtils.equals(data.getBookWebId(), bookID)) {
                needDownLoad = data;
                break;
            }
        }

        BookShelfHelper.startDownload(needDownLoad);
    }

    /**
     * A shelf book matches when its web id equals invoiceId, or when its book type is "2" and its
     * directory name equals invoiceId. The list is scanned in order and the first match wins; with
     * no match nothing is opened and no flag is set.
     */
    public static void openCollectionBook(final Context mContext,
            String invoiceId) {
        MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Store_Reading");
        BookMetaInfo book = null;
        for (BookMetaInfo data : DocinApplication.getInstance().mAllBookData) {
            if (data.getBookWebId().equals(invoiceId)) {
                book = data;
                break;
            }

            // Type "2" is the type insterBook gives to books collected while logged in.
            if(data.getBookType().equals("2")){
                if(data.getDirName().equals(invoiceId)){
                    book = data;
                    break;
                }
            }
        }
        if (book != null) {
            book.setNew(false);
            // book is not final, so its id is copied into a final local for the Runnable; the
            // database write runs on its own thread and opening the book does not wait for it.
            final long bookid = book.getBookId();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DatabaseModel.getInstance().updateBookLastOpenTime(
                            System.currentTimeMillis(), bookid);

                }
            }).start();
            BookPageSource shelfClickBean = new BookPageSource(mContext,
                    null);
            shelfClickBean.openBook(book, true);
            DocinApplication.getInstance().isNeedCloud = true;
        }
    }

    /**
     * 书籍的收藏
     */
    public static void collectionDocument(final Context mContext,
            final BSDocumentCollection mBsDocument, final Button mBtnCollection,
                                          final ProgressBar mPbPro) {
        // Requests the collection records for mBsDocument.document_id. Each callback posts its
        // view changes through runOnUiThread, which casts mContext to Activity.
        BSNetWoker bsNetWoker = new BSNetWoker(DocinApplication.getInstance());
        bsNetWoker.getCollection(
                new BSNetWokerListener.GetCollectionListener() {

                    // On any error the progress bar is hidden and the document goes back to
                    // NOT_COLLECTION with the button reading "收藏" again, so the user can retry.
                    @Override
                    public void onError(String code) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "收藏失败，请重试",
                                        Toast.LENGTH_LONG).show();
                                mPbPro.setVisibility(View.INVISIBLE);
                                mBsDocument.documentState = BSDocumentCollection.DocumentState.NOT_COLLECTION;
                                mBtnCollection.setText("收藏");
                            }
                        });
                    }

                    @Override
                    public void onFinish(
                            final ArrayList<BSCollectionDocument> infos,
                            final String state) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Only state "1" inserts the books. Any other state resets the
                                // views as a failure does.
                                if (state.equals("1")) {
                                    insterBook(mContext, infos, mBtnCollection,
                                            mPbPro, mBsDocument);
                                } else {
                                    Toast.makeText(mContext, "收藏失败，请重试",
                                            Toast.LENGTH_LONG).show();
                                    mPbPro.setVisibility(View.INVISIBLE);
                                    mBsDocument.documentState = BSDocumentCollection.DocumentState.NOT_COLLECTION;
                                    mBtnCollection.setText("收藏");
                                }
                            }
                        });

                    }

                    @Override
                    public void onCollectError(String... invoiceIds) {

                    }
                }, mBsDocument.document_id);
    }

    /**
     * 需要将收藏的内容Insert到数据库
     *
     * @param infos
     */
    public static void insterBook(final Context mContext,
            final ArrayList<BSCollectionDocument> infos,
            final Button mBtnCollection, final ProgressBar mPbPro,
            final BSDocumentCollection mBsDocument) {
        // The shelf-refresh flag is set before the worker thread starts, so it is already set
        // while the insert runs.
        DocinApplication.getInstance().isNeedRefreshShelf = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<BookMetaInfo> bookList = new ArrayList<BookMetaInfo>();
                CloudBookControler bookControler = new CloudBookControler(
                        mContext);
                CloudUserControler userControler = new CloudUserControler(
                        mContext);
                // uid stays "-1" when no user is logged in, and that value picks the book type
                // below.
                String uid = "-1";
                if (userControler.isLogin()) {
                    uid = userControler.ID;
                }
                for (BSCollectionDocument collectionBooks : infos) {
                    // The stored path is a fixed name plus the collected file's extension, e.g.
                    // ext "pdf" gives "新收藏书籍.pdf".
                    String bookPath = "新收藏书籍." + collectionBooks.ext;
                    String bookType;
                    // Books collected without a login get type "5"; those collected by a logged-in
                    // user get type "2".
                    if (uid.equals("-1")) {
                        bookType = "5";
                    } else {
                        bookType = "2";
                    }
                    BookMetaInfo bookData = new BookMetaInfo(bookPath,
                            collectionBooks.name, bookType, "0", 0, uid,
                            collectionBooks.invoiceid, Float
                                    .valueOf(collectionBooks.orderid),
                            collectionBooks.star, collectionBooks.bigpic,
                            0L, false, BookShelfData.Source.DOCIN);
                    bookList.add(bookData);
                    // Overwritten on each pass, so after the loop invoice_id holds the last
                    // collected document's invoice id.
                    mBsDocument.invoice_id = collectionBooks.invoiceid;
                }

                // Works on a copy and swaps the reference at the end, so code iterating the old
                // list never sees a half-filled one.
                ArrayList<BookMetaInfo> temList = new ArrayList<BookMetaInfo>(
                        DocinApplication.getInstance().mAllBookData);

                // 添加TemList，并排序
                int maxBookId = (int) bookControler.insertBookInfoToDB(bookList);
                for (int i = 0; i < bookList.size(); i++) {
                    // Ids are assigned backward from the returned value as if the rows got
                    // consecutive ids in list order, e.g. 3 books and a returned 10 give ids 8, 9
                    // and 10.
                    bookList.get(i).setBookId((maxBookId - (bookList.size() - 1 - i)));
                    temList.add(bookList.get(i));
                }
                // Sorting with cmrBook places the new books in the shelf's order before the list
                // is published.
                Collections.sort(temList, CloudJsonParser.cmrBook);
                DocinApplication.getInstance().mAllBookData = temList;

                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Back on the UI thread the collected state is shown, and the button now
                        // offers "下载".
                        mPbPro.setVisibility(View.INVISIBLE);
                        mBsDocument.documentState = BSDocumentCollection.DocumentState.COLLECTIONED;
                        mBtnCollection.setText("下载");
                    }
                });

            }
        }).start();

    }
}
