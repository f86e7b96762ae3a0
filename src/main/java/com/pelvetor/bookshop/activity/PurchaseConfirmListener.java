/*
 * Runs the purchase for BookPublishDetailActivity from its confirm dialog. OK closes the dialog,
 * shows loadingDialog and calls bookService.buyBooks with a one-element list holding the shown
 * book's id. The reply goes to uiHandler as PURCHASE_SUCCESS or PURCHASE_ERROR. Cancel only closes
 * the dialog.
 */
package com.pelvetor.bookshop.activity;

import android.app.Dialog;
import android.os.Message;

import com.pelvetor.bookshop.model.BookListResult;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.network.NetCallback;

import java.util.ArrayList;

import app.util.VerifyDialogs;

/**
 * Purchase confirmation of BookPublishDetailActivity: OK asks the server to buy the book for the
 * logged-in account (the server checks the balance) and reports the result to the handler.
 */
class PurchaseConfirmListener implements VerifyDialogs.DialogButtonListener {

	private final BookPublishDetailActivity activity;
	private final CloudAccount account;

	PurchaseConfirmListener(BookPublishDetailActivity activity, CloudAccount account) {
		this.activity = activity;
		this.account = account;
	}

	@Override
	public void onOKBtn(Dialog dialog) {
		dialog.dismiss();
		// loadingDialog is shown here and dismissed by DetailHandler in both PURCHASE_SUCCESS and
		// PURCHASE_ERROR, so either reply closes it.
		activity.loadingDialog.show();
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(activity.book.getBook_id());
		// The message is obtained once, up front; only the callback that fires fills in what and
		// sends it.
		final Message message = activity.uiHandler.obtainMessage();
		activity.bookService.buyBooks(new NetCallback.BookListResultCallback() {

			@Override
			public void onFinish(BookListResult result) {
				message.what = DetailHandler.PURCHASE_SUCCESS;
				// The whole BookListResult travels in obj, and DetailHandler reads its status to
				// tell bought, too-low balance and failure apart.
				message.obj = result;
				activity.uiHandler.sendMessage(message);
			}

			@Override
			public void onError(String error) {
				message.what = DetailHandler.PURCHASE_ERROR;
				activity.uiHandler.sendMessage(message);
			}
		}, account.userId, ids);
	}

	@Override
	public void onCancelBtn(Dialog dialog) {
		dialog.dismiss();
	}
}
