/*
 * Holds integer codes for first and second keys, each in clockwise and inverse direction.
 */
package com.pelvetor.reader;

public class Constants {
	public static final int KEY_FIRST_CLOCKWISE = 2;
	public static final int KEY_FIRST_INVERSE = 1;
	public static final int KEY_SECOND_CLOCKWISE = 4;
	public static final int KEY_SECOND_INVERSE = 3;
}
