// Stand-in for the Baidu wallet SDK's GlobalUtils (payment service, not served by the registry): the dialog, keyboard and toast helpers.
package com.baidu.wallet.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class GlobalUtils {
    @SuppressWarnings("deprecation")
    public static void safeShowDialog(Context context, int id, String message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).showDialog(id);
        }
    }

    @SuppressWarnings("deprecation")
    public static void safeDismissDialog(Context context, int id) {
        if (context instanceof Activity) {
            try {
                ((Activity) context).removeDialog(id);
            } catch (IllegalArgumentException e) {
                // that dialog was never shown
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void toast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
