package com.zenvivel.mmbookreader;

import android.app.Dialog;
import android.content.Intent;

import app.util.VerifyDialogs;

/**
 * Buttons of ReadInfoActivity's buy dialog: OK closes the screen with result code 4, which sends
 * the reader to buy the whole book; cancel only closes the dialog.
 */
class BuyDialogListener implements VerifyDialogs.DialogButtonListener {

	private final ReadInfoActivity activity;

	BuyDialogListener(ReadInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOKBtn(Dialog dialog) {
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("select_choice_key", 0);
		activity.setResult(4, intent);
		activity.finish();
	}

	@Override
	public void onCancelBtn(Dialog dialog) {
		dialog.dismiss();
	}
}
