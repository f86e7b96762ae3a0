package com.pelvetor.bookshop.model;

/**
 * A document category; the same record as app.model3.Category.
 */
public class Category extends app.model3.Category {
}
