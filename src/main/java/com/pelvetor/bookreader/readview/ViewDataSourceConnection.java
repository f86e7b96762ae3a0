/*
 * View hooks to hide a popup, show one at an x coordinate, or refresh the view.
 */
package com.pelvetor.bookreader.readview;

public interface ViewDataSourceConnection {
	
	
	public void hidePopup();
	
	public void showPopup(float x);
	
	public void refreshView();
	
}
