/*
 * Stores a user's account summary from UserInfo2 in a named preferences file under fixed keys and
 * reads it back with defaults of "0", false or 0. One editor, created in the constructor, serves
 * every save.
 */
package com.pelvetor.comtools;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.bookshop.model.UserInfo2;

public class UserPrefs {

	private SharedPreferences prefs;
	/**
	 * The editor is shared, so saveUserInfo's puts stay pending until its commit.
	 */
	private SharedPreferences.Editor editor;

	public UserPrefs(Context context, String fileName) {
		this.prefs = context.getSharedPreferences(fileName, 0);
		this.editor = prefs.edit();
	}

	/**
	 * Returns the combined coin/voucher text that saveUserInfo writes, not a bare number. The
	 * default is "0".
	 */
	public String getDouDianBalance() {
		return prefs.getString("SPUserDouDianKey", "0");
	}
	
	public String getPurchasedCount() {
		return prefs.getString("SPUserPurchasedKey", "0");
	}
	
	public String getHeBookCount() {
		return prefs.getString("SPUserHeBooksKey", "0");
	}
	
	/**
	 * Reads the value written from isIsvip().
	 */
	public boolean isVip() {
		return prefs.getBoolean("SPUserVPNKey", false);
	}
	
	public long getExpiryStart() {
		return prefs.getLong("SPUserExpiryStartKey", 0);
	}
	
	public long getExpiryEnd() {
		return prefs.getLong("SPUserExpiryEndKey", 0);
	}
	
	public long getExpiryCurrent() {
		return prefs.getLong("SPUserExpiryCurrentKey", 0);
	}

	public void saveUserInfo(final UserInfo2 userInfo2) {
		String douDianDouhao = userInfo2.getDocin_coin() + "豆点/" + userInfo2.getVoucher() + "代金券";
		editor.putString("SPUserDouDianKey", douDianDouhao);
		editor.putString("SPUserPurchasedKey", userInfo2.getPurchased_number()+ "");
		editor.putString("SPUserHeBooksKey", userInfo2.getObletec_purchased_number()+ "");
		editor.putBoolean("SPUserVPNKey", userInfo2.isIsvip());
		editor.putBoolean("SPUserMonthKey", userInfo2.isMonth());
		editor.putLong("SPUserExpiryStartKey", userInfo2.getMonth_expiry_start());
		editor.putLong("SPUserExpiryEndKey", userInfo2.getMonth_expiry_end());
		editor.putLong("SPUserExpiryCurrentKey", userInfo2.getCurrent_time());
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
}
