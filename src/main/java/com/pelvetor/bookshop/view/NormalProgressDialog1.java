/*
 * Builds a centered progress dialog that the user cannot dismiss, showing a hint text that can be
 * replaced while it is open.
 */
package com.pelvetor.bookshop.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

/**
 * 带有文字的progressdialog
 *
 */
public class NormalProgressDialog1 extends Dialog{

	private TextView mTvHintMsg;

	public NormalProgressDialog1(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public NormalProgressDialog1(Context context, String hintMsg) {
		// Uses the dialog's default style as the theme.
		this(context, R.style.style_normal_progress_dialog1, hintMsg);
	}

	public NormalProgressDialog1(Context context, int theme, String hintMsg) {
		super(context, theme);

		// Set before findViewById, which searches this layout for the hint view.
		setContentView(R.layout.normal_layout_general_progress_dialog1);
		WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
		attributes.gravity = Gravity.CENTER;
		getWindow().setAttributes(attributes);
		setCanceledOnTouchOutside(false);
		// With the line above, neither outside touches nor the back key close it, so the caller
		// must dismiss it.
		setCancelable(false);

		//提示信息
		mTvHintMsg = (TextView) findViewById(R.id.tv_hint_text);
		mTvHintMsg.setText(hintMsg);

	}

	/**
	 * 改变提示文字
	 * @param hintMsg
	 */
	public void setHintMessage(String hintMsg){
		// Changes the text on the view looked up at construction.
		mTvHintMsg.setText(hintMsg);
	}
}
