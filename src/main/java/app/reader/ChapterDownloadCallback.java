/*
 * Ends a chapter purchase started by ChapterDownloadTask and clears the reader's download flag on
 * both outcomes. A failure shows the message and sends a SplitDownloadBroadcastSender broadcast; a
 * success broadcasts the chapter ID, marks the reader cached for result 2 and shelves the book
 * unless the chapter mode is 1.
 */
package app.reader;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.dialog.ChapterBroadcastSender;
import app.dialog.SplitDownloadBroadcastSender;
import app.order.PurchaseCallback;
import util.ToastUtil;

public class ChapterDownloadCallback extends PurchaseCallback {
    public final ChapterDownloadTask task;

    public ChapterDownloadCallback(ChapterDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(final String str) {
        ToastUtil.show(str);
        new SplitDownloadBroadcastSender(DocinApplication.getInstance().getLastActivity()).send();
        CBookReader.setDownloading(task.reader, false);
    }

    @Override
    public void onSuccess(final int type) {
        new ChapterBroadcastSender(DocinApplication.getInstance().getLastActivity()).sendChapterIndex(Integer.valueOf(task.chapterInfo.chapterID));
        if (type == 2) {
            task.reader.cached = true;
        }
        task.reader.addToShelfIfNeeded(task.chapterInfo.chapterMode == 1);
        CBookReader.setDownloading(task.reader, false);
    }
}
