/*
 * Carries the subscription id and sort position used to reorder a subscription, filled from JSON
 * with no writer.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

/**
 * 描述: 调整排序用的sort_id和subscribe_id
 */
public class DocumentSubscribeMove{

	// 订阅id
	private String subscribe_id;
	
	// 用于排序
	private int sort_id;

	public String getSubscribe_id() {
		return subscribe_id;
	}

	public void setSubscribe_id(String subscribe_id) {
		this.subscribe_id = subscribe_id;
	}

	public int getSort_id() {
		return sort_id;
	}

	public void setSort_id(int sort_id) {
		this.sort_id = sort_id;
	}
	
	public void fillObject(JSONObject json){
		this.subscribe_id = json.optString("subscribe_id", "");
		// A missing sort_id becomes 0 here, whereas DocumentSubscribeInfo uses -1.
		this.sort_id = json.optInt("sort_id", 0);
	}
}
