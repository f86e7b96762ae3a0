/*
 * Runnable that repositions the bind-card root view and then runs access$7500 with the same five
 * input flags given at construction.
 */
package com.baidu.wallet.paysdk.ui;

import android.text.TextUtils;

class SafeKeyboardPositionTask implements Runnable {

    final BindCardImplActivity activity;
    
    final boolean withIdInput;
    
    final boolean withCvv2Input;
    
    final boolean withDateInput;
    
    final boolean withMobileInput;
    
    final boolean withProtocol;
    
    SafeKeyboardPositionTask(BindCardImplActivity activity,
            boolean withIdInput, boolean withCvv2Input, boolean withDateInput,
            boolean withMobileInput, boolean withProtocol) {
        this.activity = activity;
        this.withIdInput = withIdInput;
        this.withCvv2Input = withCvv2Input;
        this.withDateInput = withDateInput;
        this.withMobileInput = withMobileInput;
        this.withProtocol = withProtocol;
    }

    @Override
    public void run() {
        // The first flag is true only when an ID or CVV2 input is present and the keyboard is not
        // disabled. The second is true when the controller's tip message is non-empty. Example:
        // withIdInput false, withCvv2Input true and an enabled keyboard give true.
        activity.fixRootViewPosition(BindCardImplActivity
                .access$6700(
                        activity,
                        (withIdInput || withCvv2Input) && !activity
                                .isKeyboardDisabled(),
                        !TextUtils
                                .isEmpty(activity.mBindCardController
                                        .getTipMessage()),
                        activity.mBindCardController.getCardInputMode()));
        // Called after fixRootViewPosition, receiving the flags in constructor order: id, cvv2,
        // date, mobile, protocol.
        BindCardImplActivity.access$7500(
                activity, withIdInput,
                withCvv2Input, withDateInput, 
                withMobileInput, withProtocol);
    }
}
