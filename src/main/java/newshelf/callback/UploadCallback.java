/*
 * Reports whether each book's upload succeeded and when stopping uploads has completed.
 */
package newshelf.callback;

import com.pelvetor.newshelf.data.BookMetaInfo;

public interface UploadCallback {

	public void upLoadComplete(BookMetaInfo metainfo, boolean isSuccess);

	public void stopUpLoadComplete();

}
