/*
 * Holds a channel's title and id plus two BookInfo lists: editor picks from "books" and related
 * picks from "category_recommends". fillObject reads the scalars first, then rebuilds both lists
 * from their arrays on every call.
 */
package com.pelvetor.bookshop.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品类编辑推荐与相关推荐类
 *
 */
public class ChannelRecommend {

	private String channel_id;
	private String title;
	private ArrayList<BookInfo> books; //品类编辑推荐书籍
	private ArrayList<BookInfo> category_recommends;//品类相关推荐书籍
	
	
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<BookInfo> getBooks() {
		return books;
	}
	public void setBooks(ArrayList<BookInfo> books) {
		this.books = books;
	}
	public ArrayList<BookInfo> getCategory_recommends() {
		return category_recommends;
	}
	public void setCategory_recommends(ArrayList<BookInfo> category_recommends) {
		this.category_recommends = category_recommends;
	}
	public void fillObject(JSONObject jsonObj){
		title = jsonObj.optString("title", "");
		channel_id = jsonObj.optString("channel_id", "");
		JSONArray booksJA = jsonObj.optJSONArray("books");
		JSONArray categoryJA = jsonObj.optJSONArray("category_recommends");
		// Fresh lists are created on every call, so refilling replaces the previous contents
		// instead of appending to them.
		books = new ArrayList<BookInfo>();
		category_recommends = new ArrayList<BookInfo>();
		
		for (int i = 0; i < booksJA.length(); i++) {
			
			BookInfo bookInfo = new BookInfo();
			try {
				// An element that getJSONObject cannot read is logged, and the blank BookInfo is
				// still added, so books keeps the same order and length as the JSON array.
				bookInfo.fillObject(booksJA.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			books.add(bookInfo);
		}
		// Filled the same way as books, but independently. Nothing here removes duplicates, so a
		// book can appear in both lists.
		for (int i = 0; i < categoryJA.length(); i++) {
			
			BookInfo bookInfo = new BookInfo();
			try {
				bookInfo.fillObject(categoryJA.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			category_recommends.add(bookInfo);
		}
		
	}
	
}
