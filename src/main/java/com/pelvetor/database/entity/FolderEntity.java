/*
 * Holds one folder's id, name, order key, owner id and remote id. init sets all five at once, and
 * each setter changes one.
 */
package com.pelvetor.database.entity;

public class FolderEntity {
	long folderId;
	String folderName;
	float folderOrderId;
	String folderUserId;
	String folderWebId;
	/**
	 * Unlike BookInfoEntity.init, this also sets the id, so a filled object needs no separate
	 * setFolderId call.
	 */
	public void init(long folderId,String folderName,float folderOrderId,String folderUserId,String folderWebId){
		this.folderId=folderId;
		this.folderName=folderName;
		this.folderOrderId=folderOrderId;
		this.folderUserId=folderUserId;
		this.folderWebId=folderWebId;
	}
	
	public float getFolderOrderId() {
		return folderOrderId;
	}

	public void setFolderOrderId(float folderOrderId) {
		this.folderOrderId = folderOrderId;
	}

	public long getFolderId() {
		return folderId;
	}
	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public String getFolderUserId() {
		return folderUserId;
	}
	public void setFolderUserId(String folderUserId) {
		this.folderUserId = folderUserId;
	}
	public String getFolderWebId() {
		return folderWebId;
	}
	public void setFolderWebId(String folderWebId) {
		this.folderWebId = folderWebId;
	}

}
