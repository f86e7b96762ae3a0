/*
 * One purchasable VIP product, parsed from a JSON object into an id, name, integer price, integer
 * saving and image URL. The getters and setters read or change single fields.
 */
package app.model3;

import org.json.JSONObject;

public class VipProduct extends JsonModel
{

    private static final long serialVersionUID = -4427394331410204885L;

    private String vip_id;

    private String name;

    /**
     * Read with optInt, so a missing or non-numeric price becomes 0.
     */
    private int price;

    // 对应的优惠
    private int save_on;

    private String image_url;

    /**
     * obj must not be null. Each key falls back to "" or 0 when missing.
     */
    @Override
    public void fillObject(JSONObject obj)
    {
        vip_id = obj.optString("vip_id", "");
        name = obj.optString("name", "");
        price = obj.optInt("price", 0);
        save_on = obj.optInt("save_on", 0);
        image_url = obj.optString("image_url", "");
    }

    /**
     * Static accessor that returns the class's serialVersionUID constant.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    public String getImage_url()
    {
        return image_url;
    }

    @Override
    public JSONObject getJsonString()
    {
        return null;
    }

    public String getName()
    {
        return name;
    }

    public int getPrice()
    {
        return price;
    }

    public int getSave_on()
    {
        return save_on;
    }

    public String getVip_id()
    {
        return vip_id;
    }

    public void setImage_url(String image_url)
    {
        this.image_url = image_url;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPrice(int price)
    {
        this.price = price;
    }

    public void setSave_on(int save_on)
    {
        this.save_on = save_on;
    }

    public void setVip_id(String vip_id)
    {
        this.vip_id = vip_id;
    }

}
