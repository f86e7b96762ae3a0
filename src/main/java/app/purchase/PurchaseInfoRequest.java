/*
 * Describes the "purchaseinfo" API call, which sends only the book id and reads the total chapter
 * count and the start chapter from getBody().
 */
package app.purchase;

import app.bookstore.api.ApiRequest;

import app.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfoRequest extends ApiRequest {
    public String bookId;
    @Override
    public String getApiName() {
        return "purchaseinfo";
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
            pro.put("book_id",bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pro;
    }
    /**
     * Both getters use optInt and return 0 when a key is missing or non-numeric. Here
     * "start_chapter" is read as a plain number, unlike the object ChapterOrderRequest reads under
     * the same key.
     */
    public int getTotalChapter(){
        return getBody().optInt("total_chapter");
    }
    public int getStartChapter(){
        return getBody().optInt("start_chapter");
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
