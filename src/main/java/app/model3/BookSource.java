/*
 * Holds where a book comes from: the path constructor sets sourceType 0, the metadata constructor
 * sets 1, and the other field stays null.
 */
package app.model3;

import com.pelvetor.newshelf.data.BookMetaInfo;

public class BookSource {
    public int sourceType;
    public String path;
    public BookMetaInfo metaInfo;

    public BookSource(String path) {
        sourceType = 0;
        this.path = path;
    }

    public BookSource(BookMetaInfo metaInfo) {
        sourceType = 1;
        this.metaInfo = metaInfo;
    }
}
