/*
 * Holds one string constant for the Alipay charge code, read statically without creating an
 * instance.
 */
package com.pelvetor.bookshop.charge.alipay;

public class AlipayConstants {
    /**
     * Being a static final String literal, it is a compile-time constant, so callers compiled
     * against it may inline it and must be recompiled after a change.
     */
    public static final String ALIPAY_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
