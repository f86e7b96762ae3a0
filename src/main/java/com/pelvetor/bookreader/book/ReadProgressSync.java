/*
 * Records and describes reading progress using the CBookEngine in document, which must be assigned
 * before either method is called. recordProgress saves a fresh ReadProgress through the
 * AnnotationManager. buildSyncMessage turns a given ReadProgress into text for the user.
 */
package com.pelvetor.bookreader.book;

import com.pelvetor.bookreader.book.storage.AnnotationManager;
import com.pelvetor.bookreader.book.engine.CBookEngine;
import com.pelvetor.bookshop.launch.FormatUtils;
import com.pelvetor.comtools.StringUtils;

import java.text.DecimalFormat;

public class ReadProgressSync {
    public CBookEngine document;

    private AnnotationManager layoutCache = new AnnotationManager();

    public ReadProgress progress = new ReadProgress();

    public void recordProgress(long bookId, int pageId) {
        ReadProgress progress = new ReadProgress();
        progress.bookId = bookId;
        progress.position = document.getCurrentPosition(pageId);
        int pageIndex = document.getPageIndexOf(progress.position);
        // The page index is divided by 100 and shown with two decimals, so index 3050 gives
        // "全书:30.50%".
        progress.locationInfo = "全书:" + new DecimalFormat("0.00").format(pageIndex / 100f) + "%";
        String tempstrS = document.getPositionText(progress.position);
        // Uses the engine's text for the position, or document.author when that text is null or
        // empty; buildSyncMessage applies the same fallback.
        if (!StringUtils.isNullOrEmpty(tempstrS))
            progress.chapterTitle = tempstrS;
        else
            progress.chapterTitle = document.author;

        layoutCache.saveRecord(progress);
    }

    public String buildSyncMessage(ReadProgress progress, String tips) {
        StringBuilder sb = new StringBuilder();
        sb.append(tips + "设备上");
        String timeText = FormatUtils.formatElapsedTime(progress.createTime);
        sb.append(timeText + "前已阅读到\n" + progress.locationInfo);

        String tempstrS = document.getPositionText(progress.position);
        if (!StringUtils.isNullOrEmpty(tempstrS))
            sb.append("|" + tempstrS);
        else
            sb.append("|" + document.author);
        return sb.toString();
    }
}
