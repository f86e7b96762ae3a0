/*
 * Holds one app entry and converts it to and from JSON. getJsonString nests the six fields under
 * an "applist" key, while fillObject reads them flat from the object it is given. Output of
 * getJsonString therefore has to be unwrapped through "applist" before it can be fed back into
 * fillObject.
 */
package com.pelvetor.bookstore.network.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BSAppInfo
 * @Description:应用的信息
 * 
 */
public class BSAppInfo extends BSConnectObject {

	private static final long serialVersionUID = 2271924899275852585L;

	public String app_id; // 应用ID

	public String name; // 应用名称

	public String desc; // 描述

	public String icon_url; // 图标地址

	public String app_url; // 链接地址

	public String download; // 下载地址

	@Override
	public JSONObject getJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {

			JSONObject applist = new JSONObject();
			applist.put("app_id", app_id);
			applist.put("name", name);
			applist.put("desc", desc);
			applist.put("icon_url", icon_url);
			applist.put("app_url", app_url);
			applist.put("download", download);
			
			jsonObject.put("applist", applist);
		} catch (JSONException e) {
			// The error is only printed, and the caller still gets the partly built object.
			e.printStackTrace();
		}

		return jsonObject;
	}

	@Override
	public void fillObject(JSONObject jsonObject) {
		// Missing keys become empty strings, so after filling none of these fields is null.
		app_id = jsonObject.optString("app_id", "");
		name = jsonObject.optString("name", "");
		desc = jsonObject.optString("desc", "");
		icon_url = jsonObject.optString("icon_url", "");
		app_url = jsonObject.optString("app_url", "");
		download = jsonObject.optString("download", "");
	}
}
