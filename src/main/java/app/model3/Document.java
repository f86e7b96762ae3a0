/*
 * Holds one document's listing, pricing and purchase fields, read from a flat server JSON object.
 * fillObject assigns the fields, builds sub_documents as DocumentDetail children and builds
 * cover_list as strings; preview_page and isPrivate change only when their keys exist.
 * getJsonString writes a subset, nesting descriptive fields under "document" and keeping boutique
 * and user fields at the top level. The title and summary getters strip HTML when read, while the
 * raw values stay in the fields.
 */
package app.model3;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class Document extends JsonModel {

    /**
     * 文档id
     */
	public String document_id;
    /**
     * 文档标题
     */
    public String title;
    /**
     * 时间
     */
	public String datetime;
    /**
     * 页数
     */
    public String page;
	/**
	 * 文件大小
	 */
	public String file_size;
	public String format;
	public String category_desc;
    /**
     * 被下载次数
     */
	public String popular_level;
	public String summary;
	public boolean flag;
	public String invoice_id;
	public boolean isLatest;
	public String cover_url;
	public ArrayList<String> cover_list;
	public String uploader;
	public String user_id;
	public String user_photo;
	private ArrayList<DocumentDetail> sub_documents;
	/**
	 * 是否是精品文档
	 */
	public boolean isBoutique;
	public int type;
	private String first_category;
	/**
	 * Formats with at most one decimal place and no trailing zero, so 12.0 gives "12" and 9.75
	 * gives "9.8" under the default half-even rounding.
	 */
	public DecimalFormat priceDF = new DecimalFormat("#.#");

	private double original_price;// 原价
	private double current_price;// 当前价格
	public double current_price_preview;// 当前预览价格
	private int document_amount;
	private boolean isPay;// 用户是否已支付
    /**
     * 是否是预览支付
     */
    public boolean isPayForPreview;
	public int discount;
	public int discount_vip;
	public String sid;

	public long read_count;

	/** 文档ID */
	public String real_document_id;
	public int plus_discount_type;
	public double plus_year_discount; // 为Plus会员折扣后的价格

	public ArrayList<String> adCoverUrlList;
	public String adContentUrl;
	public String adTitle;
	public String adId;
	/** 是否是私有文档 */
	public boolean isPrivate;
	private int preview_page;
	private long order_date;// 购买时间
	public String pay_mode;// 付费模式

	private static final long serialVersionUID = 7861090550025813198L;

	@Override
	public void fillObject(JSONObject object) {
		// A null object leaves every field unchanged. This matters because sub_documents children
		// are filled from optJSONObject, which gives null for slots that are not objects.
		if (object == null) {
			return;
		}
		document_id = object.optString("document_id", "");
		title = object.optString("title", "");
		datetime = object.optString("datetime", "");
		// page and popular_level are kept as strings and default to "0" rather than an empty
		// string when missing.
		page = object.optString("page", "0");
		file_size = object.optString("file_size", "");
		format = object.optString("format", "");
		category_desc = object.optString("category_desc", "");
		popular_level = object.optString("popular_level", "0");
		summary = object.optString("summary", "");
		flag = object.optBoolean("flag", false);
		invoice_id = object.optString("invoiceid", "");
		isLatest = object.optBoolean("isLatest", false);
		cover_url = object.optString("cover_url", "");
		uploader = object.optString("uploader", "");
		user_id = object.optString("user_id", "");
		user_photo = object.optString("user_photo", "");
		// Assigned only when the key is present, so refilling from an object without it keeps the
		// earlier value; optInt gives 0 for a value that is not numeric.
		if (object.has("preview_page")) {
			preview_page = object.optInt("preview_page");
		}
		// pay_mode defaults to "1" and type to 1. DocumentDetail.isCommercialKitDocument accepts
		// pay_mode "1", so a missing pay_mode still passes that test.
		pay_mode = object.optString("pay_mode", "1");
		type = object.optInt("type", 1);
		first_category = object.optString("first_category", "");
		// Prices default to 0 when absent, and optDouble also falls back to 0 for values that
		// cannot be read as numbers.
		original_price = object.optDouble("original_price", 0);
		current_price = object.optDouble("current_price", 0);
		current_price_preview = object.optDouble("current_price_preview", 0);
		document_amount = object.optInt("document_amount", 0);
		isPay = object.optBoolean("isPay", false);
		isPayForPreview = object.optBoolean("isPayForPreview", false);
		// Like preview_page, isPrivate keeps its previous value when "isPrivateDocument" is
		// missing.
		if(object.has("isPrivateDocument")){
			isPrivate = object.optBoolean("isPrivateDocument", false);

		}
		order_date = object.optLong("order_date", 0);
		real_document_id = object.optString("real_document_id", "");
		// Without a fallback argument, optBoolean gives false when "boutique_doc" is missing or
		// not a boolean.
		isBoutique = object.optBoolean("boutique_doc");
		discount = object.optInt("discount", 0);
		discount_vip = object.optInt("discount_vip", 0);
		sid = object.optString("sid", "");
		plus_discount_type = object.optInt("plus_discount_type", 0);
		plus_year_discount =object.optDouble("plus_year_discount", 0);

		// Both lists are rebuilt on each call, so repeated fills replace rather than append. A
		// null or non-object element still adds an empty DocumentDetail, keeping the list as long
		// as the array: three entries with one null give three children.
		sub_documents = new ArrayList<DocumentDetail>();
		JSONArray jsonArray = object.optJSONArray("sub_documents");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				DocumentDetail documentDetail = new DocumentDetail();
				documentDetail.fillObject(jsonArray.optJSONObject(i));
				sub_documents.add(documentDetail);
			}
		}
		read_count = object.optLong("read_count", 0);
		cover_list = new ArrayList<>();
		JSONArray coverJsonArray = object.optJSONArray("cover_list");
		if(coverJsonArray!=null){
			for(int i=0;i<coverJsonArray.length();i++){
				// Non-string elements such as numbers are stored in their string form.
				cover_list.add(coverJsonArray.optString(i));
			}
		}
	}

	/**
	 * 获取Jsonstring
	 */
	@Override
	public JSONObject getJsonString() {
		// On a JSONException the stack trace is printed and the partly built object is returned
		// instead of throwing.
		JSONObject jsonObject = new JSONObject();
		try {
			// Only these descriptive fields go under "document"; prices, real_document_id,
			// sub_documents and cover_list are not written.
			JSONObject documentObj = new JSONObject();
			documentObj.put("document_id", document_id);
			documentObj.put("title", title);
			documentObj.put("datetime", datetime);
			documentObj.put("page", page);
			documentObj.put("file_size", file_size);
			documentObj.put("format", format);
			documentObj.put("category_desc", category_desc);
			documentObj.put("popular_level", popular_level);
			documentObj.put("summary", summary);
			documentObj.put("flag", flag);
			documentObj.put("invoice_id", invoice_id);
			documentObj.put("isLatest", isLatest);
			documentObj.put("cover_url", cover_url);
			documentObj.put("uploader", uploader);

			jsonObject.put("document", documentObj);
			// boutique_doc, user_id and user_photo sit beside "document" at the top level, not
			// inside it.
			jsonObject.put("boutique_doc", isBoutique);
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_photo", user_photo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public String getCategory_desc() {
		return category_desc;
	}

	public String getCover_url() {
		return cover_url;
	}

	public double getCurrent_price() {
		return current_price;
	}

	public String getDatetime() {
		return datetime;
	}

	public int getDocument_amount() {
		return document_amount;
	}

	public String getDocument_id() {
		return document_id;
	}

	public String getFile_size() {
		return file_size;
	}

	public String getFirst_category() {
		return first_category;
	}

	public String getFormat() {
		return format;
	}

	public String getInvoice_id() {
		return invoice_id;
	}


	/**
	 * 0 when the JSON had no "order_date".
	 */
	public long getOrder_date() {
		return order_date;
	}

	public double getOriginal_price() {
		return original_price;
	}

	public String getPage() {
		return page;
	}

	public String getPay_mode() {
		return pay_mode;
	}

	public String getPopular_level() {
		return popular_level;
	}



	/**
	 * 0 unless fillObject saw "preview_page" or setPreview_page was called.
	 */
	public int getPreview_page() {
		return preview_page;
	}

	/**
	 * Returns the list built by fillObject itself; it is null until fillObject runs on a non-null
	 * object or setSub_documents is called.
	 */
	public ArrayList<DocumentDetail> getSub_documents() {
		return sub_documents;
	}

	public String getSummary() {
		// Passes the stored summary through AppUtils.htmlToText, while getJsonString and the
		// setter work on the raw value.
		return AppUtils.htmlToText(summary);
	}

	public String getTitle() {
		// Like getSummary, converts the raw title on each call and leaves the stored field as it
		// is.
		return AppUtils.htmlToText(title);
	}

	public int getType() {
		return type;
	}

	public String getUploader() {
		return uploader;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public boolean isBoutique() {
		return isBoutique;
	}


	public boolean isFlag() {
		return flag;
	}

	public boolean isLatest() {
		return isLatest;
	}

	public boolean isPay() {
		return isPay;
	}

	public void setBoutique(boolean isBoutique) {
		this.isBoutique = isBoutique;
	}


	public void setCategory_desc(String category_desc) {
		this.category_desc = category_desc;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public void setCurrent_price(double current_price) {
		this.current_price = current_price;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setDocument_amount(int document_amount) {
		this.document_amount = document_amount;
	}

	public void setDocument_id(String document_id) {
		this.document_id = document_id;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public void setFirst_category(String first_category) {
		this.first_category = first_category;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setInvoice_id(String invoice_id) {
		this.invoice_id = invoice_id;
	}

	public void setLatest(boolean isLatest) {
		this.isLatest = isLatest;
	}

	public void setOrder_date(long order_date) {
		this.order_date = order_date;
	}

	public void setOriginal_price(double original_price) {
		this.original_price = original_price;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	public void setPay_mode(String pay_mode) {
		this.pay_mode = pay_mode;
	}

	public void setPopular_level(String popular_level) {
		this.popular_level = popular_level;
	}

	public void setPreview_page(int preview_page) {
		this.preview_page = preview_page;
	}

	public void setSub_documents(ArrayList<DocumentDetail> sub_documents) {
		this.sub_documents = sub_documents;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}


}
