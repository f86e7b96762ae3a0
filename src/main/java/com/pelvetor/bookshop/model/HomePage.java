/*
 * Models a home page as page info plus a list of DocGroup columns, converted to JSON and back by
 * delegating to PageInfo and DocGroup.
 */
package com.pelvetor.bookshop.model;

import com.pelvetor.bookshop.entity.PageInfo;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage implements Serializable{

	private static final long serialVersionUID = -819170198508910832L;
	
	public PageInfo page_info;
	
	public ArrayList<DocGroup> refined_columns;
	
	public HomePage(){
		
	}
	
	public JSONObject getJsonString(){
		JSONObject object = new JSONObject();
		try {
			if (page_info != null) {
				object.put("page_info", page_info.getJsonString());
			}
			JSONArray list = new JSONArray();
			// A null column list produces an empty 'refined_columns' array rather than omitting
			// the key.
			for (int i = 0; refined_columns != null && i < refined_columns.size(); i++) {
				list.put(refined_columns.get(i).getJsonString());
			}
			object.put("refined_columns", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * Both fields are replaced on every call. page_info is non-null even without a 'page_info'
	 * key, and refined_columns is an empty list when the array is absent.
	 */
	public void fillObject(JSONObject jsonObj){
		page_info = new PageInfo();
		JSONObject page_info_json = jsonObj.optJSONObject("page_info");
		if(page_info_json != null){
			page_info.fillObject(page_info_json);
		}
		
		refined_columns = new ArrayList<DocGroup>();
		JSONArray refined_columns_array = jsonObj.optJSONArray("refined_columns");
		if(refined_columns_array != null){
			for(int index = 0; index < refined_columns_array.length(); index++){
				DocGroup docGroup = new DocGroup();
				docGroup.fillObject(refined_columns_array.optJSONObject(index));
				refined_columns.add(docGroup);
			}
		}
	}
}
