/*
 * Pages come only from MuPDFCore.drawPage. updatePage redraws the whole patch and reuses the
 * holder's bitmap only when its size equals the patch; otherwise it makes a new bitmap.
 */
package com.pelvetor.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Stand-in for the MuPDF library's page view: PageView drawn by the MuPDFCore stand-in. That
 * engine has no links, text layer or annotations, so none are reported or kept.
 */
public class MuPDFPageView extends PageView implements MuPDFView {

    public MuPDFPageView(Context context, MuPDFCore core, Point parentSize) {
        super(context, core, parentSize);
    }

    @Override
    public LinkInfo[] getLinkInfo() {
        return new LinkInfo[0];
    }

    @Override
    public TextChar[][] getText() {
        return new TextChar[0][];
    }

    @Override
    public void addMarkup(PointF[] quadPoints, Annotation.Type type) {
    }

    @Override
    public Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
        return mCore.drawPage(getPage(), sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
    }

    @Override
    public Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY, int patchX, int patchY, int patchWidth,
            int patchHeight) {
        Bitmap bm = h.getBm();
        if (bm == null || bm.getWidth() != patchWidth || bm.getHeight() != patchHeight) {
            return drawPage(sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
        }
        mCore.drawPage(getPage(), bm, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
        return bm;
    }

    @Override
    public void deselectAnnotation() {
        mSelectedDigestIndex = -1;
        invalidate();
    }
}
