/*
 * Keeps a book position for sync as one readInfo JSON string on top of the SyncRecord row fields,
 * and turns that string back into an Annotation that includes the chapter title and excerpt text.
 */
package com.pelvetor.book.sync;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ReadPositionSync extends SyncRecord {
	
	private String readInfo;
	
	public ReadPositionSync(){}
	
	public ReadPositionSync(HashMap<String, Object> map){
		super(map);
		
		this.readInfo = (String)map.get("readInfo");
	}

	/**
	 * Writes the base keys itself and adds readInfo, matching the keys the map constructor reads.
	 */
	@Override
	public HashMap<String, Object> toMap(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("serverID", this.serverId);
		map.put("bookID", this.bookId);
		map.put("accountID", this.accountId);
		map.put("ID", this.id);
		map.put("isDelete", this.isDelete);
		map.put("doNotNeedUpdate", this.doNotNeedUpdate);
		map.put("createTime", this.createTime);
		map.put("modifyTime", this.modifyTime);
		
		map.put("readInfo", this.readInfo);
		
		return map;
	}
	/**
	 * A missing or empty chaptertitle or content becomes "", while a missing locationinfo stays
	 * null. The two literal characters "/n" in content become real newlines, so "a/nb " ends as
	 * "a\nb". Any parse failure is printed and null is returned.
	 */
	public Annotation parseReadPosition(){
		Annotation positon = null;
		java.util.Map<String, Object> map;
		try {
			map = com.pelvetor.comtools.JsonUtils.parseToMap(new JSONObject(readInfo));
			
			com.pelvetor.bookreader.book.ReadPosition readPos = new com.pelvetor.bookreader.book.ReadPosition(Integer.parseInt((String)map.get("chapterIndex")),
					Integer.parseInt((String)map.get("paragraphIndexInChapter")), 
					Integer.parseInt((String)map.get("stringIndexInParagraph")));
			String title = (String)map.get("chaptertitle");
			String content = (String) map.get("content");
			String locationInfo = (String) map.get("locationinfo");
			title = TextUtils.isEmpty(title) ? "" : title;
			content = TextUtils.isEmpty(content) ? "" : content;
			positon = new Annotation() ;
			positon.setChapterTitle(title.trim());
			positon.setContent(content.replaceAll("/n", "\n").trim());
			positon.setPosition(readPos);
			positon.setLocationInfo(locationInfo);
			return positon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return positon;
	}

}
