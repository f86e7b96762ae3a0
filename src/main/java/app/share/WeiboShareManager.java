/*
 * Holds one Weibo SDK api instance. create builds it, registers it with the app key, redirect URL
 * and permission scopes, and returns the manager. The other methods forward to that instance and
 * do nothing while wbApi is null. onActivityResult and handleResultIntent also print and swallow
 * any exception the SDK throws.
 */
package app.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WeiboShareManager {

    public IWBAPI wbApi;

    public static WeiboShareManager create(Context context) {
        WeiboShareManager manager = new WeiboShareManager();
        // The last argument is a single comma-separated list of the requested permission scopes.
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.bookshelf.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        manager.wbApi = WBAPIFactory.createWBAPI(context);
        manager.wbApi.registerApp(context, authInfo);
        return manager;
    }

    public void authorize(WbAuthListener wbAuthListener) {
        if (this.wbApi != null) {
            this.wbApi.authorize(wbAuthListener);
        }
    }

    /**
     * Hands the activity result to the SDK's authorizeCallback, which completes an authorize call
     * started through this same instance.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (this.wbApi != null) {
                this.wbApi.authorizeCallback(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a returned share intent so the SDK can report the outcome to callback.
     */
    public void handleResultIntent(Intent intent, WbShareCallback callback) {
        try {
            if (this.wbApi != null) {
                this.wbApi.doResultIntent(intent, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareMessage(WeiboMultiMessage message) {
        if (this.wbApi != null) {
            this.wbApi.shareMessage(message, false);
        }
    }
}
