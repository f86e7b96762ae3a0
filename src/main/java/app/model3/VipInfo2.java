/*
 * Holds VIP status, balances, download counts, two privilege texts and the list of purchasable VIP
 * products, all read from a JSON object. fillObject sets the public fields, and each "vip_list"
 * entry becomes a VipProduct.
 */
package app.model3;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipInfo2 implements Serializable
{
    private static final long serialVersionUID = 121646414393562321L;

    public int normal_downloadNum;

    public String privilege_one;

    public String privilege_two;

    public ArrayList<VipProduct> productList;

    public int vip_downloadNum;

    // 是否是vip
    public boolean isvip;

    // 过期时间
    public long expiry_date;

    public int docin_coin;

    public int discount;

    public int voucher;

    public void fillObject(JSONObject object) throws JSONException
    {
        // A null object returns at once. All fields keep their previous values, and productList
        // stays null if it was never filled.
        if (object == null)
            return;

        isvip = object.optBoolean("isvip", false);
        expiry_date = object.optLong("expiry_date", 0);
        docin_coin = object.optInt("docin_coin", 0);
        discount = object.optInt("discount", 0);
        vip_downloadNum = object.optInt("vip_downloadNum", 0);
        normal_downloadNum = object.optInt("normal_downloadNum", 0);
        voucher = object.optInt("voucher", 0);
        privilege_one = object.optString("privilege_one", "");
        privilege_two = object.optString("privilege_two", "");

        // The list is reset before the array check, so a missing "vip_list" leaves an empty list.
        productList = new ArrayList<VipProduct>();
        JSONArray array = object.optJSONArray("vip_list");
        if (array == null)
            return;

        for (int i = 0; i < array.length(); i++)
        {
            VipProduct product = new VipProduct();
            // getJSONObject throws JSONException for a non-object element. The exception
            // propagates, and productList keeps only the entries added before it.
            product.fillObject(array.getJSONObject(i));
            productList.add(product);
        }
    }
}
