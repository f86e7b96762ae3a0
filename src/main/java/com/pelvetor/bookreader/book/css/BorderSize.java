/*
 * Holds the width, color and style of each of the four border sides of one element. The style
 * fields take one of the codes 0 to 8 defined below, from NONE to OUTSET.
 */
package com.pelvetor.bookreader.book.css;

public class BorderSize {

	public float borderTopSize;
	public float borderLeftSize;
	public float borderBottomSize;
	public float borderRightSize;

	public int borderTopcolor;
	public int borderLeftcolor;
	public int borderBottomcolor;
	public int borderRightcolor;


	public int borderTopStyle;
	public int borderLeftStyle;
	public int borderBottomStyle;
	public int borderRightStyle;


	/**
	 * These are instance constants, not static ones, so they are read through a BorderSize object.
	 */
	public final int NONE=0;
	public final int DOTTED=1;
	public final int DASHED=2;
	public final int SOLID=3;
	public final int DOUBLE=4;
	public final int GROOVE=5;
	public final int RIDGE=6;
	public final int INSET=7;
	public final int OUTSET=8;

}
