package com.pelvetor.bookshop.model;

/**
 * A monthly package; the same record as app.model3.MonthlyProduct.
 */
public class MonthProduct extends app.model3.MonthlyProduct {
}
