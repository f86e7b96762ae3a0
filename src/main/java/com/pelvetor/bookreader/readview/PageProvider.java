/*
 * Declares how a reader view asks for page bitmaps by index, tracks the current page and page
 * count, draws a page onto a canvas at x and y, and manages preloading and caching. Results that
 * arrive later come back through the PageDataListener given to setListener.
 */
package com.pelvetor.bookreader.readview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvetor.bookreader.coretext.attachment.Attachment;

public interface PageProvider {

    int getCurrentPage();

    Bitmap getCurrentBitmap();

    int getPageCount();

    void setCurrentPage(int index);

    Bitmap getBitmap(int index);

    void drawPage(Canvas canvas, int index, int x, int y);

    void preloadPage(int index);

    boolean isPageVisible(int index);

    boolean isLoading(int index);

    boolean isPageCached(int index);

    void recycle();

    void clearCache();

    void onPageChanged(int currentPage);

    void setListener(PageDataListener listener);

    void prepare();

    interface PageDataListener {

        void onBitmapReady(Bitmap bitmap, int index);

        void onAttachmentLoaded(Attachment attachment, int page, float y);

    }

}
