/*
 * Shows the lottery prize the user won in a small dialog that closes through its close button or
 * the back key. The caller builds the dialog, then fills its text with setAmountName before or
 * after showing it.
 */
package com.pelvetor.survey;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.DiscountTextFormatter;
import util.DpUtils;
import util.AppContext;

public class UserSurveyLotteryDialog extends Dialog implements View.OnClickListener {

    /**
     * The only view updated after construction; setAmountName writes into it.
     */
    private final TextView tvContent;
    public UserSurveyLotteryDialog(Activity activity) {
        super(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_survey_lottery, null);
        setContentView(root);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        tvContent = (TextView) root.findViewById(R.id.contentTextView);
        View closeBtn = root.findViewById(R.id.closeImageButton);
        closeBtn.setOnClickListener(this);
        //Transparent the window corner.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Integer division happens before the multiply: a 1080 px screen gives 1080/4*3 = 810,
            // and 1083 px gives 270*3 = 810 as well.
            params.width = DpUtils.getScreenWidth(activity)/4*3;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.closeImageButton) {
            dismiss();
        }
    }

    /**
     * amountName must not be null, because contains is called on it first. When the text has "豆",
     * indices 0 and the position of the first "豆" (2 for "20豆点") are passed with size 22 and the
     * highlight color. Otherwise the whole text is tinted with that same color.
     */
    public void setAmountName(String amountName) {
        if (amountName.contains("豆")) {
            tvContent.setText(DiscountTextFormatter.spanSizeAndColor(amountName, 0,
                    amountName.indexOf("豆"), 22, AppContext.getColor(R.color.color_fb971e)));
        } else {
            tvContent.setText(amountName);
            tvContent.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fb971e));
        }
    }
}
