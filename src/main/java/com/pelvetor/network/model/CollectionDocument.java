/*
 * Holds one collected or purchased document record: mostly string fields plus an order timestamp
 * and two integer counts. It is filled from a flat JSON object but written back nested under a
 * "documents" key, so getJsonString's output has to be unwrapped via that key before it can go
 * through fillObject again.
 */
package com.pelvetor.network.model;

import com.pelvetor.bookshop.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏/购买书籍
 */
public class CollectionDocument extends BaseModel {

    private static final long serialVersionUID = -341209850412948290L;

    public String document_id;
    public String bigpic;
    public String delete;
    public String ext;
    public String filesize;
    public String invoiceid;
    public String key;
    public String mdate;
    public String name;
    public String orderid;
    public String pid;
    public String star;
    public String thumb;
    public String type;
    public long order_date;// 购买时间
    public int document_type;
    public int document_amount;// 文档数量
    public String first_category;// 一级分类
    public String pay_mode;// 购买方式
    public String real_document_id; // 真实文档Id

    @Override
    public JSONObject getJsonString() {
        JSONObject result = new JSONObject();
        try {
            // The fields go into an inner object, and the method returns a wrapper whose single
            // key "documents" holds it.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("document_id", document_id);
            jsonObject.put("bigpic", bigpic);
            jsonObject.put("delete", delete);
            jsonObject.put("ext", ext);
            jsonObject.put("filesize", filesize);
            jsonObject.put("invoiceid", invoiceid);
            jsonObject.put("key", key);
            jsonObject.put("mdate", mdate);
            jsonObject.put("name", name);
            jsonObject.put("orderid", orderid);
            jsonObject.put("pid", pid);
            jsonObject.put("star", star);
            jsonObject.put("thumb", thumb);
            jsonObject.put("type", type);
            jsonObject.put("order_date", order_date);
            jsonObject.put("document_type", document_type);
            jsonObject.put("document_amount", document_amount);
            jsonObject.put("first_category", first_category);
            jsonObject.put("pay_mode", pay_mode);
            jsonObject.put("real_document_id", real_document_id);
            result.put("documents", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void fillObject(JSONObject json) {
        // String fields default to empty text when missing; pay_mode alone defaults to "1", and
        // order_date, document_type and document_amount default to 0.
        document_id = json.optString("document_id", "");
        bigpic = json.optString("bigpic", "");
        delete = json.optString("delete", "");
        ext = json.optString("ext", "");
        filesize = json.optString("filesize", "");
        invoiceid = json.optString("invoiceid", "");
        key = json.optString("key", "");
        mdate = json.optString("mdate", "");
        name = json.optString("name", "");
        orderid = json.optString("orderid", "");
        pid = json.optString("pid", "");
        star = json.optString("star", "");
        thumb = json.optString("thumb", "");
        type = json.optString("type", "");
        // optLong also accepts a numeric string, so "12345" and 12345 give the same order_date.
        order_date = json.optLong("order_date");
        document_type = json.optInt("document_type", 0);
        document_amount = json.optInt("document_amount", 0);
        first_category = json.optString("first_category", "");
        // A reply without pay_mode therefore reads as pay mode "1", not as empty.
        pay_mode = json.optString("pay_mode", "1");
        real_document_id = json.optString("real_document_id", "");
    }

    @Override
    public String toString() {
        // The text starts with the label BSCollectionDocument and lists only the string fields
        // from document_id to type; order_date, the two counts, first_category, pay_mode and
        // real_document_id do not appear.
        return "BSCollectionDocument [document_id=" + document_id + ", bigpic=" + bigpic
                + ", delete="
                + delete + ", ext=" + ext + ", filesize=" + filesize + ", invoiceid=" + invoiceid
                + ", key=" + key + ", mdate=" + mdate + ", name=" + name + ", orderid=" + orderid
                + ", pid=" + pid
                + ", star=" + star + ", thumb=" + thumb + ", type=" + type + "]";
    }
}
