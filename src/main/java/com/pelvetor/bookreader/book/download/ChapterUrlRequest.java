/*
 * Posts book_id and chapter_id to the configured book URL with header type "chapterurl", and
 * exposes the status and chapter_url fields of the response.
 */
package com.pelvetor.bookreader.book.download;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterUrlRequest extends BaseNetRequest {
    public String bookId;
    public String chapterId;

    @Override
    protected String getHeaderType() {
        return "chapterurl";
    }

    @Override
    protected JSONObject getPostBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("book_id", bookId);
            body.put("chapter_id", chapterId);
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
     * optString gives an empty string when chapter_url is missing.
     */
    public String getChapterUrl() {
        return getBody().optString("chapter_url");
    }

    /**
     * A missing status reads as 0, the same value ChapterDownloader treats as success.
     */
    public int getStatus() {
        return getBody().optInt("status");
    }
}
