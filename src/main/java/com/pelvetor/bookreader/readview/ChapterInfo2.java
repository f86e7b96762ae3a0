/*
 * Plain holder pairing a chapter title with its list of text lines; setLines stores the list it is
 * given, without copying it.
 */
package com.pelvetor.bookreader.readview;

import java.util.ArrayList;

public class ChapterInfo2 {
	private String title;
	private ArrayList<String> lines;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<String> getLines() {
		return lines;
	}
	public void setLines(ArrayList<String> lines) {
		this.lines = lines;
	}

}
