/*
 * Holds a reader layout state: page, line, column and word indices plus font size, line spacing, a
 * timestamp and a snapshot string. Only the four indices have getters; font size, line spacing,
 * timestamp and snapshot can be set but not read back through this class.
 */
package com.pelvetor.book.sync;

public class ReaderSettings {

	private int pageIndex;

	private int lineIndex;

	private int columnIndex;

	private int wordIndex;

	/**
	 * 字体大小
	 */
	private int fontSize;

	/**
	 * 行间距
	 */
	private int lineSpacing;
	
	/**
	 * 时间戳
	 */
	private long timestamp;
	
	private String snapshot;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getWordIndex() {
		return wordIndex;
	}

	public void setWordIndex(int wordIndex) {
		this.wordIndex = wordIndex;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
	
	public void setSnapshot(String snapshot) {
		this.snapshot = snapshot;
	}

}
