package com.pelvetor.util;

/** One cover picture of a book, as the cover search lists it under "covers". */
public class ThumbSP {
	private String thumb;

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
