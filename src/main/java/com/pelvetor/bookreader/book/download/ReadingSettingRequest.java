/*
 * Posts type "1" and book_id to the configured book URL with header type "readingsetting"; callers
 * read the whole response as text through getBodyString.
 */
package com.pelvetor.bookreader.book.download;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingSettingRequest extends BaseNetRequest {
    /**
     * Stays null until setBookId is called; org.json's put with a null value removes the key, so
     * the body then has no book_id.
     */
    private String bookId = null;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    protected String getHeaderType() {
        return "readingsetting";
    }

    @Override
    protected JSONObject getPostBody() {
        // Logs the book id every time a request body is built.
        Logger.log((Object) bookId);
        JSONObject body = new JSONObject();
        try {
            body.put("type", "1");
            body.put("book_id", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    @Override
    protected String getPostUrl() {
        return DocinConfig.originalBookUrl;
    }

    @Override
    protected void onFinish() {
    }

    @Override
    protected void onError(String e) {
    }

    /**
     * BookInfoCache and BookInfoSyncer save this text unchanged as info.opf.
     */
    public String getBodyString() {
        return getBody().toString();
    }
}
