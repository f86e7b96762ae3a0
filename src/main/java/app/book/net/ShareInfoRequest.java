/*
 * Builds the body for the "shareinfo" API at AppConfig.originalBookUrl, then reads a summary and a
 * link from the reply. buildBody always sends book_id and from. It adds state and play_count only
 * for one value of from.
 */
package app.book.net;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * 获取分享信息
 */
public class ShareInfoRequest extends ApiRequest {

    /**
     * Stays null unless setBookId is called; put with a null value leaves book_id out of the body.
     */
    public String bookId = null;
    public int from;
    public int state;
    public long playCount;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onRequestMessage(String message) {

    }

    @Override
    public JSONObject buildBody() {
        JSONObject root = new JSONObject();

        try {
            root.put("book_id", bookId);
            root.put("from", from);
            // state and play count are only sent when from is 4
            if (4 == from) {
                // With from 4, state 1 and play count 20, the body carries all four keys; with
                // from 2 it has only book_id and from.
                root.put("state", state);
                root.put("play_count", playCount);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;
    }

    @Override
    public String getApiName() {
        return "shareinfo";
    }

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    public String getSummary() {
        // Null is returned when "summary" is absent, because getString throws and the exception is
        // only printed.
        String summary = null;
        try {
            summary = getBody().getString("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return summary;
    }

    /**
     * Reads the "url" field of the reply, unlike getUrl, which gives the address the request is
     * sent to; null is returned when the field is missing.
     */
    public String getUrl2() {
        String url = null;
        try {
            url = getBody().getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }
}
