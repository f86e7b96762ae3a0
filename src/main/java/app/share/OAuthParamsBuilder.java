/*
 * Builds the query string for a third-party OAuth login from the token and open id. It adds fixed
 * platform, fromflag and appname values, the app version, and openudid, which is empty when no
 * default user name is set. Key order in the output is left to QueryStringBuilder, because a
 * HashMap is passed in.
 */
package app.share;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.account.UserAccountManager;
import app.login.QueryStringBuilder;
import util.AppContext;
import util.Logger2;

public class OAuthParamsBuilder {
    public static String buildOauthParams(String oauth_token, String openId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauth_token", oauth_token);
        params.put("oauth_openid", openId);
        params.put("platform", "android");
        params.put("fromflag", "3");
        params.put("appname", "shelf");
        params.put("version", Logger2.getVersion(AppContext.getAppContext()));
        params.put(
                "openudid",
                !TextUtils.isEmpty(UserAccountManager.defaultUserName) ? UserAccountManager.defaultUserName
                        : "");
        return QueryStringBuilder.buildQuery(params);
    }
}
