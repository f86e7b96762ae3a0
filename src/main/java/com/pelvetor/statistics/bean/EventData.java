/*
 * Carries one statistics event as five string fields with getters and setters, and builds a
 * JSONObject whose keys match the field names.
 */
package com.pelvetor.statistics.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventData implements Serializable {
	private static final long serialVersionUID = -4498046697978302938L;
	private String type;
	private String uid;
	private String book_id;
	private String local_book;
	private String document_id;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	public String getLocal_book() {
		return local_book;
	}
	public void setLocal_book(String local_book) {
		this.local_book = local_book;
	}
	public String getDocument_id() {
		return document_id;
	}
	public void setDocument_id(String document_id) {
		this.document_id = document_id;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * A null field is left out, since org.json's put with a null value removes the key. If put
	 * throws, the stack trace is printed and the object built so far is returned.
	 */
	public JSONObject getJsonObject(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("uid", uid);
			jsonObject.put("book_id", book_id);
			jsonObject.put("local_book", local_book);
			jsonObject.put("document_id",document_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
