/*
 * Holds one top product and a list of boutique products, converting both ways. fillObject reads
 * "top_doc" and "doc_list", and getJsonString writes them back under the same keys, so a round
 * trip keeps the shape.
 */
package com.pelvetor.bookshop.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城精品栏目数据封装类
 *
 */
public class DocumentBoutiqueColumn implements Serializable{

	private static final long serialVersionUID = 406226969517319691L;
	
	public DocumentBoutiqueProduct top_doc;//头部栏目数据
	public ArrayList<DocumentBoutiqueProduct> doc_list;//精品栏目数据
    
    public JSONObject getJsonString(){
        JSONObject obj = new JSONObject();
        try {
			// top_doc is written only when set, while "doc_list" is always written, as an empty
			// array if the list is null or empty.
			if (top_doc != null) {
				obj.put("top_doc", top_doc.getJsonString());
			}
			JSONArray list = new JSONArray();
			for (int i = 0; doc_list != null && i < doc_list.size(); i++) {
				list.put(doc_list.get(i).getJsonString());
			}
			obj.put("doc_list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return obj;
    }

    public void fillObject(JSONObject json) {
          // Both members are replaced on every fill, and top_doc is created even when the JSON has
          // no "top_doc".
          doc_list = new ArrayList<DocumentBoutiqueProduct>();
          top_doc = new DocumentBoutiqueProduct();
          top_doc.fillObject(json.optJSONObject("top_doc"));
          JSONArray docListJA = json.optJSONArray("doc_list");
          for ( int i = 0;i<docListJA.length();i++){
                  DocumentBoutiqueProduct docListItem = new DocumentBoutiqueProduct();
                  // optJSONObject gives null for an element that is not an object. The item is
                  // still added, so doc_list keeps the array's length and order.
                  docListItem.fillObject(docListJA.optJSONObject(i));
                  doc_list.add(docListItem);
                }
    }
	
}
