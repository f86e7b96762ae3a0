/*
 * Lazily created singleton that renders a PDF's first page as a screen-fitted bitmap through
 * MuPDFCore. It keeps the last opened core and its path, so repeated calls for the same file skip
 * reopening.
 */
package com.zenvivel.bookreader.api;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.mupdf.MuPDFCore;

public class PdfCoverFinder {
    private static PdfCoverFinder mPdfCoverFinder;

    private PdfCoverFinder() {

    }

    /**
     * Double-checked locking creates the instance once; later calls return it without
     * synchronizing.
     */
    public static PdfCoverFinder getInstance() {
        if (mPdfCoverFinder == null) {
            synchronized (PdfCoverFinder.class) {
                if (mPdfCoverFinder == null) {
                    mPdfCoverFinder = new PdfCoverFinder();
                }
            }
        }
        return mPdfCoverFinder;
    }

    /**
     * Renders page 0 scaled to fit the screen. The core is opened when none is held for this path
     * (a core held for another path is closed first) and is kept for later calls. Returns null
     * when no core could be opened.
     */
    public Bitmap getPDFCover(String filePath) {
        Bitmap cachedImage = null;
        MM.sysout("pdf", "filePath: " + filePath);
        // Reopens only when no core is held or the path changed. After a failed open, corePath
        // still names the file, but the null core forces a retry on the next call.
        if (getCore() == null || !TextUtils.equals(filePath, corePath)) {
            try {
                if (getCore() != null) {
                    getCore().onDestroy();
                }
                setCore(openFile(filePath));
                corePath = filePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MM.sysout("pdf", new StringBuilder().append("core == null: ").append(getCore() == null).toString());
        if (getCore() != null) {
            PointF size = getCore().getPageSize(0);
            // The smaller of the two screen-to-page ratios keeps the whole page on screen. A
            // 600x800 page on a 1080x1920 screen gives min(1.8, 2.4) = 1.8 and renders at
            // 1080x1440.
            float mSourceScale = Math.min(AndroidTools.getmScreenW(DocinApplication.getInstance().getLastActivity()) / size.x, AndroidTools.getmScreenH(DocinApplication.getInstance().getLastActivity()) / size.y);
            Point newSize = new Point((int) (size.x * mSourceScale), (int) (size.y * mSourceScale));
            Point mSize = newSize;
            cachedImage = getCore().drawPage(0, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
        }
        return cachedImage;
    }

    private void setCore(MuPDFCore core) {
        this.core = core;
    }

    private MuPDFCore getCore() {
        return core;
    }

    private MuPDFCore core;

    private String corePath;

    /**
     * Stores the new core itself and returns it, or returns null when construction throws; the
     * caller then stores that null.
     */
    private MuPDFCore openFile(String path) {
        try {
            setCore(new MuPDFCore(DocinApplication.getInstance(), path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return getCore();
    }
}
