/*
 * Mutable pair of a string key and an integer count, with no parsing or checks.
 */
package com.pelvetor.bookshop.model;

public class KeyCount {
	private String key;
	private int count;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
