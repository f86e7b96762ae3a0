/*
 * Holds one purchase record parsed from JSON: amounts, counts, date and origin as numbers, plus a
 * nested BookInfo, ChapterInfo2 and CollectionDocument. fillObject overwrites every field and
 * replaces each nested object with a new instance, which it fills only when the matching key holds
 * a JSON object. Accessors read and write the fields; describe is a public field with no accessor.
 */
package app.model3;

import app.model2.CollectionDocument;

import org.json.JSONObject;

public class PurchaseRecord extends JsonModel{

	private static final long serialVersionUID = 2391661131189385906L;
	
	private int type;  //消费类型
	private String record_id; //交易号
	private String title; //标题
	private long date; //时间
	private int voucher; //兑换券数量
	private int docin_coin; //豆券数量
	private long remainder_days; //会员天数
	private double price; //金额
	private int origin; //来源
	private BookInfo book_info;
	private ChapterInfo2 chapter;
	private CollectionDocument document_info;
	public String describe;
	
	@Override
	public void fillObject(JSONObject jobj) {
		// Each number falls back to 0 when its key is missing or not numeric, so a zero voucher or
		// price may mean either case.
		type=jobj.optInt("type", 0);
		record_id=jobj.optString("record_id", "");
		title=jobj.optString("title", "");
		date=jobj.optLong("date",0);
		voucher=jobj.optInt("voucher",0);
		docin_coin=jobj.optInt("docin_coin", 0);
		remainder_days=jobj.optLong("remainder_days",0);
		// price is read as a double, unlike the integer counts above.
		price=jobj.optDouble("price",0.0);
		origin=jobj.optInt("origin", 0);
		// The nested object is created before the check, so getBook_info is non-null after
		// fillObject; with no book_info object it stays in its default state. The same holds for
		// chapter and document_info below.
		book_info=new BookInfo();
		// optJSONObject returns null both for a missing key and for a value that is not an object,
		// so a string or array under book_info is ignored rather than throwing.
		if(jobj.optJSONObject("book_info")!=null){
			book_info.fillObject(jobj.optJSONObject("book_info"));
		}
		chapter=new ChapterInfo2();
		if(jobj.optJSONObject("chapter")!=null){
			chapter.fillObject(jobj.optJSONObject("chapter"));
		}
		
		document_info=new CollectionDocument();
		if(jobj.optJSONObject("document_info")!=null){
			document_info.fillObject(jobj.optJSONObject("document_info"));
		}
		describe=jobj.optString("describe", "");
	}

	@Override
	public JSONObject getJsonString() {
		return null;
	}

	public int getType() {
	
		return type;
	}

	public void setType(int type) {
	
		this.type = type;
	}

	public String getRecord_id() {
	
		return record_id;
	}

	public void setRecord_id(String record_id) {
	
		this.record_id = record_id;
	}

	public String getTitle() {
	
		return title;
	}

	public void setTitle(String title) {
	
		this.title = title;
	}

	public long getDate() {
	
		return date;
	}

	public void setDate(long date) {
	
		this.date = date;
	}

	public int getVoucher() {
	
		return voucher;
	}

	public void setVoucher(int voucher) {
	
		this.voucher = voucher;
	}

	public int getDocin_coin() {
	
		return docin_coin;
	}

	public void setDocin_coin(int docin_coin) {
	
		this.docin_coin = docin_coin;
	}

	public long getRemainder_days() {
	
		return remainder_days;
	}

	public void setRemainder_days(long remainder_days) {
	
		this.remainder_days = remainder_days;
	}

	public double getPrice() {
	
		return price;
	}

	public void setPrice(double price) {
	
		this.price = price;
	}

	public int getOrigin() {
	
		return origin;
	}

	public void setOrigin(int origin) {
	
		this.origin = origin;
	}

	public BookInfo getBook_info() {
	
		return book_info;
	}

	public void setBook_info(BookInfo book_info) {
	
		this.book_info = book_info;
	}

	public CollectionDocument getDocument_info() {
	
		return document_info;
	}

	public void setDocument_info(CollectionDocument document_info) {
	
		this.document_info = document_info;
	}

	public ChapterInfo2 getChapter() {
	
		return chapter;
	}

	public void setChapter(ChapterInfo2 chapter) {
	
		this.chapter = chapter;
	}
	
	
}
