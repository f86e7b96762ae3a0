/*
 * Runs first-launch steps: opening the phone login screen, reporting to analytics whether a user
 * check passes, and prompting login when no user is signed in. Both the reporting and the
 * prompting rely on DocinApplication's last activity and return silently when there is none. The
 * report runs only while DocinApplication.isFirstUse is set.
 */
package app.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.bookstore.api.DocumentInfoLoader;
import app.prefs.SharedPrefs;
import util.AppContext;

/**
 * 首次使用流程
 * <p>
 * 处理登录引导、首次使用时的 IP 检测上报等逻辑。
 */
public class FirstUseHelper {

    /**
     * Each instance opens this preference store when it is constructed, using the application
     * context rather than a caller's.
     */
    public final SharedPrefs firstStartPrefs = SharedPrefs.open(
            AppContext.getContext(), "ReaderFirstStart");

    /**
     * 启动登录页面
     */
    public void startLoginActivity(Context ctx) {
        Intent intent = new Intent();
        intent.putExtra("firstuse", true);
        intent.setClass(ctx, PhoneLoginActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * 首次使用时上报 IP 检测结果
     */
    public void reportFirstUseIp() {
        if (DocinApplication.getInstance().isFirstUse) {
            final Context ctx = DocinApplication.getInstance().getLastActivity();
            if (ctx == null) {
                return;
            }
            // The check is asynchronous. The callback logs one of two labels under the same event
            // ID and caches the flag in maybeDocinUser, while an error logs a third label and
            // leaves maybeDocinUser unchanged.
            new DocumentInfoLoader().checkDocinUser(new Callback2.FlagCallback() {
                @Override
                public void onFlag(boolean flag) {
                    if (flag) {
                        MobclickAgent.onEvent(ctx, "Docin_Find_IP", "\u8c46\u4e01\u7528\u6237");
                    } else {
                        MobclickAgent.onEvent(ctx, "Docin_Find_IP", "\u975e\u8c46\u4e01\u7528\u6237");
                    }
                    DocinApplication.getInstance().maybeDocinUser = flag;
                }

                @Override
                public void onError(String msg) {
                    MobclickAgent.onEvent(ctx, "Docin_Find_IP", "\u8bf7\u6c42\u8d85\u65f6");
                }
            });
        }
    }

    /**
     * 登录引导
     */
    public void promptLoginIfNeeded() {
        // 未登录则提示登录
        final Activity ctx = DocinApplication.getInstance().getLastActivity();
        if (ctx == null) {
            return;
        }
        UserAccountManager accountManager = new UserAccountManager(ctx);
        // Login opens only when syncUserInfo reports no signed-in user and the app wasn't opened
        // automatically by an intent.
        if (!accountManager.syncUserInfo() && !DocinApplication.getInstance().isAutoOpenByIntent) {
            startLoginActivity(ctx);
        }
    }
}
