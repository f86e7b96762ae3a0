/*
 * Handles the phone-binding check that follows login and, on success, resumes the order on the
 * manager held by the LoginOrderCallback.
 */
package app.order;

import app.subscribe.OrderListenerAdapter;

import com.pelvetor.docinreaderx3.DocinApplication;

/**
 * 保存会话ID后继续订购流程
 */
public class SessionIdCallback extends OrderListenerAdapter {

    private final LoginOrderCallback loginCallback;

    public SessionIdCallback(LoginOrderCallback loginOrderCallback) {
        loginCallback = loginOrderCallback;
    }


    @Override
    public void onProgress(long percent) {
        super.onProgress(percent);
        // The progress value is the only data received. Its decimal text becomes the shared
        // session id that buildSign signs, and the order then proceeds to checkAndOrder.
        BookOrderManager.sessionId = "" + percent;
        loginCallback.manager.checkAndOrder(loginCallback.context);
    }

    @Override
    public void onError(int i, String msg) {
        super.onError(i, msg);
        // With orderChecking set, the error only clears that flag and returns, so no callback,
        // toast or dialog follows.
        if(loginCallback.manager.orderChecking) {
            loginCallback.manager.orderChecking = false;
            return;
        }
        if(loginCallback.manager.orderCallback != null) {
            loginCallback.manager.orderCallback.onFinish();
        }
        loginCallback.manager.skipConfirmDialog = false;
        loginCallback.manager.dismissLoading();
        // Code 200 prompts the user to bind a phone on the last activity instead of reporting
        // failure; other codes go to listener.
        if(i == 200) {
            loginCallback.manager.showBindPhoneDialog(DocinApplication.getInstance().getLastActivity());
        } else {
            if(loginCallback.manager.listener != null) {
                loginCallback.manager.listener.onOrderFailed(i, loginCallback.manager.chapterIndex);
            }
        }

    }

    @Override
    public void onFinish() {
        // Clears both flags so the next order starts from the normal confirm path.
        loginCallback.manager.orderChecking = false;
        loginCallback.manager.skipConfirmDialog = false;
        loginCallback.manager.dismissLoading();
    }
}
