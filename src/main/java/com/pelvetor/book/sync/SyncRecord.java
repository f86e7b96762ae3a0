/*
 * Holds the row fields that synced reading records share: server, book and account ids, a local
 * id, delete and no-update flags, and creation and modification times. Subclasses add their own
 * payload and convert to and from a HashMap using the keys the base uses, so a map from toMap can
 * rebuild the record.
 */
package com.pelvetor.book.sync;

import java.util.HashMap;

public class SyncRecord {

	protected long serverId;
	protected long bookId;
	protected long accountId;
	
	protected int id;
	protected int isDelete;
	protected int doNotNeedUpdate;
	protected long createTime;
	protected long modifyTime;
	

	public SyncRecord() {
	}

	/**
	 * Each key must be present with the boxed type toMap writes: Long for the ids and times,
	 * Integer for ID and the flags. A missing key fails on unboxing, and a mismatched type throws
	 * ClassCastException.
	 */
	public SyncRecord(HashMap<String, Object> map) {
		
		this.serverId = (Long)map.get("serverID");
		this.bookId = (Long)map.get("bookID");
		this.accountId = (Long)map.get("accountID");
		
		this.id = (Integer)map.get("ID");
		this.isDelete = (Integer)map.get("isDelete");
		this.doNotNeedUpdate = (Integer)map.get("doNotNeedUpdate");
		this.createTime = (Long)map.get("createTime");
		this.modifyTime = (Long)map.get("modifyTime");
	}
	
	/**
	 * 转换成HashMap格式
	 */
	protected HashMap<String, Object> toMap(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("serverID", this.serverId);
		map.put("bookID", this.bookId);
		map.put("accountID", this.accountId);
		map.put("ID", this.id);
		map.put("isDelete", this.isDelete);
		map.put("doNotNeedUpdate", this.doNotNeedUpdate);
		map.put("createTime", this.createTime);
		map.put("modifyTime", this.modifyTime);
		
		return map;
	}
	
	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setDeleted(int isDelete) {
		this.isDelete = isDelete;
	}

	public void setDoNotNeedUpdate(int doNotNeedUpdate) {
		this.doNotNeedUpdate = doNotNeedUpdate;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
}
