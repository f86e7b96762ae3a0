/*
 * Carries a document's descriptive strings plus numeric ids and timestamps for the BaseModel JSON
 * contract. getJsonString nests every field under a 'document' key, while fillObject expects the
 * inner object, which is what BookInfo.fillObject passes it. Output must therefore be unwrapped
 * before it is filled back. Filling replaces every field, using "" for missing strings and 0 for
 * missing numbers.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentInfo extends BaseModel {

	private static final long serialVersionUID = 7861090550025813198L;
	public String invoiceid;
	public String bigpic;
	public String delete;
	public String ext;
	public String thumb;
	public String key;
	public String mdate;
	public String name;
	public String pid;
	/**
	 * Kept as a String here, unlike the numeric file_size in BookInfo.
	 */
	public String filesize;
	public String type;
	public String star;
	public String orderid;
	public int bookPropertyType;
	public long document_id;
	public long order_date;
	public long expiry_start;
	public long expiry_end;
	public long current_time;

	@Override
	public JSONObject getJsonString() {
		JSONObject object = new JSONObject();
		try {
			// Fields are gathered in an inner object first. org.json drops null strings on put, so
			// unset string fields are absent from the output.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("invoiceid", this.invoiceid);
			jsonObj.put("bigpic", this.bigpic);
			jsonObj.put("delete", this.delete);
			jsonObj.put("ext", this.ext);
			jsonObj.put("thumb", this.thumb);
			jsonObj.put("key", this.key);
			jsonObj.put("mdate", this.mdate);
			jsonObj.put("name", this.name);
			jsonObj.put("pid", this.pid);
			jsonObj.put("filesize", this.filesize);
			jsonObj.put("type", this.type);
			jsonObj.put("star", this.star);
			jsonObj.put("orderid", this.orderid);
			jsonObj.put("bookPropertyType", this.bookPropertyType);
			jsonObj.put("document_id", this.document_id);
			jsonObj.put("order_date", this.order_date);
			jsonObj.put("expiry_start", this.expiry_start);
			jsonObj.put("expiry_end", this.expiry_end);
			jsonObj.put("current_time", this.current_time);
			object.put("document", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * jsonObj must be non-null, since unlike BookInfo.fillObject this method has no null check.
	 */
	@Override
	public void fillObject(JSONObject jsonObj) {
		invoiceid = jsonObj.optString("invoiceid", "");
		bigpic = jsonObj.optString("bigpic", "");
		delete = jsonObj.optString("delete", "");
		ext = jsonObj.optString("ext", "");
		thumb = jsonObj.optString("thumb", "");
		key = jsonObj.optString("key", "");
		mdate = jsonObj.optString("mdate", "");
		name = jsonObj.optString("name", "");
		pid = jsonObj.optString("pid", "");
		filesize = jsonObj.optString("filesize", "");
		type = jsonObj.optString("type", "");
		star = jsonObj.optString("star", "");
		orderid = jsonObj.optString("orderid", "");
		bookPropertyType = jsonObj.optInt("bookPropertyType", 0);
		document_id = jsonObj.optLong("document_id", 0);
		order_date = jsonObj.optLong("order_date", 0);
		expiry_start = jsonObj.optLong("expiry_start", 0);
		expiry_end = jsonObj.optLong("expiry_end", 0);
		current_time = jsonObj.optLong("current_time", 0);
	}
}
