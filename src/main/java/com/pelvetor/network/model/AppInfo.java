/*
 * Holds one application entry as string fields and converts it to and from JSON. getJsonString
 * nests the fields under an "applist" key, while fillObject reads them from a flat object, so
 * feeding getJsonString's output back in means passing its "applist" value.
 */
package com.pelvetor.network.model;

import com.pelvetor.bookshop.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends BaseModel {

    private static final long serialVersionUID = 2271924899275852585L;

    public String app_id;// 应用ID
    public String name;
    public String desc;
    public String icon_url;
    public String app_url;
    public String download;

    @Override
    public JSONObject getJsonString() {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", app_id);
            jsonObject.put("name", name);
            jsonObject.put("desc", desc);
            jsonObject.put("icon_url", icon_url);
            jsonObject.put("app_url", app_url);
            jsonObject.put("download", download);
            result.put("applist", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void fillObject(JSONObject json) {
        // Each field falls back to an empty string when its key is missing, so none is left null
        // after filling.
        app_id = json.optString("app_id", "");
        name = json.optString("name", "");
        desc = json.optString("desc", "");
        icon_url = json.optString("icon_url", "");
        app_url = json.optString("app_url", "");
        download = json.optString("download", "");
    }
}
