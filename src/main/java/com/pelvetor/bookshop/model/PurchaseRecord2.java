/*
 * Holds one purchase record together with the book and chapter it refers to, read from JSON
 * through the BaseModel fillObject contract. Scalar fields default to "" or 0 for missing keys.
 * The nested BookInfo and ChapterInfo2 are recreated on every fill, so both are non-null
 * afterwards.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONObject;

public class PurchaseRecord2 extends BaseModel {
	
	private static final long serialVersionUID = -574038527135151650L;
	private int type;
	private String record_id;//订单id
	private String title;//书名
	/**
	 * Read with optLong, default 0; no unit or format is applied here.
	 */
	private long date;
	/**
	 * The price is kept as the input string and not parsed to a number.
	 */
	private String purchase_price;//购买价格
	private String purchase_type;//购买方式
	private String purchase_phone;//购买客户端
	private BookInfo book_info;
	private ChapterInfo2 chapter;
	
	public int getType() {
		return type;
	}




	public void setType(int type) {
		this.type = type;
	}




	public String getRecord_id() {
		return record_id;
	}




	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}




	public ChapterInfo2 getChapter() {
		return chapter;
	}




	public void setChapter(ChapterInfo2 chapter) {
		this.chapter = chapter;
	}




	public String getTitle() {
		return title;
	}




	public void setTitle(String title) {
		this.title = title;
	}




	public long getDate() {
		return date;
	}




	public void setDate(long date) {
		this.date = date;
	}




	public BookInfo getBook_info() {
		return book_info;
	}




	public void setBook_info(BookInfo book_info) {
		this.book_info = book_info;
	}




	@Override
	public JSONObject getJsonString() {
		
		return null;
	}

	
	
	
	
	public String getPurchase_price() {
		return purchase_price;
	}




	public void setPurchase_price(String purchase_price) {
		this.purchase_price = purchase_price;
	}




	public String getPurchase_type() {
		return purchase_type;
	}




	public void setPurchase_type(String purchase_type) {
		this.purchase_type = purchase_type;
	}




	public String getPurchase_phone() {
		return purchase_phone;
	}




	public void setPurchase_phone(String purchase_phone) {
		this.purchase_phone = purchase_phone;
	}




	@Override
	public void fillObject(JSONObject jsonObj) {
		
		
		
		type = jsonObj.optInt("type",0);
		record_id = jsonObj.optString("record_id", "");
		title =jsonObj.optString("title","");
		date=jsonObj.optLong("date",0);
		purchase_price = jsonObj.optString("purchase_price", "");
		purchase_type = jsonObj.optString("purchase_type", "");
		purchase_phone= jsonObj.optString("purchase_phone", "");
		
		
		// Assigned before the key check, so with no 'book_info' object the record holds an
		// unfilled BookInfo: null strings, zero numbers, max_voucher 0 rather than -1, and
		// bookState UNDOWNLOADED.
		book_info = new BookInfo();
		if (jsonObj.optJSONObject("book_info") != null) {
			book_info.fillObject(jsonObj.optJSONObject("book_info"));
		}
		
		// Created the same way, and filled only when 'chapter' is an object.
		chapter=new ChapterInfo2();
		if (jsonObj.optJSONObject("chapter") != null) {
			chapter.fillObject(jsonObj.optJSONObject("chapter"));
		}
		
	}

}
