/*
 * Shows toasts on the application context from whatever thread calls in. Every public method ends
 * in toast, which hands the creation of the Toast to AppContext.runOnUiThread. All aliases use the
 * short duration except showLong and showLongToast, and showDebug adds a check of Logger2.debug
 * before showing.
 */
package util;

import android.widget.Toast;

/**
 * Toasts on the application context, from any thread (they are shown on the main thread).
 */
public class ToastUtil {

    /**
     * msg and duration are final so the anonymous Runnable can capture them, and the Toast is
     * built inside run, on the UI thread rather than the caller's.
     */
    private static void toast(final CharSequence msg, final int duration) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), msg, duration).show();
            }
        });
    }

    /**
     * Every short-duration alias below ends here, so a change to how short toasts look only needs
     * to be made in this method.
     */
    public static void show(CharSequence msg) { toast(msg, Toast.LENGTH_SHORT); }
    public static void showToast(CharSequence msg) { show(msg); }
    public static void showShort(CharSequence msg) { show(msg); }
    public static void showShortToast(CharSequence msg) { show(msg); }
    public static void showText(CharSequence msg) { show(msg); }
    public static void showMessage(CharSequence msg) { show(msg); }
    public static void showToastMessage(CharSequence msg) { show(msg); }
    public static void showNotice(CharSequence msg) { show(msg); }
    public static void showError(CharSequence msg) { show(msg); }
    public static void showLong(CharSequence msg) { toast(msg, Toast.LENGTH_LONG); }
    public static void showLongToast(CharSequence msg) { showLong(msg); }

    /** Shown only in debug builds. */
    public static void showDebug(CharSequence msg) {
        if (Logger2.debug) {
            show(msg);
        }
    }
}
