/*
 * Handles a tap on a document row's action button in DocumentListDetailAdapter. When
 * controler.syncUserInfo() returns false it opens the phone login screen. When the document is
 * neither paid nor in pay mode "1" it asks for purchase confirmation and logs an analytics event.
 * Otherwise it acts on the document's current state: collect it, start its download, or open it.
 * Asynchronous replies come back through DownloadListCallback or PurchaseDialogListener, which
 * reach this object's document, holder and adapter fields.
 */
package com.pelvetor.bookshop.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.cache.BookShelfHelper;

import app.common.util.ActivityTransition;

import app.common.util.DocumentNavigator;

import app.model3.DocumentDetail;
import app.model3.DocumentDetail.DocumentState;

import app.statistics.AnalyticsEvents;

import app.util.VerifyDialogs;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.activity.PhoneLoginActivity;

public class BuyClickListener implements View.OnClickListener {
    public final DocumentDetail document;
    public final DocumentListDetailAdapter.ViewHolder holder;
    public final DocumentListDetailAdapter adapter;

    public BuyClickListener(DocumentListDetailAdapter adapter, DocumentDetail docinfo, DocumentListDetailAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.document = docinfo;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Both Activity casts below assume the adapter was built with an Activity context.
        if (adapter.controler.syncUserInfo()) {
            if(document.isPay() || document.getPay_mode().equals("1")) {
                switch (document.documentState) {
                    case NOT_COLLECTION:
                        // Collection is asynchronous; DownloadListCallback receives the reply and
                        // starts the download on success.
                        adapter.netWorker.collectDocuments(new DownloadListCallback(this), document.getDocument_id());
                        break;
                    case COLLECTIONED:
                        // This in-memory state lasts only until the row is next bound, because
                        // getView reloads it from BookShelfHelper.getCollectionStatus.
                        document.documentState = DocumentState.DOWNLOADING;
                        BookMetaInfo bookMetaInfoTemp = BookShelfHelper.addPurchaseToShelf(document);
                        // Same task key format as in DownloadSuccessRunnable.
                        holder.action.setTag("DocinBookDownloadTask" + bookMetaInfoTemp.getDirName());
                        BookShelfHelper.requestStoragePermission(bookMetaInfoTemp);
                        break;
                    case DOWNLOADED:
                        DocumentNavigator.openDocumentOrInvoice(document, adapter.mContext);
                        break;
                    // DOWNLOADING falls through to here, so taps during a download do nothing.
                    default:
                        break;
                }
            }else {
                VerifyDialogs.showOkCancelDialog(new PurchaseDialogListener(this),
                        (Activity) adapter.mContext, "文档购买提示",
                        "请确认是否购买此文档？", "确定", "取消");
                AnalyticsEvents.onEvent(adapter.mContext, "Y_Document_Kit", "单篇购买点击");
            }
        } else {
            ActivityTransition.startActivityAnimated(new Intent(adapter.mContext, PhoneLoginActivity.class), (Activity) adapter.mContext);
        }
    }
}
