package com.pelvetor.zlibrary.ui.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvetor.zlibrary.core.view.ZLView;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class AnimationProvider {
	public enum Mode {
		NoScrolling(false), ManualScrolling(false), AnimatedScrollingForward(true), AnimatedScrollingBackward(true);

		public final boolean Auto;

		Mode(boolean auto) {
			Auto = auto;
		}
	}

	/**
	 * Nothing here sets another mode, so getMode stays NoScrolling; FBReader's provider switches
	 * to manual or animated scrolling when a page turn starts.
	 */
	private Mode myMode = Mode.NoScrolling;
	private final BitmapManager myBitmapManager;
	protected int myStartX;
	protected int myStartY;
	protected int myEndX;
	protected int myEndY;
	protected ZLView.Direction myDirection;
	protected float mySpeed;
	protected int myWidth;
	protected int myHeight;
	public boolean isToMoveNextPage;

	protected AnimationProvider(BitmapManager bitmapManager) {
		myBitmapManager = bitmapManager;
	}

	public Mode getMode() {
		return myMode;
	}

	public void terminate() {
		myMode = Mode.NoScrolling;
		mySpeed = 0;
	}

	public ZLView.PageIndex getPageToScrollTo() {
		return getPageToScrollTo(myEndX, myEndY);
	}

	protected Bitmap getBitmapFrom() {
		return myBitmapManager.getBitmap(ZLView.PageIndex.current);
	}

	protected Bitmap getBitmapTo() {
		return myBitmapManager.getBitmap(getPageToScrollTo());
	}

	protected abstract void drawInternal(Canvas canvas);

	abstract void doStep();

	abstract ZLView.PageIndex getPageToScrollTo(int x, int y);

	protected abstract void startAnimatedScrollingInternal(int speed);

	protected abstract void setupAnimatedScrollingStart(Integer x, Integer y);
}
