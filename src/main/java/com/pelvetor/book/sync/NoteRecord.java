/*
 * Holds one note on a book: chapter title, text, location, creation and update times as strings,
 * color, tag and author, plus an id and a sync version counter.
 */
package com.pelvetor.book.sync;

public class NoteRecord {
	long noteId;
	String chapterTitle;
	String content;
	String location;
	String createdAt;
	String updatedAt;
	String color;
	String tag;
	String author;
	/**
	 * Starts at 0; fill leaves this and noteId untouched, so both are changed only through their
	 * setters.
	 */
	long syncVersion=0;

	/**
	 * Copies the eight text fields in one call and stores the time strings unparsed, so no date
	 * format is checked.
	 */
	public void fill(String chapterTitle, String content, String location,
			String createdAt, String updatedAt, String color, String tag,
			String author) {
		this.chapterTitle = chapterTitle;
		this.content = content;
		this.location = location;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.color = color;
		this.tag = tag;
		this.author = author;
		
	}

	public long getSyncVersion() {
		return syncVersion;
	}

	public void setSyncVersion(long syncVersion) {
		this.syncVersion = syncVersion;
	}

	public long getNoteId() {
		return noteId;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

}
