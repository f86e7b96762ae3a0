package com.pelvetor.bookshop.entity;

/**
 * A document subscription category of the old bookstore; the same record as app.model3.Category.
 */
public class DocumentSubscribeCategory extends app.model3.Category {
}
