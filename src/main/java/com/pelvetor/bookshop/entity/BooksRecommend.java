package com.pelvetor.bookshop.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A book recommendation block of the hot channel page: a title and its books.
 */
public class BooksRecommend {
	private String title;
	private ArrayList<BookInfo> books = new ArrayList<BookInfo>();

	public String getTitle() {
		return title;
	}

	public ArrayList<BookInfo> getBooks() {
		return books;
	}

	/** A missing "books" array leaves the list empty. */
	public void fillObject(JSONObject jsonObj) throws JSONException {
		title = jsonObj.optString("title", "");
		books = new ArrayList<BookInfo>();
		JSONArray booksJA = jsonObj.optJSONArray("books");
		if (booksJA != null) {
			for (int i = 0; i < booksJA.length(); i++) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.fillObject(booksJA.getJSONObject(i));
				books.add(bookInfo);
			}
		}
	}
}
