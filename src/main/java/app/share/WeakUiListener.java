/*
 * Adapts IUiListener so the listener holds its view only weakly. Each callback reads the reference
 * once. If the view is still alive, the callback hands the matching handle method to
 * AppContext.runOnMainThread with that view. If the view has been collected, the event is dropped
 * and no handler is called.
 */
package app.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import util.AppContext;

/**
 * IUiListener辅助基类
 */
public abstract class WeakUiListener<T> implements IUiListener{
    public WeakReference<T> ref;

    public WeakUiListener(T baseView) {
        ref = new WeakReference<T>(baseView);
    }

    @Override
    public void onCancel() {
        // This local keeps the view strongly reachable until the posted Runnable has run.
        final T ui = ref.get();

        if (ui != null) {
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleCancel(ui);
                }
            });
        }
    }

    public abstract void handleCancel(T ui);

    @Override
    public void onComplete(final Object obj) {
        final T ui = ref.get();

        if (ui != null) {
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleComplete(obj, ui);
                }
            });
        }
    }

    public abstract void handleComplete(Object obj, T ui);

    @Override
    public void onError(final UiError error) {
        final T ui = ref.get();

        if (ui != null) {
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleError(error, ui);
                }
            });
        }
    }

    public abstract void handleError(UiError error, T ui);
}
