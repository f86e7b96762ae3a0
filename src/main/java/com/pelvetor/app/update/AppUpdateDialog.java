/*
 * Shows a dialog that the user cannot dismiss with back or outside taps, with update and cancel
 * buttons that report to one listener and pass the dialog itself. Neither button closes the
 * dialog, so the listener has to dismiss it. The listener is read at click time, so it can be set
 * at any point before a tap.
 */
package com.pelvetor.app.update;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

public class AppUpdateDialog extends Dialog {

	private OnUpdateClickListener mOnUpdateClickListener;

	public AppUpdateDialog(@NonNull Context context) {
		super(context);

		Context mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_dk_sdk_update, null);
		setContentView(view);
		Button bUpdate = (Button) view.findViewById(R.id.bUpdate);
		Button bCancel = (Button) view.findViewById(R.id.bCancel);
		bUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a listener the tap is ignored and the dialog stays open.
				if (mOnUpdateClickListener != null) {
					mOnUpdateClickListener.onUpdate(AppUpdateDialog.this);
				}

			}
		});
		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mOnUpdateClickListener != null) {
					mOnUpdateClickListener.onCancel(AppUpdateDialog.this);
				}

			}
		});

		// Back presses and outside touches leave the dialog open, so the two buttons are the only
		// way to answer it.
		setCancelable(false);
	}

	public void setOnUpdateClickListener(OnUpdateClickListener onUpdateClickListener){
		this.mOnUpdateClickListener = onUpdateClickListener;
	}

	public interface OnUpdateClickListener{
		void onUpdate(AppUpdateDialog dialog);
		void onCancel(AppUpdateDialog dialog);
	}

}
