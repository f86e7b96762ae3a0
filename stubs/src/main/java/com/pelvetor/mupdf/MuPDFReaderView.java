/*
 * hitDigest scales digest rects through MuPDFCore.transformRects, which overwrites the core's
 * transformRects field, so that field is read straight after each call. A note mark counts as hit
 * within 10 pixels of the last line's bottom-right corner.
 */
package com.pelvetor.mupdf;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the MuPDF library's document view (see ReaderView). A tap on a digest of the
 * shown page reports Hit.Digest (Hit.Note on its note mark) through onHit; a long press starts a
 * text selection on the page view that follows the finger until it lifts; the current search
 * result is shown on the page it belongs to.
 */
public class MuPDFReaderView extends ReaderView {

    private boolean selecting;
    private float selectX;
    private float selectY;

    public MuPDFReaderView(Context context) {
        super(context);
    }

    public void onHit(Hit item, MotionEvent event) {
    }

    @Override
    protected void onChildSetup(int index, View view) {
        SearchTaskResult result = SearchTaskResult.get();
        if (view instanceof PageView) {
            ((PageView) view).setSearchBoxes(result != null && result.pageNumber == index ? result.searchBoxes : null);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View view = getDisplayedView();
        Hit hit = view instanceof PageView ? hitDigest((PageView) view, e.getX() - view.getLeft(), e.getY() - view.getTop()) : Hit.Nothing;
        if (hit != Hit.Nothing) {
            onHit(hit, e);
            return true;
        }
        onHit(Hit.Nothing, e);
        return super.onSingleTapUp(e);
    }

    private Hit hitDigest(PageView page, float x, float y) {
        List<DigestPDF> digests = page.getDigestPDFs();
        MuPDFCore core = page.mCore;
        for (int d = 0; d < digests.size(); d++) {
            DigestPDF digest = digests.get(d);
            if (digest.lines == null || digest.lines.isEmpty()) {
                continue;
            }
            TextChar[] rects = new TextChar[digest.lines.size()];
            for (int i = 0; i < rects.length; i++) {
                rects[i] = new TextChar(digest.lines.get(i));
            }
            core.transformRects(rects, page.getPage(), page.getWidth(), page.getHeight());
            RectF last = core.transformRects[rects.length - 1];
            if (!TextUtils.isEmpty(digest.noteContent)
                    && new RectF(last.right - 10, last.bottom - 10, last.right + 10, last.bottom + 10).contains(x, y)) {
                page.mSelectedDigestIndex = d;
                return Hit.Note;
            }
            for (RectF r : core.transformRects) {
                if (r.contains(x, y)) {
                    page.mSelectedDigestIndex = d;
                    page.invalidate();
                    return Hit.Digest;
                }
            }
        }
        return Hit.Nothing;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View view = getDisplayedView();
        if (view instanceof PageView) {
            selecting = true;
            selectX = e.getX();
            selectY = e.getY();
            ((PageView) view).selectText(selectX, selectY, selectX, selectY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selecting) {
            return super.onTouchEvent(event);
        }
        View view = getDisplayedView();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (view instanceof PageView) {
                    ((PageView) view).selectText(selectX, selectY, event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selecting = false;
                break;
        }
        return true;
    }
}
