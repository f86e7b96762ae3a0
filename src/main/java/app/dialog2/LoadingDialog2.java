/*
 * Wraps an AlertDialog field. setCancelListener forwards the listener only when that field is
 * non-null.
 */
package app.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class LoadingDialog2 {
    public AlertDialog dialog;

    public void setCancelListener(DialogInterface.OnCancelListener setOnCancelListener) {
        if (dialog != null) {
            dialog.setOnCancelListener(setOnCancelListener);
        }
    }

    public LoadingDialog2(Activity activity) {}

    public void setMessage(String message) {}

    public void setTitle(String title) {}

    public void show() {}
}
