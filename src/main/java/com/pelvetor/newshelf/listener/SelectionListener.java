/*
 * A pair of notifications marking the start and the end of a selection.
 */
package com.pelvetor.newshelf.listener;

public interface SelectionListener {
	public void onSelectionStart();

	public void onSelectionEnd();
}
