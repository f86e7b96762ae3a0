/*
 * Turns an incoming push message into an activity launch. If the app already has a live activity
 * it opens the home screen, otherwise the splash screen. It then copies every extra entry into the
 * intent's Bundle. The type entry is converted to an int under PUSH_TYPE, while other keys keep
 * their names as string values.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.SplashActivity;
import com.umeng.message.entity.UMessage;

import java.util.Set;

public class PushMessageHandler {

    public Context context;
    public UMessage message;

    /**
     * 构造函数
     */
    public PushMessageHandler(Context ctx, UMessage msg) {
        context = ctx;
        message = msg;
    }

    /**
     * 根据推送消息的附加数据启动对应页面
     *
     * @return 消息或附加数据为空时返回 true
     */
    public boolean routeMessage() {
        if (message == null || message.extra == null) {
            return true;
        }

        Intent intent;
        if (DocinApplication.getInstance().getLastActivity() != null) {
            //类型为6时清除所有页面
            if (!"0".equals(message.extra.get("type")) && "6".equals(message.extra.get("type"))) {
                DocinApplication.getInstance().clearActivity();
            }

            DocinApplication.getInstance().clearMMbookreader();
            intent = new Intent(context, DocinHomeActivity.class);
        } else {
            intent = new Intent(context, SplashActivity.class);
        }
        // NEW_TASK is required when context is not an activity. CLEAR_TOP reuses an existing
        // instance of the target and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        Set<String> keys = message.extra.keySet();
        String[] keysA = new String[keys.size()];
        keys.toArray(keysA);
        for (int i = 0; i < keysA.length; i++) {
            String value = message.extra.get(keysA[i]);
            if (keysA[i].equals("type")) {
                if (value != null) {
                    // A non-numeric type such as "abc" makes parseInt throw NumberFormatException,
                    // which escapes routeMessage before any activity starts.
                    bundle.putInt("PUSH_TYPE", Integer.parseInt(value));
                }
            } else {
                bundle.putString(keysA[i], value);
            }
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
        // Returns false once an activity has been launched; the true returned earlier means there
        // was nothing to route.
        return false;
    }
}
