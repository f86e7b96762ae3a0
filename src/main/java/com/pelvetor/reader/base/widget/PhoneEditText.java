/*
 * The field takes phone-type input and reports each edit. afterTextChanged strips whitespace
 * through getPhoneText and tests the result against the pattern of a 1 followed by ten digits. So
 * spaced input such as 123 4567 8901 counts as complete.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A phone number field. getPhoneText gives the number without blanks; the listener hears each
 * change with that number and whether it is a complete mobile number (11 digits, starting with 1).
 */
public class PhoneEditText extends EditText {

    public interface OnPhoneTextChangeListener {
        void onTextChanged(String trim, boolean isChecked);
    }

    private OnPhoneTextChangeListener listener;

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    String phone = getPhoneText();
                    // matches needs the whole string to fit, so 12 digits, or any non-digit such
                    // as a dash or a plus sign, give false.
                    listener.onTextChanged(phone, phone.matches("1\\d{10}"));
                }
            }
        });
    }

    public String getPhoneText() {
        // \s removes spaces, tabs and line breaks anywhere in the text, not only at the ends.
        return getText().toString().replaceAll("\\s", "");
    }

    public void setOnPhoneEditTextChangeListener(OnPhoneTextChangeListener listener) {
        this.listener = listener;
    }
}
