/*
 * Holds one bookmark with its location, excerpt text, timestamps and sync state, and converts it
 * to and from the JSON record used for syncing. There are two readInfo layouts: a pagerange with a
 * nested BookLocation, and a flat location holding chapter and paragraph as pageCount and
 * position.
 */
package app.reader.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark
{ 
	public int localId;
	public long bookId;
	public BookLocation location;
	public String content;
	public long createTime;
	public long modifyTime;
	public String locationInfo;
	
	public int syncFlag;
	public int deleted;
	public long serverId;
	
	/**
	 * A new bookmark gets localId -1, syncFlag 1, and both timestamps set to the current time.
	 */
	public Bookmark()
	{
		localId=-1;
		
		createTime=System.currentTimeMillis();
		modifyTime=System.currentTimeMillis();
		syncFlag=1;
	}
	public JSONObject toJson(int bookType)
	{
		JSONObject object=new JSONObject();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			object.put("isDelete", deleted);
			object.put("localID", localId);
			object.put("createTime",sdf.format(new Date(createTime)));
			object.put("modifyTime",sdf.format(new Date(modifyTime)));
			object.put("serverID", serverId);
			JSONObject readInfo = new JSONObject();
			
			// bookType 0 writes the pagerange layout. bookType 1 writes the flat layout, with
			// dateTime as milliseconds elapsed since modifyTime. Any other value leaves readInfo
			// empty.
			if (bookType==0) {
				readInfo.put("content", content);
				JSONObject pagerange = new JSONObject();
				pagerange.put("startlocation", location.toJson());
				readInfo.put("pagerange", pagerange);
			} else if(bookType==1){
				readInfo.put("desc", content);
				readInfo.put("dateTime", System.currentTimeMillis()-modifyTime);
				JSONObject location1=new JSONObject();
				location1.put("pageCount", location.chapterIndex);
				location1.put("position",location.paragraphIndexInChapter);
				readInfo.put("location", location1);
			}
			object.put("readInfo", readInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
		
	}
	public Bookmark(JSONObject readProgress)
	{
		// Defaults are set first, and syncFlag becomes 0 only after both dates parse. A record
		// that fails earlier keeps syncFlag 1 and the current timestamps.
		this();
		try {
			localId = readProgress.getInt("localID");
			serverId = readProgress.getLong("serverID");
			deleted = readProgress.getInt("isDelete");
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			createTime=sdf.parse(readProgress.getString("createTime")).getTime();
			modifyTime=sdf.parse(readProgress.getString("modifyTime")).getTime();
			syncFlag = 0;
			JSONObject readInfo = readProgress.getJSONObject("readInfo");
			locationInfo=readInfo.optString("locationInfo");
			// The layout is chosen by which key is present; if neither key is present, location
			// stays null and content is unset.
			if(readInfo.has("pagerange")){
			content=readInfo.optString("content");
			location = new BookLocation(readInfo.getJSONObject("pagerange").getJSONObject("startlocation").getJSONObject("readInfo"));
			}else if(readInfo.has("location")){
				content=readInfo.optString("desc");
				location=new BookLocation(readInfo.getJSONObject("location").getInt("pageCount"),
						readInfo.getJSONObject("location").getInt("position"),0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
