package com.pelvetor.zlibrary.ui.android.view;

import com.pelvetor.zlibrary.core.view.ZLView;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
abstract class SimpleAnimationProvider extends AnimationProvider {
	SimpleAnimationProvider(BitmapManager bitmapManager) {
		super(bitmapManager);
	}

	@Override
	ZLView.PageIndex getPageToScrollTo(int x, int y) {
		if (myDirection == null) {
			return ZLView.PageIndex.current;
		}
		final int shift = myDirection.IsHorizontal ? x - myStartX : y - myStartY;
		return shift < 0 ? ZLView.PageIndex.next : shift > 0 ? ZLView.PageIndex.previous : ZLView.PageIndex.current;
	}

	@Override
	protected void setupAnimatedScrollingStart(Integer x, Integer y) {
		if (x != null && y != null) {
			myStartX = myEndX = x;
			myStartY = myEndY = y;
		}
	}

	@Override
	protected void startAnimatedScrollingInternal(int speed) {
		mySpeed = speed;
	}

	@Override
	void doStep() {
		// As the base mode stays NoScrolling, this always returns, so no page turn advances;
		// FBReader's provider moves the page each step.
		if (myDirection == null || !getMode().Auto) {
			return;
		}
		if (myDirection.IsHorizontal) {
			myEndX += (int) mySpeed;
		} else {
			myEndY += (int) mySpeed;
		}
		if (Math.abs(myEndX - myStartX) >= myWidth || Math.abs(myEndY - myStartY) >= myHeight) {
			terminate();
		}
	}
}
