/*
 * Watches the expiry-date field and keeps its text in MM/YY form. It logs clickInputDate on the
 * first edit only. It rebuilds the text in activity.mDateBuilder with a slash after the second
 * digit, then updates the button and tip. When the field is complete it calls access$7100.
 */
package com.baidu.wallet.paysdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;

class DateInputWatcher implements TextWatcher {
    
    boolean reported;

    final BindCardImplActivity activity;
    
    DateInputWatcher(BindCardImplActivity activity) {
        this.activity = activity;
        reported = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!reported) {
            PayStatisticsUtil.onEvent(activity,
                    "clickInputDate", "",
                    activity.getStatValues());
            reported = true;
        }
        
        // "MM/YY"加入/
        String dateStr = activity.mCardInfoView.getDateInputView().getText().toString();

        // setText below fires afterTextChanged again; on that pass the text equals mDateBuilder,
        // so the else branch runs and the rewriting stops. Example: typing 1, 2, 3 gives 123,
        // rebuilt as 12/3; the second pass finds 12/3 equal to the builder.
        if (!activity.mDateBuilder.toString().equals(dateStr)) {
            activity.mDateBuilder.delete(0, activity.mDateBuilder.length());
            // Slashes are stripped first so the slash is placed again at index 2; one or two
            // digits stay without a slash.
            activity.mDateBuilder.append(dateStr.replace("/", ""));
            if (activity.mDateBuilder.length() > 2) {
                activity.mDateBuilder.insert(2, "/");
            }
            activity.mCardInfoView.getDateInputView().setText(activity.mDateBuilder);
            activity.mCardInfoView.getDateInputView().setSelection(
                    activity.mDateBuilder.length());
            // 修改按钮状态
            activity.updateButtonState();
        } else {
            // 修改按钮状态
            activity.updateButtonState();
            BindCardImplActivity.access$7200(activity,
                    activity.mCardInfoView.getDateInputView(),
                    activity.mCardInfoView.getDateTip());
            String date = activity.mCardInfoView.getDateInputView().getText().toString();
            // Five characters means two digits, a slash and two digits; then access$7100 is called
            // with 1 and true.
            if (date.length() == 5) {
                BindCardImplActivity.access$7100(activity,
                        activity.mCardInfoView.getDateInputView(),
                        1, true);
            }
        }
        
    }
}
