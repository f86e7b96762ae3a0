/*
 * Process-wide current page index. Writes are synchronized, but reads are not.
 */
package com.pelvetor.util;

public class CurrentPageIndex {
	private static int index;

	public static synchronized void setPageIndex(int indexNumber) {
		index = indexNumber;
	}

	public static int getPageIndex() {
		return index;
	}
}
