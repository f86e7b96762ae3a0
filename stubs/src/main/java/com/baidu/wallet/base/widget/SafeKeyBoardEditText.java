// Stand-in for the Baidu wallet SDK's SafeKeyBoardEditText (payment service, not served by the registry): the wallet's password field.
package com.baidu.wallet.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SafeKeyBoardEditText extends EditText {
    public SafeKeyBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
