/*
 * Fetches the Weibo user's profile on a background thread, using the access token and uid. It
 * saves the name and token through CloudSettings, then broadcasts the name from the UI thread. Any
 * failure, whether in the request, JSON parsing or saving, is printed, and nothing is broadcast.
 */
package app.share;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import app.cloud.CloudSettings;
import app.login.LoginService;
import executor.BackgroundExecutor;
import util.AppContext;

public class WeiboUserNameFetcher
{

    /**
     * Action of the broadcast sent once the name has been saved; the name is in the "userName"
     * extra.
     */
    public static String USER_NAME_ACTION = "SINA_USER_NAME_ACTION";

    /*
     * 获取用户名
     */
    public static void fetchUserName(final Context context, final String accessToken, final String uid)
    {
        BackgroundExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run() {
                try {
                    String jsonText = LoginService.httpGet("https://api.weibo.com/2/users/show.json?",
                            WeiboUtils.buildUserInfoParams(accessToken, uid), "UTF-8");
                    JSONObject json = new JSONObject(jsonText);
                    // optString gives an empty string when the response has no name, so an empty
                    // name is saved and broadcast rather than raising an error.
                    final String userName = json.optString("name");
                    CloudSettings.saveSinaInfo(context, userName, accessToken);
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(USER_NAME_ACTION);
                            intent.putExtra("userName", userName);
                            context.sendBroadcast(intent);
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
