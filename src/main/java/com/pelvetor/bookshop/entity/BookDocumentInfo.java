/*
 * Wraps one venue item that is either a book or a document. fillObject reads type and original,
 * then type 1 fills a new BookInfo from "book", and every other number fills a new
 * BSDocumentCollection from "document".
 */
package com.pelvetor.bookshop.entity;

import com.pelvetor.bookstore.network.bean.BSDocumentCollection;

import org.json.JSONObject;

/**
 * 会场的子类
 *
 */
public class BookDocumentInfo {

	private BookInfo book;
	private BSDocumentCollection document;
	private String original;
	private String type;
	public BookInfo getBook() {
		return book;
	}
	public void setBook(BookInfo book) {
		this.book = book;
	}
	public BSDocumentCollection getDocument() {
		return document;
	}
	public void setDocument(BSDocumentCollection document) {
		this.document = document;
	}
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void fillObject(JSONObject jsonObj){
		type = jsonObj.optString("type", "");
		original = jsonObj.optString("original", "");
		
		// Only the matching holder is assigned. On a fresh instance, document stays null for type
		// 1 and book stays null otherwise, so callers should check type before using either
		// getter.
		switch (Integer.parseInt(type)) {
		case 1:
			book = new BookInfo();
			book.fillObject(jsonObj.optJSONObject("book"));
			break;
           default:
        	document = new BSDocumentCollection();
			document.fillObject(jsonObj.optJSONObject("document"));
			break;
		}
	}
	
	
}
