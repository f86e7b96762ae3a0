/*
 * Opens documents in three ways: a detail activity keyed by document id, a preview activity built
 * from a DocumentDetail, or direct opening through BookOpenHelper. Both preview overloads fill a
 * PreViewActivity.PreViewParams object, start the preview, and then report statistics event "35"
 * with the document id. The longer overload adds search context. The methods that start activities
 * cast the given context to Activity, so callers must pass one.
 */
package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.document.ui.DocumentKitDetailActivity;

import app.model3.DocumentDetail;
import app.stats.BehaviorEvent;
import app.statistics.BackStatisticsManager;
import app.shelf.BookOpenHelper;

public class DocumentNavigator {

    public static void openDocumentDetail(String document_id, Context context,
                                          int document_statistic) {
        // context must be an Activity; otherwise the cast throws ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, DocumentKitDetailActivity.class);
        intent.putExtra("document_id", document_id);
        intent.putExtra("document_statistic", document_statistic);
        ActivityTransition.startActivityAnimated(intent, activity);
    }

    /**
     * type becomes the preview fromWhere and fromType its category. After the preview starts, statistics
     * event 35 is sent with the document id.
     */
    public static void openPreview(DocumentDetail document_info, Context context, String type, String fromType) {
        PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
        // Only the id and cover URL are taken from the detail; all other PreViewParams fields keep
        // their defaults in this overload.
        params.documentId = document_info.getDocument_id();
        params.coverUrl = document_info.getCover_url();
        params.fromWhere = type;
        params.category = fromType;
        PreViewActivity.start((Activity)context,params);
        BehaviorEvent event = new BehaviorEvent();
        event.setDocument_id(document_info.document_id);
        // The statistics event goes out right after the start request, on the caller's thread.
        BackStatisticsManager.getInstance().sendStatistics("35", event);
    }

    /**
     * Same as the shorter overload, but also passes name as search keyword, tag as search input type, and viewType as screen number.
     */
    public static void openPreview(DocumentDetail document_info, Context context, String type, String name,String tag,int viewType,String fromType) {
        PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
        params.documentId = document_info.getDocument_id();
        params.coverUrl = document_info.getCover_url();
        params.fromWhere = type;
        params.category = fromType;
        params.searchKeyword = name;
        params.screenNum = viewType;
        params.searchInputType = tag;
        PreViewActivity.start((Activity)context,params);
        BehaviorEvent event = new BehaviorEvent();
        event.setDocument_id(document_info.document_id);
        BackStatisticsManager.getInstance().sendStatistics("35", event);
    }

    public static void openDocumentById(String document_id, Context context) {
        // A null or empty id returns without opening anything.
        if (TextUtils.isEmpty(document_id)) {
            return;
        }
        BookOpenHelper.openBookById(context, document_id);
    }

    /**
     * A non-empty invoice id is opened instead of the document id; a null or empty one falls back
     * to the document id. A null document_detail throws NullPointerException.
     */
    public static void openDocumentOrInvoice(DocumentDetail document_detail, Context context) {
        if (TextUtils.isEmpty(document_detail.getInvoice_id())) {
            BookOpenHelper.openBookById(context, document_detail.getDocument_id());
        } else {
            BookOpenHelper.openBookById(context, document_detail.getInvoice_id());
        }
    }
}
