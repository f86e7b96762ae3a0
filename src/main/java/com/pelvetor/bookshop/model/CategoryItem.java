package com.pelvetor.bookshop.model;

/**
 * One sub-category of a category; the same record as app.model3.CategoryItem.
 */
public class CategoryItem extends app.model3.CategoryItem {
}
