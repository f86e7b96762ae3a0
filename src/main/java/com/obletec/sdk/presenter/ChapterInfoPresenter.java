/*
 * Turns a chapter info reply into message 2 for the handler, carrying resultCode and, when the
 * code is 0 and the cached JSON parses, a chapterInfo object.
 */
package com.obletec.sdk.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obletec.sdk.presenter.parser.ChapterInfoParser;

import org.json.JSONException;

/**
 * @description 该类用于章信息查询业务逻辑处理
 */
public class ChapterInfoPresenter extends AbsPresenter {
    public ChapterInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public RequestAction getAction() {
        return RequestAction.getChapterInfo;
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
        // Only code 0 with a non-empty cache body is parsed; otherwise the message carries
        // resultCode alone.
        if (!TextUtils.isEmpty(responseJson) && resultCode == 0) {
            try {
                // If parsing throws, the key is left out entirely rather than set to null.
                bundle.putSerializable("chapterInfo", new ChapterInfoParser(responseJson).parse());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        message.setData(bundle);
        message.what = 2;

        handler.sendMessage(message);
    }
}
