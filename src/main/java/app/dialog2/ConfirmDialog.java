/*
 * Shows a full-width, bottom-aligned confirmation dialog built from a layout with an OK button and
 * a cancel image. Each button dismisses the dialog and then reports to the listener, passing the
 * dialog.
 */
package app.dialog2;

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

import com.pelvetor.docinreaderx3.R;

import util.Logger2;

public class ConfirmDialog {
    /**
     * 显示确认窗口
     *
     *
     */
    public static Dialog showConfirmDialog(final Activity context, final ConfirmDialogListener listener) {
        Logger2.logActivity(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Fullscreen);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its content is set, because AlertDialog installs its own
        // layout when it is created and would otherwise replace the custom view.
        dialog.show();

        //加载布局
        final View window = LayoutInflater.from(context).inflate(R.layout.bookrack_cloud_confirm_dialog, null);
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            //设置窗口属性
            window2.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams param = window2.getAttributes();
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            window2.setAttributes(param);
        }
        //设置窗口常规属性
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //找到2个按钮
        Button mOKBtn = (Button) window.findViewById(R.id.modify_region_ok_btn);
        ImageView mCancelBtn = (ImageView) window.findViewById(R.id.cancel_btn);

        mOKBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener receives a dialog
                // that is already closed.
                dialog.dismiss();
                listener.onOKBtn(dialog);
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCancelBtn(dialog);
            }
        });

        dialog.setContentView(window);
        return dialog;
    }

    public interface ConfirmDialogListener {

        void onOKBtn(Dialog dialog);

        void onCancelBtn(Dialog dialog);

    }
}
