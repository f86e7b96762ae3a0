/*
 * Holds one document or book listing and converts it to and from org.json objects. fillObject
 * reads flat top-level keys, substituting a default for each missing one, and builds a
 * BookDocument for each entry of "sub_documents". getJsonString writes only the descriptive
 * fields, nested inside a "document" object, with the boutique flag beside it at the outer level.
 * So its output does not have the flat shape fillObject reads, and the prices, payment, type and
 * sub-document fields are never written out.
 */
package com.pelvetor.bookshop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both JSON methods override BaseModel, so callers holding a BaseModel reach this class's field
 * mapping.
 */
public class DocumentInfo2 extends BaseModel {
	
	private static final long serialVersionUID = 7861090550025813198L;
	
	/**
	 * Only set by fillObject, from "real_document_id"; getJsonString does not write it.
	 */
	public String real_document_id;

	public String document_id;// ID

	public String title;// 标题

	public String datetime;// 日期
	
	/**
	 * Kept as text; fillObject defaults it to "0", not "".
	 */
	public String page;// 页数

	public String file_size;// 文件尺寸

	public String format;// 文件格式

	public String category_desc;// 分类描述

	public String popular_level;// 星级

	public String summary;// 简介

	public boolean flag;// 书架标签
	
	public boolean isLatest;// 今日更新标签
	
	/**
	 * fillObject reads this from the key "invoiceid", while getJsonString writes it under
	 * "invoice_id".
	 */
	public String invoice_id;//发票id
	
	public String cover_url;//图片显示
		
	public String uploader;//上传者
	
	/**
	 * Text code that defaults to "1" when absent.
	 */
	public String pay_mode;//支付模式

	/**
	 * Left unchanged by fillObject when the key is absent, so a new object keeps 0.
	 */
	private int preview_page;//预览页数

	private int type;//类型
	
	/**
	 * Serialized as "boutique_doc" in the outer object, not inside "document".
	 */
	public boolean isBoutique;//精品图书
	
	private String first_category;//一级分类
	
	public boolean isBoutique() {
		return isBoutique;
	}

	public void setBoutique(boolean isBoutique) {
		this.isBoutique = isBoutique;
	}

	public String getFirst_category() {
		return first_category;
	}

	public void setFirst_category(String first_category) {
		this.first_category = first_category;
	}

	public long getOrder_date() {
		return order_date;
	}

	public void setOrder_date(long order_date) {
		this.order_date = order_date;
	}

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	/**
	 * Defaults to 0 when "order_date" is missing.
	 */
	private long order_date;//购买时间
	
	private boolean isPay;//是否购买

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(double original_price) {
		this.original_price = original_price;
	}

	public double getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(double current_price) {
		this.current_price = current_price;
	}

	public int getDocument_amount() {
		return document_amount;
	}

	public void setDocument_amount(int document_amount) {
		this.document_amount = document_amount;
	}

	/**
	 * Both prices default to 0 when the key is missing or not numeric.
	 */
	private double original_price;//原价
	
	private double current_price;//现价
	
	private int document_amount;//文档数量
	
	/**
	 * Replaced by a new list on every fillObject call; empty, never null, after it.
	 */
	private ArrayList<BookDocument> sub_documents;//子文档信息
	
	public ArrayList<BookDocument> getSub_documents() {
		return sub_documents;
	}

	public void setSub_documents(ArrayList<BookDocument> sub_documents) {
		this.sub_documents = sub_documents;
	}

	public String getPay_mode() {
		return pay_mode;
	}

	public void setPay_mode(String pay_mode) {
		this.pay_mode = pay_mode;
	}

	public int getPreview_page() {
		return preview_page;
	}

	public void setPreview_page(int preview_page) {
		this.preview_page = preview_page;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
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

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getCategory_desc() {
		return category_desc;
	}

	public void setCategory_desc(String category_desc) {
		this.category_desc = category_desc;
	}

	public String getPopular_level() {
		return popular_level;
	}

	public void setPopular_level(String popular_level) {
		this.popular_level = popular_level;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getInvoice_id() {
		return invoice_id;
	}

	public void setInvoice_id(String invoice_id) {
		this.invoice_id = invoice_id;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public boolean isLatest() {
		return isLatest;
	}

	public void setLatest(boolean isLatest) {
		this.isLatest = isLatest;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public JSONObject getJsonString() {
		// The outer object carries "document" and "boutique_doc"; the inner one carries the
		// listing fields.
		JSONObject jsonObject = new JSONObject();
		JSONObject doc = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so null string fields are left
			// out rather than written as null.
			doc.put("document_id", document_id);
			doc.put("title", title);
			doc.put("datetime", datetime);
			doc.put("page", page);
			doc.put("file_size", file_size);
			doc.put("format", format);
			doc.put("category_desc", category_desc);
			doc.put("popular_level", popular_level);
			doc.put("summary", summary);
			doc.put("flag", flag);
			doc.put("invoice_id", invoice_id);
			doc.put("isLatest", isLatest);
			doc.put("cover_url", cover_url);
			doc.put("uploader", uploader);
			// The inner object is attached only after all its puts succeed; on an exception before
			// this, the returned outer object stays empty.
			jsonObject.put("document", doc);
			jsonObject.put("boutique_doc", isBoutique);

		} catch (JSONException e) {
			// The exception is only printed, and whatever was built so far is still returned.
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fillObject(JSONObject obj) {
		// Every optString here has a non-null default, so the string fields are non-null after
		// this call when keys are missing.
		document_id = obj.optString("document_id", "");
		title = obj.optString("title", "");
		datetime = obj.optString("datetime", "");
		page = obj.optString("page", "0");
		file_size = obj.optString("file_size", "");
		format = obj.optString("format", "");
		category_desc = obj.optString("category_desc", "");
		popular_level = obj.optString("popular_level", "0");
		summary = obj.optString("summary", "");
		flag = obj.optBoolean("flag", false);
		invoice_id = obj.optString("invoiceid", "");
		isLatest = obj.optBoolean("isLatest",false);
		cover_url = obj.optString("cover_url", "");
		uploader = obj.optString("uploader", "");
		// The presence check keeps an earlier preview_page value instead of resetting it to 0.
		if (obj.has("preview_page")) {
			preview_page = obj.optInt("preview_page");
		}
		// Absent "pay_mode" gives "1" and absent "type" gives 1.
		pay_mode = obj.optString("pay_mode", "1");//default 1
		type = obj.optInt("type", 1);//default 1
		first_category = obj.optString("first_category", "");
		original_price = obj.optDouble("original_price", 0);
		current_price = obj.optDouble("current_price", 0);
		document_amount = obj.optInt("document_amount", 0);
		sub_documents = new ArrayList<BookDocument>();
		// A missing or non-array "sub_documents" value leaves the list empty.
		JSONArray array =  obj.optJSONArray("sub_documents");
		if (array!=null) {
			for (int i = 0; i < array.length(); i++) {
				BookDocument item = new BookDocument();
				// Each element is filled by BookDocument's own fillObject and appended in array
				// order, so index i here matches index i in the JSON.
				item.fillObject(array.optJSONObject(i));
				sub_documents.add(item);
			}
		}
		isPay = obj.optBoolean("isPay", false);
		order_date = obj.optLong("order_date", 0);
		real_document_id = obj.optString("real_document_id", "");
		// Without a default, a missing "boutique_doc" gives false; the key matches the outer-level
		// key written by getJsonString.
		isBoutique = obj.optBoolean("boutique_doc");
	}
	
}
