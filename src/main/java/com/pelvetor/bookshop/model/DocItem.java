/*
 * Pairs a cover URL with a BookDocument, writing the document's inner object so that the output
 * has the flat shape fillObject reads back.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DocItem implements Serializable{

	private static final long serialVersionUID = -7965032334186881181L;
	
	public String cover_url;//封面
	public BookDocument document;//主要包括文档id，比如说document_id，还有书名,文档大小等等
	
	/**
	 * doc的json格式类，其实主要转换的是BookDocument
	 * @return
	 */
	public JSONObject getJsonString(){
		JSONObject object = new JSONObject();
		try {
			// org.json drops a key that is put with a null value, so a null cover_url is simply
			// absent.
			object.put("cover_url", cover_url);
			if (document != null) {
				// The document's writer nests its fields under "document"; fillObject reads them flat.
				object.put("document", document.getJsonString().optJSONObject("document"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * doc填充到实体类
	 */
	public void fillObject(JSONObject jsonObj) {
		// A fresh BookDocument replaces any previous one.
		document = new BookDocument();

		cover_url = jsonObj.optString("cover_url", "");
		document.fillObject(jsonObj.optJSONObject("document"));
	}
}
