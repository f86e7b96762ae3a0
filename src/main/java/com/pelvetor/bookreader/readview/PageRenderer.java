package com.pelvetor.bookreader.readview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import attachments.Attachment;

/**
 * Interface, unify page rendering interface
 */
public interface PageRenderer {

    void setCurrentPage(int index);

    void drawPage(Canvas canvas, int x, int y, int pageIndex);

    int getMinPage();

    int getMaxPage();

    /**
     * Callback interface: notify returning bitmap
     */
    interface PageRendererCallback {
        /**
         * PageCache passes a null bitmap when the page is out of range or its load failed.
         */
        void onPageBitmapReady(Bitmap bitmap, int pageIndex);

        void onItemSelected(Attachment item, int pageIndex, float density);
    }

    void setPageCallback(PageRendererCallback callback);

    void invalidatePage(int pageIndex);

    void invalidateAll();

    /**
     * In PageCache this hands the cached page bitmap over to the current bitmap and empties the
     * slot.
     */
    void promotePageBitmap(int pageIndex);

    Bitmap getBlankBitmap();

    /**
     * Get specified page Bitmap
     */
    Bitmap getPageBitmap(int pageIndex);

    void clearCache();
    
    /**
     * Check if can turn up (have previous pages)
     */
    boolean isPageAboveMin(int pageIndex);

    /**
     * Check if can turn down (have next pages)
     */
    boolean isPageBelowMax(int pageIndex);

    void shutdownLoader();

    /**
     * Check if page is cached
     */
    boolean isPageCached(int pageIndex);
}
