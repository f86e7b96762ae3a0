/*
 * Centered, non-cancelable dialog that shows an integer progress as a percent label, updated
 * through setProgress.
 */
package com.pelvetor.bookshop.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

public class NormalProgressDialog3 extends Dialog {
	private TextView mTvProgress;

	public NormalProgressDialog3(Context context, int progress) {
		this(context, R.style.progress_dialog_plain, progress);
	}

	public NormalProgressDialog3(Context context, int theme, int progress) {
		super(context, theme);
		setContentView(R.layout.view_progressdialog_main);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Gravity is written back with setAttributes so that the window applies it.
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		this.setCanceledOnTouchOutside(false);
		// The owner must dismiss it; back presses and outside touches are ignored.
		this.setCancelable(false);
		mTvProgress = (TextView) findViewById(R.id.tv_progress);
		// The number is shown as given, with no clamping, e.g. 42 becomes "42%".
		mTvProgress.setText(progress + "%");
	}

	public void setProgress(int progress) {
		mTvProgress.setText(progress + "%");
	}
}
