/*
 * Holds one book's catalog, price, purchase, serial and download data, populated from a JSONObject
 * by fillObject and otherwise read and changed through plain accessors. fillObject reads each key
 * with a default, so missing keys give empty strings, 0 or false. The exceptions are book_type
 * ("0"), obletec_chargemode ("-1") and max_voucher (-1). Each non-null fill also builds new
 * BookDetail and DocumentInfo children from the nested objects. order_date, bookPropertyType and
 * bookState are never touched by fillObject; they change only through setters or the public
 * fields. The class does not extend BaseModel and offers no JSON output method.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BookInfo implements Serializable{

	/**
	 * Fixed explicitly so that serialized instances stay readable while the field layout stays
	 * compatible; changing the value makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * After a non-null fill, identifier strings such as this one are never null, because missing
	 * keys default to "".
	 */
	private String book_id;
	private String document_id;
	private String title;
	/**
	 * Size comes from optLong, so a value that cannot be read as a number becomes 0.
	 */
	private long file_size;
	/**
	 * Dates are kept as the raw strings from the input; no parsing happens here.
	 */
	private String datetime;
	private String publish_date;
	/**
	 * Filled from the JSON key 'isStar'; its accessors are isStar and setStar.
	 */
	private boolean isStar;
	
	private String folder_id;
	private long words;
	private String author;
	private String copyright;
	/**
	 * The JSON key is exactly 'ISBN'; org.json matches keys case-sensitively, so an 'isbn' key in
	 * the input is ignored.
	 */
	private String ISBN;
	private boolean canPreview;
	private String preview_document_id;
	private String purchase_date;
	private String book_type;
	private String pay_mode;
	/**
	 * Read from the key 'isPay'; its accessors are isPay and setPay.
	 */
	private boolean isPay;
	/**
	 * All three prices are parsed as doubles that default to 0. No code here derives one price
	 * from another, so each one must come from the input or a setter.
	 */
	private double current_price;
	private double special_price;
	private double original_price;
	private int discount;
	private String discount_label;
	private long limit_time;//特惠剩余时间
	private int fast_read;// 快速阅读
	private String format;

    private boolean collected;
    
    
	/**
	 * Replaced with a new DocumentInfo on every non-null fill, so earlier document data is
	 * discarded rather than merged.
	 */
	private DocumentInfo document;
    /**
     * Follows the same replacement rule as document; a missing 'book_detail' key still yields a
     * BookDetail filled from an empty object.
     */
    private BookDetail book_detail;
    
    /**
     * All three obletec values are kept as strings, including the price, so callers must parse
     * them if they need numbers.
     */
    private String obletec_chargemode;
    private String obletec_price;
    private String obletec_bookid;
	private String copyright_id;
	private String category_name;
	private String category_id;
	
	private String invoice_id;
	private String order_id;
	
	private String download_url;
	private String large_cover;
	private String cover_url;
	
	/**
	 * Filled from the JSON key 'use_voucher', not 'user_voucher', so the input must use that
	 * spelling.
	 */
	private boolean user_voucher;       //是否使用书券
	private boolean all_purchased;		//文集是否全集已购买
	
	private int read_count;
	
    // for serial book
    private int price_words;
    private boolean serial_end;
    private int serial_chapter;

	/**
	 * Not read by fillObject, so it stays 0 after parsing unless setOrder_date is called;
	 * DocumentInfo has its own order_date that is filled from JSON.
	 */
	private long order_date;

	public long getOrder_date() {
		return order_date;
	}
	public void setOrder_date(long order_date) {
		this.order_date = order_date;
	}
	/**
	 * Public, and read with a default of -1, so a missing key (-1) can be told apart from an
	 * explicit 0.
	 */
	public int max_voucher;

    /**
     * Tracks the download lifecycle of the local copy. fillObject never sets it, so re-parsing
     * JSON keeps the current state.
     */
    public static enum DownloadState {
        UNDOWNLOADED,
        DOWNLOADING,
        DOWNLOADED,
    };
    
	/**
	 * Public and not read by fillObject. It is a separate value from
	 * DocumentInfo.bookPropertyType, which is filled from JSON.
	 */
	public int bookPropertyType;
    public DownloadState bookState = DownloadState.UNDOWNLOADED;

	/**
	 * Does nothing for null input. Otherwise every listed key overwrites its field, so a partial
	 * object resets fields whose keys are absent to their defaults instead of keeping them.
	 * Example: {"title":"A"} gives title "A", book_id "", current_price 0.0, book_type "0" and
	 * max_voucher -1, with BookDetail and DocumentInfo children filled from empty objects.
	 */
	public void fillObject(JSONObject jsonObj) {

		if(null != jsonObj){
			
			// Both ids are stored as strings here, while DocumentInfo keeps its document_id as a
			// long.
			book_id = jsonObj.optString("book_id", "");
			
			document_id = jsonObj.optString("document_id", "");
			title = jsonObj.optString("title", "");
			file_size = jsonObj.optLong("file_size", 0);
			
			datetime = jsonObj.optString("datetime", "");
			publish_date = jsonObj.optString("publish_date", "");
			
			author = jsonObj.optString("author", "");
			copyright = jsonObj.optString("copyright", "");
			ISBN = jsonObj.optString("ISBN", "");
			canPreview = jsonObj.optBoolean("canPreview", false);
			preview_document_id = jsonObj.optString("preview_document_id", "");
			purchase_date = jsonObj.optString("purchase_date", "");
			pay_mode = jsonObj.optString("pay_mode", "");
			current_price = jsonObj.optDouble("current_price",0);
			original_price = jsonObj.optDouble("original_price",0);
			user_voucher=jsonObj.optBoolean("use_voucher", false);
			isPay = jsonObj.optBoolean("isPay", false);
			collected = jsonObj.optBoolean("collected", false);
			invoice_id = jsonObj.optString("invoice_id", "");
			order_id=jsonObj.optString("order_id", "");
			download_url = jsonObj.optString("download_url", "");
			large_cover = jsonObj.optString("large_cover", "");
			cover_url = jsonObj.optString("cover_url", "");
			format = jsonObj.optString("format", "");
			category_name = jsonObj.optString("category_name", "");
			category_id = jsonObj.optString("category_id", "");
			read_count = jsonObj.optInt("read_count", 0);
			
			// The child is built and filled even when 'book_detail' is absent or not an object,
			// because an empty JSONObject is substituted. As a result, getBook_detail is non-null
			// after any non-null fill, and BookDetail applies its own defaults.
			book_detail = new BookDetail();
			JSONObject book_detail_json = jsonObj.optJSONObject("book_detail");
			book_detail_json = book_detail_json == null ? new JSONObject() : book_detail_json;
			book_detail.fillObject(book_detail_json);
			
			book_type = jsonObj.optString("book_type", "0");
			price_words = jsonObj.optInt("price_words", 0) ;
			serial_end = jsonObj.optBoolean("serial_end", false);
			serial_chapter = jsonObj.optInt("serial_chapter", 0);
			folder_id = jsonObj.optString("folder_id", "") ;
			isStar  = jsonObj.optBoolean("isStar", false);
			words = jsonObj.optInt("words", 0) ;
			
			discount = jsonObj.optInt("discount", 0) ;
			//文集是否全集已购买，只对文集类型书有用
			all_purchased = jsonObj.optBoolean("all_purchased", false);
			
			copyright_id = jsonObj.optString("copyright_id", "");
			
			// Defaults to "-1" rather than "", unlike the other obletec fields.
			obletec_chargemode = jsonObj.optString("obletec_chargemode", "-1");
			obletec_price = jsonObj.optString("obletec_price", "");
			obletec_bookid = jsonObj.optString("obletec_bookid", "");
			
			//特惠剩余时间
			limit_time = jsonObj.optLong("limit_time", 0) ;
			fast_read = jsonObj.optInt("fast_read", 0) ;
			//特惠价
			special_price = jsonObj.optDouble("special_price",0);
			max_voucher = jsonObj.optInt("max_voucher", -1) ;
			discount_label = jsonObj.optString("discount_label", "");
			
			// Built the same way as book_detail. DocumentInfo.fillObject reads keys flat from this
			// nested object, so with no 'document' key every DocumentInfo string is "" and every
			// number is 0.
			document= new DocumentInfo();
			JSONObject document_json=jsonObj.optJSONObject("document");
			document_json=document_json==null ? new JSONObject():document_json;
			document.fillObject(document_json);
		}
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

	public void setCurrent_price(double price) {
		this.current_price = price;
	}

	public double getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(double price) {
		this.original_price = price;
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
	 * Static accessor for the serialization constant; it always returns 1.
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

	
	public String getObletec_chargemode() {
		return obletec_chargemode;
	}

	public void setObletec_chargemode(String obletec_chargemode) {
		this.obletec_chargemode = obletec_chargemode;
	}

	public String getObletec_price() {
		return obletec_price;
	}

	public void setObletec_price(String obletec_price) {
		this.obletec_price = obletec_price;
	}

	public String getObletec_bookid() {
		return obletec_bookid;
	}

	public void setObletec_bookid(String obletec_bookid) {
		this.obletec_bookid = obletec_bookid;
	}

	public String getBook_type() {
		return book_type;
	}

	public void setBook_type(String book_type) {
		this.book_type = book_type;
	}

	public int getPrice_words() {
		return price_words;
	}

	public void setPrice_words(int price_words) {
		this.price_words = price_words;
	}

	public boolean isSerial_end() {
		return serial_end;
	}

	public void setSerial_end(boolean serial_end) {
		this.serial_end = serial_end;
	}

	public int getSerial_chapter() {
		return serial_chapter;
	}

	public void setSerial_chapter(int serial_chapter) {
		this.serial_chapter = serial_chapter;
	}


	public String getFolder_id() {
		return folder_id;
	}

	public void setFolder_id(String folder_id) {
		this.folder_id = folder_id;
	}

	public boolean isStar() {
		return isStar;
	}

	public void setStar(boolean isStar) {
		this.isStar = isStar;
	}

	public long getWords() {
		return words;
	}

	public void setWords(long words) {
		this.words = words;
	}

	public String getISBN() {
		return ISBN;
	}

	/**
	 * The parameter differs from the field only in case, so the plain assignment reaches the field
	 * without this.
	 */
	public void setISBN(String iSBN) {
		ISBN = iSBN;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public boolean isAll_purchased() {
		return all_purchased;
	}

	public void setAll_purchased(boolean all_purchased) {
		this.all_purchased = all_purchased;
	}

	public boolean isUser_voucher() {
		return user_voucher;
	}

	public void setUser_voucher(boolean user_voucher) {
		this.user_voucher = user_voucher;
	}

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	/**
	 * Starts at UNDOWNLOADED for every new instance.
	 */
	public DownloadState getBookState() {
		return bookState;
	}

	public void setBookState(DownloadState bookState) {
		this.bookState = bookState;
	}

	public DocumentInfo getDocument() {
		return document;
	}

	public void setDocument(DocumentInfo document) {
		this.document = document;
	}

	public long getLimit_time() {
		return limit_time;
	}

	public void setLimit_time(long limit_time) {
		this.limit_time = limit_time;
	}
	
	public double getSpecial_price() {
		return special_price;
	}

	public void setSpecial_price(double special_price) {
		this.special_price = special_price;
	}

	public int getFast_read() {
		return fast_read;
	}

	public void setFast_read(int fast_read) {
		this.fast_read = fast_read;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getDiscount_label() {
		return discount_label;
	}

	public void setDiscount_label(String discount_label) {
		this.discount_label = discount_label;
	}

	public String getCopyright_id() {
		return copyright_id;
	}

	public void setCopyright_id(String copyright_id) {
		this.copyright_id = copyright_id;
	}


}
