package com.pelvetor.zlibrary.text.view;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public final class ZLTextWordCursor extends ZLTextPosition {
	private int myParagraphIndex;
	private int myElementIndex;
	private int myCharIndex;
	private boolean myIsLast;

	public ZLTextWordCursor() {
	}

	public ZLTextWordCursor(ZLTextWordCursor cursor) {
		setCursor(cursor);
	}

	public void setCursor(ZLTextWordCursor cursor) {
		myParagraphIndex = cursor.myParagraphIndex;
		myElementIndex = cursor.myElementIndex;
		myCharIndex = cursor.myCharIndex;
		myIsLast = cursor.myIsLast;
	}

	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	public int getElementIndex() {
		return myElementIndex;
	}

	public int getCharIndex() {
		return myCharIndex;
	}

	public ParagraphCursor getParagraphCursor() {
		return new ParagraphCursor();
	}

	public final class ParagraphCursor {
		/**
		 * Stays false here, as only setCursor copies it; FBReader checks for the model's last
		 * paragraph.
		 */
		public boolean isLast() {
			return myIsLast;
		}
	}
}
