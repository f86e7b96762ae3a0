/*
 * Holds one chapter entry from the catalog JSON; parseFrom copies its fields, using "" for missing
 * strings and -1 for missing numbers, so no "word_number" gives wordNumber -1.
 */
package com.pelvetor.bookreader.book.download;

import org.json.JSONObject;

public class ChapterInfo2 {
    public String chapterId;
    public String title;
    public int mode;
    public int wordNumber;
    public String bookId;
    public String price;
    public String obletecChapterId;

    public void parseFrom(JSONObject item) {
        chapterId = item.optString("chapter_id", "");
        title = item.optString("title", "");
        mode = item.optInt("mode", -1);
        wordNumber = item.optInt("word_number", -1);
        bookId = item.optString("obletec_bookid", "");
        price = item.optString("obletec_price", "");
        obletecChapterId = item.optString("obletec_chapterid", "");
    }
}
