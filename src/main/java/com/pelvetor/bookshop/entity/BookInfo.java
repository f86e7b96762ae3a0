/*
 * Carries one book's catalog, pricing, purchase and download data, filled from a JSON object by
 * fillObject, which also builds a nested BookDetail. Alongside the JSON-backed fields it keeps two
 * public client-side fields, bookState and bookSource. fillObject never writes them, so download
 * state and origin survive a refill of the same object.
 */
package com.pelvetor.bookshop.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推荐书籍
 *
 */
public class BookInfo implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	private String book_id;
	private String document_id; 
	private String title; 
	private long file_size; 
	private String author; 
	private String copyright; 
	private String cover_url; 
	private String large_cover; 
	private String format; 
	private boolean canPreview;
	private String preview_document_id;
	private String purchase_date; 
	private String pay_mode;
	private String category_id; 
	private String category_name; 
	private double current_price;
	private double original_price;
	private int read_count;
	/**
	 * Filled from the JSON key "use_voucher", which differs from this field name.
	 */
	private boolean user_voucher;
	private String invoice_id;
	private String order_id;
	private String download_url;
	private BookDetail book_detail;
	private boolean isPay;
	private boolean collected;
	
	public boolean isUser_voucher() {
		return user_voucher;
	}
	public void setUser_voucher(boolean user_voucher) {
		this.user_voucher = user_voucher;
	}
	//书本状态
	public enum BookState{UNDOWNLOADED,DOWNLOADING,DOWNLOADED};
	public enum BookSource{THIRDSOURCE,BOOKSHOP};
	/**
	 * Public and starts as UNDOWNLOADED. It is changed only by direct assignment or setBookState,
	 * never by fillObject.
	 */
	public BookState bookState = BookState.UNDOWNLOADED;
	
	/**
	 * Starts as BOOKSHOP. Nothing in this class assigns THIRDSOURCE, so a third-party origin must
	 * be set by the code that creates the object.
	 */
	public BookSource bookSource = BookSource.BOOKSHOP;
	public boolean isPay() {
		return isPay;
	}
	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}
	public BookState getBookState() {
		return bookState;
	}
	public void setBookState(BookState bookState) {
		this.bookState = bookState;
	}
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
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
	public long getFile_size() {
		return file_size;
	}
	public void setFile_size(long file_size) {
		this.file_size = file_size;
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
	public boolean isCanPreview() {
		return canPreview;
	}
	public void setCanPreview(boolean canPreview) {
		this.canPreview = canPreview;
	}
	public String getPreview_document_id() {
		return preview_document_id;
	}
	public void setPreview_document_id(String preview_document_id) {
		this.preview_document_id = preview_document_id;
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
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	
	public int getRead_count() {
		return read_count;
	}
	public void setRead_count(int read_count) {
		this.read_count = read_count;
	}
	/**
	 * Static accessor that returns the class's serialVersionUID constant, 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public BookDetail getBook_detail() {
		return book_detail;
	}
	public void setBook_detail(BookDetail book_detail) {
		this.book_detail = book_detail;
	}
	/**
	 * Every read uses an opt call with an explicit default, so absent keys give "" for strings, 0
	 * for numbers and false for flags instead of throwing. For example, {"title":"A"} yields title
	 * "A", current_price 0.0 and isPay false. The numeric opt calls also convert numeric strings,
	 * so "9.9" for a price is read as 9.9.
	 */
	public void fillObject(JSONObject jsonObj) {

		book_id=jsonObj.optString("book_id", "");
		document_id=jsonObj.optString("document_id", "");
		title=jsonObj.optString("title", "");
		// Read as a long, so file sizes beyond the int range are kept intact.
		file_size=jsonObj.optLong("file_size", 0);
		author=jsonObj.optString("author", "");
		copyright=jsonObj.optString("copyright", "");
		canPreview=jsonObj.optBoolean("canPreview", false);
		preview_document_id=jsonObj.optString("preview_document_id", "");
		purchase_date=jsonObj.optString("purchase_date", "");
		pay_mode=jsonObj.optString("pay_mode", "");
		current_price=jsonObj.optDouble("current_price", 0);
		original_price=jsonObj.optDouble("original_price", 0);
		// The JSON key is "use_voucher", not "user_voucher". A response carrying the field-named
		// key would leave this flag false.
		user_voucher=jsonObj.optBoolean("use_voucher", false);
		isPay=jsonObj.optBoolean("isPay", false);
		collected=jsonObj.optBoolean("collected", false);
		// invoice_id, order_id and download_url default to empty strings, so callers test for
		// emptiness rather than null after a fill.
		invoice_id=jsonObj.optString("invoice_id", "");
		order_id=jsonObj.optString("order_id", "");
		download_url=jsonObj.optString("download_url", "");
		large_cover=jsonObj.optString("large_cover", "");
		cover_url=jsonObj.optString("cover_url", "");
		format=jsonObj.optString("format", "");
		category_name = jsonObj.optString("category_name", "");
		category_id = jsonObj.optString("category_id", "");
		// read_count is an int that defaults to 0 when the key is absent.
		read_count=jsonObj.optInt("read_count", 0);
		// book_detail is replaced with a new BookDetail on every fill, even when the JSON has no
		// "book_detail", so getBook_detail never returns null afterwards.
		book_detail = new BookDetail();
		JSONObject detailJO = jsonObj.optJSONObject("book_detail");
		// Substituting an empty JSONObject lets BookDetail.fillObject apply its own defaults
		// (empty strings and empty lists) instead of receiving null.
		if(detailJO==null)
		{
			detailJO = new JSONObject();
		}
		book_detail.fillObject(detailJO);
	}
}
