/*
 * Holds a user's account summary (nickname, avatar, VIP state and expiry, balance, vouchers,
 * feature flags and purchase count), filled from one JSON object, with a getter and setter for
 * each field and a toString.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

public class UserAccountInfo {

	// 别名
	private String nickName;
	
	// 头像url
	private String avatar;
	
	// 是否认证VIP
	private boolean isvip;
	
	// 余额
	private int docin_coin;
	
	// 代金券
	private int voucher;

	// 是否显示边看边评(false 否      true  是)
	private boolean isRatings;
	
	//朗读
	private boolean buy_voice;
	
	// VIP到期时间
	private long expiry_date;
	
	// 购买精品书数目
	private int purchased_number;
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isIsvip() {
		return isvip;
	}

	public void setIsvip(boolean isvip) {
		this.isvip = isvip;
	}

	public long getExpiry_date() {
		return expiry_date;
	}

	public void setExpiry_date(long expiry_date) {
		this.expiry_date = expiry_date;
	}

	public int getDocin_coin() {
		return docin_coin;
	}

	public void setDocin_coin(int docin_coin) {
		this.docin_coin = docin_coin;
	}

	public int getVoucher() {
		return voucher;
	}

	public void setVoucher(int voucher) {
		this.voucher = voucher;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isBuy_voice() {
		return buy_voice;
	}

	public void setBuy_voice(boolean buy_voice) {
		this.buy_voice = buy_voice;
	}

	/**
	 * The boolean field isRatings gets the accessor isRatings and the setter setRatings, following
	 * the bean pattern for an is-prefixed boolean.
	 */
	public boolean isRatings() {
		return isRatings;
	}

	public void setRatings(boolean isRatings) {
		this.isRatings = isRatings;
	}

	public int getPurchased_number() {
		return purchased_number;
	}

	public void setPurchased_number(int purchased_number) {
		this.purchased_number = purchased_number;
	}

	/**
	 * Each call overwrites every field: missing strings become empty, missing numbers 0 and
	 * missing flags false. The nickname is read from the lower-case key nickname into nickName.
	 */
	public void fillObject(JSONObject json){
		
		// 添加 nickname(昵称)
		this.nickName = json.optString("nickname", "");
		
		// 添加 avatar(头像)
		this.avatar = json.optString("avatar", "");
		
		// 添加 isvip(是否VIP用户)
		this.isvip = json.optBoolean("isvip", false);
		
		// 添加 docin_coin(余额)
		this.docin_coin = json.optInt("docin_coin", 0);
		
		// 添加 voucher(代金券)
		this.voucher = json.optInt("voucher", 0);
		
		// Unlike nickName, this JSON key matches the field name isRatings exactly.
		this.isRatings = json.optBoolean("isRatings", false);
		
		this.buy_voice = json.optBoolean("buy_voice", false);
		
		// 添加 expiry_date(VIP到期时间)
		this.expiry_date = json.optLong("expiry_date", 0);
		
		// Read as an int, while expiry_date above is read as a long.
		this.purchased_number = json.optInt("purchased_number", 0);
		
	}
	

	@Override
	public String toString() {
		// expiry_date is the one field not included in the output, and null strings print as
		// "null".
		return "nickName:" + nickName
		+ ", avatar:" + avatar
		+ ", isvip:" + isvip
		+ ", docin_coin:" + docin_coin
		+ ", voucher:" + voucher
		+ ", isRatings:" + isRatings
		+ ", buy_voice:" + buy_voice
		+ ", purchased_number:" + purchased_number;
	}

}
