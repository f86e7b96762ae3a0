/*
 * Declares the events a reader reports to its host: cancel, selection, font size, page and
 * progress changes, book open and close, attachments, refresh, lock, scroll state, night mode and
 * layout. Implementing the interface directly means handling every event; the nested adapter
 * supplies empty defaults.
 */
package com.pelvetor.bookreader.readview;

import com.pelvetor.bookreader.coretext.attachment.Attachment;

public interface ReaderCallback {

	void onCancel();

	void onSelectionCleared();

	void onSelectionStarted();

	/**
	 * Called when current fontSize has been changed
	 * 
	 * @param size
	 *            新的字体大小值
	 */
	void onFontSizeChanged(int size);

	void onPageEnd();

	void onTextChanged();

	void onBookOpened();

	void onBookClosed();

	void onAttachmentShown(Attachment attachment, int x, float y);

	void onRefresh();

	void onProgressChanged(int progress);

	void onLockChanged(boolean locked);

	void onPageSelected(int page);

	void onScrollStateChanged(boolean sensor, float alpha, float progress);

	void onNightModeChanged(boolean isEnable);

	void onLayoutChanged(int isVertical);

	/**
	 * Every method has an empty body and the class is not abstract, so it can serve as a
	 * do-nothing callback or as a base class that overrides only the events a caller needs.
	 */
	class ReaderCallbackAdapter implements ReaderCallback {

		@Override
		public void onSelectionCleared() {
		}

		@Override
		public void onSelectionStarted() {

		}

		@Override
		public void onPageSelected(int index) {
		}

		@Override
		public void onFontSizeChanged(int fontSize) {
		}

		@Override
		public void onPageEnd() {
		}

		@Override
		public void onTextChanged() {
		}

		@Override
		public void onBookOpened() {
		}

		@Override
		public void onBookClosed() {
		}

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLockChanged(boolean isLock) {

		}

		@Override
		public void onScrollStateChanged(boolean flag, float alpha, float progress) {
		}

		@Override
		public void onNightModeChanged(boolean isEnable) {
		}

		@Override
		public void onLayoutChanged(int isVertical) {
		}

		@Override
		public void onAttachmentShown(Attachment attachment, int x, float y) {
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onProgressChanged(int position) {

		}

	}

}
