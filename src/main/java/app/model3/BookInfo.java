/*
 * Holds one book record built from a server JSON object: catalogue data, purchase and pricing
 * data, serial-publication counters and a local download state. fillObject copies each key into a
 * field, using a fixed default when the key is missing. It also builds fresh BookDetail and
 * PurchasedDocument children from nested objects. The getters and setters then read or change
 * single fields. bookState and bookPropertyType are not read from JSON, so they keep what the
 * caller set when the object is filled again.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONObject;

public class BookInfo implements Serializable
{
    /**
     * Fixed at 1L. Changing it makes previously serialized BookInfo objects fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String book_id;

    private String document_id;

    private String title;

    /**
     * Read from "file_size" as a long, 0 when the key is missing.
     */
    private long file_size;

    private String datetime;

    private String publish_date;

    private String author;

    private String copyright;

    private String ISBN;

    private String preview_document_id;

    // 书籍状态
    public BookState bookState = BookState.UNDOWNLOADED;

    /**
     * Public and not assigned anywhere in this class, so it stays 0 unless a caller sets it;
     * fillObject does not touch it.
     */
    public int bookPropertyType;

    // 是否能预览
    private boolean canPreview;

    // 购买日期
    private String purchase_date;

    /**
     * fillObject does not read this field, so it is 0 after parsing and changes only through
     * setOrder_date.
     */
    private long order_date;

    // 支付方式
    private String pay_mode;

    // 当前售价
    private double current_price;

    // 原始售价
    private double original_price;

    // 是否使用了代金券
    private boolean user_voucher;

    // 是否已经支付
    private boolean isPay;

    // 是否收藏
    private boolean isStar;

    /**
     * Read from key "collected". It is separate from isStar, which reads key "isStar"; both
     * default to false.
     */
    private boolean collected;

    // 发票号
    private String invoice_id;

    // 订单号
    private String order_id;

    private String download_url;

    // 大封面
    private String large_cover;

    private String cover_url;

    private String format;

    private String category_name;

    // 书籍分类ID
    private String category_id;

    // 阅读图书量
    private int read_count;

    /**
     * Replaced by a new BookDetail on every fillObject call, so it is not null after a fill. Java
     * serialization of this object also serializes it, so its type must be Serializable for that
     * to succeed.
     */
    private BookDetail book_detail;

    /**
     * Defaults to the string "0" when missing, unlike most other string fields here, which default
     * to "".
     */
    private String book_type;
    private int price_words;
    private boolean serial_end;
    private int serial_chapter;

    private String folder_id;
    /**
     * Public, and set to -1 when "max_voucher" is missing, which keeps a missing key apart from an
     * explicit 0.
     */
    public int max_voucher;

    private long words;
    private int discount;
    private boolean all_purchased;
    private String copyright_id;
    /**
     * Defaults to "-1" when the key is missing, while obletec_price and obletec_bookid default to
     * "".
     */
    private String obletec_chargemode;
    private String obletec_price;
    private String obletec_bookid;
    /**
     * Read as a long from "limit_time", 0 when missing.
     */
    private long limit_time;
    private int fast_read;

    /**
     * Read with optDouble, 0 when missing; it is stored apart from current_price and
     * original_price.
     */
    private double special_price;

    private String discount_label;

    /**
     * Like book_detail, replaced by a new PurchasedDocument on each fill and serialized with this
     * object.
     */
    private PurchasedDocument document;

    /**
     * Local download state kept only in the public bookState field. setBookState can move between
     * any values; no transition order is checked here.
     */
    public enum BookState
    {
        // 未下载
        UNDOWNLOADED,
        // 下载中
        DOWNLOADING,
        // 已下载
        DOWNLOADED,
    }

    /**
     * Overwrites every JSON-backed field in a single pass. Scalars come from optString, optLong,
     * optDouble, optInt or optBoolean with an explicit default, so a missing key never throws.
     * Nested objects are always rebuilt. Calling it again on the same instance discards the
     * previous values of those fields.
     */
    public void fillObject(JSONObject obj)
    {
        // A null obj returns before any assignment. A previously filled object keeps all its old
        // values; a new one keeps Java defaults, such as null strings and bookState UNDOWNLOADED.
        if (obj == null)
            return;

        book_id = obj.optString("book_id", "");
        document_id = obj.optString("document_id", "");
        title = obj.optString("title", "");
        file_size = obj.optLong("file_size", 0);
        datetime = obj.optString("datetime", "");
        publish_date = obj.optString("publish_date", "");
        author = obj.optString("author", "");
        copyright = obj.optString("copyright", "");
        ISBN = obj.optString("ISBN", "");
        canPreview = obj.optBoolean("canPreview", false);
        preview_document_id = obj.optString("preview_document_id", "");
        purchase_date = obj.optString("purchase_date", "");
        pay_mode = obj.optString("pay_mode", "");
        current_price = obj.optDouble("current_price", 0);
        original_price = obj.optDouble("original_price", 0);
        // The JSON key is "use_voucher" but the field is user_voucher, exposed through
        // isUser_voucher.
        user_voucher = obj.optBoolean("use_voucher", false);
        isPay = obj.optBoolean("isPay", false);
        collected = obj.optBoolean("collected", false);
        invoice_id = obj.optString("invoice_id", "");
        order_id = obj.optString("order_id", "");
        download_url = obj.optString("download_url", "");
        large_cover = obj.optString("large_cover", "");
        cover_url = obj.optString("cover_url", "");
        format = obj.optString("format", "");
        category_name = obj.optString("category_name", "");
        category_id = obj.optString("category_id", "");
        read_count = obj.optInt("read_count", 0);

        // A missing or non-object "book_detail" makes optJSONObject return null. An empty
        // JSONObject is then used, so BookDetail.fillObject always receives a non-null argument
        // and runs its own defaults.
        book_detail = new BookDetail();
        JSONObject book_detail_obj = obj.optJSONObject("book_detail");
        if(book_detail_obj==null)
        {
            book_detail_obj = new JSONObject();
        }
        book_detail.fillObject(book_detail_obj);

        // A missing key yields "0", not "".
        book_type = obj.optString("book_type","0");
        price_words =obj.optInt("price_words",0);
        serial_end = obj.optBoolean("serial_end",false);
        serial_chapter = obj.optInt("serial_chapter",0);
        folder_id = obj.optString("folder_id","");
        isStar = obj.optBoolean("isStar",false);
        words = obj.optInt("words",0);
        discount = obj.optInt("discount",0);
        all_purchased = obj.optBoolean("all_purchased",false);
        copyright_id = obj.optString("copyright_id", "");
        obletec_chargemode = obj.optString("obletec_chargemode","-1");
        obletec_price = obj.optString("obletec_price","");
        obletec_bookid = obj.optString("obletec_bookid","");
        limit_time = obj.optLong("limit_time",0);
        fast_read = obj.optInt("fast_read",0);
        special_price = obj.optDouble("special_price", 0);
        // Uses -1, not 0, as the missing-key default.
        max_voucher = obj.optInt("max_voucher", -1);
        discount_label = obj.optString("discount_label", "");
        // Same pattern as book_detail: the child is always created and filled from "document", or
        // from an empty JSONObject when that key is absent or not an object.
        document = new PurchasedDocument();
        JSONObject document_obj = obj.optJSONObject("document");
        if(document_obj == null)
        {
            document_obj = new JSONObject();
        }
        document.fillObject(document_obj);
    }

    /**
     * Static accessor that returns the constant 1L.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    public String getAuthor()
    {
        return author;
    }

    /**
     * Returns UNDOWNLOADED until setBookState is called, because fillObject never changes this
     * field.
     */
    public BookState getBookState()
    {
        return bookState;
    }

    public BookDetail getBook_detail()
    {
        return book_detail;
    }

    public String getBook_id()
    {
        return book_id;
    }

    public String getBook_type()
    {
        return book_type;
    }

    public String getCategory_id()
    {
        return category_id;
    }

    public String getCategory_name()
    {
        return category_name;
    }

    public String getObletec_bookid()
    {
        return obletec_bookid;
    }

    public String getObletec_chargemode()
    {
        return obletec_chargemode;
    }

    public String getObletec_price()
    {
        return obletec_price;
    }

    public String getCopyright()
    {
        return copyright;
    }

    public String getCopyright_id() { return copyright_id; }

    public String getCover_url()
    {
        return cover_url;
    }

    public double getCurrent_price()
    {
        return current_price;
    }

    public String getDatetime()
    {
        return datetime;
    }

    public int getDiscount()
    {
        return discount;
    }

    public String getDiscount_label()
    {
        return discount_label;
    }

    public PurchasedDocument getDocument()
    {
        return document;
    }

    public String getDocument_id()
    {
        return document_id;
    }

    public String getDownload_url()
    {
        return download_url;
    }

    public int getFast_read()
    {
        return fast_read;
    }

    public long getFile_size()
    {
        return file_size;
    }

    public String getFolder_id()
    {
        return folder_id;
    }

    public String getFormat()
    {
        return format;
    }

    public String getISBN()
    {
        return ISBN;
    }

    public String getInvoice_id()
    {
        return invoice_id;
    }

    public String getLarge_cover()
    {
        return large_cover;
    }

    public long getLimit_time()
    {
        return limit_time;
    }

    /**
     * Returns 0 unless setOrder_date was called, since parsing skips this field.
     */
    public long getOrder_date()
    {
        return order_date;
    }

    public String getOrder_id()
    {
        return order_id;
    }

    public double getOriginal_price()
    {
        return original_price;
    }

    public String getPay_mode()
    {
        return pay_mode;
    }

    public String getPreview_document_id()
    {
        return preview_document_id;
    }

    public int getPrice_words()
    {
        return price_words;
    }

    public String getPublish_date()
    {
        return publish_date;
    }

    public String getPurchase_date()
    {
        return purchase_date;
    }

    public int getRead_count()
    {
        return read_count;
    }

    public int getSerial_chapter()
    {
        return serial_chapter;
    }

    public double getSpecial_price()
    {
        return special_price;
    }

    public String getTitle()
    {
        return title;
    }

    public long getWords()
    {
        return words;
    }

    public boolean isAll_purchased()
    {
        return all_purchased;
    }

    public boolean isCanPreview()
    {
        return canPreview;
    }

    public boolean isCollected()
    {
        return collected;
    }

    public boolean isPay()
    {
        return isPay;
    }

    public boolean isSerial_end()
    {
        return serial_end;
    }

    public boolean isStar()
    {
        return isStar;
    }

    public boolean isUser_voucher()
    {
        return user_voucher;
    }

    public void setAll_purchased(boolean all_purchased)
    {
        this.all_purchased = all_purchased;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    /**
     * Accepts any value, including null. A later fillObject leaves it as set.
     */
    public void setBookState(BookState bookState)
    {
        this.bookState = bookState;
    }

    /**
     * Accepts null, but the next fillObject replaces it with a new BookDetail.
     */
    public void setBook_detail(BookDetail book_detail)
    {
        this.book_detail = book_detail;
    }

    public void setBook_id(String book_id)
    {
        this.book_id = book_id;
    }

    public void setBook_type(String book_type)
    {
        this.book_type = book_type;
    }

    public void setCanPreview(boolean canPreview)
    {
        this.canPreview = canPreview;
    }

    public void setCategory_id(String category_id)
    {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name)
    {
        this.category_name = category_name;
    }

    public void setObletec_bookid(String obletec_bookid)
    {
        this.obletec_bookid = obletec_bookid;
    }

    public void setObletec_chargemode(String obletec_chargemode)
    {
        this.obletec_chargemode = obletec_chargemode;
    }

    public void setObletec_price(String obletec_price)
    {
        this.obletec_price = obletec_price;
    }

    public void setCollected(boolean collected)
    {
        this.collected = collected;
    }

    public void setCopyright(String copyright)
    {
        this.copyright = copyright;
    }

    public void setCopyright_id(String copyright_id)
    {
        this.copyright_id = copyright_id;
    }

    public void setCover_url(String cover_url)
    {
        this.cover_url = cover_url;
    }

    public void setCurrent_price(double current_price)
    {
        this.current_price = current_price;
    }

    public void setDatetime(String datetime)
    {
        this.datetime = datetime;
    }

    public void setDiscount(int discount)
    {
        this.discount = discount;
    }

    public void setDiscount_label(String discount_label)
    {
        this.discount_label = discount_label;
    }

    /**
     * The next fillObject replaces whatever is set here with a fresh PurchasedDocument.
     */
    public void setDocument(PurchasedDocument document)
    {
        this.document = document;
    }

    public void setDocument_id(String document_id)
    {
        this.document_id = document_id;
    }

    public void setDownload_url(String download_url)
    {
        this.download_url = download_url;
    }

    public void setFast_read(int fast_read)
    {
        this.fast_read = fast_read;
    }

    public void setFile_size(long file_size)
    {
        this.file_size = file_size;
    }

    public void setFolder_id(String folder_id)
    {
        this.folder_id = folder_id;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void setISBN(String iSBN)
    {
        ISBN = iSBN;
    }

    public void setInvoice_id(String invoice_id)
    {
        this.invoice_id = invoice_id;
    }

    public void setLarge_cover(String large_cover)
    {
        this.large_cover = large_cover;
    }

    public void setLimit_time(long limit_time)
    {
        this.limit_time = limit_time;
    }

    public void setOrder_date(long order_date)
    {
        this.order_date = order_date;
    }

    public void setOrder_id(String order_id)
    {
        this.order_id = order_id;
    }

    public void setOriginal_price(double original_price)
    {
        this.original_price = original_price;
    }

    public void setPay(boolean isPay)
    {
        this.isPay = isPay;
    }

    public void setPay_mode(String pay_mode)
    {
        this.pay_mode = pay_mode;
    }

    public void setPreview_document_id(String preview_document_id)
    {
        this.preview_document_id = preview_document_id;
    }

    public void setPrice_words(int price_words)
    {
        this.price_words = price_words;
    }

    public void setPublish_date(String publish_date)
    {
        this.publish_date = publish_date;
    }

    public void setPurchase_date(String purchase_date)
    {
        this.purchase_date = purchase_date;
    }

    public void setRead_count(int read_count)
    {
        this.read_count = read_count;
    }

    public void setSerial_chapter(int serial_chapter)
    {
        this.serial_chapter = serial_chapter;
    }

    public void setSerial_end(boolean serial_end)
    {
        this.serial_end = serial_end;
    }

    public void setSpecial_price(double special_price)
    {
        this.special_price = special_price;
    }

    public void setStar(boolean isStar)
    {
        this.isStar = isStar;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUser_voucher(boolean user_voucher)
    {
        this.user_voucher = user_voucher;
    }

    public void setWords(long words)
    {
        this.words = words;
    }
}
