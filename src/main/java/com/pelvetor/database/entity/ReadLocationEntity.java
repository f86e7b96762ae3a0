/*
 * A reading-position record: the ReadInfoEntity fields plus two serialized strings, readInfo and
 * deviceInfo. fillReadInfo encodes a DocinLocation and a location label into readInfo.
 * fillDeviceInfo encodes a map of device details into deviceInfo. parseReadInfo decodes readInfo
 * into a ReadInfo holding only location and label, and toMap and the map constructor carry both
 * strings with the inherited fields.
 */
package com.pelvetor.database.entity;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.comtools.JsonUtils;
import com.pelvetor.comtools.MM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadLocationEntity extends ReadInfoEntity {
	private String readInfo;
	private String deviceInfo;

	public ReadLocationEntity() {
	}

	/**
	 * Missing "readInfo" or "deviceInfo" keys leave those fields null, while every inherited key
	 * must be present for super(map) to succeed.
	 */
	public ReadLocationEntity(HashMap<String, Object> map) {
		super(map);
		this.readInfo = (String) map.get("readInfo");
		this.deviceInfo = (String) map.get("deviceInfo");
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
		map.put("deviceInfo", deviceInfo);
		return map;
	}

	public String getReadInfo() {
		return readInfo;
	}

	public void setReadInfo(String readInfo) {
		this.readInfo = readInfo;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void fillReadInfo(DocinLocation location, String locationinfo) {

		HashMap<String, String> readInfoMap = new HashMap<String, String>();
		// Unlike the bookmark version, no title or content is stored, so parseReadInfo has none to
		// return.
		readInfoMap.put("chapterIndex", "" + location.chapterIndex);
		readInfoMap.put("paragraphIndexInChapter", "" + location.paragraphIndexInChapter);
		readInfoMap.put("stringIndexInParagraph", "" + location.stringIndexInParagraph);
		// The label keeps this fixed prefix when parseReadInfo reads it back.
		readInfoMap.put("locationinfo", "\u5168\u4e66:" + locationinfo);

		StringBuilder readInfoSB = new StringBuilder();
		JsonUtils.writeMap(readInfoMap, readInfoSB);
		readInfo = readInfoSB.toString();

		MM.sysout("book", "readInfo: " + readInfo);
	}

	/**
	 * Serializes the whole map through JsonUtils.writeMap and replaces any earlier deviceInfo
	 * rather than merging with it.
	 */
	public void fillDeviceInfo(Map<String, String> infos) {
		StringBuilder deviceInfoSB = new StringBuilder();
		JsonUtils.writeMap(infos, deviceInfoSB);
		deviceInfo = deviceInfoSB.toString();

		MM.sysout("book", "deviceInfo: " + deviceInfo);
	}
	
	
	public com.pelvetor.database.entity.ReadInfo parseReadInfo() {
		com.pelvetor.database.entity.ReadInfo info =null;
		try {
			// info is assigned only after every step succeeds, so bad JSON, a null readInfo, or a
			// missing or non-numeric index prints the exception and returns null. e.g. index
			// strings "3", "12" and "40" give DocinLocation(3, 12, 40).
			JSONObject jsonObj = new JSONObject(readInfo);
			Map<String, Object> readInfoMap = JsonUtils.parseToMap(jsonObj);
			
			String chapterIndexStr = (String) readInfoMap.get("chapterIndex");
			int chapterIndex = Integer.parseInt(chapterIndexStr);
			
			String paragraphIndexInChapterStr = (String) readInfoMap.get("paragraphIndexInChapter");
			int paragraphIndexInChapter =Integer.parseInt(paragraphIndexInChapterStr);
			
			String stringIndexInParagraphStr = (String) readInfoMap.get("stringIndexInParagraph");
			int stringIndexInParagraph =  Integer.parseInt(stringIndexInParagraphStr);
			
			DocinLocation location = new DocinLocation(chapterIndex, paragraphIndexInChapter, stringIndexInParagraph);
			
			String locationInfoStr = (String) readInfoMap.get("locationinfo");
			
			info = new com.pelvetor.database.entity.ReadInfo();
			info.setLocation(location);
			info.setLocationinfo(locationInfoStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

}
