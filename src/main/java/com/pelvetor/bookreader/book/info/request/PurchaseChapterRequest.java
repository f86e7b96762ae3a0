/*
 * Builds the "purchasechapter" request, posting type, book id, chapter id, auto-purchase flag and
 * number as JSON to DocinConfig.originalBookUrl. getPostBody reads the fields at the moment it is
 * called, so the setters must run before then. After a response, getStatus reads the result from
 * getBody().
 */
package com.pelvetor.bookreader.book.info.request;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseChapterRequest extends BaseNetRequest{

	
	/*headertype="purchasechapter" 
	 * type
	 * book_id 
	 * chapter_id
	 * auto_purchase  是否自动购买,默认为false
	 * number
	 * 
	 * 返回:
	 * status
	 * 
	 * */
	private String type;
	private String bookId;
	private String chapterId="";
	/**
	 * Posted as "auto_purchase" and false unless setAutoPurchase(true) is called. chapterId
	 * defaults to an empty string and number to 0.
	 */
	private boolean autoPurchase=false;
	private int number=0;
	
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#getHeaderType()
	 */
	@Override
	protected String getHeaderType() {
		return "purchasechapter";
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public void setAutoPurchase(boolean autoPurchase) {
		this.autoPurchase = autoPurchase;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#getPostBody()
	 */
	@Override
	protected JSONObject getPostBody() {
		JSONObject jsonObject=new JSONObject();
		try {
			// A null type or bookId makes put drop that key rather than send a null.
			jsonObject.put("type", type);
			jsonObject.put("book_id", bookId);
			jsonObject.put("chapter_id", chapterId);
			jsonObject.put("auto_purchase", autoPurchase);
			jsonObject.put("number", number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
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
	 * Returns 0 when "status" is absent or not numeric, since optInt supplies that default.
	 */
	public int getStatus(){
		JSONObject jsonObject=getBody();
		return jsonObject.optInt("status");
	}

}
