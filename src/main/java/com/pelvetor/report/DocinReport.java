/*
 * Sends a user's report on a document through YxNetSendMaker, then shows the server's answer as a
 * long toast. Subclasses set flag in their constructors, which run after this one, so report()
 * sends their code rather than the empty default. Both callbacks switch to the UI thread of the
 * last activity before making the toast.
 */
package com.pelvetor.report;

import android.widget.Toast;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.network.YxNetSendMaker;

public class DocinReport {
    String document_id;/**文档ID*/
    String uid;/**用户ID*/
    String content = "";/**举报内容*/
    String flag = "";/**举报标记，1:不良信息，2:文档破损，3:侵权*/
    /**
     * Each report object creates its own sender.
     */
    YxNetSendMaker sendMaker = new YxNetSendMaker();


    protected DocinReport(String uid, String document_id) {
        this.document_id = document_id;
        this.uid = uid;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The request carries only uid, document_id and flag, read at call time; content is not passed
     * to sendReport.
     */
    public void report()
    {
        sendMaker.sendReport(new BSNetWokerListener.sendReportListener() {
            @Override
            public void onFinish(int status) {
                final int isSuccess = status;
                DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String reslut = "";
                        // Status 1 is success, 2 is already reported, 3 asks the user to log in,
                        // and 0 is failure. Any other status leaves reslut empty, so the toast
                        // shows an empty message.
                        switch (isSuccess){
                            case  0:
                                reslut = "举报失败";
                                break;
                            case 1:
                                reslut = "举报成功";
                                break;
                            case 2:
                                reslut = "您已经举报过了";
                                break;
                            case 3:
                                reslut = "请您登陆";
                                break;
                        }
                        Toast.makeText(DocinApplication.getInstance().getLastActivity(), reslut, Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onError(String error_message) {
                // A network error gets the same failure toast as status 0.
                DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DocinApplication.getInstance().getLastActivity(), "举报失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, uid, document_id, flag);
    }
}
