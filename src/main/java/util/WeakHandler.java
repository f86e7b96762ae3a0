package util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner only weakly: messages that arrive after the owner
 * was collected are dropped, otherwise handleMessage receives the owner.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner != null) {
            handleMessage(msg, owner);
        }
    }

    public abstract void handleMessage(Message msg, T owner);
}
