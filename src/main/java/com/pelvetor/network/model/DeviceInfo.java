/*
 * Describes the device for requests: one shared instance reports a fixed model and the current
 * screen size as JSON. The constructor itself replaces the shared instance, so any new DeviceInfo,
 * not just one made by getInstannce, becomes what later calls return.
 */
package com.pelvetor.network.model;

import com.pelvetor.bookshop.model.BaseModel;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.docinreaderx3.DocinApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends BaseModel {

    private static final long serialVersionUID = 1105170909193306645L;
    /**
     * 当前实例
     */
    public static DeviceInfo instance = null;

    /**
     * 系统版本
     */
    public String systemVersion;

    /**
     * 型号
     */
    public String model;

    /**
     * 分辨率
     */
    public String screen;

    /**
     * 默认构造函数
     */
    public DeviceInfo() {
        instance = this;
    }

    /**
     * 获取实例
     */
    public static DeviceInfo getInstannce() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    @Override
    public JSONObject getJsonString() {
        JSONObject result = new JSONObject();
        // Both fields are recomputed on every call, overwriting anything fillObject set; a 1080 by
        // 1920 screen gives "1080x1920". systemVersion is never written to the JSON.
        model = "android";
        screen = AppUtils.getScreenWidth(DocinApplication.getInstance().getLastActivity()) + "x"
                + AppUtils.getScreenHeight(DocinApplication.getInstance().getLastActivity());
        try {
            result.put("model", model);
            result.put("screen", screen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void fillObject(JSONObject json) {
        model = json.optString("model", "");
        screen = json.optString("screen", "");
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
}
