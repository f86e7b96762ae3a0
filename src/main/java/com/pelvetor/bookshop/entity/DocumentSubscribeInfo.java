/*
 * Holds one subscription entry read from JSON, with a writer that emits the same keys back,
 * including the pinned id list.
 */
package com.pelvetor.bookshop.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 订阅信息
 */
public class DocumentSubscribeInfo {
	
	// 订阅id
	public String subscribe_id;
	
	// 名称
	public String name;
	
	// 封面
	public String cover_url = "";
	
	// 状态
	public String state;
	
	// 用于排序
	public int sort_id;
	
	// 类型
	public int type;
	
	// 订阅的资源(置顶)id列表
	public ArrayList<String> top_list;
	
	public void fillObject(JSONObject json){
		this.subscribe_id = json.optString("subscribe_id", "");
		this.name = json.optString("name", "");
		this.cover_url = json.optString("cover_url", "");
		this.subscribe_id = json.optString("subscribe_id", "");
		this.state = json.optString("state", "");
		// An absent sort_id or type is stored as -1, not 0.
		this.sort_id = json.optInt("sort_id", -1);
		this.type = json.optInt("type", -1);
		JSONArray top_listarr = json.optJSONArray("top_list");
		// The list is replaced on every call and is empty, never null, when top_list is missing or
		// not an array.
		this.top_list = new ArrayList<String>();
		if(top_listarr != null) {
			for (int i = 0; i < top_listarr.length(); i++) {
				// Each element is converted to a string and appended, so the list keeps the
				// array's length and order.
				this.top_list.add(top_listarr.optString(i));
			}
		}
	}
	
	public JSONObject getJsonString(){
		JSONObject object = new JSONObject();
		try {
			object.put("subscribe_id", this.subscribe_id);
			object.put("name", this.name);
			object.put("cover_url", this.cover_url);
			object.put("state", this.state);
			object.put("sort_id", this.sort_id);
			object.put("type", this.type);
			// Elements are written in list order, the same order fillObject reads them back.
			JSONArray array = new JSONArray(this.top_list);
			object.put("top_list", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
}
