/*
 * Chapter record read from JSON: id, title, mode and word count.
 */
package app.model3;

import org.json.JSONObject;

public class ChapterInfo2 extends JsonModel {
	private static final long serialVersionUID = 7545312372665778213L;
	private String chapter_id;
	private String title;
	private int mode;
	/**
	 * Starts at 0 and also falls back to 0 when "word_number" is missing.
	 */
	private int word_number = 0;


	@Override
	public void fillObject(JSONObject json) {
		chapter_id = json.optString("chapter_id", "");
		title = json.optString("title", "");
		// mode defaults to 0 when absent.
		mode = json.optInt("mode", 0);
		word_number = json.optInt("word_number", 0);
	}

	public String getChapter_id() {
		return chapter_id;
	}

	public int getWord_number() {
		return word_number;
	}

	@Override
	public JSONObject getJsonString() {
		// Always returns null. This model writes nothing back to JSON.
		return null;
	}

	public int getMode() {
		return mode;
	}

	public String getTitle() {
		return title;
	}

	public void setChapter_id(String chapter_id) {
		this.chapter_id = chapter_id;
	}

	public void setWord_number(int word_number) {
		this.word_number = word_number;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTitle(String title) {
		this.title = title;
	}


}
