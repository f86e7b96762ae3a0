/*
 * Holds a user's account state read from JSON: nickname, avatar, VIP flag and expiry, coin and
 * voucher balances, purchase counts, feature flags, monthly-plan start, end and discount, and a
 * current_time value. fillObject overwrites every field from one JSONObject. Getters and setters
 * expose them, and toString lists them all as label:value pairs.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.pelvetor.comtools.AppUtils;

public class UserInfo2 implements Serializable{
	private static final long serialVersionUID = 1713163611385036832L;
	private String nickName;
	private boolean isvip;
	private long expiry_date;
	private int docin_coin;
	private int voucher;
	private String avatar;
	/**是否支持语音书*/
	private boolean buy_voice;
	/**
	 * Set only by fillObject from the key "book_update". There is no setter, and the getter is
	 * getBookUpdate.
	 */
	private boolean isBookUpdate;
	private int purchased_number;
	private int obletec_purchased_number;
	private boolean isRatings;
	/**
	 * Filled from the JSON key "cmobile_user_id", which toString also uses as its label.
	 */
	private String obletec_userId;
	
	/**
	 * These values are stored exactly as read. This class never compares current_time against the
	 * monthly start or end.
	 */
	private long current_time;
	private boolean isMonth;
	private long month_expiry_start;
	private long month_expiry_end;
	private double month_discount;
	
	

	public boolean isMonth() {
		return isMonth;
	}

	public void setMonth(boolean isMonth) {
		this.isMonth = isMonth;
	}

	public long getMonth_expiry_start() {
		return month_expiry_start;
	}

	public void setMonth_expiry_start(long month_expiry_start) {
		this.month_expiry_start = month_expiry_start;
	}

	public long getMonth_expiry_end() {
		return month_expiry_end;
	}

	public void setMonth_expiry_end(long month_expiry_end) {
		this.month_expiry_end = month_expiry_end;
	}

	public long getCurrent_time() {
		return current_time;
	}

	public void setCurrent_time(long current_time) {
		this.current_time = current_time;
	}

	public double getMonth_discount() {
		return month_discount;
	}

	public void setMonth_discount(double month_discount) {
		this.month_discount = month_discount;
	}

	public String getObletec_userId() {
		return obletec_userId;
	}

	public void setObletec_userId(String obletec_userId) {
		this.obletec_userId = obletec_userId;
	}

	public boolean getBookUpdate() {
		return isBookUpdate;
	}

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

	public int getObletec_purchased_number() {
		return obletec_purchased_number;
	}

	public void setObletec_purchased_number(int obletec_purchased_number) {
		this.obletec_purchased_number = obletec_purchased_number;
	}

	/**
	 * object must be non-null, since the first optString call would throw otherwise.
	 */
	public void fillObject(JSONObject object) {
		// The nickname (or "" when absent) is passed through AppUtils.decodeHtmlEntities before
		// storing. The other strings are stored as read.
		nickName = AppUtils.decodeHtmlEntities(object.optString("nickname",""));
		isvip = object.optBoolean("isvip", false);
		expiry_date = object.optLong("expiry_date", 0);
		docin_coin = object.optInt("docin_coin", 0);
		voucher = object.optInt("voucher", 0);
		avatar = object.optString("avatar", "");
		buy_voice = object.optBoolean("buy_voice", false);
		purchased_number = object.optInt("purchased_number",0);
		obletec_purchased_number = object.optInt("obletec_purchased_number",0);
		isRatings = object.optBoolean("isRatings",false);
		isBookUpdate = object.optBoolean("book_update", false);
		isMonth = object.optBoolean("isMonth", false);
		// This optDouble has no fallback, so org.json returns NaN when the key is missing or not
		// numeric. For example, "0.8" gives 0.8, while no key gives NaN, which compares false with
		// every number.
		month_discount =object.optDouble("month_discount");
		month_expiry_start = object.optLong("month_expiry_start", 0);
		month_expiry_end = object.optLong("month_expiry_end", 0);
		current_time = object.optLong("current_time", 0);
		// optString without a default still returns "" for a missing key in org.json, so this
		// field is never null after filling.
		obletec_userId = object.optString("cmobile_user_id");
	}

	@Override
	public String toString() {
		// book_update and cmobile_user_id are printed under their JSON key names, not the field
		// names isBookUpdate and obletec_userId.
		return "nickName:"+nickName+", avatar:"+avatar+", isvip:"+isvip+", docin_coin:"+docin_coin
			+", voucher:"+voucher+", isRatings:"+isRatings+", buy_voice:"+buy_voice
			+", purchased_number:"+purchased_number+", obletec_purchased_number:"
			+obletec_purchased_number+", book_update:"+isBookUpdate +", cmobile_user_id:"+obletec_userId
			+", isMonth:"+isMonth+", month_expiry_start:"+month_expiry_start+", month_expiry_end:"+month_expiry_end
			+", current_time:"+current_time+", month_discount:"+month_discount+", expiry_date:"+expiry_date;
	}

}
