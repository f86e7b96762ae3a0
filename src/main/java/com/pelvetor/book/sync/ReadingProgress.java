/*
 * Records how far one book has been read as a float progress, alongside its id, name, file path
 * and a remark.
 */
package com.pelvetor.book.sync;

public class ReadingProgress {
	long id;
	String bookName;
	float progress;
	String filePath;
	String remark;
	
	/**
	 * Stores progress as given, with no range check, so callers decide whether it is a fraction or
	 * a percentage.
	 */
	public void fill(long id, String bookName, float progress, String filePath, String remark){
		this.id = id;
		this.bookName = bookName;
		this.progress = progress;
		this.filePath = filePath;
		this.remark = remark;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
