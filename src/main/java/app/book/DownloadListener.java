/*
 * Callbacks ChapterDownloader uses to report a chapter download's success or failure.
 */
package app.book;

public interface DownloadListener {
	public void onDownloaded(int chapterIndex);

	public void onFailed(int index, int chapterIndex);
}
