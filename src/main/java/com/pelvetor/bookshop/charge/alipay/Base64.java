package com.pelvetor.bookshop.charge.alipay;

/**
 * Base64 text of the Alipay keys and signatures that SignUtils reads and writes.
 */
public final class Base64 {

    private Base64() {
    }

    /** The bytes of Base64 text; throws IllegalArgumentException when it is malformed. */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
