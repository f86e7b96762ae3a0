/*
 * Declares the callbacks a reader view can send about loading, scrolling, page selection and page
 * changes, flipping, touches, item selection, the menu, night mode, the book opening and closing,
 * font size and cleared selection. The nested EmptyPageEventListener gives every callback an empty
 * body, so it can be passed where events should be ignored, or extended so that only the needed
 * callbacks are overridden.
 */
package com.pelvetor.bookreader.readview;

import attachments.Attachment;

/**
 * Page event listener
 *
 */
public interface PageEventListener {
    void onLoadStart();

    void onScrollChanged(boolean above, float x, float y);

    void onPageSelected(int page);

    void onFlipStateChanged(boolean flipping);

    void onTouchStart();

    void onTouchEnd();

    void onPageChangeStart(int i);

    /**
     * Takes the same parameters as PageRendererCallback.onItemSelected, which PageCache calls when
     * a scroll start lands on an attachment.
     */
    void onItemSelected(Attachment item, int pageIndex, float density);

    void onPageChangeEnd(int i);

    void onMenuShow();

    void onMenuHide();

    void onNightModeChanged(boolean isNightMode);

    void onBookOpened();

    void onFontSizeChanged(int fontSize);

    void onBookClosed();

    void onSelectionCleared();


    /**
     * Empty implementation
     */
    class EmptyPageEventListener implements PageEventListener {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onScrollChanged(boolean b, float x, float y) {

        }

        @Override
        public void onPageSelected(int page) {
        }

        @Override
        public void onFlipStateChanged(boolean isFlipping) {
        }

        @Override
        public void onTouchStart() {
        }

        @Override
        public void onTouchEnd() {
        }

        @Override
        public void onPageChangeStart(int page) {
        }

        @Override
        public void onItemSelected(Attachment item, int pageIndex, float density) {

        }

        @Override
        public void onPageChangeEnd(int page) {
        }

        @Override
        public void onMenuShow() {
        }

        @Override
        public void onMenuHide() {
        }

        @Override
        public void onNightModeChanged(boolean isNightMode) {
        }

        @Override
        public void onBookOpened() {
        }

        @Override
        public void onFontSizeChanged(int fontSize) {
        }

        @Override
        public void onBookClosed() {
        }

        @Override
        public void onSelectionCleared() {
        }
    }
}
