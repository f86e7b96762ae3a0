/*
 * Mutable integer start and end pair. getLength is end minus start, so it is negative when end is
 * below start, and clone returns a new instance holding both values.
 */
package com.pelvetor.bookreader.book.txt;

public class StringRange {
	public int startString = 0;
	public int endString = 0;
	public int getStartString() {
		return startString;
	}
	public void setStartString(int startString) {
		this.startString = startString;
	}
	public int getEndString() {
		return endString;
	}
	public void setEndString(int endString) {
		this.endString = endString;
	}
	public int getLength(){
		return endString-startString;
	}
	public StringRange clone(){
		StringRange reRange = new StringRange();
		reRange.startString = startString;
		reRange.endString = endString;
		return reRange;
	}
	public String toString(){
		return "[" + startString + ", " + endString + "]";
	}
}
