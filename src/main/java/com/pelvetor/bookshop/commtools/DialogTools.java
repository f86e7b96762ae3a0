/*
 * Shows a two-button confirm dialog built from confirm_dismiss_dialog_layout. Caller-supplied
 * strings fill the title, hint and button labels. Each button click is passed to a
 * DialogClickListener together with the dialog, and the listener decides whether to dismiss it.
 */
package com.pelvetor.bookshop.commtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

public class DialogTools {
	/**
	 * Neither callback closes the dialog on its own; implementations call dismiss on the dialog
	 * they receive.
	 */
	public static interface DialogClickListener{
		public void onLeftBtn(Dialog dialog);
		public void onRightBtn(Dialog dialog);
	}
	
	public static void showCommenAlertDialog(final DialogClickListener listener, Context context, String title, String hint, String leftBtnString, String rightBtnString){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Back or an outside touch can close the dialog without calling either listener method.
		builder.setCancelable(true);
		final AlertDialog alertDialog = builder.create();
		// The dialog is shown first so the later setContentView replaces its whole window content
		// with the custom layout.
		alertDialog.show();
		View view = LayoutInflater.from(context).inflate(R.layout.confirm_dismiss_dialog_layout, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
		TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
		TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
		tvTitle.setText(title);
		tvHint.setText(hint);
		tvLeftBtn.setText(leftBtnString);
		tvRightBtn.setText(rightBtnString);
		tvLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLeftBtn(alertDialog);
			}
		});
		tvRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRightBtn(alertDialog);
				
			}
		});
		alertDialog.setContentView(view);
	}
	
}
