/*
 * Requests one page of a book's chapter catalog. The caller sets the book id and page before
 * sending. The base request posts the JSON body to the configured URL under the "bookcatalog"
 * header type. The page-info and chapter accessors then read the parsed response body.
 */
package com.pelvetor.bookshop.data;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogRequest extends BaseNetRequest {

	private String bookId = "";
	/**
	 * Defaults to 1, so a request with no page set asks for the first page.
	 */
	private int curPage = 1;
	
	public String getBookId(){
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	public int getCurPage(){
		return curPage;
	}
	
	public void setCurPage(int curPage){
		this.curPage = curPage;
	}

	@Override
	protected String getHeaderType() {
		return "bookcatalog";
	}

	@Override
	protected JSONObject getPostBody() {
		Logger.log((Object) getBookId());
		JSONObject json = new JSONObject();
		try {
			// A JSONException here is only printed, and the body is returned with whatever keys
			// were already put.
			json.put("book_id", getBookId());
			json.put("cur_page",getCurPage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.originalBookUrl;
	}

	@Override
	protected void onFinish() {

	}

	@Override
	protected void onError(String error) {

	}

	public int getTotalPages() {
		// Reads total_pages inside the page_info object; optInt gives 0 when that key is absent.
		return getBody().optJSONObject("page_info").optInt("total_pages");
	}

	public int getTotalRecords() {
		// Same lookup as getTotalPages, but for total_records; it also yields 0 when the key is
		// absent.
		return getBody().optJSONObject("page_info").optInt("total_records");
	}

	public String getChapters() {
		JSONArray array = getBody().optJSONArray("chapters");
		// Returns the chapters array as raw JSON text for the caller to parse; "[]" when it is missing.
		return array == null ? "[]" : array.toString();
	}


}
