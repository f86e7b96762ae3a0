/*
 * A collected document entry whose fields are all strings. getJsonString nests them under a
 * "documents" key, while fillObject reads them from the top level of its argument, so serialized
 * output must be unwrapped through that key before refilling. toString lists every field.
 */
package com.pelvetor.bookstore.network.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BSCollectionDocument extends BSConnectObject{

	private static final long serialVersionUID = -341209850412948290L;
	public String document_id; //文档ID
	public String bigpic;//大图
	public String delete; //删除状态
	public String ext; //扩展名
	/**
	 * Kept as a string, as are the ids, dates and rating, so no numeric parsing or validation
	 * happens in this class.
	 */
	public String filesize; //文档大小
	public String invoiceid; //金额类型（0-免费，其它）
	public String key; //key
	public String mdate; //修改时间
	public String name; //文档名称
	public String orderid; //订单ID
	public String pid;//产品ID
	public String star; //评分
	public String thumb; //每一页的点击缩略图页码编号
	public String type;//文件类型
	@Override
	public JSONObject getJsonString() {
		JSONObject jsonObject = new JSONObject();
		try{
			// The fields go into this inner object, and only it is attached to the returned one.
			JSONObject documents = new JSONObject();

			documents.put("document_id", document_id);
			documents.put("bigpic", bigpic);
			documents.put("delete", delete);
			documents.put("ext", ext);
			documents.put("filesize", filesize);
			documents.put("invoiceid", invoiceid);
			documents.put("key", key);
			documents.put("mdate", mdate);
			documents.put("name", name);
			documents.put("orderid", orderid);
			documents.put("pid", pid);
			documents.put("star", star);
			documents.put("thumb", thumb);
			documents.put("type", type);
			
			// Callers receive {"documents": {...}}, not the fields at the top level.
			jsonObject.put("documents", documents);
		}catch(JSONException e){
			// The error is only printed; whatever was built so far is still returned.
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	@Override
	public void fillObject(JSONObject jsonObject) {
		// Absent keys become empty strings, and a numeric JSON value such as a size of 2048 is
		// read as the string "2048".
		document_id = jsonObject.optString("document_id",""); 
		bigpic = jsonObject.optString("bigpic","");
		delete = jsonObject.optString("delete",""); 
		ext = jsonObject.optString("ext",""); 
		filesize = jsonObject.optString("filesize",""); 
		invoiceid = jsonObject.optString("invoiceid",""); 
		key = jsonObject.optString("key",""); 
		mdate = jsonObject.optString("mdate",""); 
		name = jsonObject.optString("name",""); 
		orderid = jsonObject.optString("orderid",""); 
		pid = jsonObject.optString("pid",""); 
		star = jsonObject.optString("star","");
		thumb = jsonObject.optString("thumb",""); 
		type = jsonObject.optString("type",""); 
		
	}

	@Override
	public String toString() {
		// Null fields print as "null" rather than being skipped.
		return "BSCollectionDocument [document_id=" + document_id + ", bigpic="
				+ bigpic + ", delete=" + delete + ", ext=" + ext
				+ ", filesize=" + filesize + ", invoiceid=" + invoiceid
				+ ", key=" + key + ", mdate=" + mdate + ", name=" + name
				+ ", orderid=" + orderid + ", pid=" + pid + ", star=" + star
				+ ", thumb=" + thumb + ", type=" + type + "]";
	}
}
