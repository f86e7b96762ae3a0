/*
 * Collects one user behavior event as string fields plus a count, and serializes only the fields
 * that carry values into a JSONObject. Callers can start from getInstanceWithInfo, which stamps
 * the event time, app channel and device and network details, then fill event-specific fields
 * through setters before calling getJsonObject. The first seven string fields start as empty
 * strings and the rest as null, and the serializer treats both states alike, so an unset field
 * never appears as a key. Instances are Serializable, so the field set and serialVersionUID
 * together define the stored form.
 */
package app.stats;

import android.os.Build;
import android.text.TextUtils;

import com.pelvetor.reader.base.base.BaseApplication;
import com.umeng.analytics.AnalyticsConfig;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import util.DateTimeHelper;
import util.NetworkUtils;

/**
 * 行为事件实体，可转为 JSON
 */
public class BehaviorEvent implements Serializable {

    /**
     * Part of the serialized form, so changing it makes instances written before the change fail
     * to deserialize.
     */
    private static final long serialVersionUID = 8830318021551371211L;

    /**
     * The empty-string default means getJsonObject skips this key until a setter supplies a
     * non-empty value, and setting null has the same effect.
     */
    private String book_id = "";
    /**
     * Stored as raw text, and only the JSON output is URL-encoded, so getLocal_book returns the
     * unencoded value.
     */
    private String local_book = "";
    private String document_id = "";
    private String collect_origin = "";
    private String book_type = "";
    private String subject_id = "";
    private String shudan_id = "";
    /**
     * Written to JSON only when greater than zero, so the default 0 and any negative count both
     * leave the number key out.
     */
    private int number = 0;
    /**
     * From here on, string fields default to null, which getJsonObject treats the same as an empty
     * string.
     */
    private String load_channel;
    private String search_input_type;
    private String search_keyword;
    private String document_popular_level;
    private String document_label;
    private String document_screen_num;
    private String document_read_progress;
    private String document_download_position;
    private String document_open_channel;
    private String document_price;

    private String account_balance;
    private String recharge_price;
    private String recharge_channel;
    private String recharge_purchase_type;

    private String retention_time;

    private String abtest_sample_id;
    /**
     * This field and the five below are filled by getInstanceWithInfo. An event made with the
     * plain constructor leaves them null, and they are then omitted from the JSON.
     */
    private String event_time;
    private String app_channel;
    private String device_system;
    private String device_brand;
    private String device_model;
    private String network_type;

    /**
     * Builds an event pre-filled with shared context, reading the application context from
     * BaseApplication, so that context must already be available. The time comes from
     * DateTimeHelper.getCurrentTime at the moment of this call, not when the event is later
     * serialized.
     */
    public static BehaviorEvent getInstanceWithInfo() {
        BehaviorEvent behaviorEvent = new BehaviorEvent();
        behaviorEvent.setEvent_time(DateTimeHelper.getCurrentTime());
        // The channel is looked up through AnalyticsConfig using the application context, so it
        // reflects the channel that library reports for this install.
        behaviorEvent.setApp_channel(AnalyticsConfig.getChannel(BaseApplication.getContext()));
        // Prefixes the OS release string, so a release of 13 yields "Android 13".
        behaviorEvent.setDevice_system("Android " + Build.VERSION.RELEASE);
        behaviorEvent.setDevice_brand(android.os.Build.BRAND);
        behaviorEvent.setDevice_model(Build.MODEL);
        // 网络类型：1 为 WiFi，2 为移动网络
        if (1 == (NetworkUtils.getNetworkType(BaseApplication.getContext()))) {
            behaviorEvent.setNetwork_type("WiFi");
        } else if (2 == (NetworkUtils
                .getNetworkType(BaseApplication.getContext()))) {
            behaviorEvent.setNetwork_type("移动");
        }
        return behaviorEvent;

    }

    /**
     * 只写入非空字段，local_book 以 UTF-8 进行 URL 编码
     */
    public JSONObject getJsonObject() {
        // Keys are added in a fixed order. If an exception is thrown, the remaining fields are
        // skipped and its trace is printed, but the method still returns the keys added so far and
        // never returns null.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(book_id)) {
                jsonObject.put("book_id", book_id);
            }
            if (!TextUtils.isEmpty(local_book)) {
                // Encodes with UTF-8, so a title like "my book.txt" is sent as "my+book.txt".
                // Every other field is sent unencoded.
                jsonObject.put("local_book", URLEncoder.encode(local_book, "UTF-8"));
            }
            if (!TextUtils.isEmpty(document_id)) {
                jsonObject.put("document_id", document_id);
            }
            if (!TextUtils.isEmpty(collect_origin)) {
                jsonObject.put("collect_origin", collect_origin);
            }
            if (!TextUtils.isEmpty(book_type)) {
                jsonObject.put("book_type", book_type);
            }
            if (!TextUtils.isEmpty(subject_id)) {
                jsonObject.put("subject_id", subject_id);
            }
            if (!TextUtils.isEmpty(shudan_id)) {
                jsonObject.put("shudan_id", shudan_id);
            }
            // The numeric field uses a positive check instead of isEmpty, so number=3 yields
            // "number":3 as a JSON number, not a string.
            if (number > 0) {
                jsonObject.put("number", number);
            }
            // The context fields set by getInstanceWithInfo are checked like any other, so an
            // event built with the plain constructor serializes without them.
            if (!TextUtils.isEmpty(event_time)) {
                jsonObject.put("event_time", event_time);
            }
            if (!TextUtils.isEmpty(app_channel)) {
                jsonObject.put("app_channel", app_channel);
            }
            if (!TextUtils.isEmpty(device_system)) {
                jsonObject.put("device_system", device_system);
            }
            if (!TextUtils.isEmpty(device_brand)) {
                jsonObject.put("device_brand", device_brand);
            }
            if (!TextUtils.isEmpty(device_model)) {
                jsonObject.put("device_model", device_model);
            }
            if (!TextUtils.isEmpty(network_type)) {
                jsonObject.put("network_type", network_type);
            }
            if (!TextUtils.isEmpty(load_channel)) {
                jsonObject.put("load_channel", load_channel);
            }
            if (!TextUtils.isEmpty(search_input_type)) {
                jsonObject.put("search_input_type", search_input_type);
            }
            if (!TextUtils.isEmpty(search_keyword)) {
                jsonObject.put("search_keyword", search_keyword);
            }
            if (!TextUtils.isEmpty(document_popular_level)) {
                jsonObject.put("document_popular_level", document_popular_level);
            }
            if (!TextUtils.isEmpty(document_label)) {
                jsonObject.put("document_label", document_label);
            }
            if (!TextUtils.isEmpty(document_screen_num)) {
                jsonObject.put("document_screen_num", document_screen_num);
            }
            if (!TextUtils.isEmpty(document_read_progress)) {
                jsonObject.put("document_read_progress", document_read_progress);
            }
            if (!TextUtils.isEmpty(document_download_position)) {
                jsonObject.put("document_download_position", document_download_position);
            }
            if (!TextUtils.isEmpty(document_open_channel)) {
                jsonObject.put("document_open_channel", document_open_channel);
            }
            if (!TextUtils.isEmpty(document_price)) {
                jsonObject.put("document_price", document_price);
            }
            // Money and retention values are strings and pass through as given, with no numeric
            // parsing or formatting.
            if (!TextUtils.isEmpty(account_balance)) {
                jsonObject.put("account_balance", account_balance);
            }
            if (!TextUtils.isEmpty(recharge_price)) {
                jsonObject.put("recharge_price", recharge_price);
            }
            if (!TextUtils.isEmpty(recharge_channel)) {
                jsonObject.put("recharge_channel", recharge_channel);
            }
            if (!TextUtils.isEmpty(recharge_purchase_type)) {
                jsonObject.put("recharge_purchase_type", recharge_purchase_type);
            }
            if (!TextUtils.isEmpty(retention_time)) {
                jsonObject.put("retention_time", retention_time);
            }
            // This is the last key checked. A newly added field needs its own check here, or it
            // never reaches the JSON even when set.
            if (!TextUtils.isEmpty(abtest_sample_id)) {
                jsonObject.put("abtest_sample_id", abtest_sample_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new JSONObject is built on each call, so setter changes made afterwards do not alter
        // objects that were returned earlier.
        return jsonObject;
    }

    /**
     * Getters return values exactly as stored, including null or empty, unlike getJsonObject,
     * which drops such fields.
     */
    public String getAbtest_sample_id() {
        return abtest_sample_id;
    }

    public String getAccount_balance() {
        return account_balance;
    }

    public String getApp_channel() {
        return app_channel;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getBook_type() {
        return book_type;
    }

    public String getCollect_origin() {
        return collect_origin;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getDevice_system() {
        return device_system;
    }

    public String getDocument_download_position() {
        return document_download_position;
    }

    public String getDocument_id() {
        return document_id;
    }

    public String getDocument_label() {
        return document_label;
    }

    public String getDocument_open_channel() {
        return document_open_channel;
    }

    public String getDocument_popular_level() {
        return document_popular_level;
    }

    public String getDocument_price() {
        return document_price;
    }

    public String getDocument_read_progress() {
        return document_read_progress;
    }

    public String getDocument_screen_num() {
        return document_screen_num;
    }

    public String getEvent_time() {
        return event_time;
    }

    public String getLoad_channel() {
        return load_channel;
    }

    /**
     * Returns the raw text, not the URL-encoded form that is written to the JSON.
     */
    public String getLocal_book() {
        return local_book;
    }

    public String getNetwork_type() {
        return network_type;
    }

    /**
     * May return 0 or a negative value, even though such values never reach the JSON.
     */
    public int getNumber() {
        return number;
    }

    public String getRecharge_channel() {
        return recharge_channel;
    }

    public String getRecharge_price() {
        return recharge_price;
    }

    public String getRecharge_purchase_type() {
        return recharge_purchase_type;
    }

    public String getSearch_input_type() {
        return search_input_type;
    }

    public String getSearch_keyword() {
        return search_keyword;
    }

    public String getShudan_id() {
        return shudan_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    /**
     * Setters store values unchecked. Null and empty are accepted and simply make getJsonObject
     * omit the key.
     */
    public void setAbtest_sample_id(String abtest_sample_id) {
        this.abtest_sample_id = abtest_sample_id;
    }

    public void setAccount_balance(String account_balance) {
        this.account_balance = account_balance;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public void setBook_type(String book_type) {
        this.book_type = book_type;
    }

    public void setCollect_origin(String collect_origin) {
        this.collect_origin = collect_origin;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setDevice_system(String device_system) {
        this.device_system = device_system;
    }

    public void setDocument_download_position(String document_download_position) {
        this.document_download_position = document_download_position;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public void setDocument_label(String document_label) {
        this.document_label = document_label;
    }

    public void setDocument_open_channel(String document_open_channel) {
        this.document_open_channel = document_open_channel;
    }

    public void setDocument_popular_level(String document_popular_level) {
        this.document_popular_level = document_popular_level;
    }

    public void setDocument_price(String document_price) {
        this.document_price = document_price;
    }

    public void setDocument_read_progress(String document_read_progress) {
        this.document_read_progress = document_read_progress;
    }

    public void setDocument_screen_num(String document_screen_num) {
        this.document_screen_num = document_screen_num;
    }

    /**
     * Overrides the time stamped by getInstanceWithInfo, and the format is whatever the caller
     * passes in.
     */
    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    public void setLoad_channel(String load_channel) {
        this.load_channel = load_channel;
    }

    public void setLocal_book(String local_book) {
        this.local_book = local_book;
    }

    /**
     * Can fill in a type when getInstanceWithInfo left it null because the network type was
     * neither 1 nor 2.
     */
    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    /**
     * Values of 0 or below are stored but skipped during serialization.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public void setRecharge_channel(String recharge_channel) {
        this.recharge_channel = recharge_channel;
    }

    public void setRecharge_price(String recharge_price) {
        this.recharge_price = recharge_price;
    }

    public void setRecharge_purchase_type(String recharge_purchase_type) {
        this.recharge_purchase_type = recharge_purchase_type;
    }

    public void setRetention_time(String retention_time) {
        this.retention_time = retention_time;
    }

    public void setSearch_input_type(String search_input_type) {
        this.search_input_type = search_input_type;
    }

    public void setSearch_keyword(String search_keyword) {
        this.search_keyword = search_keyword;
    }

    /**
     * Replaces the empty-string default. Passing "" again returns the field to the state in which
     * getJsonObject leaves it out.
     */
    public void setShudan_id(String shudan_id) {
        this.shudan_id = shudan_id;
    }

    /**
     * Like the other content setters, an empty or null value here keeps subject_id out of the
     * JSON.
     */
    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

}
