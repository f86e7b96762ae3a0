package com.pelvetor.bookshop.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity.PurchaseAction;
import com.pelvetor.bookshop.model.BookListResult;
import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;

import util.ToastUtil;

/**
 * Handler of BookPublishDetailActivity: shows the loaded detail or the reload view, ends a
 * purchase, starts the download once the book is collected, and refreshes the buttons when a
 * purchase or download broadcast (DocumentPurchaseReceiver, what 272 and 273) arrives.
 */
class DetailHandler extends Handler {

	static final int DETAIL_SUCCESS = 1;
	static final int DETAIL_ERROR = 2;
	static final int PURCHASE_SUCCESS = 3;
	static final int PURCHASE_ERROR = 4;
	static final int COLLECT_SUCCESS = 5;
	static final int COLLECT_ERROR = 6;
	static final int CATALOGUE_SUCCESS = 7;

	private final BookPublishDetailActivity activity;

	DetailHandler(BookPublishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DETAIL_SUCCESS:
			activity.loadingLayout.setVisibility(View.INVISIBLE);
			activity.contentScroll.setVisibility(View.VISIBLE);
			DocinApplication.getInstance().mBookDownloadManager.registerListener(this + "", activity);
			activity.fillViews();
			break;
		case DETAIL_ERROR:
			activity.loadingLayout.setVisibility(View.INVISIBLE);
			activity.contentScroll.setVisibility(View.INVISIBLE);
			activity.contentLayout.setVisibility(View.VISIBLE);
			break;
		case PURCHASE_SUCCESS:
			activity.loadingDialog.dismiss();
			// status 1 bought, 4 bought before; 2 is a balance too low, anything else a failure
			int status = ((BookListResult) msg.obj).getStatus();
			if (status == 1 || status == 4) {
				activity.book.setPay(true);
				activity.fillViews();
			} else if (status == 2) {
				ToastUtil.showToast("余额不足");
			} else {
				ToastUtil.showToast("购买失败");
			}
			break;
		case PURCHASE_ERROR:
			activity.loadingDialog.dismiss();
			ToastUtil.showToast("购买失败");
			break;
		case COLLECT_SUCCESS:
			// the shelf takes the book only for a logged-in account; otherwise the button resets
			BookMetaInfo shelfBook = BookShelfHelper.addDocumentToShelf(activity.book, "1");
			if (shelfBook != null) {
				BookShelfHelper.startDownloadTask(shelfBook);
				break;
			}
		case COLLECT_ERROR:
			activity.purchaseState = PurchaseAction.DOWNLOAD;
			activity.primaryActionButton.setText("下载");
			break;
		case 272:
		case 273:
			if (activity.book != null) {
				activity.fillViews();
			}
			break;
		default:
			break;
		}
	}
}
