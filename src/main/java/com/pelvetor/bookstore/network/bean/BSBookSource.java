/*
 * Adds JSON conversion to an inherited book source record, since the seven fields used here are
 * not declared in this class. getJsonString writes them into one flat object, and fillObject reads
 * the same seven keys back, substituting empty strings for absent ones. The accessors below cover
 * five of them, not source_id or parse_type.
 */
package com.pelvetor.bookstore.network.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BSBookSource extends app.model2.BookSource {

	private static final long serialVersionUID = 1026226370650310107L;
	
	/**
	 * A null field is left out of the output, because org.json's put removes the key for a null
	 * value.
	 */
	@Override
	public JSONObject getJsonString() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("source_id", source_id);
			jsonObject.put("parse_type", parse_type);
			jsonObject.put("name", name);
			jsonObject.put("desc", desc);
			jsonObject.put("source_url", source_url);
			jsonObject.put("user_agent", user_agent);
			jsonObject.put("logo_icon", logo_icon);
		}catch(JSONException e){
			// On failure the error is only printed and the partly filled object is returned.
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Overwrites all seven fields, so filling an existing instance replaces rather than merges.
	 */
	@Override
	public void fillObject(JSONObject jsonObject) {
		source_id  =jsonObject.optString("source_id",""); 
		parse_type  =jsonObject.optString("parse_type",""); 
		name  = jsonObject.optString("name","");
		desc  = jsonObject.optString("desc","");
		source_url  = jsonObject.optString("source_url",""); 
		user_agent  = jsonObject.optString("user_agent","");
		logo_icon  = jsonObject.optString("logo_icon","");

	}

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
