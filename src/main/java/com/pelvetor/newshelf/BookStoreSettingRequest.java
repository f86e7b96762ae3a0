/*
 * Builds a POST request to DocinConfig.originalBookUrl under header type "bookstoresetting", whose
 * body carries type "1", the application's current uid and the book_update flag.
 */
package com.pelvetor.newshelf;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreSettingRequest extends BaseNetRequest {

    /**
     * Defaults to false, so the body sends false unless setBookUpdate is called before the body is
     * built.
     */
    private boolean bookUpdate;

    public void setBookUpdate(boolean bookUpdate){
        this.bookUpdate = bookUpdate;
    }

    @Override
    protected String getHeaderType() {
        return "bookstoresetting";
    }

    /**
     * Both result hooks are empty, so this request does nothing itself on success or failure.
     */
    @Override
    protected void onFinish() {

    }

    @Override
    protected void onError(String errTip) {

    }

    @Override
    protected String getPostUrl() {
        return DocinConfig.originalBookUrl;
    }

    @Override
    protected JSONObject getPostBody() {
        JSONObject data = new JSONObject();
        try {
            // The type goes out as the string "1", unlike the integer type in PubBookUrlRequest.
            data.put("type","1");
            data.put("uid", DocinApplication.getInstance().uid);
            data.put("book_update",bookUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
