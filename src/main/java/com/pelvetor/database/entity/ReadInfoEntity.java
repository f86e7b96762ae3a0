/*
 * Base for the synced reading records BookMarkEntity and ReadLocationEntity. It holds server id,
 * book id, account id, local ID, isDelete and doNotNeedUpdate values, and create and modify times.
 * The map constructor and toMap convert these fields to and from a HashMap keyed by field name.
 * The subclasses add their own string fields on top.
 */
package com.pelvetor.database.entity;

import java.util.HashMap;

public class ReadInfoEntity {
	protected long serverID;
	protected long bookID;
	protected long accountID;
	protected int ID;
	protected int isDelete;
	protected int doNotNeedUpdate;
	
	protected long createTime;
	protected long modifyTime;
	
	public ReadInfoEntity() {
	}

	/**
	 * Every key must be present with the exact boxed type: Long for the three ids and both times,
	 * Integer for ID, isDelete and doNotNeedUpdate. A missing key throws NullPointerException on
	 * unboxing, and an Integer stored under "bookID" throws ClassCastException.
	 */
	public ReadInfoEntity(HashMap<String, Object> map) {
		this.serverID = (Long) map.get("serverID");
		this.bookID = (Long) map.get("bookID");
		this.accountID= (Long) map.get("accountID");
		this.ID = (Integer) map.get("ID");
		this.isDelete = (Integer) map.get("isDelete");
		this.doNotNeedUpdate = (Integer) map.get("doNotNeedUpdate");
		
		this.createTime = (Long) map.get("createTime");
		this.modifyTime = (Long) map.get("modifyTime");
	}

	/**
	 * Protected here, but both subclasses override it as public and rebuild these same entries
	 * themselves, so key changes must be made in all three places.
	 */
	protected HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("serverID", serverID);
		map.put("bookID", bookID);
		map.put("accountID", accountID);
		
		map.put("ID", ID);
		map.put("isDelete", isDelete);
		map.put("doNotNeedUpdate", doNotNeedUpdate);
		
		map.put("createTime", createTime);
		map.put("modifyTime", modifyTime);
		
		return map;
	}

	public long getServerID() {
		return serverID;
	}

	public void setServerID(long serverID) {
		this.serverID = serverID;
	}

	public long getBookID() {
		return bookID;
	}

	public void setBookID(long bookID) {
		this.bookID = bookID;
	}

	public long getAccountID() {
		return accountID;
	}

	public void setAccountID(long accountID) {
		this.accountID = accountID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getDoNotNeedUpdate() {
		return doNotNeedUpdate;
	}

	public void setDoNotNeedUpdate(int doNotNeedUpdate) {
		this.doNotNeedUpdate = doNotNeedUpdate;
	}
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

}
