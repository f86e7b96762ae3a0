/*
 * Shows a dialog that cannot be cancelled, telling the user how much a Plus plan saves per month
 * and per year, with one inflated row per saved item and two choices: give up or buy. The caller
 * builds it, fills it with setData and registers an ExitListener. Clicks on the two choice areas
 * go to that listener together with the dialog, so the listener decides whether to dismiss. An
 * analytics event is sent when the dialog is constructed and another when buy is clicked.
 */
package com.pelvetor.bookshop.plusvip.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvetor.R;
import com.pelvetor.network.entity.PlanSavedInfoDTO;

import java.util.List;

import app.statistics.AnalyticsEvents;
import util.AppContext;
import util.DpUtils;

public class PlusVipExitDialog extends Dialog implements View.OnClickListener {


    private TextView tvMonthlySavedAmount;
    private TextView tvYearlySavedAmount;
    private LinearLayout llConsumeList;

    /**
     * Null until setListener is called; while it is null, a click on either choice just dismisses
     * the dialog.
     */
    private ExitListener listener;

    public PlusVipExitDialog(@NonNull Context context) {
        super(context);

        View selfView = LayoutInflater.from(context).inflate(R.layout.plus_vip_exit_dialog_layout, null);
        setContentView(selfView);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            final WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Width is 85% of the screen width in pixels, truncated; a 1080 px screen gives 918.
            layoutParams.width = (int) (DpUtils.getScreenWidth(context) * 0.85f);
            dialogWindow.setAttributes(layoutParams);
            // A ColorDrawable with no color is transparent, so only the inflated layout's own
            // background shows.
            dialogWindow.setBackgroundDrawable(new ColorDrawable());
        }

        // Back presses and outside touches do not close the dialog; it closes only through dismiss
        // calls, such as the one in onClick or one made by the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tvMonthlySavedAmount = findViewById(R.id.tv_monthly_saved_amount);
        tvYearlySavedAmount = findViewById(R.id.tv_yearly_saved_amount);
        llConsumeList = findViewById(R.id.ll_consume_list);

        findViewById(R.id.cl_give_up_layout).setOnClickListener(this);
        findViewById(R.id.cl_buy_layout).setOnClickListener(this);

        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_PlusVip_GIVEUP_DIALOG_LOAD", "Plus开通页-放弃特权页载入");
    }

    @Override
    public void onClick(View view) {
        // With a listener set, the dialog is not dismissed here; the listener receives the dialog
        // and must close it itself.
        if (listener != null) {
            if (view.getId() == R.id.cl_give_up_layout) {
                listener.onGiveUp(this);
            } else if (view.getId() == R.id.cl_buy_layout) {
                listener.onBuyClick(this);
                // The buy event is logged after the listener returns; giving up logs no event
                // here.
                AnalyticsEvents.onEvent(AppContext.getContext(), "Y_PlusVip_GIVEUP_DIALOG_BUY_CLICK", "Plus开通页-在放弃特权页“我要购买”点击");
            }
        } else {
            dismiss();
        }
    }

    /**
     * Expects a non-null saved list; an empty list adds no rows. Rows are appended after the list
     * layout's existing children, so each call adds another full set.
     */
    public void setData(PlanSavedInfoDTO planSavedInfoDTO) {
        tvMonthlySavedAmount.setText("预计月省"+planSavedInfoDTO.getMonthly_saved_amount()+"元，放弃特权吗？");
        tvYearlySavedAmount.setText(planSavedInfoDTO.getYearly_saved_amount()+"");
        List<PlanSavedInfoDTO.Saved_list> savedList = planSavedInfoDTO.getSaved_list();
        int length = savedList.size();
        for (int i = 0; i < length; i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.plus_vip_consume_item_layout, null);
            TextView tvTitle = itemView.findViewById(R.id.tv_title);
            TextView tvDesc = itemView.findViewById(R.id.tv_desc);
            TextView tvAmount = itemView.findViewById(R.id.tv_amount);
            PlanSavedInfoDTO.Saved_list savedItem = savedList.get(i);
            tvTitle.setText(savedItem.getTitle());
            tvDesc.setText(savedItem.getDesc());
            tvAmount.setText("¥"+savedItem.getTotal_amount());
            // Each row fills the width, wraps its height and gets 12 dp above and below.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DpUtils.dp2px(12);
            params.bottomMargin = DpUtils.dp2px(12);
            llConsumeList.addView(itemView, params);
        }
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    public interface ExitListener {
        void onGiveUp(PlusVipExitDialog exitDialog);
        void onBuyClick(PlusVipExitDialog exitDialog);
    }
}
