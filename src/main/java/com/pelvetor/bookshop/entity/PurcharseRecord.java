/*
 * Holds one purchase record parsed from JSON, including the book it refers to, as a
 * DocinConnectObject subclass whose fillObject copies each key into a field, with a default when
 * the key is absent.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

public class PurcharseRecord extends DocinConnectObject {

	// 支付交易
	private static final long serialVersionUID = 2391661131189385906L;

	private int type;
	
	private String title;
	
	/**
	 * Read with optLong, so values beyond int range are kept.
	 */
	private long date;
	
	private int voucher; // 代金券数量
	
	private int docin_coin;
	
	private long remainder_days; // 精品书剩余天数

	private int origin; // 书籍来源
	
	private BookInfo book_info;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	@Override
	public JSONObject getJsonString() {
		return null;
	}

	@Override
	public void fillObject(JSONObject json) {
		// Missing numbers default to 0 and a missing title to an empty string, so a bare {} yields
		// a zeroed record.
		this.type = json.optInt("type", 0);
		this.title = json.optString("title", "");
		this.date = json.optLong("date", 0);
		this.voucher = json.optInt("voucher", 0);
		this.docin_coin = json.optInt("docin_coin", 0);
		this.remainder_days = json.optLong("remainder_days", 0);
		this.origin = json.optInt("origin", 0);
		// book_info is always replaced with a new BookInfo, so it is never null after fillObject;
		// when book_info is missing or not an object that BookInfo stays unfilled.
		book_info = new BookInfo();
		if (json.optJSONObject("book_info") != null) {
			this.book_info.fillObject(json.optJSONObject("book_info"));
		}

	}

}
