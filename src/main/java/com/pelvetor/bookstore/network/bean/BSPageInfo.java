/*
 * Paging counters converted to and from one flat JSON object that uses the same three keys in both
 * directions.
 */
package com.pelvetor.bookstore.network.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BSPageInfo
 * @Description: 分页信息
 * 
 */
public class BSPageInfo extends BSConnectObject {

	private static final long serialVersionUID = -5351464526894231110L;

	/**
	 * A new instance holds 0 in all three counters until fillObject runs.
	 */
	public int cur_page; // 当前页码

	public int total_pages; // 总页数

	public int total_records; // 文档总数

	@Override
	public JSONObject getJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cur_page", cur_page);
			jsonObject.put("total_pages", total_pages);
			jsonObject.put("total_records", total_records);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fillObject(JSONObject jsonObject) {
		// Absent or non-numeric keys give -1, so missing data differs from a real 0. For example,
		// {"cur_page":2} leaves total_pages and total_records at -1.
		cur_page = jsonObject.optInt("cur_page", -1);
		total_pages = jsonObject.optInt("total_pages", -1);
		total_records = jsonObject.optInt("total_records", -1);
	}
}
