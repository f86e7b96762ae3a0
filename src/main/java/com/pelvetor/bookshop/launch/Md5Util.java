/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, using the named charset or
 * the platform default when the name is null or empty.
 */
package com.pelvetor.bookshop.launch;

import java.security.MessageDigest;

public class Md5Util {
	
	private static String bytesToHex(byte[] bytes){
		StringBuffer md5sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			md5sb.append(byteToHex(bytes[i]));
		}
		return md5sb.toString();
	}
	
	private static final String hexDigits[] = {
		"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"
	};

	private static String byteToHex(byte b) {
		int n3 = b;
		// Maps a signed byte to 0-255 before splitting it into two hex digits; for example, -1
		// becomes 255, then 15 and 15, giving "ff".
		if (n3 < 0) {
			n3 = b + 256; 
		}
		int d1 = n3 / 16;
		int d2 = n3 % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
	
	public static String md5(String code, String charsetName){
		String es = null;
		try {
			es = new String(code);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			if(charsetName == null ||  "".equals(charsetName)){
				es = bytesToHex(md5.digest(es.getBytes()));
			} else {
				es = bytesToHex(md5.digest(es.getBytes(charsetName)));
			}
		} catch (Exception e) {
		}
		return es;
	}
}
