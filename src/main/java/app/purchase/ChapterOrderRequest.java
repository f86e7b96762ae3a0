/*
 * Describes the "chapterorder" API call for a book. The setters fill the type, book, chapter and
 * count, and buildBody packs them into a JSON object, so the setters must run before buildBody to
 * take effect. The getters then read the order details from the object getBody() returns: auto-buy
 * flag, chapter counts, prices, the start and end chapters, the voucher limit and a number.
 */
package app.purchase;

import app.book.ChapterInfo2;

import app.bookstore.api.ApiRequest;

import app.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class ChapterOrderRequest extends ApiRequest {
    /**
     * Sent under the "type" key in buildBody. setOrderType writes this field.
     */
    public String baseUrl;
    public String bookId;
    /**
     * chapterId defaults to an empty string and number to 0, so buildBody still emits both keys
     * when their setters were never called.
     */
    public String chapterId = "";
    public int number = 0;

    @Override
    public String getApiName() {
        return "chapterorder";
    }

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onRequestMessage(String message) {

    }

    @Override
    public JSONObject buildBody() {
        JSONObject pro = new JSONObject();
        Logger.d(baseUrl);
        Logger.d(bookId);
        try {
            pro.put("type", baseUrl);
            pro.put("book_id", bookId);
            pro.put("chapter_id", chapterId);
            pro.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pro;
    }

    /**
     * optBoolean yields false when "auto_buy" is missing or not a boolean. The count and price
     * getters below use optInt, so a missing or non-numeric key reads as 0.
     */
    public boolean isAutoBuy(){
        return getBody().optBoolean("auto_buy");
    }
    public int getFreeChapter(){
        return getBody().optInt("free_chapter");
    }
    public int getPurchasedChapter(){
        return getBody().optInt("purchased_chapter");
    }
    public int getRemainChapter(){
        return getBody().optInt("remain_chapter");
    }
    public int getCurrentPrice(){
        return getBody().optInt("current_price");
    }
    public int getOriginalPrice(){
        return getBody().optInt("original_price");
    }
    public int getChapterCanPurchased(){
        return getBody().optInt("chapter_canPurchased");
    }
    /**
     * getJSONObject throws if "start_chapter" is absent or not an object. The catch then returns
     * this ChapterInfo2 with its fields untouched. Inside the object, a missing field reads as an
     * empty string or 0.
     */
    public ChapterInfo2 getStartChapter(){
        JSONObject jo = getBody();
        ChapterInfo2 info = new ChapterInfo2();
        try {
            JSONObject object = jo.getJSONObject("start_chapter");
            String chapter_id = object.optString("chapter_id");
            String title = object.optString("title");
            int mode = object.optInt("mode");
            int word_number = object.optInt("word_number");
            info.chapterId = chapter_id;
            info.title = title;
            info.mode = mode;
            info.wordNumber = word_number;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    /**
     * Same as getStartChapter, but reads the "end_chapter" object.
     */
    public ChapterInfo2 getEndChapter(){
        JSONObject jo = getBody();
        ChapterInfo2 info = new ChapterInfo2();
        try {
            JSONObject object = jo.getJSONObject("end_chapter");
            String chapter_id = object.optString("chapter_id");
            String title = object.optString("title");
            int mode = object.optInt("mode");
            int word_number = object.optInt("word_number");
            info.chapterId = chapter_id;
            info.title = title;
            info.mode = mode;
            info.wordNumber = word_number;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The -1 default tells an absent key apart from a real zero. A body without "max_voucher"
     * gives -1, while "max_voucher":0 gives 0.
     */
    public int getMaxVoucher(){
        return getBody().optInt("max_voucher",-1);
    }
    /**
     * Reads "number" from getBody(), which is separate from the number field that buildBody sends.
     */
    public int getNumber(){
        return getBody().optInt("number");
    }

    public void setOrderType(String orderType) {
        this.baseUrl = orderType;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
