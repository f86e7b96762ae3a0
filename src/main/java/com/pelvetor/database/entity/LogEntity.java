/*
 * Records one logged operation on a file or folder: who did it, when, what kind, and two free
 * arguments. Every field is a string except the numeric logId. init fills all fields but logId,
 * which only setLogId sets.
 */
package com.pelvetor.database.entity;

public class LogEntity {
	/** 后台唯一标识 **/
	long logId;
	/** 控制文件ID **/
	String logFileId;
	/** 控制类型 **/
	String logContrlType;
	/** 操作文件还是文件夹 **/
	String logIsfile;
	/** 参数1 **/
	String logArg1;
	/** 参数2 **/
	String logArg2;
	/** 控制时间 **/
	String logTime;
	/** 控制人ID **/
	String logUserId;

	/**
	 * logId is left as it was, which is 0 on a new object, so set it separately when it is known.
	 */
	public void init(String logFileId, String logContrlType, String logIsfile,
			String logArg1, String logArg2, String logTime, String logUserId) {
		this.logFileId = logFileId;
		this.logContrlType = logContrlType;
		this.logIsfile = logIsfile;
		this.logArg1 = logArg1;
		this.logArg2 = logArg2;
		this.logTime = logTime;
		this.logUserId = logUserId;
	}
	public long getLogId() {
		return logId;
	}
	public void setLogId(long logId) {
		this.logId = logId;
	}
	public String getLogFileId() {
		return logFileId;
	}
	public void setLogFileId(String logFileId) {
		this.logFileId = logFileId;
	}
	public String getLogContrlType() {
		return logContrlType;
	}
	public void setLogContrlType(String logContrlType) {
		this.logContrlType = logContrlType;
	}
	public String getLogIsfile() {
		return logIsfile;
	}
	public void setLogIsfile(String logIsfile) {
		this.logIsfile = logIsfile;
	}
	public String getLogArg1() {
		return logArg1;
	}
	public void setLogArg1(String logArg1) {
		this.logArg1 = logArg1;
	}
	public String getLogArg2() {
		return logArg2;
	}
	public void setLogArg2(String logArg2) {
		this.logArg2 = logArg2;
	}
	public String getLogTime() {
		return logTime;
	}
	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}
	public String getLogUserId() {
		return logUserId;
	}
	public void setLogUserId(String logUserId) {
		this.logUserId = logUserId;
	}

}
