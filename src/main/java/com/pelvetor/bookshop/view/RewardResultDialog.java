/*
 * Shows a reward-success notice that closes itself after three seconds unless the user taps
 * outside first.
 */
package com.pelvetor.bookshop.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.pelvetor.docinreaderx3.R;

import app.util.AppUtils;

/**
 * 打赏成功提示
 */
public class RewardResultDialog extends Dialog {

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Checked because an outside tap may already have closed the dialog before the delayed
			// message arrives.
			if (RewardResultDialog.this.isShowing()) {
				RewardResultDialog.this.dismiss();
			}
		}
	};

	public RewardResultDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		setContentView(R.layout.view_reward_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (AppUtils.getLandscapeHeight() * 0.8);
		window.setAttributes(params);
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * 显示提示框（自动关闭）
	 * 
	 */
	public void showAndClose3Second() {
		show();
		// Posts what=0 after 3000 ms; each call posts its own message.
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}
}
