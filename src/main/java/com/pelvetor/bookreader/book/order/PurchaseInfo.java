/*
 * BaseBook plus status, price text and purchased flag, used in ordering.
 */
package com.pelvetor.bookreader.book.order;

import com.pelvetor.bookreader.book.engine.BaseBook;

public class PurchaseInfo extends BaseBook {

	public int status;
	public String priceText;
	public boolean purchased;
}
