package com.pelvetor.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the native MuPDF engine (libmupdf), which is not part of this build. It opens a
 * PDF with Android's PdfRenderer and draws its pages; what only the native engine could give
 * (text of a page, selection, outline, password decryption, JavaScript alerts) is reported as
 * absent: empty text, no outline, no alert.
 */
public class MuPDFCore {

    public boolean isFlashOpen;
    public boolean isPreView;
    public boolean isCommercialKitDocument;
    public boolean doBlur;
    public String documentId;
    public String realDocumentId;
    public String documentSid;
    public String lastPageType;
    public app.model3.DocumentDetail.DocumentState documentState;
    public int docCurrentPrice;
    public PreViewActivity.ShareData shareData;
    /** Filled by transformRects(): the given rects in view coordinates. */
    public RectF[] transformRects;
    /** Filled by hkselect(): the selected characters in page coordinates. */
    public TextChar[] tRectsInFile;

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private boolean locked;
    private int numPages = -1;
    private final ArrayList<PageView> pageViews = new ArrayList<PageView>();

    public MuPDFCore(Context context, String path) throws Exception {
        open(new File(path));
    }

    public MuPDFCore(Context context, byte[] buffer) throws Exception {
        File file = File.createTempFile("mupdf", ".pdf", context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
        open(file);
    }

    private void open(File file) throws Exception {
        descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(descriptor);
        } catch (SecurityException e) {
            // An encrypted document: PdfRenderer cannot decrypt it.
            locked = true;
        }
    }

    public int countPages() {
        if (numPages >= 0) {
            return numPages;
        }
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /** Flash (server-rendered) documents give their page count from the server. */
    public void setNumPages(int numPages) {
        this.numPages = numPages;
    }

    public boolean needsPassword() {
        return locked;
    }

    public boolean authenticatePassword(String password) {
        return !locked;
    }

    public synchronized PointF getPageSize(int page) {
        if (renderer == null || page < 0 || page >= renderer.getPageCount()) {
            return new PointF(0, 0);
        }
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            return new PointF(p.getWidth(), p.getHeight());
        } finally {
            p.close();
        }
    }

    /** True when the first page is narrower than it is high. */
    public boolean isWidthSmaller() {
        PointF size = getPageSize(0);
        return size.x < size.y;
    }

    /**
     * Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into bm.
     * A page outside the document leaves bm white.
     */
    public synchronized void drawPage(int page, Bitmap bm, int pageW, int pageH, int patchX, int patchY,
            int patchW, int patchH) {
        bm.eraseColor(Color.WHITE);
        if (renderer == null || page < 0 || page >= renderer.getPageCount()) {
            return;
        }
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            Matrix matrix = new Matrix();
            matrix.setScale((float) pageW / p.getWidth(), (float) pageH / p.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            p.render(bm, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            p.close();
        }
    }

    public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        Bitmap bm = Bitmap.createBitmap(Math.max(1, patchW), Math.max(1, patchH), Bitmap.Config.ARGB_8888);
        drawPage(page, bm, pageW, pageH, patchX, patchY, patchW, patchH);
        return bm;
    }

    /**
     * Renders one page for a page view: the listener first learns the page size (and sets the
     * patch), then gets the bitmap, or onError when the page cannot be drawn.
     */
    public void loadPage(Render render, OnRenderListener listener) {
        PointF size = getPageSize(render.pageIndex);
        if (size.x <= 0 || size.y <= 0) {
            listener.onError(render);
            return;
        }
        listener.getPageSize(render, size);
        Bitmap bm = drawPage(render.pageIndex, render.pageW, render.pageH, render.patchX, render.patchY,
                render.patchW, render.patchH);
        if (render.isNightMode) {
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(render.bgColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        listener.onFinish(render, bm);
    }

    public OutlineItem[] getOutline() {
        return null;
    }

    /** The text of a page; the stand-in has no text layer. */
    public String getPartContent(int page, int width, int height) {
        return "";
    }

    public String getSelectContent() {
        return "";
    }

    /** Selects the characters inside box; without a text layer nothing is selected. */
    public TextChar[] hkselect(RectF box, int page, int width, int height) {
        tRectsInFile = new TextChar[0];
        return tRectsInFile;
    }

    /** Scales rects given in page coordinates to a view of width x height. */
    public void transformRects(TextChar[] rects, int page, int width, int height) {
        PointF size = getPageSize(page);
        float sx = size.x > 0 ? width / size.x : 1;
        float sy = size.y > 0 ? height / size.y : 1;
        float scale = Math.min(sx, sy);
        transformRects = new RectF[rects.length];
        for (int i = 0; i < rects.length; i++) {
            transformRects[i] = new RectF(rects[i].left * scale, rects[i].top * scale,
                    rects[i].right * scale, rects[i].bottom * scale);
        }
    }

    public void addPageView(PageView view) {
        pageViews.add(view);
    }

    public void removeAllPageView() {
        pageViews.clear();
    }

    public void startAlerts() {
    }

    public void stopAlerts() {
    }

    /** The stand-in runs no document JavaScript, so there is never an alert to wait for. */
    public MuPDFAlert waitForAlert() {
        return null;
    }

    public void replyToAlert(MuPDFAlert alert) {
    }

    public synchronized void onDestroy() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
        descriptor = null;
        pageViews.clear();
    }

    /** What to draw of one page: its index, the scaled page size, the patch and the colours. */
    public static class Render implements Cloneable {
        public int pageIndex;
        public int pageW;
        public int pageH;
        public int patchX;
        public int patchY;
        public int patchW;
        public int patchH;
        public int bgColor;
        public int textColor;
        public boolean isNightMode;
        public boolean isCutMode;
        public boolean isWatermarkMode;

        @Override
        public Render clone() {
            try {
                return (Render) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public interface OnRenderListener {
        void onError(Render render);

        void onFinish(Render render, Bitmap bitmap);

        void getPageSize(Render render, PointF size);

        String getPageURL(Render render);

        String getHeadURL(Render render);
    }
}
