package com.pelvetor.bookshop.model;

/**
 * A recharge package; the same record as app.model3.RechargePackage.
 */
public class RechargeItem extends app.model3.RechargePackage {
}
