/*
 * Defines the callbacks that an ordering flow reports through: start, error, progress, loaded
 * chapters and orders, order creation and updates, payment parameters and result, messages,
 * key-value pairs, sync state and finish.
 */
package app.subscribe;

import app.chapter.BookDetail;
import app.chapter.ChapterInfo2;
import app.chapter.ChapterList;

import java.util.ArrayList;

public interface OrderListener {

    void onStart();

    void onError(final int code, final String message);

    void onProgress(long progress);

    void onChaptersLoaded(ArrayList<ChapterList> chapters);

    void onOrdersLoaded(ArrayList<ChapterInfo2> orders);

    void onOrderCreated(ChapterInfo2 unPaidOrder);

    /**
     * Count, price and order id all arrive as strings, so any arithmetic needs parsing by the
     * receiver.
     */
    void onPayParamsReady(String chapterCount, String totalPrice, String orderId);

    void onOrderUpdated(ChapterInfo2 order);

    void onPaymentResult(BookDetail book);

    void onMessage(String message);

    void onPair(String key, String value);

    void onItemsLoaded(ArrayList<ChapterInfo2> items);

    void onSyncChanged(boolean value);

    void onFinish();
}
