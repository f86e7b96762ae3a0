/*
 * Shows an upgrade notice that sends the user to the Plus products screen. showDialog returns at
 * once if the dialog is already showing. Otherwise it logs a load event, shows the dialog and
 * wires up the close and upgrade views.
 */
package app.plus.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.docinreaderx3.R;

import app.common.util.ActivityTransition;
import app.statistics.AnalyticsEvents;

public class VipUpgradeDialog implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Activity activity;


    public VipUpgradeDialog(Activity activity) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity).create();
    }

    public final void showDialog() {
        // This guard stops a repeated call from logging the load event again and setting the
        // content a second time.
        if (isDialogShowing()) {
            return;
        }
        AnalyticsEvents.onEvent(activity, "Y_PlusVip_VipPay_Dialog_Load", "老VIP升级-升级通知1载入");
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_old_vip_upgrade);
            window.setWindowAnimations(R.style.DialogAnimationStyle);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            initViews(window);
        }
    }

    public final void initViews(Window window) {
        TextView tvUpgrade = (TextView) window.findViewById(R.id.tv_upgrade);
        // setFlags replaces the paint's flags with anti-aliasing plus underline, so the upgrade
        // text is drawn underlined.
        tvUpgrade.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        View imgClose = window.findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        tvUpgrade.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dialog.cancel();
                break;
            case R.id.tv_upgrade:
                // The dialog is cancelled before navigating, and the click event is logged after
                // the activity has been started.
                dialog.cancel();
                Intent intent = new Intent(activity, PlusVipProductsActivity.class);
                ActivityTransition.startActivityAnimated(intent, activity);
                AnalyticsEvents.onEvent(activity, "Y_PlusVip_VipPay_Dialog_Click", "老VIP升级-点击此处查看1");
                break;
        }
    }

    public final boolean isDialogShowing() {
        // True only while the dialog is on screen.
        return dialog != null && dialog.isShowing();
    }
}
