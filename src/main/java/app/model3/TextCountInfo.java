/*
 * Plain pair of text and count with getters and setters. Nothing here fills it from JSON.
 */
package app.model3;

public class TextCountInfo {
	public String text;
	public int count;

	public int getCount() {
		return count;
	}

	public String getText() {
		return text;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setText(String text) {
		this.text = text;
	}
}
