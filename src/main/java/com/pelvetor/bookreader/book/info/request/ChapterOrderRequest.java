/*
 * Builds the "chapterorder" request for a book and reads the order details from its response.
 * getPostBody reads the type, book id, chapter id and number fields when it is called, so the
 * setters must run before that to take effect, and the body is posted to
 * DocinConfig.originalBookUrl. After a response, the getters read getBody(): prices, the auto-buy
 * flag, chapter counts, the voucher limit, and the start and end chapters copied into ChapterInfo2
 * objects.
 */
package com.pelvetor.bookreader.book.info.request;

import com.pelvetor.bookreader.book.download.ChapterInfo2;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterOrderRequest extends BaseNetRequest {

	
	
	/**
	 * Sent as "type". If setType is never called it stays null, and JSONObject.put with a null
	 * value drops the key from the body.
	 */
	private String type;
	/**
	 * 请求的bookid
	 */
	private String bookId;
	/**
	 * 请求的章节id
	 */
	private String chapterId="";
	/**
	 * Sent as "number" and is 0 unless setNumber is called. chapterId defaults to an empty string,
	 * so its key is posted even when it is never set.
	 */
	private int number=0;
	
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#getHeaderType()
	 */
	@Override
	protected String getHeaderType() {
		
		return "chapterorder";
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
	public void setNumber(int number) {
		this.number = number;
	}
	/* (non-Javadoc)
	 * @see com.pelvetor.network.BaseNetRequest#getPostBody()
	 */
	@Override
	protected JSONObject getPostBody() {
		JSONObject postBody=new JSONObject();
		Logger.log((Object) type);
		Logger.log((Object) bookId);
		try {
			// A JSONException from put is printed and swallowed, so the body is returned with
			// whatever keys were added before it.
			postBody.put("type", type);
			postBody.put("book_id", bookId);
			postBody.put("chapter_id", chapterId);
			postBody.put("number", number);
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
	
	public int getCurrentPrice(){
		// optInt yields 0 when the key is absent or not numeric, and the other int getters below
		// behave the same way.
		return getBody().optInt("current_price");
		
		
	}
	public int getOriginalPrice(){
		return getBody().optInt("original_price");
	}
	public boolean isAutoBuy(){
		return getBody().optBoolean("auto_buy");
	}
	public ChapterInfo2 getStartChapter(){
		JSONObject body=getBody();
		ChapterInfo2 info=new ChapterInfo2();
		try {
			// getJSONObject throws when "start_chapter" is missing or is not an object. The
			// exception is caught, and the freshly built ChapterInfo2 is returned unfilled.
			body=body.getJSONObject("start_chapter");
			String chapter_id=body.optString("chapter_id");
			String title=body.optString("title");
			int mode=body.optInt("mode");
			int word_number=body.optInt("word_number");
			info.chapterId=chapter_id;
			info.title=title;
			info.mode=mode;
			info.wordNumber=word_number;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * Mirrors getStartChapter but reads "end_chapter", with the same unfilled result when that
	 * object is missing.
	 */
	public ChapterInfo2 getEndChapter(){
		JSONObject body=getBody();
		ChapterInfo2 info=new ChapterInfo2();
		try {
			body=body.getJSONObject("end_chapter");
			String chapter_id=body.optString("chapter_id");
			String title=body.optString("title");
			int mode=body.optInt("mode");
			int word_number=body.optInt("word_number");
			info.chapterId=chapter_id;
			info.title=title;
			info.mode=mode;
			info.wordNumber=word_number;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	public int getPurchasedChapter(){
		return getBody().optInt("purchased_chapter");
	}
	public int getFreeChapter(){
		return getBody().optInt("free_chapter");
	}
	public int getChapterCanPurchased(){
		return getBody().optInt("chapter_canPurchased");
	}
	public int getRemainChapter(){
		return getBody().optInt("remain_chapter");
	}
	public int getNumber(){
		return getBody().optInt("number");
	}
	public int getMaxVoucher(){
		// -1 marks a missing "max_voucher", which keeps it apart from a real value of 0.
		return getBody().optInt("max_voucher",-1);
	}
}
