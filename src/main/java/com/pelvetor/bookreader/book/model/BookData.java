/*
 * Holds a label with a Highlight. copy() duplicates the Highlight through its own copy(), and
 * clone() returns that copy.
 */
package com.pelvetor.bookreader.book.model;

import com.pelvetor.bookreader.book.Highlight;

public class BookData {

	public String label;
	public Highlight attributes = new Highlight();

	@Override
	public Object clone() {
		return copy();
	}

	public BookData copy() {
		BookData data = new BookData();
		data.label = label;
		data.attributes = attributes.copy();
		return data;
	}

	public String toString() {
		// A null label prints as "null" before the attributes text.
		return label + attributes;
	}
}
