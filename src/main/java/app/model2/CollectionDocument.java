/*
 * Represents a document record that is read from flat JSON and written back wrapped under a
 * "documents" key. fillObject turns absent string keys into empty strings and absent numbers into
 * 0, except pay_mode, which falls back to "1". It sets the purchase and privacy flags only when
 * their keys exist. getJsonString writes every field, including both flags, while toString reports
 * only the fields up to type.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model3.JsonModel;

public class CollectionDocument extends JsonModel {
    private static final long serialVersionUID = -341209850412948290L;
    public String document_id; // 文档的id
    public String bigpic; // 大封面link
    public String delete;
    public String ext; // 后缀名
    public String filesize; // 文档大小
    public String invoiceid;
    public String key;
    public String mdate; // 修改时间
    public String name; // 文档名称
    public String orderid;
    public String pid;
    public String star; // 文档评分
    public String thumb; // 小图片
    public String type; // 文档类型


    public long order_date; // 购买时间
    public int document_type;
    public int document_amount;
    public String first_category;

    public String pay_mode; // 付费类型
    public boolean isPay; // 是否已购买
    public boolean isPrivate;
    public String real_document_id; // 真实的文档的id

    @Override
    public void fillObject(JSONObject jsonobj) {
        document_id = jsonobj.optString("document_id", "");
        bigpic = jsonobj.optString("bigpic", "");
        delete = jsonobj.optString("delete", "");
        ext = jsonobj.optString("ext", "");
        filesize = jsonobj.optString("filesize", "");
        invoiceid = jsonobj.optString("invoiceid", "");
        key = jsonobj.optString("key", "");
        mdate = jsonobj.optString("mdate", "");
        name = jsonobj.optString("name", "");
        orderid = jsonobj.optString("orderid", "");
        pid = jsonobj.optString("pid", "");
        star = jsonobj.optString("star", "");
        thumb = jsonobj.optString("thumb", "");
        type = jsonobj.optString("type", "");
        // optLong without a default gives 0 when the key is absent or can't be read as a number.
        order_date = jsonobj.optLong("order_date");
        document_type = jsonobj.optInt("document_type", 0);
        document_amount = jsonobj.optInt("document_amount", 0);
        first_category = jsonobj.optString("first_category", "");
        pay_mode = jsonobj.optString("pay_mode", "1");
        real_document_id = jsonobj.optString("real_document_id", "");
        // 优先读取isPay，没有时读取purchased
        if (jsonobj.has("isPay")) {
            isPay = jsonobj.optBoolean("isPay", false);
        } else if (jsonobj.has("purchased")) {
            isPay = jsonobj.optBoolean("purchased", false);
        }
        // isPrivate changes only when isPrivateDocument is present, so refilling from JSON without
        // that key leaves the previous value.
        if (jsonobj.has("isPrivateDocument")) {
            isPrivate = jsonobj.optBoolean("isPrivateDocument", false);
        }
    }

    @Override
    public JSONObject getJsonString() {
        JSONObject jsonobj = new JSONObject();
        try {
            // The fields go into an inner object stored under "documents", while fillObject reads
            // them at the top level, so feeding this output back means passing the inner object.
            // Null string fields are left out, because put with null removes the key.
            JSONObject value = new JSONObject();
            value.put("document_id", document_id);
            value.put("bigpic", bigpic);
            value.put("delete", delete);
            value.put("ext", ext);
            value.put("filesize", filesize);
            value.put("invoiceid", invoiceid);
            value.put("key", key);
            value.put("mdate", mdate);
            value.put("name", name);
            value.put("orderid", orderid);
            value.put("pid", pid);
            value.put("star", star);
            value.put("thumb", thumb);
            value.put("type", type);
            value.put("order_date", order_date);
            value.put("document_type", document_type);
            value.put("document_amount", document_amount);
            value.put("first_category", first_category);
            value.put("pay_mode", pay_mode);
            value.put("isPay", isPay);
            value.put("isPrivateDocument", isPrivate);
            value.put("real_document_id", real_document_id);
            jsonobj.put("documents", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    @Override
    public String toString() {
        return "BSCollectionDocument [document_id=" + document_id + ", bigpic=" + bigpic + ", delete=" + delete + ", ext=" + ext
                + ", filesize=" + filesize + ", invoiceid=" + invoiceid + ", key=" + key + ", mdate=" + mdate + ", name=" + name
                + ", orderid=" + orderid + ", pid=" + pid + ", star=" + star + ", thumb=" + thumb + ", type=" + type
                + "]";
    }
}
