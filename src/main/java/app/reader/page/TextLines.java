/*
 * Holds a text together with its lines as a list. Setters keep the given references and do not
 * copy them, and both fields are null until set.
 */
package app.reader.page;

import java.util.ArrayList;

public class TextLines {
	public String text;
	public ArrayList<String> lines;

	public ArrayList<String> getLines() {
		return lines;
	}

	public String getText() {
		return text;
	}

	public void setLines(ArrayList<String> lines) {
		this.lines = lines;
	}

	public void setText(String text) {
		this.text = text;
	}
}
