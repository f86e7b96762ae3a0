/*
 * Loads the product list for the purchase dialog. On success it stores the packages on the
 * activity and posts PurchaseDialogTask, which opens the dialog with the profile and the five
 * strings kept here; on error it posts a toast task.
 */
package com.pelvetor.bookstore.fragment.preview;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model3.RechargePackage;
import app.model3.UserProfile;
import util.AppContext;

public class ProductListCallback extends Callback2.NamedIndexedCallback {

    public final PreViewActivity activity;
    public final UserProfile userProfile;

    /**
     * extraB to extraF are passed to loadPurchaseDownloadDialog in this order, with true inserted
     * after extraB.
     */
    public final String extraB;

    public final String extraC;

    public final String extraD;

    public final String extraE;

    public final String extraF;

    public ProductListCallback(PreViewActivity context, UserProfile profile, String b, String c, String d, String e, String f) {
        activity = context;
        userProfile = profile;
        extraB = b;
        extraC = c;
        extraD = d;
        extraE = e;
        extraF = f;
    }

    @Override
    public void onError(String errorMsg) {
        AppContext.runOnUiThread(new ProductDataErrorTask(this));
    }

    @Override
    public void onFinish(String preferential_ticket, int preferential_money, ArrayList<RechargePackage> data) {
        // The list is written on the calling thread before the task is posted, so productList is
        // already set when the dialog task runs. The preferential ticket and money arguments are
        // ignored.
        activity.productList = data;
        AppContext.runOnUiThread(new PurchaseDialogTask(this));
    }
}
