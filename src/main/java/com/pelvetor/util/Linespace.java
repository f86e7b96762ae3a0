/*
 * Static holder for one line-spacing value, zero until set.
 */
package com.pelvetor.util;

public class Linespace {
	static int lineSpace;

	public static void setLineSpace(int space) {
		lineSpace = space;
	}

	public static int getLineSpace() {
		return lineSpace;
	}
}
