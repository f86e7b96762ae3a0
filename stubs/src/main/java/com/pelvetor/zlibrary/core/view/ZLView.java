package com.pelvetor.zlibrary.core.view;

import com.pelvetor.zlibrary.text.view.ZLTextPosition;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLView {
	public enum PageIndex { previous, current, next }

	public enum Direction {
		leftToRight(true), rightToLeft(true), up(false), down(false);

		public final boolean IsHorizontal;

		Direction(boolean isHorizontal) {
			IsHorizontal = isHorizontal;
		}
	}

	public enum Animation { none, curl, slide, shift }

	public abstract boolean canScroll(PageIndex index);

	public abstract void setHighlight(ZLTextPosition start, ZLTextPosition end);
}
