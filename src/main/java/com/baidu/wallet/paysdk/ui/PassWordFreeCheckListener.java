/*
 * Asks PasswordController to verify the user's password with the source tag "from_passfree_save".
 * PassWordFreeCheckCallback handles the result.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PasswordController;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PassWordFreeCheckListener implements View.OnClickListener {
    final PassWordFreeActivity activity;

    PassWordFreeCheckListener(PassWordFreeActivity passWordFreeActivity) {
        this.activity = passWordFreeActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The callback receives this listener, giving it access to the activity.
        PasswordController.getPassWordInstance().checkPwd(this.activity.context, "from_passfree_save", new PassWordFreeCheckCallback(this));
    }
}
