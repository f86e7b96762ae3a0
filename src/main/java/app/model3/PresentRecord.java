/*
 * Parses one gift record from a JSON object into fields: amount, description, source, time and
 * expiry. The getters and setters read or change single fields.
 */
package app.model3;

import org.json.JSONObject;

// 赠送记录
public class PresentRecord extends JsonModel
{
    private static final long serialVersionUID = 1125661665474133521L;

    // 赠送金额
    private int amount;

    // 赠送说明
    private String present_desc;

    // 赠送来源
    private String present_way;

    // 赠送时间
    private long date;

    // 过期时间
    private long expiry_date;

    /**
     * obj must not be null. Every key is optional and falls back to a default.
     */
    @Override
    public void fillObject(JSONObject obj)
    {
        amount = obj.optInt("amount", 0);
        // Defaults to "1", not "", when the key is missing.
        present_way = obj.optString("present_way", "1");
        present_desc = obj.optString("present_desc", "");
        // date and expiry_date are read as longs and are 0 when their keys are missing.
        date = obj.optLong("date", 0);
        expiry_date = obj.optLong("expiry_date", 0);
    }

    public int getAmount()
    {
        return amount;
    }

    public long getDate()
    {
        return date;
    }

    public long getExpiry_date()
    {
        return expiry_date;
    }

    @Override
    public JSONObject getJsonString()
    {
        return null;
    }

    public String getPresent_desc()
    {
        return present_desc;
    }

    public String getPresent_way()
    {
        return present_way;
    }

    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public void setExpiry_date(long expiry_date)
    {
        this.expiry_date = expiry_date;
    }

    public void setPresent_desc(String present_desc)
    {
        this.present_desc = present_desc;
    }

    public void setPresent_way(String present_way)
    {
        this.present_way = present_way;
    }
}
