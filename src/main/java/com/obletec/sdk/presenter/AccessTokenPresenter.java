/*
 * Handles the result of an access token request and posts it to the handler as message 1010. A
 * response code of 200 with a cached JSON body is parsed for the token; any other code, an empty
 * body or a parse error reports isSuccess false with an errorInfo text. On a parsed reply, a new
 * ext_uid updates shared auth state, starts a background DownloadThread, and replaces and saves
 * the stored token.
 */
package com.obletec.sdk.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.chapter.DownloadThread;
import com.obletec.sdk.core.AuthState;
import com.obletec.sdk.httpservice.data.JsonWrapper;
import com.obletec.sdk.model.TokenInfo;
import com.obletec.sdk.util.AuthStore;
import com.obletec.sdk.util.Logger;
import com.obletec.sdk.util.StringUtils2;

import org.json.JSONException;

/**
 * @description 该类用于获取 access token 的业务逻辑处理
 */
public class AccessTokenPresenter extends AbsPresenter {
    public AccessTokenPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public RequestAction getAction() {
        return RequestAction.access_token;
    }

    @Override
    public void onResult(String responseText, Bundle params) {
        Message message = Message.obtain();
        // Stays -1 for an empty or non-numeric response text; a text of 200 gives 200.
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
            // Cloned so keys added here do not change the caller's bundle.
            bundle = (Bundle) params.clone();
        }
        bundle.putInt("resultCode", resultCode);
        responseJson = readCachedJson();
        if (!TextUtils.isEmpty(responseJson)) {
            JsonWrapper jsonWrapper = null;
            try {
                jsonWrapper = new JsonWrapper(responseJson);
                // Unlike the other presenters, success here is tested on the text 200 rather than
                // on resultCode 0.
                if ("200".equalsIgnoreCase(responseText)) {
                    handleTokenSuccess(bundle, jsonWrapper);
                } else {
                    handleTokenFailure(bundle, jsonWrapper);
                }
            } catch (JSONException e) {
                // Reached when JsonWrapper cannot parse the body; the message is still sent with
                // isSuccess false.
                bundle.putBoolean("isSuccess", false);
                bundle.putString("errorInfo", "json parser exception: " + responseJson);
                e.printStackTrace();
            } catch (Exception e) {
                bundle.putBoolean("isSuccess", false);
                bundle.putString("errorInfo", "exception: " + responseJson);
                e.printStackTrace();
            }
        } else {
            bundle.putBoolean("isSuccess", false);
            bundle.putString("errorInfo", "json is null, resultCode = " + responseText);
        }
        message.setData(bundle);
        message.what = 1010;

        handler.sendMessage(message);
    }

    /**
     * isSuccess follows ObleTec's current token id. This method replaces that token only when
     * ext_uid differs from the stored one, so the reported success can reflect an earlier token.
     */
    private void handleTokenSuccess(Bundle bundle, JsonWrapper jsonWrapper) {
        TokenInfo mTokenInfo = new TokenInfo();
        mTokenInfo.tokenid = jsonWrapper.getString("access_token");
        mTokenInfo.expires_in = jsonWrapper.getString("expires_in");
        mTokenInfo.token_type = jsonWrapper.getString("token_type");
        mTokenInfo.token_state = jsonWrapper.getString("token_state");
        String extUid = jsonWrapper.getString("ext_uid");
        mTokenInfo.ext_uid = extUid;

        // An empty ext_uid skips both updates, leaving auth state and the stored token as they
        // were.
        if (!StringUtils2.isEmpty(extUid)) {
            // Comparison ignores case: a stored ABC and a reply of abc count as the same user and
            // trigger nothing.
            if (!extUid.equalsIgnoreCase(AuthState.extUid)) {
                AuthState.extUid = extUid;
                // Runs with null ids and mode 1 on its own thread; this method does not wait for
                // it.
                new DownloadThread(null, null, null, 1).start();
            }
            if (!extUid.equalsIgnoreCase(ObleTec.getInstance().getTokenExtUid())) {
                // Replaced and saved only when ext_uid differs, so a reply for the same user with
                // a fresh token keeps the stored token.
                ObleTec.getInstance().setAccessToken(mTokenInfo);
                AuthStore.save(ObleTec.getInstance().getAppContext());
            }
        }

        if (!TextUtils.isEmpty(ObleTec.getInstance().getTokenID())) {
            bundle.putBoolean("isSuccess", true);
            bundle.putSerializable("token", mTokenInfo);
        } else {
            bundle.putBoolean("isSuccess", false);
            bundle.putString("errorInfo", jsonWrapper.getString("error"));
        }
        Logger.error("jdoe", "ext_uid = " + extUid);
        // Only whether the token is present is logged; its value is masked.
        Logger.error("jdoe", "access_token is " + (mTokenInfo.tokenid == null ? "null" : "***"));
        Logger.error("jdoe", "access_token json is : " + (responseJson == null ? "null" : "***"));
    }

    private void handleTokenFailure(Bundle bundle, JsonWrapper jsonWrapper) {
        bundle.putBoolean("isSuccess", false);
        bundle.putString("errorInfo", jsonWrapper.getString("error"));
    }

}
