/*
 * Selected and enabled flags both start false; count comes from the constructor.
 */
package com.pelvetor.newshelf.sign;

public class SignState {
	public boolean selected = false;
	public boolean enabled = false;
	public int count = 0;

	public SignState(int number) {
		count = number;
	}
}
