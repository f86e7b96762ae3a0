package com.pelvetor.bookshop.entity;

/**
 * A VIP product of the old bookstore; the same record as app.model3.VipProduct.
 */
public class VipProductInfo extends app.model3.VipProduct {
}
