package com.pelvetor.bookshop.model;

/**
 * A search keyword; the same record as com.pelvetor.bookshop.entity.SearchKeyword.
 */
public class SearchKeyword extends com.pelvetor.bookshop.entity.SearchKeyword {
}
