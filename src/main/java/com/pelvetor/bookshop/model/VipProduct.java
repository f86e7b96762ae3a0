package com.pelvetor.bookshop.model;

/**
 * A VIP product; the same record as app.model3.VipProduct.
 */
public class VipProduct extends app.model3.VipProduct {
}
