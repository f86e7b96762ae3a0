/*
 * Subscription entry with public fields, filled from JSON. Missing strings become "", missing
 * sort_id and type become -1, and top_list becomes a list of strings.
 */
package com.pelvetor.bookshop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subscription {
	public String	subscribeId;	
	public String	name;		
	/**
	 * Only coverUrl starts as ""; the other strings stay null until fillObject runs.
	 */
	public String	coverUrl = "";
	public ArrayList<String> topList;
	public String	state;		
	public int	sortId;
	public int	type;	

	public void fillObject(JSONObject object) {
		subscribeId = object.optString("subscribe_id","");
		name = object.optString("name","");
		coverUrl = object.optString("cover_url","");
		subscribeId = object.optString("subscribe_id","");
		state = object.optString("state","");
		sortId = object.optInt("sort_id",-1);
		type = object.optInt("type",-1);
		JSONArray listArray = object.optJSONArray("top_list");
		// A new list is created on every fill, so a missing or non-array top_list yields an empty
		// list, never null or the previous contents.
		topList = new ArrayList<String>();
		if(listArray!=null){
			for (int i=0;i<listArray.length();i++) {
				topList.add(listArray.optString(i));
			}
		}
	}
	
}
