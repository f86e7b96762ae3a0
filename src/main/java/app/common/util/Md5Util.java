/*
 * Computes the MD5 digest of a string and renders it as lowercase hex, two characters per byte,
 * giving 32 characters in total.
 */
package app.common.util;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String input, String charsetname) {
        String md5 = null;
        try {
            // A null input throws NullPointerException here; the exception is caught, md5 stays
            // null, and null is returned.
            md5 = new String(input);
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // A null or empty charset name uses the platform default encoding.
            if (charsetname == null || "".equals(charsetname)) {
                md5 = bytesToHex(messagedigest.digest(md5.getBytes()));
            } else {
                md5 = bytesToHex(messagedigest.digest(md5.getBytes(charsetname)));
            }
        } catch (Exception exception) {
        }
        // If getBytes rejects the charset name, md5 still holds the copy of the input, so the
        // input text itself is returned.
        return md5;
    }

    public static String bytesToHex(byte bytes[]) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成md5字符串
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(byteToHex(bytes[i]));
        }
        return md5str.toString();
    }

    public static String byteToHex(byte bt) {
        int n = bt;
        // Maps signed bytes -128..-1 onto 128..255. For example, -1 becomes 255, giving d1 = 15
        // and d2 = 15, which yields "ff".
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
}
