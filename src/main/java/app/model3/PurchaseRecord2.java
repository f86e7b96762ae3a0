/*
 * Parses one purchase record from JSON into scalar fields plus a nested BookInfo and a nested
 * ChapterInfo2. Both children are always created on fill, but each is filled only when its JSON
 * key holds an object.
 */
package app.model3;

import org.json.JSONObject;

public class PurchaseRecord2 extends JsonModel
{

    private static final long serialVersionUID = -574038527135151650L;

    /**
     * Read with optInt, 0 when missing.
     */
    private int type;

    private String record_id;

    private String title;

    private long date;

    /**
     * The price is kept as a string, "" when missing, with no numeric parsing here.
     */
    private String purchase_price;

    // 支付方式
    private String purchase_type;

    // 购买账号 (手机号)
    private String purchase_phone;

    // 书籍信息
    private BookInfo book_info;

    private ChapterInfo2 chapter;

    /**
     * obj must not be null. Scalars use optX with defaults of 0 or "".
     */
    @Override
    public void fillObject(JSONObject obj)
    {
        type = obj.optInt("type", 0);
        record_id = obj.optString("record_id", "");
        title = obj.optString("title", "");
        date = obj.optLong("date", 0);
        purchase_price = obj.optString("purchase_price", "");
        purchase_type = obj.optString("purchase_type", "");
        purchase_phone = obj.optString("purchase_phone", "");

        // If "book_info" is missing, BookInfo.fillObject is not called, so the child keeps Java
        // defaults. For example, getBook_info().getTitle() returns null, not "".
        book_info = new BookInfo();
        if (obj.optJSONObject("book_info") != null)
            book_info.fillObject(obj.optJSONObject("book_info"));

        // Same rule for "chapter": the ChapterInfo2 is always present but filled only from an
        // object value.
        chapter = new ChapterInfo2();
        if (obj.optJSONObject("chapter") != null)
            chapter.fillObject(obj.optJSONObject("chapter"));
    }

    public BookInfo getBook_info()
    {
        return book_info;
    }

    public ChapterInfo2 getChapter()
    {
        return chapter;
    }

    public long getDate()
    {
        return date;
    }

    @Override
    public JSONObject getJsonString()
    {
        return null;
    }

    public String getPurchase_phone()
    {
        return purchase_phone;
    }

    public String getPurchase_price()
    {
        return purchase_price;
    }

    public String getPurchase_type()
    {
        return purchase_type;
    }

    public String getRecord_id()
    {
        return record_id;
    }

    public String getTitle()
    {
        return title;
    }

    public int getType()
    {
        return type;
    }

    public void setBook_info(BookInfo book_info)
    {
        this.book_info = book_info;
    }

    public void setChapter(ChapterInfo2 chapter)
    {
        this.chapter = chapter;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public void setPurchase_phone(String purchase_phone)
    {
        this.purchase_phone = purchase_phone;
    }

    public void setPurchase_price(String purchase_price)
    {
        this.purchase_price = purchase_price;
    }

    public void setPurchase_type(String purchase_type)
    {
        this.purchase_type = purchase_type;
    }

    public void setRecord_id(String record_id)
    {
        this.record_id = record_id;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
