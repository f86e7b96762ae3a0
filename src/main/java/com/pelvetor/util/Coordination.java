/*
 * Global static store for one x/y pair, a boolean flag and two offsets, shared across classes
 * without instances and without locking.
 */
package com.pelvetor.util;

public class Coordination {

	public static int tempdY = 0;
	public static int totalOffset = 0;
	public static boolean tag = false;
	private static int x;
	private static int y;

	public static void setCoordinate(int xx, int yy) {
		x = xx;
		y = yy;
	}

	public static int getX() {
		return x;
	}

	public static int getY() {
		return y;
	}

	public static void setTag(boolean theTag) {
		tag = theTag;
	}

	public static boolean getTag() {
		return tag;
	}
}
