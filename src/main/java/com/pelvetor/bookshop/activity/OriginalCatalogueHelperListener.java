/*
 * Handles the purchase popup's results for BookOriginalCatalogueActivity. Both buy results are
 * moved onto the UI thread with runOnUiThread before they touch the activity. A recharge choice
 * hands the chosen package to RechargeModeActivity with the BuyDocin purpose.
 */
package com.pelvetor.bookshop.activity;

import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.ui.RechargeModeActivity;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;

import app.model3.RechargePackage;

import util.ToastUtil;

/** Purchase popup results: a bought chapter reloads the page, a recharge opens the pay modes. */
class OriginalCatalogueHelperListener implements SplitPopWindowManager.PopCallback {
	private final BookOriginalCatalogueActivity activity;

	OriginalCatalogueHelperListener(BookOriginalCatalogueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBuy(int buyChapterLength, int buyChapterCost) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.loadPage(activity.pageNumber);
			}
		});
	}

	@Override
	public void onBuyError(final int buyState) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 6: the book is off sale.
				ToastUtil.showToast(buyState == 6 ? "此书已下架" : "购买失败");
			}
		});
	}

	@Override
	public void onRechargeSelected(RechargePackage pack) {
		// This call is made directly, not through runOnUiThread, and passes an empty string and
		// null as the last two arguments.
		RechargeModeActivity.showRechargeModePage(activity, pack, ThirdPayHelper.PayPurpose.BuyDocin, "", null);
	}
}
