/*
 * Caches a user's account figures in a named SharedPreferences file. saveUserInfo flattens a
 * UserProfile into string, boolean and long entries. The getters read some of these back, with
 * defaults for a file that was never written.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.model3.UserProfile;

public class UserPrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    /**
     * Mode 0 is Context.MODE_PRIVATE. One editor is opened here and reused by every saveUserInfo
     * call.
     */
    public UserPrefs(Context context, String spName) {
        prefs = context.getSharedPreferences(spName, 0);
        editor = prefs.edit();
    }

    public void saveUserInfo(UserProfile userProfile) {
        // For example, coin 12 and voucher 3 give "12豆点/3代金券", so the stored value is display text
        // rather than a number.
        String douDianLeft = userProfile.getDocin_coin() + "豆点" + "/" + userProfile.getVoucher() + "代金券";
        editor.putString("SPUserDouDianKey", douDianLeft);
        editor.putString("SPUserPurchasedKey", userProfile.getPurchased_number() + "");
        editor.putString("SPUserHeBooksKey", userProfile.getObletec_purchased_number() + "");
        editor.putBoolean("SPUserVPNKey", userProfile.isIsvip());
        editor.putBoolean("SPUserMonthKey",userProfile.isMonth());
        editor.putLong("SPUserExpiryStartKey",userProfile.getMonth_expiry_start());
        editor.putLong("SPUserExpiryEndKey",userProfile.getMonth_expiry_end());
        editor.putLong("SPUserExpiryCurrentKey",userProfile.getCurrent_time());
        // commit writes all the puts above together, synchronously.
        editor.commit();
    }
    /**
     * The three expiry getters return 0L until saveUserInfo has run.
     */
    public long getExpiryStart(){
        return prefs.getLong("SPUserExpiryStartKey",0L);
    }
    public long getExpiryEnd(){
        return prefs.getLong("SPUserExpiryEndKey",0L);
    }
    public long getExpiryCurrent(){
        return prefs.getLong("SPUserExpiryCurrentKey",0L);
    }
    /**
     * Returns the combined coin and voucher text built by saveUserInfo, or "0" before any save.
     */
    public String getDocinCoin() {
        return prefs.getString("SPUserDouDianKey", "0");
    }

    public String getPurchasedNumber() {
        return prefs.getString("SPUserPurchasedKey", "0");
    }
}
