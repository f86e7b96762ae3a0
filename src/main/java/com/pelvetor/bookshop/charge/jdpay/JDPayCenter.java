/*
 * Starts a JD Pay payment. startJDPayNew shows a progress dialog and requests order info for the
 * JD Pay type through the inherited getPayOrderInfo. The listener then passes the returned order
 * to JDPayAuthor. Listener results are posted to a Handler created on the constructing thread, so
 * dialog and flag changes run there.
 */
package com.pelvetor.bookshop.charge.jdpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.wxpay.WXPayCenter;
import com.pelvetor.bookshop.view.NormalProgressDialog2;
import com.pelvetor.network.entity.PayOrderInfo;
import com.jdpaysdk.author.JDPayAuthor;

import app.bookstore.api.Callback2;
import util.ToastUtil;

public class JDPayCenter extends ThirdPayHelper {

	public static final String TAG = "JDPay";
	private NormalProgressDialog2 dialog;
	private Context context;
	private Handler mHandler;
	private JDPayCenter.OnJDPayCallback mOnJDPayCallback;
	private boolean isPaying;

	public JDPayCenter(Context context) {
		this.context = context;
		this.mHandler = new Handler();
		this.dialog = new NormalProgressDialog2(this.context, "\u51c6\u5907\u5145\u503c");
	}

	public void startJDPayNew(PayPurpose payPurpose, String bookId, String courseId,
							  String cost, String name, String introduce, MonthOrigin pmsOrigin) {
		// Set before the request and cleared only in the listener, so repeat taps while an order
		// is pending do nothing.
		if (!isPaying) {
			isPaying = true;
			synchronized (WXPayCenter.class) {
				dialog.show();
				getPayOrderInfo(
						PayType.JDPay,
						payPurpose,
						bookId,
						courseId,
						cost,
						name, introduce,
						pmsOrigin,
						new MyGetOrderInfoListener());
			}
		}

	}
	public class MyGetOrderInfoListener extends Callback2.OrderCallback{

		private MyGetOrderInfoListener() {}

		@Override
		public void onFinish(final int paytype, final String message, final PayOrderInfo orderInfo) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					isPaying = false;

					// pay type 4 is the JD pay channel
					if(paytype == 4)
					{
						JDPayAuthor jdPayAuthor = new JDPayAuthor();
						// The context is cast to Activity, so this center must be built with an
						// Activity for this branch to work.
						jdPayAuthor.author((Activity) context, orderInfo.orderId, orderInfo.merchant, orderInfo.getAppId(), orderInfo.signData, null);
					}
				}
			});
		}

		@Override
		public void onError(String errmsg) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					isPaying = false;
					ToastUtil.showToast("\u5145\u503c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					// This is the only place the registered callback is called; with no callback
					// set, the toast is the only signal of failure.
					if(mOnJDPayCallback!=null)
					mOnJDPayCallback.onJDPayFail();

				}
			});
		}

	}
	
	public void setOnJDPayCallback(OnJDPayCallback callback) {
		this.mOnJDPayCallback = callback;
	}

	public interface OnJDPayCallback {
		public void onJDPaySuccess();
		public void onJDPayFail();
		public void onJDPayCancel();
	}

}
