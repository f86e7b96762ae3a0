/*
 * Declares bookshop callbacks that take a string-keyed parameter map to query download state,
 * shelve books and start downloads.
 */
package com.pelvetor.controller;

import com.pelvetor.bookshop.entity.BookInfo;

import java.util.HashMap;

public interface BookshopFunctionInterface {
    public BookInfo.BookState bookHasDownloaded(HashMap<String, Object> params);

    public void addToShelf(HashMap<String, Object> params);

    public void beginToDownload(HashMap<String, Object> params);
}
