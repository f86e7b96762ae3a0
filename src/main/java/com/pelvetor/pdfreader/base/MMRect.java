package com.pelvetor.pdfreader.base;

/** A page rectangle in pixels: its origin and its width W and height H. */
public class MMRect implements Cloneable {

	public int X;
	public int Y;
	public int W;
	public int H;

	public void init(int x, int y, int w, int h) {
		X = x;
		Y = y;
		W = w;
		H = h;
	}

	@Override
	public MMRect clone() {
		MMRect rect = new MMRect();
		rect.init(X, Y, W, H);
		return rect;
	}
}
