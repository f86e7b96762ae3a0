package com.pelvetor.bookshop.model;

/**
 * A limited-free entry of a boutique item; the same record as app.model3.GiftItem.
 */
public class Limit extends app.model3.GiftItem {
}
