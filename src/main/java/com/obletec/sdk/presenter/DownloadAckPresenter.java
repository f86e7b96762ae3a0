/*
 * Reports the result of a download acknowledgement request as message 21 carrying only resultCode;
 * unlike the other presenters it reads no cached JSON.
 */
package com.obletec.sdk.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * @description 该类用于下载确认请求的结果处理
 */
public class DownloadAckPresenter extends AbsPresenter {

    public DownloadAckPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public RequestAction getAction() {
        // createPresenter maps this action to DownloadContentPresenterImpl.
        return RequestAction.downloadContentAck;
    }

    @Override
    public void onResult(String responseText, Bundle params) {
        Message message = Message.obtain();
        // Stays -1 when the text is empty or not a number; a text of 0 gives 0.
        int resultCode = -1;
        if (!TextUtils.isEmpty(responseText)) {
            try {
                resultCode = Integer.parseInt(responseText);
            } catch (NumberFormatException e) {
                // 非数字结果码保持为 -1
            }
        }

        Bundle bundle;
        if (params == null) {
            bundle = new Bundle();
        } else {
            bundle = (Bundle) params.clone();
        }
        bundle.putInt("resultCode", resultCode);
        message.setData(bundle);
        message.what = 21;

        handler.sendMessage(message);
    }
}
