/*
 * Holds one album read from JSON by fillObject. A null object leaves all fields unchanged, and
 * missing keys become empty strings or 0.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AlbumInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String album_id;
	public String album_title;
	public String image_url;
	public long playCount;
	public int isFinished;
	
	
	public void fillObject(JSONObject object) {
		if(object == null){
			return;
		}
		album_id = object.optString("album_id","");
		album_title = object.optString("album_title","");
		image_url = object.optString("image_url","");
		playCount = object.optLong("playCount",0);
		isFinished = object.optInt("isFinished",0);
	}
	
	
}
