/*
 * Single-method callback taking a SignDay, so a lambda can implement it.
 */
package com.pelvetor.newshelf.sign;

public interface SignViewCallback {
	void onSign(SignDay day);
}
