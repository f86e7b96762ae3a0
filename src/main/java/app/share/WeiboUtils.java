/*
 * Builds the query strings for the Weibo OAuth authorize page, the share request and the user-info
 * request. It also turns a redirect URL's parameters into a Bundle.
 */
package app.share;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import app.account.UserAccountManager;
import app.login.QueryStringBuilder;
import util.Logger2;

public class WeiboUtils {

    public static String buildAuthorizeUrl()
    {
        Map<String, String> args = new HashMap<>();
        args.put("client_id", "YOUR_WEIBO_CLIENT_ID");
        // A token response type returns the token in the redirect URL's fragment, which is why
        // parseWeiboUrl reads the fragment as well as the query.
        args.put("response_type", "token");
        args.put("redirect_uri", "http://www.bookshelf.example");
        args.put("display", "mobile");
        args.put("fromflag", "3");

        return "https://api.weibo.com/oauth2/authorize?" + QueryStringBuilder.buildQuery(args);
    }

    /**
     * Splits on "&", then splits each piece at the first "=" only: "a=b=c" maps a to "b=c", and a
     * piece with no "=" gets an empty value. A repeated key keeps its last value. Null input gives
     * an empty Bundle. The one-argument URLDecoder.decode also turns "+" into a space.
     */
    public static Bundle parseParams(String params)
    {
        Bundle bundle = new Bundle();

        if (params != null)
        {
            String array[] = params.split("&");
            for (String parameter : array)
            {
                String v[] = parameter.split("=", 2);
                bundle.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
            }
        }
        return bundle;
    }

    public static String buildShareParams(String access_token, String uid)
    {
        // Wraps the token and uid with ampersands: token "abc" and uid "42" give "&abc&2&42&",
        // which is then encoded as a single parameter value.
        String accessTokenStr = "&" + access_token + "&" + "2&" + uid + "&";

        Map<String, String> args = new HashMap<>();
        args.put("a", "1");
        args.put("accessTokenStr", accessTokenStr);
        args.put("platform", "android");
        args.put("fromflag", "3");
        args.put("appname", "shelf");
        args.put("version", Logger2.getVersionName(DocinApplication.getInstance()));
        // Sends an empty openudid when no default user name is set.
        args.put("openudid", TextUtils.isEmpty(UserAccountManager.defaultUserName)?"":UserAccountManager.defaultUserName);

        return QueryStringBuilder.buildQuery(args);
    }

    public static String buildUserInfoParams(String access_token, String uid)
    {
        Map<String, String> args = new HashMap<>();
        args.put("access_token", access_token);
        args.put("uid", uid);

        return QueryStringBuilder.buildQuery(args);
    }

    public static Bundle parseWeiboUrl(String url) {
        url = url.replace("weiboconnect","http");

        try {
            URL u = new URL(url);
            Bundle params = parseParams(u.getQuery());
            params.putAll(parseParams(u.getRef()));
            return params;
        } catch (MalformedURLException e) {

        }
        return new Bundle();
    }
}
