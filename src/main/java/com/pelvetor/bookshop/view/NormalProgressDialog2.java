/*
 * Centered, non-cancelable wait dialog that shows one line of hint text, which can be changed
 * while it is displayed.
 */
package com.pelvetor.bookshop.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

public class NormalProgressDialog2 extends Dialog {

	public NormalProgressDialog2(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		// Passes straight to Dialog; unlike the other two constructors, it sets no content view
		// and no hint.
		super(context, cancelable, cancelListener);
	}

	public NormalProgressDialog2(Context context, String hintmessage) {
		this(context, R.style.progress_dialog_hint, hintmessage);
	}

	public NormalProgressDialog2(Context context, int theme, String hintmessage) {
		super(context, theme);
		this.setContentView(R.layout.layout_normalprogress);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Neither back nor an outside touch closes it, so the owner must dismiss it.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		TextView tv_hintmessage = (TextView) this
				.findViewById(R.id.tv_hintmessage);
		tv_hintmessage.setText(hintmessage);
	}

	public void setHintMessage(String message) {
		// Looks the text view up again on each call instead of keeping it in a field.
		TextView tv_hintmessage = (TextView) this
				.findViewById(R.id.tv_hintmessage);
		tv_hintmessage.setText(message);
	}
}
