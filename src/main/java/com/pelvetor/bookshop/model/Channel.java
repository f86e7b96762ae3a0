/*
 * Reads a channel's id, name, count, colour style and category list from JSON. Only sum and
 * categoryList have getters, and the class does not implement Serializable.
 */
package com.pelvetor.bookshop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
	private String channelId;
	private String name;
	private int sum;
	private String colorStyle;
	private ArrayList<ChannelCategory> categoryList;
	public int getSum() {
		return sum;
	}
	public ArrayList<ChannelCategory> getCategoryList() {
		return categoryList;
	}
	
	public void fillObject(JSONObject json) {
		channelId=json.optString("channel_id", "");
		name=json.optString("name", "");
		sum=json.optInt("sum", 0);
		colorStyle=json.optString("color_style", "");
		// The list is rebuilt on each call and stays empty when "category_list" is absent. An
		// element that is not an object is logged and still added unfilled.
		categoryList=new ArrayList<ChannelCategory>();
		JSONArray itemArray=json.optJSONArray("category_list");
		if(itemArray!=null){
			for(int i=0;i<itemArray.length();i++){
				ChannelCategory item=new ChannelCategory();
				try {
					item.fillObject(itemArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				categoryList.add(item);
			}
		}
	}
}
