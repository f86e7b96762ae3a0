/*
 * Shows a centered progress dialog whose hint text comes from the bs_custom_progress_dialog
 * layout. The back key and touches outside it cannot close it. The hint can be replaced later
 * through setHintMessage.
 */
package com.pelvetor.bookshop.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

public class Bookshop_ProgressDialog_Hint extends Dialog {

	public Bookshop_ProgressDialog_Hint(Context context, String hintMessage) {
		// Delegates to the themed constructor with the bs_progress_dialog_hint style.
		this(context, R.style.bs_progress_dialog_hint, hintMessage);
	}

	public Bookshop_ProgressDialog_Hint(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Uses the plain platform dialog: no hint layout is inflated and cancel behavior is left
		// to the arguments.
		super(context, cancelable, cancelListener);
	}
	public Bookshop_ProgressDialog_Hint(Context context, int theme,
			String hintMessage) {
		super(context, theme);
		setContentView(R.layout.bs_custom_progress_dialog);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// Works only because setContentView ran above; before that the text view cannot be found.
		TextView tv_hintText = (TextView) findViewById(R.id.tv_hint_text);
		tv_hintText.setText(hintMessage);
	}

	public void setHintMessage(String hintMessage) {
		// Looks the text view up on each call instead of keeping a field.
		TextView tv_hintText = (TextView) findViewById(R.id.tv_hint_text);
		tv_hintText.setText(hintMessage);
	}
}
