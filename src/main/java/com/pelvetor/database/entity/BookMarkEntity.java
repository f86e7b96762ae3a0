/*
 * A bookmark record: the shared sync fields of ReadInfoEntity plus readInfo, a JSON string
 * describing the marked spot. fillReadInfo encodes a chapter title, a DocinLocation, a location
 * label and a content snippet into that string. parseReadInfo decodes it back into a ReadInfo.
 * toMap and the map constructor carry readInfo alongside the inherited fields.
 */
package com.pelvetor.database.entity;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.comtools.JsonUtils;
import com.pelvetor.comtools.MM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookMarkEntity extends ReadInfoEntity {
	private String readInfo;

	public BookMarkEntity() {
	}

	/**
	 * The base constructor reads the common fields first; a missing "readInfo" key leaves readInfo
	 * null.
	 */
	public BookMarkEntity(HashMap<String, Object> map) {
		super(map);
		this.readInfo = (String) map.get("readInfo");
	}

	@Override
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("serverID", serverID);
		map.put("bookID", bookID);
		map.put("accountID", accountID);
		map.put("ID", ID);
		map.put("isDelete", isDelete);
		map.put("doNotNeedUpdate", doNotNeedUpdate);
		
		map.put("createTime", createTime);
		map.put("modifyTime", modifyTime);
		
		map.put("readInfo", readInfo);
		return map;
	}

	public String getReadInfo() {
		return readInfo;
	}

	public void setReadInfo(String readInfo) {
		this.readInfo = readInfo;
	}


	public void fillReadInfo(String title, DocinLocation location, String locationinfo,String content) {

		HashMap<String, String> readInfoMap = new HashMap<String, String>();
		readInfoMap.put("chaptertitle", title);
		// The indexes are stored as strings, which parseReadInfo depends on when it casts each
		// value to String before Integer.parseInt.
		readInfoMap.put("chapterIndex", "" + location.chapterIndex);
		readInfoMap.put("paragraphIndexInChapter", "" + location.paragraphIndexInChapter);
		readInfoMap.put("stringIndexInParagraph", "" + location.stringIndexInParagraph);
		// The label gets a fixed prefix, and parseReadInfo hands it back with the prefix still
		// attached.
		readInfoMap.put("locationinfo", "\u5168\u4e66:" + locationinfo);
		readInfoMap.put("content", content);
		
		StringBuilder readInfoSB = new StringBuilder();
		JsonUtils.writeMap(readInfoMap, readInfoSB);
		readInfo = readInfoSB.toString();

		MM.sysout("book", "readInfo: " + readInfo);
	}
	

	public com.pelvetor.database.entity.ReadInfo parseReadInfo() {
		com.pelvetor.database.entity.ReadInfo info =null;
		try {
			// Any failure ends in the catch and returns null: null or malformed readInfo, a
			// missing or non-numeric index, or a missing content value at replaceAll.
			JSONObject jsonObj = new JSONObject(readInfo);
			Map<String, Object> readInfoMap = JsonUtils.parseToMap(jsonObj);
			
			String chapterIndexStr = (String) readInfoMap.get("chapterIndex");
			int chapterIndex = Integer.parseInt(chapterIndexStr);
			
			String paragraphIndexInChapterStr = (String) readInfoMap.get("paragraphIndexInChapter");
			int paragraphIndexInChapter =Integer.parseInt(paragraphIndexInChapterStr);
			
			String stringIndexInParagraphStr = (String) readInfoMap.get("stringIndexInParagraph");
			int stringIndexInParagraph =  Integer.parseInt(stringIndexInParagraphStr);
			
			DocinLocation location = new DocinLocation(chapterIndex, paragraphIndexInChapter, stringIndexInParagraph);
			
			String chaptertitleStr = (String) readInfoMap.get("chaptertitle");
			String contentStr = (String) readInfoMap.get("content");
			
			String locationInfoStr = (String) readInfoMap.get("locationinfo");
			
			info = new com.pelvetor.database.entity.ReadInfo();
			info.setTitle(chaptertitleStr);
			// Turns each two-character "/n" sequence back into a real newline; as a regex "/n" has
			// no special characters, so it matches literally.
			info.setContent(contentStr.replaceAll("/n", "\n"));
			info.setLocation(location);
			info.setLocationinfo(locationInfoStr);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

}
