/*
 * Shows a long toast with the given message.
 */
package com.pelvetor.comtools;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // The toast from makeText is a Toast, so display goes through VdsAgent.showToast.
        if (!(toast instanceof Toast)) {
            toast.show();
        }else {
            VdsAgent.showToast(toast);
        }
    }
}
