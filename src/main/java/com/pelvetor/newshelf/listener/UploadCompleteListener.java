/*
 * Reports each book's upload outcome as a success flag, with a separate stop notification.
 */
package com.pelvetor.newshelf.listener;

import com.pelvetor.newshelf.data.BookMetaInfo;

public interface UploadCompleteListener {
	void upLoadComplete(BookMetaInfo bmi, boolean isSuccess);
	void stopUpLoadComplete();
}
