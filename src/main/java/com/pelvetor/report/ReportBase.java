/*
 * Sends a report on an item to the server through ApiClient and shows the result as a long toast
 * on the last activity. Each subclass picks the report kind by setting reportType in its
 * constructor, after this constructor has stored the item id and description. submit passes the
 * item id, description and type to sendFeedback. The callback turns an error, or the integer
 * result code, into a message before showing the toast.
 */
package com.pelvetor.report;

import android.widget.Toast;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.ApiClient;
import com.pelvetor.network.NetCallback;
import com.growingio.android.sdk.agent.VdsAgent;

public class ReportBase {

    String remark = "";

    String description;
    /**
     * Stays empty until a subclass constructor assigns its type code.
     */
    String reportType = "";
    ApiClient apiClient = new ApiClient();
    String itemId;

    protected ReportBase(String itemId, String description){
        this.description = description;
        this.itemId = itemId;
    }

    public void submit(){
        // Both callbacks switch to the last activity's UI thread before building a toast, because
        // Toast and other view work belong on that thread.
        apiClient.sendFeedback(new NetCallback.IntCallback4() {
            @Override
            public void onError(String errorMessage) {
                DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "";
                        Toast toast = Toast.makeText(DocinApplication.getInstance().getLastActivity(), msg,Toast.LENGTH_LONG);
                        VdsAgent.showToast(toast);
                    }
                });
            }

            @Override
            public void onData(final int data) {
                DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "";
                        // Any result code other than 0 to 3 leaves msg at its starting value.
                        switch (data) {
                            case 0:
                                msg = "";
                                break;
                            case 1:
                                msg = "";
                                break;
                            case 2:
                                msg = "";
                                break;
                            case 3:
                                msg = "";
                                break;
                        }
                        Toast toast = Toast.makeText(DocinApplication.getInstance().getLastActivity(), msg,Toast.LENGTH_LONG);
                        VdsAgent.showToast(toast);
                    }
                });
            }
        }, itemId, description, reportType);
    }
}
