/*
 * A text selection in a book. It holds its own ID, the start and end cursor ids, the matching
 * CursorEntity objects, the book ID, the selected text and a digest text. The ids and the cursor
 * objects are set independently, so setting a cursor leaves its id field unchanged.
 */
package com.pelvetor.database.entity;

public class SelectionEntity {

	private int ID;
	private int StartID;
	private int EndID;
	private int BookID;
	private String content;
	private String digestContent;
	/**
	 * Paired with EndCursor; nothing here checks that either is non-null or that the start comes
	 * before the end.
	 */
	private CursorEntity StartCursor;
	private CursorEntity EndCursor;

	public CursorEntity getStartCursor() {
		return StartCursor;
	}

	public void setStartCursor(CursorEntity startCursor) {
		StartCursor = startCursor;
	}

	public CursorEntity getEndCursor() {
		return EndCursor;
	}

	public void setEndCursor(CursorEntity endCursor) {
		EndCursor = endCursor;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getStartID() {
		return StartID;
	}

	public void setStartID(int startID) {
		StartID = startID;
	}

	public int getEndID() {
		return EndID;
	}

	public void setEndID(int endID) {
		EndID = endID;
	}

	public int getBookID() {
		return BookID;
	}

	public void setBookID(int bookID) {
		BookID = bookID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDigestContent() {
		return digestContent;
	}

	public void setDigestContent(String digestContent) {
		this.digestContent = digestContent;
	}
}
