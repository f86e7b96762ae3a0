/*
 * Paging counters read from JSON. getJsonString writes them back under the same keys.
 */
package app.model3;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo2 {
	/**
	 * Both counters start at 0 and fall back to 0 for missing keys, so an empty object reads as
	 * page 0 of 0.
	 */
	public int curPage = 0;
	public int totalPages = 0;
	/**
	 * The only counter with a setter, so callers can adjust the record total after a fill.
	 */
	public int totalRecords;

	public void fillObject(JSONObject json)
	{
		curPage = json.optInt("cur_page", 0);
		totalPages = json.optInt("total_pages", 0);
		totalRecords = json.optInt("total_records", 0);
	}

	/**
	 * Writes the three counts under the keys that fillObject reads.
	 */
	public JSONObject getJsonString() throws JSONException {
		return new JSONObject().put("cur_page", curPage).put("total_pages", totalPages)
				.put("total_records", totalRecords);
	}

	public int getCurPage() {
		return curPage;
	}
	public int getTotalPages() {
		return totalPages;
	}
	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
}
