/*
 * Holds one reading-position record with its display text, chapter title and sync state, and
 * converts it to and from a flat JSON form. The location's three indexes sit directly in readInfo
 * next to the chapter title and locationinfo, so the JSON constructor can pass readInfo straight
 * to BookLocation.
 */
package app.reader.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadProgress 
{
	public long bookId;
	public BookLocation location;
	public String locationInfo;
	
	public String chapterTitle;
	public int syncFlag;
	
	public int localId;
	public long serverId;
	public long createTime;
	public long modifyTime;
	
	public int deleted;
	
	/**
	 * syncFlag 1 and both timestamps set to now mark a locally created record; loaded records set
	 * syncFlag to 0.
	 */
	public ReadProgress()
	{
		createTime = System.currentTimeMillis();
		modifyTime = System.currentTimeMillis();
		syncFlag = 1;
		
		locationInfo = "";
	}
	
	/**
	 * location must be set, because its fields are read without a null check.
	 */
	public JSONObject toJson()
	{
		JSONObject object=new JSONObject();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try 
		{
			object.put("isDelete", deleted);
			object.put("localID", localId);
			object.put("createTime",sdf.format(new Date(createTime)));
			object.put("modifyTime",sdf.format(new Date(modifyTime)));
			object.put("serverID", serverId);
			JSONObject readInfo = new JSONObject();
			readInfo.put("chaptertitle", chapterTitle);
			readInfo.put("chapterindex",location.chapterIndex);
			readInfo.put("paragraphindex",location.paragraphIndexInChapter);
			readInfo.put("stringindex",location.stringIndexInParagraph);
			readInfo.put("locationinfo", locationInfo);
			object.put("readInfo", readInfo);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return object;
		
	}
	public ReadProgress(JSONObject localInfo) {
		this();
		try {
			localId = localInfo.getInt("localID");
			serverId = localInfo.getLong("serverID");
			deleted = localInfo.getInt("isDelete");
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			createTime=sdf.parse(localInfo.getString("createTime")).getTime();
			modifyTime=sdf.parse(localInfo.getString("modifyTime")).getTime();
			syncFlag = 0;
			JSONObject readInfo = localInfo.getJSONObject("readInfo");
			// locationinfo is required. If it, or anything read before it, is missing, location
			// stays null and the exception is printed.
			locationInfo=readInfo.getString("locationinfo");
			location = new BookLocation(readInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
