/*
 * Describes the "purchasechapter" API call. The setters fill order type, book, chapter,
 * auto-purchase flag and count, buildBody sends them as JSON, and getStatus reads "status" from
 * getBody().
 */
package app.purchase;

import app.bookstore.api.ApiRequest;

import app.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseChapterRequest extends ApiRequest {
    public String orderType;
    public String bookId;
    public String chapterId = "";
    /**
     * The defaults false and 0 keep "auto_purchase" and "number" in the body even when their
     * setters are never called.
     */
    public boolean autoPurchase = false;
    public int number = 0;

    @Override
    public String getApiName() {
        return "purchasechapter";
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
        try {
            pro.put("type", orderType);
            pro.put("book_id", bookId);
            pro.put("chapter_id", chapterId);
            pro.put("auto_purchase", autoPurchase);
            pro.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pro;
    }
    /**
     * optInt returns 0 when "status" is missing or non-numeric, so an absent status reads the same
     * as 0.
     */
    public int getStatus(){
        return getBody().optInt("status");
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setAutoPurchase(boolean autoPurchase) {
        this.autoPurchase = autoPurchase;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
