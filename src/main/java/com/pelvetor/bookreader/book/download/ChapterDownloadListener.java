/*
 * Callbacks reporting whether one chapter download, tagged by requestCode, succeeded.
 */
package com.pelvetor.bookreader.book.download;

public interface ChapterDownloadListener {
    public void onDownloaded(int requestCode);

    public void onFailed(int responseCode, int requestCode);
}
