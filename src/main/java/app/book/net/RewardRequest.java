/*
 * Builds the body for the "reward" API at AppConfig.originalBookUrl from the book id, type and
 * amount set through the setters, and reads back a status number from the response body.
 */
package app.book.net;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * 打赏
 */
public class RewardRequest extends ApiRequest {

    /**
     * Stays null until setBookId is called; org.json's put with a null value removes the key, so
     * the body then has no book_id.
     */
    public String bookId = null;
    public long money;
    public int type;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setMoney(Long money) {
        this.money = money;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public JSONObject buildBody() {
        JSONObject root = new JSONObject();
        try {
            root.put("book_id", bookId);
            root.put("type", type);
            root.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public String getApiName() {
        return "reward";
    }

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    @Override
    public void onSuccess() {

    }

    public int getStatus() {
        // getInt throws JSONException when "status" is missing or cannot be read as an int, and
        // the method returns 4 in either case.
        int status = 4;
        try {
            status = getBody().getInt("status");
        } catch (JSONException e) {
            return 4;
        }
        return status;
    }

    @Override
    public void onRequestMessage(String message) {

    }
}
