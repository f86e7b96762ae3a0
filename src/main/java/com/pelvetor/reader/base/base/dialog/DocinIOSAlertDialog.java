/*
 * Centered two-button confirmation dialog. The Builder creates the dialog in its own constructor
 * and each setter writes straight into it, so create just returns that same instance. Button taps
 * go to a DialogListener. The dialog never dismisses itself on a tap and cannot be cancelled by
 * the back key or an outside touch, so the listener has to dismiss it.
 */
package com.pelvetor.reader.base.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvetor.reader.base.R;

public class DocinIOSAlertDialog extends Dialog implements View.OnClickListener {
    private final TextView mTitleView, mMessageView;
    private final TextView mBtnCancel, mBtnConfirm;

    public static class Builder {
        public final DocinIOSAlertDialog dialog;

        /**
         * create returns this same object on every call, so one Builder yields one dialog.
         */
        public Builder(Context context) {
            this.dialog = new DocinIOSAlertDialog(context);
        }

        public DocinIOSAlertDialog create() {
            return dialog;
        }

        public Builder setCancelText(String text) {
            this.dialog.setBtnCancel(text);
            return this;
        }

        public Builder setConfirmText(String text) {
            this.dialog.setBtnConfirm(text);
            return this;
        }

        public Builder setDialogListener(DialogListener mDialogListener) {
            this.dialog.setDialogInterface(mDialogListener);
            return this;
        }

        public Builder setMessage(String text) {
            this.dialog.setMessage(text);
            return this;
        }

        public Builder setTitle(String text) {
            this.dialog.setTitle(text);
            return this;
        }
    }

    public interface DialogListener {
        void onCancelClick(DocinIOSAlertDialog dialog);

        void onConfirmClick(DocinIOSAlertDialog dialog);
    }

    private DialogListener mDialogInterface;

    public DocinIOSAlertDialog(@NonNull Context context) {
        super(context);
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_ios_alert, null);
        setContentView(mContentView);

        Window mWindow = getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Integer division happens first: on a 1080-pixel-wide screen, 1080 / 7 = 154, and 154
            // times 5 gives 770 rather than 771.
            lp.width = context.getResources().getDisplayMetrics().widthPixels / 7 * 5;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(lp);
            // A ColorDrawable with no colour is transparent, so only the inflated layout's own
            // background shows.
            mWindow.setBackgroundDrawable(new ColorDrawable());
        }
        setCancelable(false);//按下返回键或点击外部就不再退出
        setCanceledOnTouchOutside(false);
        mTitleView = findViewById(R.id.alert_title);
        mMessageView = findViewById(R.id.alert_message);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnConfirm = findViewById(R.id.btn_confirm);


        mBtnCancel.setText("取消");
        mBtnConfirm.setText("确定");

        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // The title stays hidden unless setTitle receives non-empty text.
        mTitleView.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        // Without a listener both taps do nothing, and because back and outside touch are
        // disabled, the dialog then stays open.
        if (view == mBtnCancel) {
            if (mDialogInterface != null)
                mDialogInterface.onCancelClick(this);
        } else if (view == mBtnConfirm) {
            if (mDialogInterface != null)
                mDialogInterface.onConfirmClick(this);
        }
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it, so a non-String
     * argument goes to the framework method. Empty text after a non-empty title leaves the view
     * visible but blank.
     */
    public void setTitle(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            this.mTitleView.setVisibility(View.VISIBLE);
        }
        this.mTitleView.setText(titleText);
    }

    public void setBtnCancel(String btnCancel) {
        this.mBtnCancel.setText(btnCancel);
    }

    public void setBtnConfirm(String btnConfirm) {
        this.mBtnConfirm.setText(btnConfirm);
    }

    public void setDialogInterface(DialogListener dialogInterface) {
        this.mDialogInterface = dialogInterface;
    }

    public void setMessage(String text) {
        this.mMessageView.setText(text);
    }

    @Override
    public void show() {
        super.show();
    }


}
