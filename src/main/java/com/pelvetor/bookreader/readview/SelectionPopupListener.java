/*
 * Callbacks for a selection popup: changed top and bottom offsets, and dismissal.
 */
package com.pelvetor.bookreader.readview;

public interface SelectionPopupListener {

	void onOffsetChanged(int offsetTop,int offsetBottom);
	void onDismiss();
	
}
