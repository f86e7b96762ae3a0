package com.pelvetor.bookshop.model;

/**
 * One category of a channel; the same record as app.model3.CategoryItem2.
 */
public class ChannelCategory extends app.model3.CategoryItem2 {
}
