/*
 * Bottom-anchored purchase confirmation dialog that shows a title, two or three description lines,
 * the chosen payment method and any promotion tied to it. The chosen method is read from the
 * preference that DocinPayOptionDialog writes. Tapping the other-payment row opens that picker at
 * this dialog's measured height and refreshes the display after a choice. show() requests
 * promotion data and passes a RefreshPayOptionTask, which refreshes only if the dialog still
 * exists and is showing. What the confirm button does comes entirely from the caller's listener.
 */
package com.pelvetor.bookstore.fragment.preview;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.PayActivity;
import app.model3.RechargeOption;
import pay.PayActivityManager;
import app.statistics.AnalyticsEvents;
import app.util.PrefUtils;

import java.lang.ref.WeakReference;

public class DocPurchaseReadDialog extends Dialog {

    /**
     * These views are rewritten by refreshPayOption whenever the chosen method or the promotion
     * data may have changed.
     */
    private final ImageView ivCurrentPayOption;
    private final TextView tvCurrentPayOption;
    private final ImageView ivOtherPayOption1;
    private final ImageView ivOtherPayOption2;
    private final TextView tvPayActivity;

    public DocPurchaseReadDialog(@NonNull Activity activity,
                                 View.OnClickListener mListener,
                                 String title,
                                 String desc1,
                                 String desc2,
                                 String desc3) {
        super(activity, R.style.custom_dialog);
        final View root = LayoutInflater.from(activity).inflate(R.layout.doc_purchase_read_dialog, null);
        TextView tvTitle = root.findViewById(R.id.tvTitle);
        TextView tvDesc1 = root.findViewById(R.id.tvDesc1);
        TextView tvDesc2 = root.findViewById(R.id.tvDesc2);
        TextView tvDesc3 = root.findViewById(R.id.tvDesc3);
        TextView tvConfirm = root.findViewById(R.id.tvPurchase);
        ImageView ivClose = root.findViewById(R.id.btnClose);
        View layoutOtherPay = root.findViewById(R.id.layoutOtherPay);
        ivCurrentPayOption = root.findViewById(R.id.ivPayOption);
        tvCurrentPayOption = root.findViewById(R.id.tvPayOption);
        ivOtherPayOption1 = root.findViewById(R.id.ivOtherPayOption1);
        ivOtherPayOption2 = root.findViewById(R.id.ivOtherPayOption2);
        tvPayActivity = root.findViewById(R.id.tvPayActivity);

        // Runs before the dialog is shown so the stored choice appears at once; the promotion line
        // can stay hidden until show() fetches promotion data.
        refreshPayOption();
        layoutOtherPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.onEvent(activity, "Y_Document_Recharge_Dialog_Select_Others", "文档-确认购买页选择其它支付");
                // The picker gets this dialog's measured height so it covers the same bottom area;
                // buy type 1 makes it load the recharge option list.
                final int height = root.getMeasuredHeight();
                DocinPayOptionDialog payOptionDialog = new DocinPayOptionDialog(activity, height, 1);
                payOptionDialog.setListener(new DocinPayOptionDialog.OnPayOptionSelectListener() {
                    @Override
                    public void onDocinPayOptionSelect(RechargeOption option) {
                        // Re-reads the preference, which the picker writes before calling back, so
                        // the new choice is shown.
                        refreshPayOption();
                        if (option.getRechargeType() == RechargeOption.RechargeType.WEIXIN) {
                            AnalyticsEvents.onEvent(activity, "Y_Document_Recharge_Dialog_Select_WXPAY", "文档-确认购买页选择微信支付");
                        } else if (option.getRechargeType() == RechargeOption.RechargeType.ALIPAY) {
                            AnalyticsEvents.onEvent(activity, "Y_Document_Recharge_Dialog_Select_ALIPAY", "文档-确认购买页选择支付宝支付");
                        } else if (option.getRechargeType() == RechargeOption.RechargeType.JDPAY) {
                            AnalyticsEvents.onEvent(activity, "Y_Document_Recharge_Dialog_Select_JDPAY", "文档-确认购买页选择京东支付");
                        }
                    }
                });
                payOptionDialog.show();
            }
        });
        tvTitle.setText(title);
        tvDesc1.setText(desc1);
        tvDesc2.setText(desc2);
        // desc3 is optional: null or empty hides its line instead of leaving a blank row.
        if (TextUtils.isEmpty(desc3)) {
            tvDesc3.setVisibility(View.GONE);
        } else {
            tvDesc3.setVisibility(View.VISIBLE);
            tvDesc3.setText(desc3);
        }
        tvConfirm.setOnClickListener(mListener);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        // Anchors the dialog to the bottom at full width; if getWindow returns null, the layout
        // change is skipped.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    private void findPayActivity() {
        RefreshPayOptionTask runnable = new RefreshPayOptionTask(this);
        PayActivityManager.getInstance().requestPayActivities(runnable);
    }

    // Refreshes the dialog only while it is still alive and showing
    public static class RefreshPayOptionTask implements Runnable {

        public final WeakReference<DocPurchaseReadDialog> dialogRef;

        public RefreshPayOptionTask(DocPurchaseReadDialog dialog) {
            // The weak reference keeps a pending request from holding the dialog, and through it
            // the activity, in memory.
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            // A dialog that has been collected or dismissed before the request completes is not
            // refreshed.
            if (dialogRef.get() != null && dialogRef.get().isShowing()) {
                dialogRef.get().refreshPayOption();
            }
        }
    }

    private void refreshPayOption() {
        // The stored value is a RechargeType name, written by DocinPayOptionDialog when a row is
        // tapped.
        String currentType = PrefUtils.getStringPref(getContext(), "DocinPayOption_File", "DocinPayOption");

        RechargeOption.RechargeType payOption;
        if (currentType.equals(RechargeOption.RechargeType.WEIXIN.name())) { // 微信 - 其它:支付宝、京东支付
            ivCurrentPayOption.setImageResource(R.drawable.ic_pay_weixin);
            tvCurrentPayOption.setText("微信");
            ivOtherPayOption1.setImageResource(R.drawable.ic_pay_alipay);
            ivOtherPayOption2.setImageResource(R.drawable.ic_pay_jdpay);
            payOption = RechargeOption.RechargeType.WEIXIN;
        } else if (currentType.equals(RechargeOption.RechargeType.JDPAY.name())) { // 京东支付 - 支付宝、微信
            ivCurrentPayOption.setImageResource(R.drawable.ic_pay_jdpay);
            tvCurrentPayOption.setText("京东支付");
            ivOtherPayOption1.setImageResource(R.drawable.ic_pay_alipay);
            ivOtherPayOption2.setImageResource(R.drawable.ic_pay_weixin);
            payOption = RechargeOption.RechargeType.JDPAY;
        } else { // 支付宝 - 微信、京东支付
            ivCurrentPayOption.setImageResource(R.drawable.ic_pay_alipay);
            tvCurrentPayOption.setText("支付宝");
            ivOtherPayOption1.setImageResource(R.drawable.ic_pay_weixin);
            ivOtherPayOption2.setImageResource(R.drawable.ic_pay_jdpay);
            payOption = RechargeOption.RechargeType.ALIPAY;
        }

        RechargeOption.RechargeType type = payOption;
        // Buy type 1 matches the recharge picker this dialog opens; a missing promotion, or one
        // with an empty name, hides the line.
        PayActivity activity = PayActivityManager.getInstance().getPayActivity(1, type);
        if (activity == null || TextUtils.isEmpty(activity.getActivity_name())) {
            tvPayActivity.setVisibility(View.GONE);
        } else {
            String name = activity.getActivity_name();
            tvPayActivity.setText(name);
            tvPayActivity.setVisibility(View.VISIBLE);
            tvPayActivity.setSelected(true);
        }
    }

    @Override
    public void show() {
        // super.show() runs first so the dialog already counts as showing when
        // RefreshPayOptionTask checks isShowing.
        super.show();

        findPayActivity();
    }
}
