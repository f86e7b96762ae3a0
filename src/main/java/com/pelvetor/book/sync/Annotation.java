/*
 * Carries one reading location as a ReadPosition plus a location label, chapter title and text
 * excerpt; the parseReadPosition methods of ReadInfoSync and ReadPositionSync build it, and
 * ReadInfoSync's version sets only the position and label.
 */
package com.pelvetor.book.sync;

public class Annotation{
	private String chapterTitle;
	private com.pelvetor.bookreader.book.ReadPosition position;
	private String locationInfo;
	private String content;
	
	

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public com.pelvetor.bookreader.book.ReadPosition getPosition() {
		return position;
	}

	public void setPosition(com.pelvetor.bookreader.book.ReadPosition position) {
		this.position = position;
	}

	public String getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(String locationInfo) {
		this.locationInfo = locationInfo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	
	

}
