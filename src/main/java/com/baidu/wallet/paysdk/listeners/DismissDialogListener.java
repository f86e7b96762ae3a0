/*
 * Only calls safeDismissDialog with 65317 on the bound state's activity, the same value
 * ClearMktSolutionListener passes, and leaves the flow on the current screen.
 */
package com.baidu.wallet.paysdk.listeners;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Dismiss dialog
 */
class DismissDialogListener implements View.OnClickListener {
	
	final BindVerifyState state;
	
	DismissDialogListener(BindVerifyState state) {
		this.state = state;
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		GlobalUtils.safeDismissDialog(state.activity, 65317);
	}
}
