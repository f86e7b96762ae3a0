/*
 * Listens for Weibo SDK authorization results while holding its target object only through a weak
 * reference. On each callback it reads the reference once; if the target is still alive, it posts
 * the matching abstract handler to the UI thread and passes the target along. If the target was
 * collected, the callback is dropped without any notice.
 */
package app.share;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import java.lang.ref.WeakReference;

import util.AppContext;

public abstract class WeakAuthCallback<T> implements WbAuthListener {
    public WeakReference<T> contextRef;

    public WeakAuthCallback(T object) {
        contextRef = new WeakReference<>(object);
    }

    @Override
    public void onCancel() {
        // The local strong reference keeps the target alive from the null check until the posted
        // Runnable has run.
        final T object = contextRef.get();
        if (object != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeakAuthCallback.this.handleCancel(object);
                }
            });
        }
    }

    @Override
    public void onComplete(final Oauth2AccessToken oauth2AccessToken) {
        final T object = contextRef.get();
        if (object != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeakAuthCallback.this.handleComplete(oauth2AccessToken, object);
                }
            });
        }
    }

    @Override
    public void onError(final UiError uiError) {
        final T object = contextRef.get();
        if (object != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The UiError is not forwarded; handleError receives only the target.
                    WeakAuthCallback.this.handleError(object);
                }
            });
        }
    }

    public abstract void handleCancel(T object);
    public abstract void handleComplete(Oauth2AccessToken oauth2AccessToken, T object);
    public abstract void handleError(T object);
}
