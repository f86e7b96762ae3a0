/*
 * Mutable pair of float start and end percentages, both 0 by default, printed as a bracketed pair
 * such as [0.25, 0.5].
 */
package com.pelvetor.bookreader.book.txt;

public class PercentRange {
	public float startPercent = 0;
	public float endPercent = 0;
	
	public float getStartPercent() {
		return startPercent;
	}
	public void setStartPercent(float startPercent) {
		this.startPercent = startPercent;
	}
	public float getEndPercent() {
		return endPercent;
	}
	public void setEndPercent(float endPercent) {
		this.endPercent = endPercent;
	}
	public String toString(){
		return "[" + startPercent + ", " + endPercent + "]";
	}
}
