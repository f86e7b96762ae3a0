/*
 * Holds one highlighted passage with an optional note: start and end locations, excerpt, chapter,
 * line colour and sync state. It converts to and from a sync JSON record. isInRange treats the
 * passage as half-open, containing the start location but not the end. toJson writes both ends
 * through BookLocation.toJson, and the JSON constructor unwraps their readInfo objects, so the two
 * formats match.
 */
package app.reader.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Note {
    public String noteText = "";
    public BookLocation startLocation;
    public BookLocation endLocation;
    public String content;
    
    /**
     * Set to 1 for records created locally; records read from JSON set it to 0 once every field
     * before it has parsed.
     */
    public int syncFlag = 1;
    public long createTime;
    public long modifyTime;
    public int localId = -1;
    public int serverId;
    public int deleted;
    
    public String chapterTitle;
    public int chapterIndex;
    public int lineColor;
    public long date;
    
	public Note()
	{
		this.createTime = System.currentTimeMillis();
		this.modifyTime = System.currentTimeMillis();
		
		startLocation = new BookLocation();
		endLocation = new BookLocation();
	}
	
	/**
	 * Copies only the two locations, as separate BookLocation objects without anchor strings.
	 * Text, colour, ids and chapter are left at their defaults, and the timestamps are set to now.
	 */
	@Override
	public Note clone()
	{
		Note note=new Note();
		
		if(this.startLocation!=null)
		{
			note.startLocation = new BookLocation(this.startLocation);
		}
		
		if(this.endLocation!=null)
		{
			note.endLocation = new BookLocation(this.endLocation);
		}

		return note;
	}
	
	/**
	 * The start is inclusive and the end exclusive: a loc equal to startLocation is in range, and
	 * a loc equal to endLocation is not. loc and both ends must be non-null.
	 */
	public boolean isInRange(BookLocation loc) 
	{
		if(loc.isBefore(this.startLocation))
		{
			return false;	
		}
		if(!loc.isBefore(endLocation))
		{
			return false;	
		}
		return true;
	}
	
	public JSONObject toJson()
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
			readInfo.put("content", content);
			readInfo.put("chaptertitle", chapterTitle);
			readInfo.put("chapterindex", chapterIndex);
			// Integer.toHexString writes the colour as unsigned hex, so an opaque colour such as
			// 0xff112233 gives #ff112233, which the JSON constructor reads back to the same int.
			readInfo.put("linecolor", "#"+Integer.toHexString(lineColor));
			// The note key is written only when the note text is non-empty.
			if(noteText!=null&&!noteText.equals("")){
				readInfo.put("note", noteText);
			}
			JSONObject pagerange = new JSONObject();
			pagerange.put("date", date);
			JSONObject endnote=endLocation.toJson();
			JSONObject startnote=startLocation.toJson();
			pagerange.put("stoplocation", endnote);
			pagerange.put("startlocation", startnote);
			readInfo.put("pagerange", pagerange);
			object.put("readInfo", readInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;		
	}
	
	@Override
	public String toString()
	{
		String s = "";
		if(startLocation!=null)
		{
			s+=startLocation;
		}
		if(endLocation!=null)
		{
			s+=endLocation;
		}
		
		return s;
	}
	
	/**
	 * Does not call this(), so on a parse failure the timestamps stay 0 and any location not yet
	 * reached stays null.
	 */
	public Note(JSONObject readProgress)
	{
		try {
			localId = readProgress.getInt("localID");
			serverId = readProgress.getInt("serverID");
			deleted = readProgress.getInt("isDelete");
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			createTime=sdf.parse(readProgress.getString("createTime")).getTime();
			modifyTime=sdf.parse(readProgress.getString("modifyTime")).getTime();
			JSONObject readInfo = readProgress.getJSONObject("readInfo");
			chapterIndex = readInfo.getInt("chapterindex");
			chapterTitle=readInfo.optString("chaptertitle");
			content=readInfo.getString("content");
			// Colour is stored as "#" followed by hex digits
			String color=readInfo.getString("linecolor").substring(1);
			// Parsed as a long because eight hex digits with the top bit set exceed int range; the
			// cast then restores the signed colour. For example, ff112233 gives 4279312947 and
			// then -15654349.
			lineColor=(int) Long.parseLong(color, 16);
			syncFlag = 0;
			if(readInfo.has("note")){
				noteText=readInfo.getString("note");
			}
			JSONObject pagerange = readInfo.getJSONObject("pagerange");
			date = pagerange.getLong("date");
			startLocation = new BookLocation(pagerange.getJSONObject("startlocation").getJSONObject("readInfo"));
			endLocation = new BookLocation(pagerange.getJSONObject("stoplocation").getJSONObject("readInfo"));
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
}
