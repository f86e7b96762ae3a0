/*
 * Parses a book list response: status, coin and voucher counts, and an array of BookInfo.
 * fillObject always allocates a fresh books list, so after filling, getBooks returns an empty list
 * rather than null.
 */
package com.pelvetor.bookshop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListResult {
	private int status;
	private int docinCoin;
	private int voucher;
	private ArrayList<BookInfo> books;

	public int getStatus() {
		return status;
	}

	public ArrayList<BookInfo> getBooks() {
		return books;
	}

	public void fillObject(JSONObject object) {
		status = object.optInt("status", 0);
		docinCoin = object.optInt("docin_coin", 0);
		voucher = object.optInt("voucher", 0);
		books = new ArrayList<BookInfo>();
		JSONArray jsonArray = object.optJSONArray("books");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				BookInfo book = new BookInfo();
				// If an element is not a JSON object, the exception is printed and an unfilled
				// BookInfo is still added, so books keeps one entry per array element.
				try {
					book.fillObject(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				books.add(book);
			}
		}
	}
}
