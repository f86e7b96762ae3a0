/*
 * Parses the result of a book purchase: a status, the remaining balance and voucher counts, and
 * the list of books returned.
 */
package com.pelvetor.bookshop.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurcharseBookResponse {

	// 状态
	private int status;
	
	// 余额
	private int docin_coin;
	
	// 代金券
	private int voucher;
	
	// 图书列表
	private ArrayList<BookInfo> books;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDocin_coin() {
		return docin_coin;
	}

	public void setDocin_coin(int docin_coin) {
		this.docin_coin = docin_coin;
	}

	public int getVoucher() {
		return voucher;
	}

	public void setVoucher(int voucher) {
		this.voucher = voucher;
	}

	public ArrayList<BookInfo> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<BookInfo> books) {
		this.books = books;
	}
	
	/**
	 * Every field is overwritten on each call, and absent numbers become 0.
	 */
	public void fillObject(JSONObject json){

		// 添加 status(状态)
		this.status = json.optInt("status", 0);
		// 添加 docin_coin(余额)
		this.docin_coin = json.optInt("docin_coin", 0);
		// 添加 voucher(代金券)
		this.voucher = json.optInt("voucher", 0);
		// 添加 books(图书列表)
		books = new ArrayList<BookInfo>();
		JSONArray booksJA =  json.optJSONArray("books");
		// books is reset before this check, so it is an empty list, not null, when the key is
		// missing.
		if (booksJA != null) {
			for (int i = 0; i < booksJA.length(); i++) {
				BookInfo book = new BookInfo();
				try {
					// An element that is not an object is logged and a blank BookInfo is kept in
					// its place.
					book.fillObject(booksJA.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.books.add(book);
			}
		}
	}
}
