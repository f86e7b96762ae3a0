/*
 * Builds the "purchaseinfo" request, which posts only the book id to DocinConfig.originalBookUrl.
 * It reads the start chapter and the total chapter count from the response body.
 */
package com.pelvetor.bookreader.book.info.request;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfoRequest extends BaseNetRequest{

	
	/* HeaderType="purchaseinfo"
	 * book_id 书籍ID
	 * 
	 * 返回: 
	 * 		start_chapter
	 * 		total_chapter 总章节数
	 * 
	 * 
	 * */
	private String bookId;
	
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#getHeaderType()
	 */
	@Override
	protected String getHeaderType() {
		
		return "purchaseinfo";
	}
	/**
	 * Must be called before getPostBody runs. A null id is dropped from the body by
	 * JSONObject.put.
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#getPostBody()
	 */
	@Override
	protected JSONObject getPostBody() {
		JSONObject postBody=new JSONObject();
		try {
			postBody.put("book_id", bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postBody;
	}
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#getPostUrl()
	 */
	@Override
	protected String getPostUrl() {
		
		return DocinConfig.originalBookUrl;
	}
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#onFinish()
	 */
	@Override
	protected void onFinish() {
		
		
	}
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#onError(java.lang.String)
	 */
	@Override
	protected void onError(String error) {
		

	}
	
	/**
	 * Both getters read getBody() with optInt, so a missing or non-numeric field reads as 0.
	 */
	public int getStartChapter(){
		return getBody().optInt("start_chapter");
	}
	public int getTotalChapter(){
		return getBody().optInt("total_chapter");
	}
}
