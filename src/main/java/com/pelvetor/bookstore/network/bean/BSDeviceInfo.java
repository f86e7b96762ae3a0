/*
 * Device description sent to the server. getJsonString recomputes model and screen on every call
 * and writes only those two keys, so systemVersion is never serialized. Every constructor call
 * overwrites the static instance, so getInstannce returns the most recently created object and
 * only creates one when none exists yet.
 */
package com.pelvetor.bookstore.network.bean;

import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.docinreaderx3.DocinApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BSDeviceInfo
 * @Description: 设备信息
 * 
 */
public class BSDeviceInfo extends BSConnectObject {

	private static final long serialVersionUID = 1105170909193306645L;
	public String model; // 设备机型
	public String systemVersion;// 系统版本号
	public String screen; // 屏幕尺寸
	/**
	 * Shared, mutable and public; the constructor reassigns it each time.
	 */
	public static BSDeviceInfo instance = null;

	public BSDeviceInfo() {
		// Because of this assignment, a plain new BSDeviceInfo() also becomes the shared instance.
		instance = this;
	}

	public static BSDeviceInfo getInstannce() {
		if (instance == null)
			instance = new BSDeviceInfo();
		return instance;
	}

	@Override
	public JSONObject getJsonString() {
		JSONObject jsonObject = new JSONObject();
		// Set here, so any value stored earlier by fillObject or a caller is replaced before
		// writing.
		model = "android";
		// Width and height joined with "x"; for example, 1080 and 1920 give "1080x1920".
		screen = AndroidTools.getmScreenW(DocinApplication.getInstance()
				.getLastActivity())
				+ "x"
				+ AndroidTools.getmScreenH(DocinApplication.getInstance()
						.getLastActivity());
		try {
			jsonObject.put("model", model);
			jsonObject.put("screen", screen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fillObject(JSONObject jsonObject) {
		// Reads only model and screen; systemVersion is left unchanged.
		model = jsonObject.optString("model", "");
		screen = jsonObject.optString("screen", "");
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
}
