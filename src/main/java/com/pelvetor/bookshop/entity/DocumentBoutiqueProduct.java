/*
 * Pairs a cover URL with a document collection and converts the pair to and from JSON, reusing the
 * collection's own JSON writer and reader.
 */
package com.pelvetor.bookshop.entity;

import com.pelvetor.bookstore.network.bean.BSDocumentCollection;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 专题中的资源信息
 */
public class DocumentBoutiqueProduct implements Serializable {

	private static final long serialVersionUID = -7965032334186881181L;

	public String cover_url;
	
	/**
	 * Created up front so fillObject can fill it in place without a null check.
	 */
	public BSDocumentCollection document = new BSDocumentCollection();
	
	public JSONObject getJsonString(){
		JSONObject object = new JSONObject();
		try {
			object.put("cover_url", cover_url);
			// The document's writer nests its fields under "document"; fillObject reads them flat.
			object.put("document", document.getJsonString().optJSONObject("document"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	public void fillObject(JSONObject json){
		this.cover_url = json.optString("cover_url", "");
		this.document.fillObject(json.optJSONObject("document"));
	}

}
