/*
 * Implements every OrderListener callback as an empty method. A caller can subclass it and
 * override only the events it needs, and any callback left alone silently does nothing.
 */
package app.subscribe;

import app.chapter.BookDetail;
import app.chapter.ChapterInfo2;
import app.chapter.ChapterList;

import java.util.ArrayList;

public class OrderListenerAdapter implements OrderListener {
    @Override
    public void onStart() {

    }

    /**
     * Errors are dropped here. A subclass that must react to failures has to override this method.
     */
    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onProgress(long progress) {

    }

    @Override
    public void onChaptersLoaded(ArrayList<ChapterList> chapters) {

    }

    @Override
    public void onOrdersLoaded(ArrayList<ChapterInfo2> orders) {

    }

    @Override
    public void onOrderCreated(ChapterInfo2 unPaidOrder) {

    }

    @Override
    public void onPayParamsReady(String chapterCount, String totalPrice, String orderId) {

    }

    @Override
    public void onOrderUpdated(ChapterInfo2 order) {

    }

    /**
     * The payment result is ignored unless overridden, so a listener that only overrides onFinish
     * never sees the book.
     */
    @Override
    public void onPaymentResult(BookDetail book) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onPair(String key, String value) {

    }

    @Override
    public void onItemsLoaded(ArrayList<ChapterInfo2> items) {

    }

    @Override
    public void onSyncChanged(boolean value) {

    }

    @Override
    public void onFinish() {

    }
}
