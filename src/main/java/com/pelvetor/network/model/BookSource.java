/*
 * Holds one book source entry as string fields and maps it to and from a flat JSON object whose
 * keys match the field names, so getJsonString's output can go straight back into fillObject. The
 * accessors below read and write those same public fields directly.
 */
package com.pelvetor.network.model;

import com.pelvetor.bookshop.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSource extends BaseModel {

    private static final long serialVersionUID = 1026226370650310107L;

    public String source_id;
    public String parse_type;
    public String name;
    public String desc;
    public String source_url;
    public String user_agent;
    public String logo_icon;

    @Override
    public JSONObject getJsonString() {
        JSONObject result = new JSONObject();
        try {
            result.put("source_id", source_id);
            result.put("parse_type", parse_type);
            result.put("name", name);
            result.put("desc", desc);
            result.put("source_url", source_url);
            result.put("user_agent", user_agent);
            result.put("logo_icon", logo_icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void fillObject(JSONObject json) {
        // Missing keys become empty strings, so after filling none of the seven fields is null,
        // and a round trip of a filled object returns the same values.
        source_id = json.optString("source_id", "");
        parse_type = json.optString("parse_type", "");
        name = json.optString("name", "");
        desc = json.optString("desc", "");
        source_url = json.optString("source_url", "");
        user_agent = json.optString("user_agent", "");
        logo_icon = json.optString("logo_icon", "");
    }

    /**
     * Accessors exist for name, desc, source_url, user_agent and logo_icon; source_id and
     * parse_type are reached only through the public fields.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public String getLogo_icon() {
        return logo_icon;
    }

    public void setLogo_icon(String logo_icon) {
        this.logo_icon = logo_icon;
    }
}
