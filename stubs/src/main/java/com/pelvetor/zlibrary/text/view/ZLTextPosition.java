package com.pelvetor.zlibrary.text.view;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLTextPosition implements Comparable<ZLTextPosition> {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	public int compareTo(ZLTextPosition position) {
		if (getParagraphIndex() != position.getParagraphIndex()) {
			return getParagraphIndex() < position.getParagraphIndex() ? -1 : 1;
		}
		if (getElementIndex() != position.getElementIndex()) {
			return getElementIndex() < position.getElementIndex() ? -1 : 1;
		}
		return Integer.compare(getCharIndex(), position.getCharIndex());
	}
}
