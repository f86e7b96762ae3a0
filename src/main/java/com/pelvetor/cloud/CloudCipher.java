package com.pelvetor.cloud;

/** The cloud settings' name of {@link app.cloud.CodeKey}: DES over UTF-8 text, carried as Base64. */
public class CloudCipher extends app.cloud.CodeKey {

	public CloudCipher(String key) {
		super(key);
	}
}
