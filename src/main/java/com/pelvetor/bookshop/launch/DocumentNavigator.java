/*
 * Static entry points that start document screens. openPreview chooses the portrait or landscape
 * preview activity from an application-wide flag. For some pay modes it first fetches fresh
 * document data while a progress dialog is shown. The other methods open a document by id through
 * BookOpenHelper. Each method that casts the Context expects it to be an Activity.
 */
package com.pelvetor.bookshop.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.bookstore.fragment.BookOpenHelper;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivityLand;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.document.ui.DocumentKitDetailActivity;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.growingio.android.sdk.agent.VdsAgent;

/**
 * 用于处理跳转导航的帮助类
 */

public class DocumentNavigator {

    /**
     * The context must be an Activity or the cast throws; the id is passed under the "document_id"
     * extra.
     */
    public static void openDocumentDetail(String id, Context context, int time) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, DocumentKitDetailActivity.class);
        intent.putExtra("document_id", id);
        ActivityTransition.startSlideInAlt(intent, activity);
    }

    public static void openPreview(final BookDocument document, final Context context, final String VideJson, final String vID) {
        String pay = document.getPay_mode();
        // Pay mode "5", or pay mode "1" with first category "200000", fetches fresh document info
        // first; every other document is previewed as given.
        if ("5".equals(pay) || ("1".equals(pay) && "200000".equals(document.getFirst_category()))) {
            // Created on the calling thread, so both network callbacks post their UI work back to
            // that thread; the caller needs a Looper, as the main thread has.
            final Handler handler = new Handler();
            final NormalProgressDialog1 progressDialog = new NormalProgressDialog1(context, "正在获取数据...");
            progressDialog.show();
            BookStoreApi mBookStoreApi = new BookStoreApi(context);
            mBookStoreApi.getDocumentInfo(new NetCallback.BookDocumentCallback() {
                @Override
                public void onError(String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast toast = Toast.makeText(context, "获取文档信息失败，请重试。", Toast.LENGTH_SHORT);
                            VdsAgent.showToast(toast);
                        }
                    });
                }

                @Override
                public void onFinish(final BookDocument obj) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Intent intent = new Intent();
                            if(DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()){
                                intent.setClass(context, PreViewActivityLand.class);
                            }else{
                                intent.setClass(context, PreViewActivity.class);
                            }
                            // The fetched copy keeps the cover URL of the passed document when it
                            // has none of its own.
                            if (TextUtils.isEmpty(obj.cover_url)) {
                                obj.cover_url = document.cover_url;
                            }
                            intent.putExtra("current_document", obj);
                            // The extra named "0" carries VideJson to the preview screen.
                            intent.putExtra("0", VideJson);

                            ActivityTransition.startSlideIn(intent, (Activity) context);
                        }
                    });
                }
            }, document.getDocument_id(), 1);
        } else {
            Intent intent = new Intent();
            if(DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()){
                intent.setClass(context, PreViewActivityLand.class);
            }else{
                intent.setClass(context, PreViewActivity.class);
            }
            intent.putExtra("current_document", document);
            intent.putExtra("0", VideJson);
            ActivityTransition.startSlideIn(intent, (Activity) context);
        }
    }

    /**
     * A non-empty invoice id takes priority over the document id.
     */
    public static void openDocumentOrInvoice(BookDocument document, Context context) {
        if (TextUtils.isEmpty(document.getInvoice_id())) {
            BookOpenHelper.openBook(context, document.getDocument_id());
        } else {
            BookOpenHelper.openBook(context, document.getInvoice_id());
        }
    }

    public static void openDocumentById(String id, Context context) {
        // A null or empty id does nothing.
        if (!TextUtils.isEmpty(id)) {
            BookOpenHelper.openBook(context, id);
        }
    }
}
