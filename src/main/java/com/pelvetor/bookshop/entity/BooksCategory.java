package com.pelvetor.bookshop.entity;

/**
 * A category of a source channel; the same record as app.model3.CategoryItem2.
 */
public class BooksCategory extends app.model3.CategoryItem2 {
}
