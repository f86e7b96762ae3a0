/*
 * Holds the signed-in user's profile and entitlement data, read from a JSON object by fillObject.
 * The getters and the isMonthPlusVip, isPlusVip and isYearPlusVip checks then read that stored
 * state. Most keys map directly to fields, but several use different names, and a few are read
 * without explicit defaults.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.AppUtils;

public class UserProfile implements Serializable
{
    private static final long serialVersionUID = 1713163611385036832L;

    private String nickName;

    private String avatar;

    // 是否是vip
    private boolean isvip;

    // 过期时间
    private long expiry_date;

    // 豆币余额
    private int docin_coin;

    // 代金券余额
    private int voucher;

    // 是否评过分
    private boolean isRatings;

    // 是否开通语音功能
    private boolean buy_voice;

    // 购买作品数
    private int purchased_number;

    // obletec_作品书籍
    private int obletec_purchased_number;

    // 是否开启了图书更新提醒
    private boolean isBookUpdate;

    // 咪咕 用户ID
    private String obletec_userId;

    private boolean isMonth;
    private double month_discount;

    // 月包时间
    // 生效时间
    private long month_expiry_start;
    // 失效时间
    private long month_expiry_end;

    // 当前时间
    private long current_time;
    // Vip功能权限相关参数
    public String down_limit_msg;
    public String plus_status;
    public String plus_type;
    public int can_down;
    public int max_down;

    /**
     * obj must not be null. Every read is an optX call, so missing keys give defaults instead of
     * exceptions.
     */
    public void fillObject(JSONObject obj)
    {
        // The nickname goes through AppUtils.htmlToText before it is stored; a missing key passes
        // "" in.
        nickName = AppUtils.htmlToText(obj.optString("nickname",""));

        isvip = obj.optBoolean("isvip", false);

        expiry_date = obj.optLong("expiry_date", 0);

        docin_coin = obj.optInt("docin_coin", 0);

        voucher = obj.optInt("voucher", 0);

        avatar = obj.optString("avatar", "");

        buy_voice = obj.optBoolean("buy_voice", false);

        purchased_number = obj.optInt("purchased_number", 0);

        obletec_purchased_number = obj.optInt("obletec_purchased_number", 0);

        isRatings = obj.optBoolean("isRatings",false);

        // Reads key "book_update", not "isBookUpdate".
        isBookUpdate = obj.optBoolean("book_update", false);

        isMonth = obj.optBoolean("isMonth", false);

        // No default is given, so org.json's optDouble returns NaN when the key is missing or not
        // numeric.
        month_discount = obj.optDouble("month_discount");

        month_expiry_start = obj.optLong("month_expiry_start", 0);

        month_expiry_end = obj.optLong("month_expiry_end", 0);

        current_time = obj.optLong("current_time", 0);

        // Reads key "cmobile_user_id". The one-argument optString returns "" when the key is
        // missing.
        obletec_userId = obj.optString("cmobile_user_id");

        // The public download and plus fields are read with the one-argument optString and
        // explicit int defaults of 0.
        max_down = obj.optInt("max_down", 0);
        can_down = obj.optInt("can_down", 0);
        down_limit_msg = obj.optString("down_limit_msg");
        plus_status = obj.optString("plus_status");
        plus_type = obj.optString("plus_type");
    }

    public String getAvatar()
    {
        return avatar;
    }

    public boolean getBookUpdate()
    {
        return isBookUpdate;
    }

    public int getObletec_purchased_number()
    {
        return obletec_purchased_number;
    }

    public String getObletec_userId()
    {
        return obletec_userId;
    }

    public long getCurrent_time()
    {
        return current_time;
    }

    public int getDocin_coin()
    {
        return docin_coin;
    }

    public long getMonth_expiry_end()
    {
        return month_expiry_end;
    }

    public long getMonth_expiry_start()
    {
        return month_expiry_start;
    }

    public String getNickName()
    {
        return nickName;
    }

    public int getPurchased_number()
    {
        return purchased_number;
    }

    public int getVoucher()
    {
        return voucher;
    }

    public boolean isIsvip()
    {
        return isvip;
    }

    public boolean isMonth()
    {
        return isMonth;
    }

    /**
     * Calling equals on the constant returns false instead of throwing when plus_type is null, as
     * it is before fillObject.
     */
    public boolean isMonthPlusVip() {
        return "MONTH".equals(plus_type);
    }

    /**
     * Checks plus_status only. It is independent of plus_type, so "YEAR" with a status other than
     * "OPENED" makes isYearPlusVip true and isPlusVip false.
     */
    public boolean isPlusVip() {
        return "OPENED".equals(plus_status);
    }

    public boolean isYearPlusVip() {
        return "YEAR".equals(plus_type);
    }

    public void setCurrent_time(long current_time)
    {
        this.current_time = current_time;
    }

    public void setMonth(boolean isMonth)
    {
        this.isMonth = isMonth;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    /**
     * The text includes expiry_date and month_discount. It leaves out the public fields
     * down_limit_msg, plus_status, plus_type, can_down and max_down.
     */
    @Override
    public String toString()
    {
        return "nickName:" + nickName + ", avatar:" + avatar + ", isvip:" + isvip + ", docin_coin:" + docin_coin
                + ", voucher:" + voucher + ", isRatings:" + isRatings + ", buy_voice:" + buy_voice
                + ", purchased_number:" + purchased_number + ", obletec_purchased_number:" + obletec_purchased_number
                + ", book_update:" + isBookUpdate + ", cmobile_user_id:" + obletec_userId + ", isMonth:" + isMonth
                + ", month_expiry_start:" + month_expiry_start + ", month_expiry_end:" + month_expiry_end
                + ", current_time:" + current_time + ", month_discount:" + month_discount + ", expiry_date:" + expiry_date;
    }
}
