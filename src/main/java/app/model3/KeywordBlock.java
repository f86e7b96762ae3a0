/*
 * Keyword text block with a reference and a color, read from JSON.
 */
package app.model3;

import org.json.JSONObject;

public class KeywordBlock extends JsonModel {
	private static final long serialVersionUID = -723726105284118094L;
	private String text;
	private String keyword_ref;
	private String color;
	
	@Override
	public void fillObject(JSONObject json) {
		// Missing keys give empty strings, never null.
		text = json.optString("text", "");
		keyword_ref = json.optString("keyword_ref", "");
		color = json.optString("color", "");
	}

	public String getColor() {
		return color;
	}

	@Override
	public JSONObject getJsonString() {
		// Returns null. This model produces no JSON.
		return null;
	}

	public String getKeyword_ref() {
		return keyword_ref;
	}

	public String getText() {
		return text;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setKeyword_ref(String keyword_ref) {
		this.keyword_ref = keyword_ref;
	}

	public void setText(String text) {
		this.text = text;
	}
}
