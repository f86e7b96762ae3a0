/*
 * Turns a book info reply into message 76, adding the parsed ContentInfo when the result code is 0
 * and the cached JSON is non-empty.
 */
package com.obletec.sdk.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obletec.sdk.model.ContentInfo;
import com.obletec.sdk.presenter.parser.ContentInfoParser;

import org.json.JSONException;

/**
 * @description 该类用于书信息查询业务逻辑处理
 */
public class ContentInfoPresenter extends AbsPresenter {

    public ContentInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public RequestAction getAction() {
        return RequestAction.getContentInfo;
    }

    @Override
    public void onResult(String responseText, Bundle params) {
        Message message = Message.obtain();
        // Stays -1 when the text is empty or not a number.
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

        responseJson = readCachedJson();
        if (!TextUtils.isEmpty(responseJson) && resultCode == 0) {
            ContentInfoParser parser = null;
            ContentInfo info = null;
            try {
                parser = new ContentInfoParser(responseJson);
                info = parser.parse();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Put even when parsing failed, so a receiver can find the contentInfo key holding
            // null; ChapterInfoPresenter omits its key instead.
            bundle.putSerializable("contentInfo", info);
        }
        message.setData(bundle);
        // Receivers tell this result apart by what 76.
        message.what = 76;

        handler.sendMessage(message);

    }
}
