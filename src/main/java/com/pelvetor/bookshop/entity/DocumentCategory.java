package com.pelvetor.bookshop.entity;

/**
 * A document category of the old bookstore; the same record as app.model3.Category.
 */
public class DocumentCategory extends app.model3.Category {
}
