/*
 * Holds membership status parsed from JSON, mapping the key isvip to vip and expiry_date to
 * expiryDate; missing keys give 0 or false, and the getters return the fields unchanged.
 */
package app.model3;

import org.json.JSONObject;

public class VipInfo{
    public int status;
    public boolean vip;
    public long expiryDate;
    public int docinCoin;
    
    public void fillObject(JSONObject jsonObject) {
        this.status=jsonObject.optInt("status",0);
        this.vip=jsonObject.optBoolean("isvip",false);
        this.expiryDate=jsonObject.optLong("expiry_date",0);
        this.docinCoin=jsonObject.optInt("docin_coin",0);
    }

    public int getDocinCoin() {
    
        return docinCoin;
    }

    public long getExpiryDate() {
    
        return expiryDate;
    }

    public int getStatus() {
    
        return status;
    }

    public boolean isVip() {
    
        return vip;
    }

}
