// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry): the JavaScript bridge
// ("cmreadsdk") its pages call. A page calls callBack(action, json of string values); the app's subclass answers.
package com.obletec.sdk;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public abstract class ClientCallbackImpl {

    public enum JSActions {
        continueTaskForRecharge, subscribeContent, bindMsisdn, unbindMsisdn, sessionTimeOut
    }

    public abstract String onCallBack(JSActions action, HashMap<String, String> params);

    @JavascriptInterface
    public String callBack(String action, String json) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, object.optString(key));
            }
            return onCallBack(JSActions.valueOf(action), params);
        } catch (Exception e) {
            return "";
        }
    }
}
