/*
 * Builds and immediately shows a bottom-anchored, full-width dialog with a bind button and a close
 * icon, then returns it to the caller. The window is sized, placed and animated after showing, and
 * the inflated view is attached last. Both controls dismiss the dialog first and then report to
 * the caller's Callback2, passing that same dialog.
 */
package com.pelvetor.hereader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class BindPhoneNoticeDialog {

    public static Dialog createBindPhoneDialog(final Activity context, final Callback2 callback) {

        Logger.log(context);

        final Dialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();

        // The builder always yields an AlertDialog, so the VdsAgent branch is the one taken and
        // shows the dialog through that agent.
        if (!(dialog instanceof AlertDialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog((AlertDialog) dialog);
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_henotice_bindphone_layout, null);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width comes from the cached screen width in AppUtils, so the dialog spans the screen
        // edge to edge.
        lp.width = AppUtils.screenWidth;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.he_bindphone_notice_dialog); // 添加动画

        // This overrides the builder's setCancelable(true): the back key and outside taps no
        // longer close the dialog, leaving the two controls as the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button btnBindNum = (Button) dialogView.findViewById(R.id.btn_bindnum);
        ImageView ivDialogClose = (ImageView) dialogView.findViewById(R.id.iv_dialog_close);

        btnBindNum.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Dismissal happens before the callback, so the callback always receives a dialog
                // that is already dismissed.
                dialog.dismiss();
                callback.onBindClick(dialog);
            }

        });

        ivDialogClose.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
                callback.onCloseClick(dialog);
            }
        });

        dialog.setContentView(dialogView);

        return dialog;
    }

    /**
     * Each method receives the dialog that was clicked, so one callback instance can tell dialogs
     * apart.
     */
    public interface Callback2 {

        public void onBindClick(Dialog dialog);

        public void onCloseClick(Dialog dialog);
    }


}
