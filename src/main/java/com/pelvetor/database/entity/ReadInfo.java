/*
 * A decoded reading position made of chapter title, DocinLocation, location label and content
 * text. BookMarkEntity.parseReadInfo fills all four. ReadLocationEntity.parseReadInfo sets only
 * location and label, leaving title and content null.
 */
package com.pelvetor.database.entity;

import com.pelvetor.bookreader.book.DocinLocation;

public class ReadInfo {
	
	private String title;
	private	DocinLocation location;
	private	String locationinfo;
	private String content;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public DocinLocation getLocation() {
		return location;
	}
	public void setLocation(DocinLocation location) {
		this.location = location;
	}
	public String getLocationinfo() {
		return locationinfo;
	}
	public void setLocationinfo(String locationinfo) {
		this.locationinfo = locationinfo;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
