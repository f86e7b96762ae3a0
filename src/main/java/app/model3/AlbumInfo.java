/*
 * Serializable album record filled from JSON. Missing keys default to empty strings and zero
 * counts.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONObject;

public class AlbumInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String album_id;
	public String album_title;
	public String image_url;
	public long playCount;
	public int isFinished;

	public void fillObject(JSONObject json)
	{
		// A null object leaves every field unchanged.
		if( json == null )
			return;
		album_id=json.optString("album_id","");
		album_title=json.optString("album_title","");
		image_url=json.optString("image_url","");
		playCount=json.optLong("playCount",0);
		isFinished=json.optInt("isFinished",0);
	}

}
