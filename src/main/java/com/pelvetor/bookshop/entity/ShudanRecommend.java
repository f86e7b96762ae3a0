/*
 * Holds a titled book-list recommendation and parses its entries into ShudanInfo objects.
 */
package com.pelvetor.bookshop.entity;

import app.model3.ShudanInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShudanRecommend {
	
	// 标题
	private String title;
	
	// 书单列表
	private ArrayList<ShudanInfo> shudanList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<ShudanInfo> getShudanList() {
		return shudanList;
	}

	public void setShudanList(ArrayList<ShudanInfo> shudanList) {
		this.shudanList = shudanList;
	}
	
	public void fillObject(JSONObject json){
		
		// 添加 title(标题)
		this.title = json.optString("title", "");
		// 添加 shudan_list(书单列表)
		JSONArray shudanListJA = json.optJSONArray("shudan_list");
		// Precondition: shudan_list must be present as an array, since the loop reads its length
		// without a null check. The list itself is replaced on each call.
		shudanList = new ArrayList<ShudanInfo>();
		for (int i = 0; i < shudanListJA.length(); i++) {
			ShudanInfo shudan = new ShudanInfo();
			try {
				// A non-object element is logged and left blank in the list.
				shudan.fillObject(shudanListJA.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.shudanList.add(shudan);
		}
	}
}
