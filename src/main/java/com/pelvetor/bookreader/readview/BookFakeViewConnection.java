/*
 * Callback interface with a single hook for a click at the view's center.
 */
package com.pelvetor.bookreader.readview;

public interface BookFakeViewConnection {

	public void onViewCenterClick();
	
}
