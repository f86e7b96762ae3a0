package com.pelvetor.bookshop.model;

import org.json.JSONObject;

public class ItemSource {

	private String type;
	private BookInfo book;
	private BookDocument document;
	private String original;
	
	public BookInfo getBook() {
		return book;
	}

	public BookDocument getDocument() {
		return document;
	}

	public String getOriginal() {
		return original;
	}

	public String getType() {
		return type;
	}

	public void fillObject(JSONObject json) {
		//type为1表明该item为单个book，否则为单个document
		type=json.optString("type", "");
		original=json.optString("original", "");
		// Type "1" fills only book; any other or missing type fills only document, leaving the
		// other null.
		if("1".equals(type)){
			book=new BookInfo();
			book.fillObject(json.optJSONObject("book"));
		}else{
			document=new BookDocument();
			document.fillObject(json.optJSONObject("document"));
		}
	}

}
