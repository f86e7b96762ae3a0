/*
 * Models a boutique page made of page information and a list of columns, and converts it to and
 * from org.json objects. getJsonString asks each nested object for its own JSON and assembles the
 * result. fillObject discards both current fields and rebuilds them from a parsed object through
 * the PageInfo and DocumentBoutiqueColumn readers.
 */
package com.pelvetor.bookshop.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentBoutiquePage implements Serializable {

	private static final long serialVersionUID = -819170198508910832L;
	
	public PageInfo page_info;
	
	public ArrayList<DocumentBoutiqueColumn> refined_columns;
	
	public JSONObject getJsonString(){
		JSONObject obj = new JSONObject();
		try {
			if (page_info != null) {
				obj.put("page_info", page_info.getJsonString());
			}
			JSONArray list = new JSONArray();
			for (int i = 0; refined_columns != null && i < refined_columns.size(); i++) {
				list.put(refined_columns.get(i).getJsonString());
			}
			// The key is written even when refined_columns is null, as an empty array, whereas
			// page_info is left out entirely when null.
			obj.put("refined_columns", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * If refined_columns is missing or not an array, the column list is left empty.
	 */
	public void fillObject(JSONObject json){
		// 添加 page_info(专题信息)
		this.page_info = new PageInfo();
		this.page_info.fillObject( json.optJSONObject("page_info") );
		
		// 添加 refined_columns(资源分类)
		this.refined_columns = new ArrayList<DocumentBoutiqueColumn>();
		JSONArray columnsJA = json.optJSONArray("refined_columns");
		for (int i = 0; columnsJA != null && i < columnsJA.length(); i++) {
			DocumentBoutiqueColumn column = new DocumentBoutiqueColumn();
			column.fillObject(columnsJA.optJSONObject(i));
			this.refined_columns.add(column);
		}
	}
}
