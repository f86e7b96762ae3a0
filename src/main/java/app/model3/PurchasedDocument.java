/*
 * Holds one purchased-document record. fillObject reads each field from a flat JSON object,
 * turning missing strings into empty ones and missing numbers into 0. getJsonString writes all the
 * same fields, under the same key names, nested inside a "document" object.
 */
package app.model3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买文档的数据
 */
public class PurchasedDocument extends JsonModel {
	public String invoiceid;// 发票id？
	public String bigpic;
	public String delete;// 是否被删除标识
	public String ext;
	public String thumb;// 文档索略图
	public String key;
	public String mdate;
	public String name;
	public String pid;// 文档id
	public String type;// 文档种类，如PDF等
	public String star;// 星星
	public String filesize;// 文件大小
	public String orderid;
	/**
	 * 0 when missing or not numeric.
	 */
	public int bookPropertyType;
	public long expiry_end;// 过期时间
	public long expiry_start;// 开始时间
	public long document_id;
	public long order_date;
	public long current_time;

	private static final long serialVersionUID = 7861090550025813198L;

	@Override
	public void fillObject(JSONObject object) {
		invoiceid = object.optString("invoiceid", "");
		bigpic = object.optString("bigpic", "");
		delete = object.optString("delete", "");
		ext = object.optString("ext", "");
		thumb = object.optString("thumb", "");
		key = object.optString("key", "");
		mdate = object.optString("mdate", "");
		name = object.optString("name", "");
		pid = object.optString("pid", "");
		filesize = object.optString("filesize", "");
		type = object.optString("type", "");
		star = object.optString("star", "");
		orderid = object.optString("orderid", "");
		bookPropertyType = object.optInt("bookPropertyType", 0);

		document_id = object.optLong("document_id", 0);
		order_date = object.optLong("order_date", 0);
		expiry_start = object.optLong("expiry_start", 0);
		expiry_end = object.optLong("expiry_end", 0);
		current_time = object.optLong("current_time", 0);
	}

	/**
	 * Json数据
	 */
	@Override
	public JSONObject getJsonString() {
		// Every field that fillObject reads is written back. Because of the nesting, fillObject
		// needs the inner "document" object of this result, not the result itself.
		JSONObject jsonObject = new JSONObject();
		JSONObject documentObject;
		try {
			documentObject = new JSONObject();
			documentObject.put("invoiceid", invoiceid);
			documentObject.put("bigpic", bigpic);
			documentObject.put("delete", delete);
			documentObject.put("ext", ext);
			documentObject.put("thumb", thumb);
			documentObject.put("key", key);
			documentObject.put("mdate", mdate);
			documentObject.put("name", name);
			documentObject.put("pid", pid);
			documentObject.put("filesize", filesize);
			documentObject.put("type", type);
			documentObject.put("star", star);
			documentObject.put("orderid", orderid);
			documentObject.put("bookPropertyType", bookPropertyType);
			documentObject.put("document_id", document_id);
			documentObject.put("order_date", order_date);
			documentObject.put("expiry_start", expiry_start);
			documentObject.put("expiry_end", expiry_end);
			documentObject.put("current_time", current_time);
			jsonObject.put("document", documentObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
