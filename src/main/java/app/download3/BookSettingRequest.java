/*
 * Describes one settings request to the bookstore API. It posts type "1", the current user's uid
 * and the bookUpdate flag to the original book URL under the API name bookstoresetting.
 * setBookUpdate must be called before the body is built.
 */
package app.download3;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSettingRequest extends ApiRequest {

    public boolean bookUpdate;

    @Override
    public void onRequestMessage(String message) {

    }

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    @Override
    public JSONObject buildBody() {
        JSONObject postBody = new JSONObject();
        try {

            // Unlike the download request, type is sent here as a string.
            postBody.put("type", "1");
            postBody.put("uid", DocinApplication.getInstance().uid);
            // This is false if setBookUpdate was never called.
            postBody.put("book_update", bookUpdate);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postBody;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public String getApiName() {
        return "bookstoresetting";
    }

    public void setBookUpdate(boolean bookUpdate) {
        this.bookUpdate = bookUpdate;
    }


}
