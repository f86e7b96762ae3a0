/*
 * Starts a purchase for one chapter when run, unless the reader already has a purchase in
 * progress. CBookReader.openChapter posts it to the UI thread, and the onComplete runnable is
 * passed on to the purchase.
 */
package app.reader;

import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.docinreaderx3.DocinApplication;

import app.order.ChapterPurchase;

public class ChapterDownloadTask implements Runnable {
    public final CBookReader reader;
    public final CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo;
    public final Runnable onComplete;

    public ChapterDownloadTask(CBookReader reader, CBookInterfaceImp.ChatperInfoCallbackImp callback, Runnable runnable) {
        this.reader = reader;
        this.chapterInfo = callback;
        this.onComplete = runnable;
    }

    @Override
    public void run() {
        if (!CBookReader.isDownloading(reader)) {
            // The flag is known to be false here, so this sets it true; ChapterDownloadCallback
            // clears it again when the purchase ends.
            CBookReader.setDownloading(reader, !CBookReader.isDownloading(reader));
            ChapterPurchase purchase = new ChapterPurchase(reader.encoding);
            purchase.startPurchase(reader.title, DocinApplication.getInstance().getLastActivity(), chapterInfo, onComplete, new ChapterDownloadCallback(this));
        }
    }
}
