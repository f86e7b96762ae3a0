/*
 * One callback that hands a single book and a delete CheckBox to a handler.
 */
package com.pelvetor.newshelf.listener;

import android.widget.CheckBox;

import com.pelvetor.newshelf.data.BookMetaInfo;

public interface InvalidBookListener {
	public void solveInvalidBook(BookMetaInfo bmi,CheckBox delete);
}
