package com.pelvetor.bookshop.commtools;

import app.cloud.CodeKey;

/**
 * DES with a given key for the WAP recharge page's parameters (see CodeKey).
 */
public class DES_v2 extends CodeKey {

	public DES_v2(String key) {
		super(key);
	}
}
