/*
 * Handles touch selection and image taps for the reader; flipping marks that a selection gesture
 * is active. A down touch first tries to open an embedded image at the point; if there is none, it
 * starts a selection in the book engine and sets flipping. Later move and long-press steps act
 * only while flipping: they forward points to the engine, place the popup menu and request
 * redraws. finishPageTurn clears the selection and flipping. The context must be an MMBookReader
 * and, for the menu path, the book a CBookEngine, because both are cast directly.
 */
package com.pelvetor.bookreader.readview;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.bookreader.book.Highlight;
import com.pelvetor.bookreader.book.engine.BaseBook;
import com.pelvetor.bookreader.book.engine.CBookEngine;
import com.pelvetor.bookshop.launch.FormatUtils;
import com.zenvivel.mmbookreader.MMBookReader;

public class TouchPageTurner {
    Context context;
    PageBitmapCache readView;
    boolean flipping;
    /**
     * Last page index passed to any handler; movePageTurn and finishPageTurn compare it with the
     * reader's shown page to choose which page to request.
     */
    private int currentPage;
    BaseBook bookSource;

    public TouchPageTurner(PageBitmapCache view, Context context) {
        this.context = context;
        this.readView = view;
    }

    public void setBookSource(BaseBook source) {

        this.bookSource = source;
    }

    public boolean openPageImage(int page, float x, float y) {
        boolean success = false;


        // Any exception, including a failed cast of context, makes this return false.
        try {
            currentPage = page;
            byte[] data = bookSource.getPageImage(page, x, y);
            if (data == null || data.length <= 0) {
                success = false;
            } else {
                bookSource.clearSelection();

                ((MMBookReader)context).openImageFromBuffer(data);

                ((MMBookReader)context).docinReadView2.setIsOnScreen(false);

                success = true;
            }

        } catch (Exception e) {

        }
        return success;
    }

    public boolean beginPageTurn(int page, float x, float y) {
        currentPage = page;
        boolean handled = false;
        // A touch while a gesture is active ends it and returns false.
        if (flipping) {
            flipping = false;
            this.readView.callback.onDismiss();
        } else {
            boolean turnpage = !openPageImage(page, x, y);
            if (turnpage) {
                flipping = true;
                bookSource.clearSelection();
                bookSource.onTouchDown(page, x, y);

                ((MMBookReader)context).docinReadView2.requestPage(page);

                // Both branches report handled; in the other branch openPageImage has already
                // shown the image.
                handled = true;
            } else {
                handled = true;
            }
        }
        return handled;
    }

    public boolean continuePageTurn(int page, float x, float y) {
        currentPage = page;
        boolean handled = false;

        if (flipping) {
            this.readView.callback.onDismiss();
            bookSource.onTouchDown(page, x, y);

            ((MMBookReader)context).docinReadView2.requestPage(page);

            flipping = true;

            handled = true;
        }
        return handled;
    }

    public boolean movePageTurn(int page, float x, float y) {
        currentPage = page;

        boolean handled = false;
        if (flipping) {
            bookSource.onTouchUp(page, x, y);
            if (bookSource.canAnnotate()) {
                int nowPage = ((MMBookReader)context).getCurrentPageIndex();
                // When the touched page is after the shown one, that page is requested before
                // invalidating; otherwise the view invalidates first and then requests the
                // following page.
                if (currentPage > nowPage) {

                    ((MMBookReader)context).docinReadView2.requestPage(currentPage);
                    ((MMBookReader)context).docinReadView2.postInvalidate();

                } else {

                    ((MMBookReader)context).docinReadView2.postInvalidate();
                    ((MMBookReader)context).docinReadView2.requestPage(currentPage + 1);
                }
            }
            handled = true;

        } else {
            handled = false;
        }

        return handled;
    }

    public boolean handleLongPressMenu(int page, float x, float y, float yOffset) {
        currentPage = page;

        boolean handled = false;
        if (flipping) {
            bookSource.onTouchMove(page, x, y);
            // Three outcomes: text plus a selection places the menu; text without a selection
            // refreshes the range and ends the gesture; no text just clears the selection and
            // redraws.
            if (!TextUtils.isEmpty(bookSource.getSelectedText())) {
                if (bookSource.hasSelection()) {
                    ((MMBookReader)context).popClickListener.currentMark = Highlight.toNote(((CBookEngine) bookSource).buildRangeWithContent());
                    int h = FormatUtils.dpToPx(context, 153.0F);
                    CBookInterfaceImp.getPointForShowMenuCallbackImp iface = new CBookInterfaceImp.getPointForShowMenuCallbackImp(page, h, (int) yOffset, ((MMBookReader)context).popClickListener.currentMark);
                    ((CBookEngine) bookSource).getCBook().getPointForShowMenu(iface);
                    int y2;
                    // The menu goes above the point when isUp, moved up by its height h; for
                    // example, pointY 600 and h 400 give 200, otherwise 600.
                    if (iface.isUp) {
                        y2 = iface.pointY - h;
                    } else {
                        y2 = iface.pointY;
                    }

                    // The popup callback receives the menu offset and the engine's current chapter
                    // index.
                    this.readView.callback.onOffsetChanged(y2, ((CBookEngine) bookSource).getChapterHelper().chapterIndex);

                    ((MMBookReader)context).docinReadView2.requestPage(page);
                } else {
                    // 如果没有选择文字的话通知engine刷新选择区域。
                    ((CBookEngine) bookSource).refreshSelectRange();
                    flipping = false;
                    bookSource.clearSelection();
                }
            } else {
                bookSource.clearSelection();

                ((MMBookReader)context).docinReadView2.requestPage(page);
            }

            handled = true;

        }


        return handled;
    }

    public boolean finishPageTurn() {
        // This local shadows the field and becomes the return value: true only when an active
        // gesture is ended here.
        boolean flipping = false;
        if (this.flipping) {
            bookSource.clearSelection();
            readView.callback.onDismiss();
            int nowPage = ((MMBookReader)context).getCurrentPageIndex();
            // Same request and redraw order as in movePageTurn.
            if (currentPage > nowPage) {

                ((MMBookReader)context).docinReadView2.requestPage(currentPage);
                ((MMBookReader)context).docinReadView2.postInvalidate();

            } else {

                ((MMBookReader)context).docinReadView2.postInvalidate();
                ((MMBookReader)context).docinReadView2.requestPage(currentPage + 1);
            }


            this.flipping = false;
            flipping = true;
        }
        return flipping;
    }

}
