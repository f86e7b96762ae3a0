/*
 * A plain holder for a position in a book (file part, paragraph index and offset within that
 * paragraph) with a type, a time and text content. The TYPE_ constants list the values Type is
 * meant to take.
 */
package com.pelvetor.database.entity;

public class CursorEntity {
	
	/**
	 * Cursor kinds are 1 for a bookmark, 2 for a selection and 3 for the last-read spot; setType
	 * does not check its argument against them.
	 */
	public static final int TYPE_BOOKMARK = 1;
	public static final int TYPE_SELECTION = 2;
	public static final int TYPE_LASTTIME_READ = 3;

	private int ID;
	private int BookId;
	private int FilePart;
	private int ParaIndex;
	private int ParaOffset;
	private int Type;
	private   long Time;

	private String Content;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getFilePart() {
		return FilePart;
	}

	public void setFilePart(int filePart) {
		FilePart = filePart;
	}

	public int getParaIndex() {
		return ParaIndex;
	}

	public void setParaIndex(int paraIndex) {
		ParaIndex = paraIndex;
	}

	public int getParaOffset() {
		return ParaOffset;
	}

	public void setParaOffset(int paraOffset) {
		ParaOffset = paraOffset;
	}

	public long getTime() {
		return Time;
	}

	public void setTime(long time) {
		Time = time;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getBookId() {
		return BookId;
	}

	public void setBookId(int bookId) {
		BookId = bookId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
