/*
 * All show methods share one static Toast. The first call creates it, centered, with that call's
 * context and duration. Later calls only replace its text, so the duration chosen first stays:
 * showLongToast after showToast still shows briefly. Display goes through the GrowingIO
 * VdsAgent.showToast.
 */
package com.pelvetor.comtools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class ToastUtils2 {	
	
	private static Toast toast;

	public static void showToast(Context context, CharSequence content) {
		if (null == toast) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			// 来一次改变一次
			toast.setText(content);
		}
		if (toast instanceof Toast) {// 经 GrowingIO 的 VdsAgent 显示
			VdsAgent.showToast(toast);
		}else{
			toast.show();
		}
	}

	/**
	 * The resource id is resolved by the Toast when it is created or when its text is set.
	 */
	public static void showToastResId(Context context, int resId) {
		if (null == toast) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			// 来一次改变一次
			toast.setText(resId);
		}
		if (toast instanceof Toast) {// 经 GrowingIO 的 VdsAgent 显示
			VdsAgent.showToast(toast);
		}else{
			toast.show();
		}
	}

	public static void showLongToast(Context context, CharSequence content) {
		if (null == toast) {
			toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			// 来一次改变一次
			toast.setText(content);
		}
		if (toast instanceof Toast) {// 经 GrowingIO 的 VdsAgent 显示
			VdsAgent.showToast(toast);
		}else{
			toast.show();
		}
	}

	/** 按设置的时间长度显示Toast */
	public static void showToastWithDuration(Context context, CharSequence content, int duration) {
		if (null == toast) {
			toast = Toast.makeText(context, content, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(content);
		}
		if (toast instanceof Toast) {// 经 GrowingIO 的 VdsAgent 显示
			VdsAgent.showToast(toast);
		}else{
			toast.show();
		}
	}

	/** Debug情况下toast调试信息 */
	public static void showDebugToast(Context context, CharSequence content) {
		// Shown only when Logger.DEBUG is set, with a debug prefix added to the text.
		if (Logger.DEBUG) {
			showToast(context, "debug信息：" + content);
		}
	}
}
