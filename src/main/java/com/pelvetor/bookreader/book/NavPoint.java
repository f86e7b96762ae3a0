/*
 * Pairs a navigation title with a book location, held in public fields that the getters and
 * setters also expose.
 */
package com.pelvetor.bookreader.book;

public class NavPoint {
	public String navTitle;
	public DocinLocation location;

	public String getNavTitle() {
		return navTitle;
	}

	public void setNavTitle(String navTitle) {
		this.navTitle = navTitle;
	}

	public DocinLocation getLocation() {
		return location;
	}

	public void setLocation(DocinLocation location) {
		this.location = location;
	}

}
