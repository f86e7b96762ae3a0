/*
 * Receives the result of the forced login started by ensureLoginAndOrder, then continues or ends
 * the order through the shared BookOrderManager. On a sync change it starts the phone-binding
 * check and passes itself to SessionIdCallback, so that step can reach the manager and context.
 */
package app.order;

import android.content.Context;

import app.subscribe.OrderListenerAdapter;
import app.subscribe.SubscribeManager;

import util.ToastUtil;

/**
 * 登录完成后检查手机绑定并继续订购
 */
public class LoginOrderCallback extends OrderListenerAdapter {
    public final Context context;
    public final BookOrderManager manager;

    public LoginOrderCallback(BookOrderManager orderManager, Context context_) {
        manager = orderManager;
        context = context_;
    }


    @Override
    public void onSyncChanged(boolean isExecuted) {
        super.onSyncChanged(isExecuted);
        // 登陆成功之后检测是否绑定号码
        new SubscribeManager(context).checkBindPhone(new SessionIdCallback(this));
    }

    /**
     * A login error reaches both callbacks with the server code, clears skipConfirmDialog and
     * dismisses the loading dialog; only code -1 also shows a network toast.
     */
    @Override
    public void onError(int i, String msg) {
        super.onError(i, msg);
        if(manager.orderCallback != null) {
            manager.orderCallback.onError(i, msg);
        }
        if(manager.listener != null) {
            manager.listener.onOrderFailed(i, manager.chapterIndex);
        }

        manager.skipConfirmDialog = false;
        manager.dismissLoading();
        if(i == -1){
            ToastUtil.show("网络请求失败");
        }
    }

    /**
     * On finish, listener, when set, is told of a failure with the fixed code -10086.
     */
    @Override
    public void onFinish() {
        manager.skipConfirmDialog = false;
        manager.dismissLoading();
        if(manager.listener != null) {
            manager.listener.onOrderFailed(-10086, manager.chapterIndex);
        }
    }
}
