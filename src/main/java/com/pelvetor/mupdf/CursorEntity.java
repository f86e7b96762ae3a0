/*
 * Holds one position record, with its book id, file part, paragraph index and offset, time, type
 * and text content. Plain getters and setters expose these fields with no checks.
 */
package com.pelvetor.mupdf;

public class CursorEntity {
	private int ID;
	private int FilePart;
	private int ParaIndex;
	private int ParaOffset;
	private long Time;
	/**
	 * Meant to hold one of the TYPE_ constants below; setType accepts any int.
	 */
	private int Type;
	private int BookId;
	private String Content;

	public final static int TYPE_BOOKMARK = 1;
	public final static int TYPE_SELECTION = 2;
	public final static int TYPE_LASTTIME_READ = 3;

	public CursorEntity() {
	}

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
