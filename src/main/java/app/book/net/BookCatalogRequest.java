/*
 * Builds the request for one page of a book's chapter list and reads the reply. The setters fill
 * in the book id and page, and buildBody turns them into JSON for the "bookcatalog" API at
 * AppConfig.originalBookUrl. The getters then read the chapters and paging totals from the
 * response body that getBody returns.
 */
package app.book.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;
import util.Logger2;

/**
 * 图书章节信息
 */
public class BookCatalogRequest extends ApiRequest {

    public String bookId = "";
    /**
     * Pages start at 1 unless setCurPage changes this.
     */
    public int curPage = 1;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onRequestMessage(String message) {

    }

    @Override
    public JSONObject buildBody() {
        Logger2.log(getBookId());
        JSONObject root = new JSONObject();
        try {
            // After setBookId("b1") and setCurPage(3), the body is {"book_id":"b1","cur_page":3}.
            root.put("book_id", getBookId());
            root.put("cur_page", getCurPage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public String getApiName() {
        return "bookcatalog";
    }

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    public String getChapters() {
        // A missing or non-array "chapters" makes optJSONArray return null, so an empty array
        // is returned instead.
        JSONArray chapters = getBody().optJSONArray("chapters");
        return chapters == null ? "[]" : chapters.toString();
    }

    public int getTotalRecords() {
        // Both totals come from the "page_info" object, and optInt gives 0 when the key is missing
        // or holds no number.
        return getBody().optJSONObject("page_info").optInt("total_records");
    }

    public int getTotalPages() {
        return getBody().optJSONObject("page_info").optInt("total_pages");
    }
}
