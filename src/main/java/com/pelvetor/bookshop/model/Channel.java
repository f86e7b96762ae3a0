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
	
	public void fillObject(JSONObject localJSONObject) {
		channelId=localJSONObject.optString("channel_id", "");
		name=localJSONObject.optString("name", "");
		sum=localJSONObject.optInt("sum", 0);
		colorStyle=localJSONObject.optString("color_style", "");
		categoryList=new ArrayList<ChannelCategory>();
		JSONArray itemArray=localJSONObject.optJSONArray("category_list");
		// When category_list is absent, the result is an empty list rather than null.
		if(itemArray!=null){
			for(int i=0;i<itemArray.length();i++){
				ChannelCategory localItem=new ChannelCategory();
				// A non-object entry is logged and an unfilled ChannelCategory is still added,
				// keeping one entry per array slot.
				try {
					localItem.fillObject(itemArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				categoryList.add(localItem);
			}
		}
	}
}
