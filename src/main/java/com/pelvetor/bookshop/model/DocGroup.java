/*
 * Groups one featured top_doc with an ordinary doc_list and converts both to and from JSON by
 * delegating each entry to DocItem. Writing omits top_doc when it is null but always emits
 * doc_list, which is empty when the list is null.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocGroup implements Serializable{

	private static final long serialVersionUID = 406226969517319691L;
	
	/**
	 * 推荐位的doc
	 */
	public DocItem top_doc;
	/**
	 * 普通的doc
	 */
	public ArrayList<DocItem> doc_list;
	
	/**
	 * 组的json格式类
	 * @return
	 */
	public JSONObject getJsonString(){
		JSONObject object = new JSONObject();
		try {
			if (top_doc != null) {
				object.put("top_doc", top_doc.getJsonString());
			}
			JSONArray list = new JSONArray();
			// The null test sits in the loop condition, so a null list yields an empty array.
			for (int i = 0; doc_list != null && i < doc_list.size(); i++) {
				list.put(doc_list.get(i).getJsonString());
			}
			object.put("doc_list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 组填充到实体类
	 */
	public void fillObject(JSONObject jsonObj) {
		// top_doc is recreated even without a 'top_doc' key, so it is non-null afterwards but
		// unfilled.
		top_doc = new DocItem();
		JSONObject top_doc_json = jsonObj.optJSONObject("top_doc");
		if(null != top_doc_json){
			top_doc.fillObject(top_doc_json);
		}
		
		doc_list = new ArrayList<DocItem>();
		JSONArray doc_list_array = jsonObj.optJSONArray("doc_list");
		if(doc_list_array != null){
			for(int index = 0; index < doc_list_array.length(); index++){
				DocItem docItem = new DocItem();
				docItem.fillObject(doc_list_array.optJSONObject(index));
				doc_list.add(docItem);
			}
		}
	}
}
