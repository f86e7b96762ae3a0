/*
 * Holds one purchase record read from JSON: scalar fields for type, id, title, date, voucher and
 * coin amounts, remaining days, origin and price, plus nested BookInfo, ChapterInfo2 and
 * CollectionDocument objects. Getters and setters expose every field. fillObject overwrites all of
 * them from one JSONObject, while getJsonString returns null, so nothing is written back to JSON.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONObject;

import com.pelvetor.network.model.CollectionDocument;

public class PurchaseRecord extends BaseModel {
	private static final long serialVersionUID = 2391661131189385906L;
	private int type;
	private String record_id;
	private String title;
	private long date;
	private int voucher;
	private int docin_coin;
	private long remainder_days;
	private int origin;
	private BookInfo book_info;
	private ChapterInfo2 chapter;
	private double price;
	private CollectionDocument document_info;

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

	public int getVoucher() {
		return voucher;
	}

	public void setVoucher(int voucher) {
		this.voucher = voucher;
	}

	public int getDocin_coin() {
		return docin_coin;
	}

	public void setDocin_coin(int docin_coin) {
		this.docin_coin = docin_coin;
	}

	public long getRemainder_days() {
		return remainder_days;
	}

	public void setRemainder_days(long remainder_days) {
		this.remainder_days = remainder_days;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}
	
	public BookInfo getBook_info() {
		return book_info;
	}

	public void setBook_info(BookInfo book_info) {
		this.book_info = book_info;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public CollectionDocument getDocument_info() {
		return document_info;
	}

	public void setDocument_info(CollectionDocument document_info) {
		this.document_info = document_info;
	}

	@Override
	public JSONObject getJsonString() {
		return null;
	}

	@Override
	public void fillObject(JSONObject object) {
		// object must be non-null, since the first optInt call would throw otherwise. Every field
		// is reassigned, with missing keys falling back to 0 or "", so a reused instance keeps
		// nothing from an earlier fill.
		type = object.optInt("type", 0);
		record_id = object.optString("record_id", "");
		title = object.optString("title", "");
		date = object.optLong("date", 0);
		voucher = object.optInt("voucher", 0);
		docin_coin = object.optInt("docin_coin", 0);
		remainder_days = object.optLong("remainder_days", 0);
		// price is read as a double, while the voucher and coin amounts are ints. A missing price
		// gives 0.0.
		price = object.optDouble("price", 0);
		origin = object.optInt("origin", 0);
		// Each nested object is created even when its key is absent, so after fillObject the three
		// nested getters never return null. A missing key just leaves that object in its default
		// state. Each key is looked up twice: once to test and once to fill.
		book_info = new BookInfo();		
		if(object.optJSONObject("book_info") != null){
			book_info.fillObject(object.optJSONObject("book_info"));
		}
		chapter = new ChapterInfo2();
		if(object.optJSONObject("chapter") != null){
			chapter.fillObject(object.optJSONObject("chapter"));
		}
		
		document_info = new CollectionDocument();
		if (object.optJSONObject("document_info")!=null) {
			document_info.fillObject(object.optJSONObject("document_info"));
		}
		
	}
}
