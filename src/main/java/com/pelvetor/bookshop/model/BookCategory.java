package com.pelvetor.bookshop.model;

/**
 * The category heading of a boutique list; the same record as app.model3.CategoryInfo.
 */
public class BookCategory extends app.model3.CategoryInfo {
}
