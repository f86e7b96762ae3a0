/*
 * Document listing record with fourteen serialized fields. getJsonString nests them all under a
 * "document" key, but fillObject reads the same keys from the top level of its argument, so
 * refilling from serialized output needs that inner object. Filling sets the string fields to
 * empty and the two booleans to false when keys are absent. BSDocumentCollection extends this
 * class and copies these fields in its clone.
 */
package com.pelvetor.bookstore.network.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BSDocument extends BSConnectObject{

	private static final long serialVersionUID = 7861090550025813198L;
	public String document_id; // 文档ID
	public String title;// 标题
	public String datetime; // 上传日期
	/**
	 * Page count kept as a string, so a JSON number 12 arrives as "12" and arithmetic needs
	 * parsing first.
	 */
	public String page;// 页数
	/**
	 * A string here, unlike the int file_size in BSBookInfo.
	 */
	public String file_size; // 文件大小
	public String format;
	public String category_desc; // 分类描述
	public String popular_level; // 流行等级
	public String summary;// 摘要
	/**
	 * New objects start unpaid until fillObject or setFlag changes this.
	 */
	public boolean flag = false;// 是否付费，false为免费，true为付费
	public String invoice_id; // invocie
	/**
	 * The getter for this field is isLatest() and the setter is setLatest.
	 */
	public boolean isLatest = false;//是否罗最新
	public String cover_url;// 封面图片
	public String uploader;// 上传者
	
	/**
	 * Plain accessors with no validation; direct field access behaves the same.
	 */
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
		JSONObject jsonObject = new JSONObject();

		try {

			// Inner object holding every field; the returned object has only the "document" key.
			JSONObject document = new JSONObject();
			document.put("document_id", document_id);
			document.put("title", title);
			document.put("datetime", datetime);
			document.put("page", page);
			document.put("file_size", file_size);
			document.put("format", format);
			document.put("category_desc", category_desc);
			document.put("popular_level", popular_level);
			document.put("summary", summary);
			// Booleans are written as JSON true or false, which optBoolean in fillObject reads
			// back unchanged.
			document.put("flag", flag);
			document.put("invoice_id", invoice_id);
			document.put("isLatest", isLatest);
			document.put("cover_url", cover_url);
			// A null string field is omitted here, because org.json's put removes the key for a
			// null value.
			document.put("uploader", uploader);
			
			jsonObject.put("document", document);

		} catch (JSONException e) {
			// The error is only printed; the returned object may lack the "document" key.
			e.printStackTrace();
		}

		return jsonObject;
	}

	@Override
	public void fillObject(JSONObject jsonObject) {
		// Every field is overwritten, so a reused instance keeps nothing from before.
		document_id = jsonObject.optString("document_id", "");
		title = jsonObject.optString("title", "");
		datetime = jsonObject.optString("datetime", "");
		page = jsonObject.optString("page", "");
		file_size = jsonObject.optString("file_size", "");
		format = jsonObject.optString("format", "");
		category_desc = jsonObject.optString("category_desc", "");
		popular_level = jsonObject.optString("popular_level", "");
		summary = jsonObject.optString("summary", "");
		// optBoolean also accepts the strings "true" and "false", and anything else gives false.
		flag = jsonObject.optBoolean("flag",false);
		invoice_id = jsonObject.optString("invoice_id", "");
		isLatest = jsonObject.optBoolean("isLatest",false);
		cover_url = jsonObject.optString("cover_url", "");
		uploader = jsonObject.optString("uploader", "");
	}
}
