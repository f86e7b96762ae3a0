/*
 * Starts the download of a collected document once the collect reply arrives, or shows a failure
 * toast.
 */
package com.pelvetor.bookshop.adapter;

import app.cache.BookShelfHelper;

import app.model2.CollectionDocument;

import app.model3.DocumentDetail.DocumentState;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

import util.ToastUtil;

public class DownloadSuccessRunnable implements Runnable {
    public final DownloadListCallback callback;
    public final String responseCode;
    public final ArrayList documents;

    public DownloadSuccessRunnable(DownloadListCallback callback, String responseCode, ArrayList documents) {
        this.callback = callback;
        this.responseCode = responseCode;
        this.documents = documents;
    }

    @Override
    public void run() {
        // Success requires response code "1" and at least one document; a null or empty list fails
        // the same way as any other code.
        if (responseCode.equals("1") && documents != null && documents.size() > 0) {
            callback.buyClickListener.document.documentState = DocumentState.DOWNLOADING;
            // Only the first returned document is added to the shelf.
            BookMetaInfo bookMetaInfoTemp = BookShelfHelper.addDocumentToShelf((CollectionDocument) documents.get(0));
            // Same task key format as BuyClickListener's COLLECTIONED branch.
            callback.buyClickListener.holder.action.setTag("DocinBookDownloadTask" + bookMetaInfoTemp.getDirName());
            BookShelfHelper.requestStoragePermission(bookMetaInfoTemp);
        } else {
            ToastUtil.show("下载失败");
        }
    }
}
