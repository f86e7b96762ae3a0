/*
 * Category tree node. getJsonString writes id, name and icon, then each child recursively into a
 * "sub_category" array, and fillObject rebuilds children from that array. sub_category_id and
 * sub_name are neither written nor read.
 */
package com.pelvetor.bookstore.network.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSDocumentCategory extends BSConnectObject{

	private static final long serialVersionUID = 8288995209199143581L;
	
	public String category_id;  
	public String name;
	public String icon_url;
	public String sub_category_id;
	public String sub_name;
	/**
	 * Starts empty, so a node with no children serializes an empty array rather than omitting the
	 * key.
	 */
	public ArrayList<BSDocumentCategory> sub_category = new ArrayList<BSDocumentCategory>();
	
	@Override
	public JSONObject getJsonString() {
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put("category_id", category_id);
				jsonObject.put("name", name);
				jsonObject.put("icon_url", icon_url);
				JSONArray sub_category = new JSONArray();
				// Recursion goes as deep as the tree; each child contributes its own nested array.
				for(BSDocumentCategory child : this.sub_category){
					JSONObject subCategory = child.getJsonString();
					sub_category.put(subCategory);
				}
				jsonObject.put("sub_category", sub_category);
			}catch(JSONException e){
				e.printStackTrace();
			}
			return jsonObject;
	}
	
	@Override
	public void fillObject(JSONObject jsonObject) {
		category_id = jsonObject.optString("category_id","");
		name = jsonObject.optString("name","");
		icon_url = jsonObject.optString("icon_url","");
		// A missing array leaves the children unchanged. Children are appended, not replaced, so
		// filling the same node twice doubles its list.
		JSONArray subCategoryArray = jsonObject.optJSONArray("sub_category");
		if(subCategoryArray!=null)
			for(int i=0;i<subCategoryArray.length();i++){
				// Each child is filled by the same method, so grandchildren are built recursively.
				BSDocumentCategory subCategory = new BSDocumentCategory();
				subCategory.fillObject(subCategoryArray.optJSONObject(i));
				sub_category.add(subCategory);
			}
	}

}
