package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

import app.model3.PageInfo2;

/**
 * The bookstore's "page_info" block (cur_page, total_pages, total_records), under the getter
 * names of the bookstore screens; the parsing is {@link PageInfo2}'s.
 */
public class PageInfo extends PageInfo2 {

    public void parse(JSONObject json) {
        fillObject(json);
    }

    public int getCur_page() { return curPage; }
    public int getCurrentPage() { return curPage; }
    public int getPageIndex() { return curPage; }
    public int getTotal_pages() { return totalPages; }
    public int getTotalPage() { return totalPages; }
    public int getPageCount() { return totalPages; }
    public int getTotal_records() { return totalRecords; }
    public int getTotalCount() { return totalRecords; }
}
