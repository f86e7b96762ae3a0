/*
 * Shows a cancelable dialog with the same monthly, yearly and per-item saving figures as the exit
 * dialog, plus a single button to start buying. Tapping it closes the dialog, logs an analytics
 * event and then calls the OpenListener's onBuyNow if one was set. An analytics event is also
 * logged when the dialog is constructed. setData fills in the figures after construction.
 */
package com.pelvetor.bookshop.plusvip.dialog;

import android.app.Activity;
import android.app.Dialog;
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

public class PlusVipOpenDialog extends Dialog implements View.OnClickListener {


    private TextView tvMonthlySavedAmount;
    private TextView tvYearlySavedAmount;
    private LinearLayout llConsumeList;

    private OpenListener mGotoOpenListener;

    public PlusVipOpenDialog(@NonNull Activity activity) {
        super(activity);

        View selfView = LayoutInflater.from(activity).inflate(R.layout.plus_vip_open_dialog_layout, null);
        setContentView(selfView);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            final WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Sized to 85% of the screen width like the exit dialog; a 720 px screen gives 612.
            layoutParams.width = (int) (DpUtils.getScreenWidth(activity) * 0.85f);
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setBackgroundDrawable(new ColorDrawable());
        }

        // Unlike the exit dialog, back presses and outside touches close this one, and no listener
        // is told when that happens.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        tvMonthlySavedAmount = findViewById(R.id.tv_monthly_saved_amount);
        tvYearlySavedAmount = findViewById(R.id.tv_yearly_saved_amount);
        llConsumeList = findViewById(R.id.ll_consume_list);

        findViewById(R.id.iv_goto_open).setOnClickListener(this);

        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_PlusVip_Buy_Counter_Click", "Plus开通页-计算器点击");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_goto_open) {
            // Dismissing comes before onBuyNow, so the dialog is already closing when the listener
            // runs.
            dismiss();
            AnalyticsEvents.onEvent(AppContext.getContext(), "Y_PlusVip_Buy_Counter_Prompt_Start", "Plus开通页-计算器立即开通");
            // Without a listener the button only closes the dialog and logs the event.
            if (mGotoOpenListener != null) {
                mGotoOpenListener.onBuyNow();
            }
        }
    }

    /**
     * Expects a non-null saved list. Each item becomes one row showing its title, its description
     * and its total prefixed by ¥, and each row is added after any rows already in the list
     * layout.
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
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DpUtils.dp2px(12);
            params.bottomMargin = DpUtils.dp2px(12);
            llConsumeList.addView(itemView, params);
        }
    }

    public final void setListener(OpenListener openListener) {
        this.mGotoOpenListener = openListener;
    }

    public interface OpenListener {
        void onBuyNow();
    }
}
