/*
 * Public-field holder tying a text span's start and end book locations to its text and to a line
 * and column number.
 */
package app.reader.style;

import app.reader.data.BookLocation;

public class Link {
	public BookLocation start;
	public BookLocation end;
	public String text;
	public int line;
	public int column;

	public Link(BookLocation start, BookLocation end, String text, int line, int column) {
		this.start = start;
		this.end = end;
		this.text = text;
		this.line = line;
		this.column = column;
	}

	public String getText() {
		return text;
	}

	public BookLocation getStart() {
		return start;
	}

	public BookLocation getEnd() {
		return end;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public String toString() {
		return text + ":" + line + ":" + column;
	}
}
