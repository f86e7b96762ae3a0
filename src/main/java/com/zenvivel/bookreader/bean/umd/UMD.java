/*
 * Nothing here reads the file, and each field keeps its Java default (0 or null) until its setter
 * runs. The offset array and both chapter lists are the exceptions: they start empty, so their
 * getters do not return null before being set. Header, author, date parts, gender, publisher,
 * vendor, content id and length, file size and cover bytes can be written but are not read back by
 * any method here.
 */
package com.zenvivel.bookreader.bean.umd;

import java.io.File;
import java.util.ArrayList;

/**
 * A UMD book as UMDDecoder reads it: the file plus its header, metadata, cover and the text split
 * into chapters. It is a File so that it can be handed to the book structure loader as the file.
 */
public class UMD extends File {

	private int header;
	private String title;
	private String author;
	private String year;
	private String month;
	private String day;
	private String gender;
	private String publisher;
	private String vendor;
	private int contentId;
	private int contentLength;
	private int fileSize;
	private byte[] covers;
	private int chapterNumber;
	private int[] offsets = new int[0];
	private ArrayList<String> chapterTitles = new ArrayList<String>();
	private String content;
	private ArrayList<String> chapterContents = new ArrayList<String>();

	/**
	 * Only records the path, as the File constructor does; the file need not exist.
	 */
	public UMD(String path) {
		super(path);
	}

	public void setHeader(int header) {
		this.header = header;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setCovers(byte[] covers) {
		this.covers = covers;
	}

	/**
	 * Nothing here keeps chapterNumber in step with the offsets length or with the size of either
	 * chapter list; each is set separately.
	 */
	public int getChapterNumber() {
		return chapterNumber;
	}

	public void setChapterNumber(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	public int[] getOffsets() {
		return offsets;
	}

	/**
	 * Stores the given array itself, so later changes by the caller show through getOffsets.
	 */
	public void setOffsets(int[] offsets) {
		this.offsets = offsets;
	}

	public ArrayList<String> getChapterTitles() {
		return chapterTitles;
	}

	public void setChapterTitles(ArrayList<String> chapterTitles) {
		this.chapterTitles = chapterTitles;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getChapterContents() {
		return chapterContents;
	}

	public void setChapterContents(ArrayList<String> chapterContents) {
		this.chapterContents = chapterContents;
	}
}
