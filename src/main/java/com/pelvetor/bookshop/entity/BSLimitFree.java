package com.pelvetor.bookshop.entity;

/**
 * The limited-free block of an old boutique section; the same record as app.model3.GiftItem.
 */
public class BSLimitFree extends app.model3.GiftItem {
}
