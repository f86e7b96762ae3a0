/*
 * Callback contract for batch work on books: batchProcess sits between onBatchStart and onBatchEnd
 * and receives three book lists, an index and a CheckBox.
 */
package com.pelvetor.newshelf.listener;

import android.widget.CheckBox;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

public interface BatchOperationListener {
	public void onBatchStart();

	public void onBatchEnd();

	public void batchProcess(ArrayList<BookMetaInfo> selectedBooks,
			ArrayList<BookMetaInfo> uselessCloudPaidBooks,
			ArrayList<BookMetaInfo> compressT2P, int i, CheckBox checkBox);
}
