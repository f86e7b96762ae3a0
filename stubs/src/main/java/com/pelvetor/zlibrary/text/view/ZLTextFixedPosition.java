package com.pelvetor.zlibrary.text.view;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class ZLTextFixedPosition extends ZLTextPosition {
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;

	public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
	}

	public final int getParagraphIndex() {
		return ParagraphIndex;
	}

	public final int getElementIndex() {
		return ElementIndex;
	}

	public final int getCharIndex() {
		return CharIndex;
	}
}
