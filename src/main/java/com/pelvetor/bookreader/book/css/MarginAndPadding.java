/*
 * Margin and padding for each side of an element. Each side getter adds both values, and getWidth
 * and getHeight add opposite sides. For example, marginTop 4, paddingTop 2 and marginBottom 3 give
 * a height of 9.
 */
package com.pelvetor.bookreader.book.css;

public class MarginAndPadding {
	public float marginLeft=0;
	public float marginRight=0;
	public float marginBottom=0;
	public float marginTop=0;
	
	public float paddingLeft=0;
	public float paddingRight=0;
	public float paddingBottom=0;
	public float paddingTop=0;
	public float getTop()
	{
		return marginTop+paddingTop;
	}
	public float getBottom()
	{
		return marginBottom+paddingBottom;
	}
	public float getLeft()
	{
		return marginLeft+paddingLeft;
	}
	public float getRight()
	{
		return marginRight+paddingRight;
	}
	public float getHeight()
	{
		return getTop()+getBottom();
	}
	public float getWidth()
	{
		return getLeft()+getRight();
	}
}
