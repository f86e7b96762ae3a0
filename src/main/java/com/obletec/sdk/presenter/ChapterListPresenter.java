/*
 * Turns a chapter list reply into message 67: resultCode always, plus the parsed volume list and
 * its totalRecordCount when the code is 0 and the cached JSON parses.
 */
package com.obletec.sdk.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obletec.sdk.model.VolumeInfo;
import com.obletec.sdk.presenter.parser.VolumeListParser;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * @description 该类用于章列表查询业务逻辑处理
 */
public class ChapterListPresenter extends AbsPresenter {
    public ChapterListPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public RequestAction getAction() {
        return RequestAction.getChapterList;
    }

    @Override
    public void onResult(String responseText, Bundle params) {
        Message message = Message.obtain();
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
            // A copy, so the caller's params stay unchanged.
            bundle = (Bundle) params.clone();
        }
        bundle.putInt("resultCode", resultCode);

        responseJson = readCachedJson();
        // Any other code, or an empty or missing cache file, sends resultCode alone.
        if (!TextUtils.isEmpty(responseJson) && resultCode == 0) {
            VolumeListParser parser = null;
            ArrayList<VolumeInfo> list = null;
            try {
                parser = new VolumeListParser(responseJson);
                list = parser.parse();
                // totalRecordCount is put before volumeList, so if parse or getInt throws neither
                // key is present, and the list never arrives without its count.
                bundle.putInt("totalRecordCount",
                        parser.getInt("totalRecordCount"));
                bundle.putSerializable("volumeList", list);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        message.setData(bundle);
        message.what = 67;

        handler.sendMessage(message);

    }
}
