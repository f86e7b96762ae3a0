/*
 * Keeps a book's reading place for sync as two JSON strings, readInfo for the position and
 * deviceInfo for the device, on top of the SyncRecord row fields. setReadPosition and
 * setDeviceInfoMap serialise into those strings, and parseReadPosition reads readInfo back into an
 * Annotation. toMap flattens everything for ReadRecordDao, and init fills a new record for the
 * current account and saves it at once.
 */
package com.pelvetor.book.sync;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.JsonUtils;
import com.pelvetor.comtools.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadInfoSync extends SyncRecord {
	private String readInfo;
	private String deviceInfo;
	/**
	 * An empty value or "-1" means no id is known yet, and resolveUserId then refreshes the
	 * session again.
	 */
	private String cachedUserId = "-1";

	public ReadInfoSync() {
	}

	public ReadInfoSync(HashMap<String, Object> map) {
		super(map);

		this.readInfo = (String) map.get("readInfo");
		this.deviceInfo = (String) map.get("deviceInfo");
	}

	/**
	 * Writes the base keys itself rather than calling super.toMap, then adds readInfo and
	 * deviceInfo; the map constructor reads the same keys back.
	 */
	@Override
	public HashMap<String, Object> toMap() {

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
		map.put("deviceInfo", this.deviceInfo);

		return map;
	}

	public String getReadInfo() {
		return readInfo;
	}

	public void setReadInfo(String readInfo) {
		this.readInfo = readInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Writes the three indices as strings and prefixes the location text with a fixed label;
	 * parseReadPosition depends on both, parsing each index with Integer.parseInt and returning
	 * the label unchanged.
	 */
	public void setReadPosition(com.pelvetor.bookreader.book.ReadPosition position,
			String contents) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("chapterIndex", "" + position.chapterIndex);
		map.put("paragraphIndexInChapter", "" + position.paragraphIndexInChapter);
		map.put("stringIndexInParagraph", ""+ position.stringIndexInParagraph);
		map.put("locationinfo", "全书:" + contents);

		StringBuilder sb = new StringBuilder();
		JsonUtils.writeMap(map, sb);
		this.readInfo = sb.toString();
		Logger.log("book", "readInfo: " + this.readInfo);
	}

	public void setDeviceInfoMap(Map<String, String> deviceInfoMap) {
		StringBuilder sb = new StringBuilder();
		JsonUtils.writeMap(deviceInfoMap, sb);
		this.deviceInfo = sb.toString();
		Logger.log("book", "deviceInfo: " + this.deviceInfo);
	}

	/**
	 * Returns null when readInfo is null, not JSON, missing an index key or holding a non-numeric
	 * index, because every exception is printed and swallowed; the chapter title and content are
	 * never set.
	 */
	public Annotation parseReadPosition() {
		Annotation positon = null;
		java.util.Map<String, Object> map;
		try {
			map = com.pelvetor.comtools.JsonUtils.parseToMap(new JSONObject(this.readInfo));

			com.pelvetor.bookreader.book.ReadPosition readPos = new com.pelvetor.bookreader.book.ReadPosition(
					Integer.parseInt((String) map.get("chapterIndex")),
					Integer.parseInt((String) map.get("paragraphIndexInChapter")),
					Integer.parseInt((String) map.get("stringIndexInParagraph")));
			String locationInfo = (String) map.get("locationinfo");
			positon = new Annotation();
			positon.setPosition(readPos);
			positon.setLocationInfo(locationInfo);
			return positon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return positon;
	}

	/**
	 * deviceInfo must be filled before toMap so the saved row includes it. The account id is the
	 * resolveUserId string parsed by Long.valueOf, so "-1" gives accountId -1. readInfo is not set
	 * here, so the row carries whatever it held, null on a fresh object.
	 */
	public void init(Context context, long bookId) {
		setServerId(-1);
		setAccountId(Long.valueOf(resolveUserId(context)));
		setBookId(bookId);
		setDeleted(0);
		setDoNotNeedUpdate(0);

		long currentTime = System.currentTimeMillis();
		setCreateTime(currentTime);
		setModifyTime(currentTime);
		setDeviceInfoMap(AppUtils.getDeviceInfo(context));

		ReadRecordDao.getInstance().saveReadLocation(
				ReadInfoSync.this.toMap());
	}

	/**
	 * A null context returns "-1" and leaves the cache alone; otherwise the session is refreshed
	 * only while no id is cached, and a failed refresh returns the old cached value.
	 */
	private String resolveUserId(Context context) {

		String userId = "-1";
		if (context == null)
			return userId;
		if (TextUtils.isEmpty(this.cachedUserId) || "-1".equals(this.cachedUserId)) {
			CloudAccount acc = new CloudAccount(context);
			boolean success = acc.refreshSession();
			if (success) {
				this.cachedUserId = acc.level;
			}
		}
		userId = this.cachedUserId;

		return userId;
	}

}
