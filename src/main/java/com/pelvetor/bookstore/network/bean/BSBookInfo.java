/*
 * Book record exchanged with the server. getJsonString writes all twenty-three serialized fields
 * into one flat JSON object, and fillObject reads the same keys back, so the two round-trip.
 * bookState is never written or read, so it keeps whatever local value the object already has.
 * Accessors mirror most public fields; format, summary and bookState have none.
 */
package com.pelvetor.bookstore.network.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BSBookInfo extends BSConnectObject{

	private static final long serialVersionUID = -8844547281503100642L;
	
	/**
	 * Local download progress; a new object starts as UNDOWNLOADED, and filling from JSON leaves
	 * the current value untouched.
	 */
	public enum BookState{
		UNDOWNLOADED,DOWNLOADING,DOWNLOADED
	}
	public String book_id; 
    public String product_id; 
	public String document_id; 
	public String title; 
	public String datetime; 
	public String publish_date; 
	public String author; 
	public String copyright;
	public String ISBN;
	public String purchase_date;
	/**
	 * Only a fresh object gets "1"; fillObject replaces it with an empty string when the key is
	 * absent, not with this default.
	 */
	public String pay_mode = "1";
	/**
	 * Read with optInt, so a missing or non-numeric value gives 0 and a fractional value such as
	 * 12.7 is truncated to 12.
	 */
	public int file_size = 0;
	/**
	 * Both prices read as 0.0 when absent or not numeric.
	 */
	public double current_price = 0.0;
	public double original_price = 0.0;
	/**
	 * Both flags read as false when absent or not boolean-like.
	 */
	public boolean canPreview = false; 
	public boolean collected = false;
	public String invoice_id; 
	public String order_id; 
	public String download_url;
	public String large_cover; 
	public String cover_url; 
	public String format;
	public String summary;
	public BookState bookState = BookState.UNDOWNLOADED;
	
	@Override
	public JSONObject getJsonString() {
		JSONObject jsonObject = new JSONObject();
		try{
			// A null String field is dropped from the output rather than written, because
			// org.json's put removes the key for a null value; fillObject later restores such a
			// field as an empty string.
			jsonObject.put("book_id", book_id);
			jsonObject.put("product_id", product_id);
			jsonObject.put("document_id", document_id);
			jsonObject.put("title", title);
			jsonObject.put("datetime", datetime);
			jsonObject.put("publish_date", publish_date);
			jsonObject.put("author", author);
			jsonObject.put("copyright", copyright);
			jsonObject.put("ISBN", ISBN);
			jsonObject.put("purchase_date", purchase_date);
			jsonObject.put("pay_mode", pay_mode);
			jsonObject.put("file_size", file_size);
			// put rejects a NaN or infinite double with JSONException; the catch then ends the
			// sequence here, so every key from current_price onward is missing from the returned
			// object.
			jsonObject.put("current_price", current_price);
			jsonObject.put("original_price", original_price);
			jsonObject.put("canPreview", canPreview);
			jsonObject.put("collected", collected);
			jsonObject.put("invoice_id", invoice_id);
			jsonObject.put("order_id", order_id);
			jsonObject.put("download_url", download_url);
			jsonObject.put("large_cover", large_cover);
			jsonObject.put("cover_url", cover_url);
			jsonObject.put("format", format);
			jsonObject.put("summary", summary);
		}catch(JSONException e){
			// The error is only printed; the object built so far is still returned.
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	@Override
	public void fillObject(JSONObject jsonObject) {
		// Every field is overwritten, so filling an existing instance replaces its values rather
		// than merging with them.
		book_id  = jsonObject.optString("book_id",""); 
		product_id  = jsonObject.optString("product_id",""); 
		document_id  = jsonObject.optString("document_id","");
		title  = jsonObject.optString("title",""); 
		datetime  = jsonObject.optString("datetime","");
		publish_date  = jsonObject.optString("publish_date","");
		author  = jsonObject.optString("author","");
		copyright  = jsonObject.optString("copyright","");
		ISBN  = jsonObject.optString("ISBN",""); 
		purchase_date  = jsonObject.optString("purchase_date","");
		// An absent pay_mode yields "", not the field's initial "1".
		pay_mode  = jsonObject.optString("pay_mode","");
		file_size  = jsonObject.optInt("file_size",0);
		current_price  = jsonObject.optDouble("current_price",0.0);
		original_price  = jsonObject.optDouble("original_price",0.0);
		canPreview  = jsonObject.optBoolean("canPreview",false);
		collected  = jsonObject.optBoolean("collected",false); 
		invoice_id  = jsonObject.optString("invoice_id","");
		order_id  = jsonObject.optString("order_id",""); 
		download_url  = jsonObject.optString("download_url","");
		large_cover  = jsonObject.optString("large_cover","");
		cover_url  = jsonObject.optString("cover_url","");
		format  = jsonObject.optString("format","");
		summary  = jsonObject.optString("summary","");
	}

	/**
	 * Plain bean accessors over the public fields; they add no checks, so direct field access
	 * behaves the same.
	 */
	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getDocument_id() {
		return document_id;
	}

	public void setDocument_id(String document_id) {
		this.document_id = document_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getISBN() {
		return ISBN;
	}

	public void setISBN(String iSBN) {
		ISBN = iSBN;
	}

	public String getPurchase_date() {
		return purchase_date;
	}

	public void setPurchase_date(String purchase_date) {
		this.purchase_date = purchase_date;
	}

	public String getPay_mode() {
		return pay_mode;
	}

	public void setPay_mode(String pay_mode) {
		this.pay_mode = pay_mode;
	}

	public int getFile_size() {
		return file_size;
	}

	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}

	public double getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(double current_price) {
		this.current_price = current_price;
	}

	public double getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(double original_price) {
		this.original_price = original_price;
	}

	public boolean isCanPreview() {
		return canPreview;
	}

	public void setCanPreview(boolean canPreview) {
		this.canPreview = canPreview;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public String getInvoice_id() {
		return invoice_id;
	}

	public void setInvoice_id(String invoice_id) {
		this.invoice_id = invoice_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getLarge_cover() {
		return large_cover;
	}

	public void setLarge_cover(String large_cover) {
		this.large_cover = large_cover;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}
}
