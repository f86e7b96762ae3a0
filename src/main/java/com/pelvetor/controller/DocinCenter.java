/*
 * Static helpers that tie shop books to the shared in-memory shelf list
 * DocinApplication.mAllBookData and to its database rows. bookHasDownloaded finds the shelf entry
 * for an id by its web id, or by dir name for type "2" entries. It then checks the entry's file on
 * disk and the download manager's tasks to pick a state. addLiteBookToShelf and addFullBookToShelf
 * end in addShopBookToShelf, which returns a matching entry or builds one, inserts it into the
 * database and puts it at the front of the shelf lists; the full variant first rewrites a matching
 * preview entry in place. downloadBook hands entries of the listed types to the download helper.
 */
package com.pelvetor.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DocinCenter {

    /**
     * 根据本地书籍架数据库判断相应url中的图书在本地是否有缓存
     */
    public static BookInfo.BookState bookHasDownloaded(String id, Context context) {

        CloudUserControler mCloudUserControler = new CloudUserControler(context);
        if (mCloudUserControler.isLogin()) {
            String userId = mCloudUserControler.ID;
        }
        // Stays UNDOWNLOADED when no shelf entry matches.
        BookInfo.BookState bookState = BookInfo.BookState.UNDOWNLOADED;
        BookMetaInfo existedBookData = null;
        // Linear scan in list order; the first match breaks out, so a later duplicate is never
        // looked at.
        for (BookMetaInfo bsData : DocinApplication.getInstance().mAllBookData) {
            // A null or empty id matches nothing: every entry is skipped and the result stays
            // UNDOWNLOADED.
            if (TextUtils.isEmpty(id))
                continue;
            if (id.equals(bsData.getBookWebId())) {
                existedBookData = bsData;
                break;
            } else {
                // Only type "2" entries may also match by dir name, e.g. id "123" finds an entry
                // with web id "9", type "2" and dir name "123".
                if (bsData.getBookType().equals("2")) {
                    if (!TextUtils.isEmpty(bsData
                            .getDirName()) && id.equals(bsData.getDirName())) {
                        existedBookData = bsData;
                        break;
                    }
                }
            }
        }
        if (existedBookData == null) {
            bookState = BookInfo.BookState.UNDOWNLOADED;
        } else {
            // When the file is present the book counts as DOWNLOADED. A shelf entry without its
            // file counts as DOWNLOADING only while the download manager holds a task for it.
            String bookFilePath = existedBookData.getBookPath();
            File bookFile = new File(bookFilePath);
            if (bookFile.exists()) {
                bookState = BookInfo.BookState.DOWNLOADED;
            } else {
                // Tasks are keyed by the book's document id (app.cache.BookShelfHelper.startDownload).
                boolean queued = false;
                for (download2.DownloadTask2 task : DocinApplication.getInstance().mBookDownloadManager.tasks) {
                    // The |= keeps scanning every task; any task id equal to the entry's dir name
                    // sets queued.
                    queued |= TextUtils.equals(task.getTaskId(), existedBookData.getDirName());
                }
                if (queued) {
                    bookState = BookInfo.BookState.DOWNLOADING;
                } else {
                    bookState = BookInfo.BookState.UNDOWNLOADED;
                }
            }
        }
        return bookState;
    }

    /**
     * Shelves the book as type "11"; for that type addShopBookToShelf stores the preview document
     * id as web id, which is what addFullBookToShelf later searches for.
     */
    public static BookMetaInfo addLiteBookToShelf(BookInfo mbk) {
        BookMetaInfo bookShelfData = addShopBookToShelf(mbk, "11");
        return bookShelfData;
    }

    /**
     * Looks for the entry whose web id equals the book's preview document id and turns it into a
     * type "12" entry in place; only the first such entry changes. With no such entry it shelves
     * the book through addShopBookToShelf.
     */
    public static BookMetaInfo addFullBookToShelf(BookInfo mbk) {
        BookMetaInfo bs = null;
        for (BookMetaInfo bsData : DocinApplication.getInstance().mAllBookData) {
            // Entries without a web id are skipped, so a book whose preview id is null or empty
            // never matches them.
            if (StringUtils.isEmpty(bsData.getBookWebId()))
                continue;
            if (StringUtils.equals(bsData.getBookWebId(), mbk.getPreview_document_id())) {
                bs = bsData;
                File bookFile = new File(bs.getBookPath());
                if (bookFile.exists()) {
                    // With the preview file gone, bookHasDownloaded stops reporting DOWNLOADED for
                    // this entry until a file exists at its path again.
                    bookFile.delete();
                }
                // User id "-1" is kept when nobody is logged in; addShopBookToShelf follows the
                // same rule.
                String uId = "-1";
                CloudUserControler mCloudUserControler = new CloudUserControler(
                        DocinApplication.getInstance().getLastActivity());
                if (mCloudUserControler.isLogin()) {
                    uId = mCloudUserControler.ID;
                }
                bs.setBookUserId(uId);
                // Web id and dir name both become the full document id, so lookups by document id
                // and the dir-name task match in bookHasDownloaded reach this entry.
                bs.setBookWebId(mbk.getDocument_id());
                bs.setDirName(mbk.getDocument_id());
                bs.setBookType("12");
                bs.setPurchasedBookID(mbk.getBook_id());
                bs.setPurchasedOrderID(mbk.getOrder_id());
                bs.setBookSize(BookMetaInfo.formatSize(mbk.getFile_size(), 2));
                CloudBookControler cloudBookControler = new CloudBookControler(
                        DocinApplication.getInstance().getLastActivity());
                ArrayList<BookMetaInfo> bsDataList = new ArrayList<>();
                bsDataList.add(bs);
                // bs is the object held in mAllBookData, so the shelf list already shows the
                // change; this call writes it to storage.
                cloudBookControler.updateBookInfoByBookID(bs);

                break;
            }
        }
        // No preview entry matched; the generic path may still return an existing entry found by
        // document id, unchanged.
        if (bs == null) {
            bs = addShopBookToShelf(mbk, "12");
        }
        return bs;
    }

    /**
     * Returns the first entry whose web id equals the book's document id or preview document id,
     * or, for type "2" entries, whose dir name does. A found entry is returned as is, even when
     * its type differs from booktype. Otherwise a new entry is built, stored and shelved.
     */
    private static BookMetaInfo addShopBookToShelf(BookInfo mbk, String booktype) {
        boolean done = false;
        BookMetaInfo bs = null;
        for (BookMetaInfo bsData : DocinApplication.getInstance().mAllBookData) {
            if (StringUtils.isEmpty(bsData.getBookWebId()))
                continue;
            if (StringUtils.equals(bsData.getBookWebId(), mbk.getDocument_id())
                    || StringUtils.equals(bsData.getBookWebId(), mbk.getPreview_document_id())) {
                // Both match branches return at once, so the creation block below runs only when
                // no entry matched.
                done = true;
                bs = bsData;
                return bs;
            } else {
                if (bsData.getBookType().equals("2")) {
                    if (bsData.getDirName() != null && (StringUtils.equals(bsData.getDirName(), mbk.getDocument_id())
                            || StringUtils.equals(bsData.getDirName(), mbk.getPreview_document_id()))) {
                        done = true;
                        bs = bsData;
                        return bs;
                    }
                }
            }
        }
        if (!done) {
            // The shelf is flagged for refresh because a new entry is about to be added.
            DocinApplication.getInstance().isNeedRefreshShelf = true;
            String uId = "-1";
            CloudUserControler mCloudUserControler = new CloudUserControler(
                    DocinApplication.getInstance().getLastActivity());
            if (mCloudUserControler.isLogin()) {
                uId = mCloudUserControler.ID;
            }
            ArrayList<BookMetaInfo> bsDataList = new ArrayList<>();
            String bookName = mbk.getTitle();
            // File name is title plus format, e.g. title "Abc" and format "epub" give "Abc.epub".
            String bookPath = bookName + "." + mbk.getFormat();
            String bookType = booktype;
            CloudBookControler cbc = new CloudBookControler(DocinApplication
                    .getInstance().getLastActivity());
            // The order id passed below is 100 under what getBookMinSort returns, e.g. 5 gives
            // -95.
            float orderId = cbc.getBookMinSort();
            String folderId = "0";
            String bookDownloadWebId = mbk.getDocument_id();
            String isCloud = "0";
            String bookImgUrl = mbk.getCover_url();
            long bookSize = 0;
            bs = new BookMetaInfo(bookPath, bookName, bookType, isCloud,
                    0, uId, bookDownloadWebId, orderId - 100, folderId, bookImgUrl, bookSize, false, BookShelfData.Source.DOCIN);

            // For a lite book the web id becomes the preview document id, while the dir name set
            // below stays the full document id.
            if ("11".equals(booktype)) {
                bs.setBookWebId(mbk.getPreview_document_id());
            }

            bsDataList.add(bs);
            bs.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
            bs.setFileExtension(mbk.getFormat());

            bs.setBookSize(BookMetaInfo.formatSize(mbk.getFile_size(), 2));
            bs.setPurchasedBookID(mbk.getBook_id());
            bs.setPurchasedOrderID(mbk.getOrder_id());
            bs.setDirName(mbk.getDocument_id());
            // The returned row id is set on the entry before it enters the in-memory lists.
            long bid = cbc.insertBookInfoToDB(bsDataList);
            bs.setBookId(bid);
            DocinApplication.getInstance().mAllBookData.add(0, bs);

            // The open list gets the entry only when the current folder id is -2 or 0; the new
            // entry's folder id is "0".
            if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
                    || DocinApplication.getInstance().mCurrentOpenFolderID == 0)
                DocinApplication.getInstance().mCurrentOpenBookData.add(0,
                        bs);
        }
        return bs;
    }

    /**
     * 下载BookMetaInfo对应的书籍
     */
    public static void downloadBook(BookMetaInfo bsData) {
        // The book type selects the task class. Any type not listed starts no download and leaves
        // the downloading flag unchanged. The same job, with a task per type on the app's download
        // manager, is app.cache.BookShelfHelper.startDownload.
        String type = bsData.getBookType();
        if ("101".equals(type) || "5".equals(type) || "2".equals(type) || "3".equals(type)
                || "6".equals(type) || "7".equals(type) || "11".equals(type) || "12".equals(type)) {
            bsData.setDownloading(true);
            app.cache.BookShelfHelper.startDownload(bsData);
        }
    }

}
