/*
 * Holds one recharge package parsed from JSON: an id, a price, two gift amounts, an image URL and
 * a first price. fillObject overwrites all six fields on each call, using empty strings and zero
 * for absent keys.
 */
package app.model3;

import org.json.JSONObject;

public class RechargePackage extends JsonModel {
    
    private static final long serialVersionUID = -8632856301400417327L;
    
    private String recharge_id;
    private int price; //价格
    private int cny_gift; //送的豆券
    private int vip_gift; //vip数据
    private String image_url;
    private int first_price;

    @Override
    public void fillObject(JSONObject json) {
        recharge_id = json.optString("recharge_id", "");
        // optInt gives 0 when a key is missing or its value is not numeric, and a fractional JSON
        // number is truncated toward zero, so 9.9 becomes 9.
        price = json.optInt("price", 0);
        cny_gift = json.optInt("cny_gift", 0);
        vip_gift = json.optInt("vip_gift", 0);
        image_url = json.optString("image_url", "");
        first_price = json.optInt("first_price", 0);
    }

    @Override
    public JSONObject getJsonString() {
        return null;
    }

    public int getCny_gift() {
        return cny_gift;
    }

    /**
     * first_price has a getter but can be set only through fillObject.
     */
    public int getFirst_price() {
    
        return first_price;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getPrice() {
        return price;
    }

    public String getRecharge_id() {
        return recharge_id;
    }

    public int getVip_gift() {
        return vip_gift;
    }

    public void setCny_gift(int cny_gift) {
        this.cny_gift = cny_gift;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRecharge_id(String recharge_id) {
        this.recharge_id = recharge_id;
    }

    public void setVip_gift(int vip_gift) {
        this.vip_gift = vip_gift;
    }

}
