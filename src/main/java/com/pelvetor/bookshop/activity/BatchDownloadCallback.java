package com.pelvetor.bookshop.activity;

import android.os.Message;

import com.pelvetor.network.NetCallback;

/**
 * Collect request before a download of BookPublishDetailActivity: status 0 keeps the order date
 * and invoice id on the book (the download is matched by that id) and reports success.
 */
class BatchDownloadCallback extends NetCallback.LongStringCallback {

	private final BookPublishDetailActivity activity;
	private final Message message;

	BatchDownloadCallback(BookPublishDetailActivity activity, Message message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onFinish(int status, long orderDate, String invoiceId, String orderId, int propertyType) {
		if (status == 0) {
			activity.book.setOrder_date(orderDate);
			activity.book.setInvoice_id(invoiceId);
			activity.book.bookPropertyType = propertyType;
			message.what = DetailHandler.COLLECT_SUCCESS;
		} else {
			message.what = DetailHandler.COLLECT_ERROR;
		}
		activity.uiHandler.sendMessage(message);
	}

	@Override
	public void onError(String error) {
		message.what = DetailHandler.COLLECT_ERROR;
		activity.uiHandler.sendMessage(message);
	}
}
