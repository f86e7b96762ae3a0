/*
 * Callback pair for a download: it reports a size, then reports the stop along with an error flag.
 */
package com.pelvetor.newshelf.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);

	public void onDownloadStop(boolean isError);
}
