/*
 * Maps a book source record to and from JSON through seven string fields, each stored under a key
 * of the same name. fillObject reads the fields from a JSONObject and getJsonString writes them
 * back, so an object that is filled and then serialized keeps the same keys. Five of the fields
 * also have getters and setters alongside their public access.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model3.JsonModel;

public class BookSource extends JsonModel {
    private static final long serialVersionUID = 1026226370650310107L;
    public String source_id; // 书源id
    public String parse_type; // 解书类型
    public String name; // 书源名称
    public String desc; // 书源描述
    public String source_url; // 书源地址
    public String user_agent; // UA字段
    public String logo_icon; // 书源logo图标

    @Override
    public void fillObject(JSONObject jsonobj) {

        // A missing key becomes an empty string, so after this call no field is null.
        source_id = jsonobj.optString("source_id", "");
        parse_type = jsonobj.optString("parse_type", "");
        name = jsonobj.optString("name", "");
        desc = jsonobj.optString("desc", "");
        source_url = jsonobj.optString("source_url", "");
        user_agent = jsonobj.optString("user_agent", "");
        logo_icon = jsonobj.optString("logo_icon", "");
    }

    @Override
    public JSONObject getJsonString() {

        JSONObject jsonobj = new JSONObject();
        // A field that is still null, as on an object never filled, is left out of the output,
        // because put with a null value removes the key. A JSONException is printed, and the
        // object built so far is returned.
        try {
            jsonobj.put("source_id", source_id);
            jsonobj.put("parse_type", parse_type);
            jsonobj.put("name", name);
            jsonobj.put("desc", desc);
            jsonobj.put("source_url", source_url);
            jsonobj.put("user_agent", user_agent);
            jsonobj.put("logo_icon", logo_icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogo_icon() {
        return logo_icon;
    }

    public String getName() {
        return name;
    }

    public String getSource_url() {
        return source_url;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLogo_icon(String logo_icon) {
        this.logo_icon = logo_icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }


}
