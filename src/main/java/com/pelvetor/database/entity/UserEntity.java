/*
 * Holds one row of the user table in memory. Each field is set and read through its accessor with
 * no checks or conversions, so a caller gets back exactly what was stored.
 */
package com.pelvetor.database.entity;

/**
 * A row of table user: the local account id, login name and password, server id, login state,
 * nickname, uid and channel.
 */
public class UserEntity {

	/**
	 * This is the local account id. As a long it reads 0 until setUserId is called, while every
	 * String field starts as null.
	 */
	private long userId;
	private String userName;
	private String userPassword;
	private String userWebID;
	/**
	 * Login state is kept as text rather than a boolean.
	 */
	private String userState;
	private String nickName;
	private String uid;
	private String channel;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setUserWebID(String userWebID) {
		this.userWebID = userWebID;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
