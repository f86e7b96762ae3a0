/*
 * Holds one recharge record parsed from JSON: an amount, a date value, a description and a way
 * string. fillObject overwrites all four fields, and the accessors read and write them unchanged.
 */
package app.model3;

import org.json.JSONObject;

public class RechargeRecord extends JsonModel {
    
    private static final long serialVersionUID = -3886760339274629984L;
    private int amount;
    private long date;
    private String recharge_desc;
    private String recharge_way;

    @Override
    public void fillObject(JSONObject json) {
        this.amount = json.optInt("amount", 0);
        // Unlike the other string field, recharge_way falls back to the string "2" rather than an
        // empty string when the key is missing; amount and date fall back to 0.
        this.recharge_way = json.optString("recharge_way", "2");
        this.recharge_desc = json.optString("recharge_desc", "");
        this.date = json.optLong("date", 0);
    }

    @Override
    public JSONObject getJsonString() {
        return null;
    }

    public int getAmount() {
        return amount;
    }

    public long getDate() {
        return date;
    }

    public String getRecharge_desc() {
        return recharge_desc;
    }

    public String getRecharge_way() {
        return recharge_way;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setRecharge_desc(String recharge_desc) {
        this.recharge_desc = recharge_desc;
    }

    public void setRecharge_way(String recharge_way) {
        this.recharge_way = recharge_way;
    }

}
